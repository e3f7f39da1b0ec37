// Stand-in for the app's location search server (host locations.example, used by
// app.aero.chart.LocationAutoComplete): answers GET /get_location.php?term=... from stubs/locations.csv.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GET /get_location.php?term=TEXT returns, on one line, a JSON array of the places whose name
 * contains TEXT (case and accents ignored):
 * [{"label":"Bassano del Grappa","lat":"45.7667","lon":"11.7342","type":"3"},...]
 * type: 1 airport, 2 paragliding site, 3 town (the app's type icons). Non-ASCII letters are sent
 * as JSON \\u escapes, so the reply reads the same whatever charset the client decodes with.
 */
public class LocationSearchHandler implements HttpHandler {
    public static final String HOST = "locations.example";
    public static final String PATH = "/get_location.php";

    private final File dataFile;

    public LocationSearchHandler() {
        this(findDataFile());
    }

    public LocationSearchHandler(File dataFile) {
        this.dataFile = dataFile;
    }

    /** The data file: property stubs.locations, else stubs/locations.csv under the working
     *  directory (the project root in tests), else under the project holding these classes. */
    public static File findDataFile() {
        String prop = System.getProperty("stubs.locations");
        if (prop != null) return new File(prop);
        File local = new File("stubs/locations.csv");
        if (local.isFile()) return local;
        try {
            File dir = new File(LocationSearchHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/locations.csv");
                if (f.isFile()) return f;
            }
        } catch (Exception ignored) {
        }
        return local;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String term = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("term=")) term = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        byte[] body = (answer(term) + "\n").getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The one-line JSON array for a search term. */
    public String answer(String term) throws IOException {
        String key = fold(term.trim());
        StringBuilder sb = new StringBuilder("[");
        for (String[] place : readPlaces()) {
            if (key.isEmpty() || !fold(place[0]).contains(key)) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"label\":\"").append(json(place[0]))
              .append("\",\"lat\":\"").append(place[1])
              .append("\",\"lon\":\"").append(place[2])
              .append("\",\"type\":\"").append(typeCode(place[3])).append("\"}");
        }
        return sb.append(']').toString();
    }

    /** Rows of the data file as {name, lat, lon, type}; '#' lines are comments. */
    public List<String[]> readPlaces() throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(";");
            if (f.length == 4) places.add(new String[]{f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim()});
        }
        return places;
    }

    static int typeCode(String type) {
        switch (type) {
            case "airport": return 1;
            case "paragliding": return 2;
            case "town": return 3;
            default: return 0;
        }
    }

    /** Lower case without accents, as the app strips accents from the term it sends. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(Locale.ROOT);
    }

    /** JSON string body, ASCII only; brackets are escaped too, as the app rewrites every [ and ]. */
    static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e || c == '[' || c == ']') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
