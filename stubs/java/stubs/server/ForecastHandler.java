// Stand-in for the app's forecast server weather-proxy.example:8080 (served through ForecastServer):
// answers the requests of SchedulerUpdaterServiceModelsAutonom with forecasts it computes from the
// requested latitude, longitude and the current time.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.function.LongSupplier;
import java.util.zip.GZIPOutputStream;

import origo.weathi.model.ExcCmc;
import origo.weathi.model.ExcEcm;
import origo.weathi.model.ExcGfs;
import origo.weathi.model.ExcIcon;

/**
 * <ul>
 * <li>{@code GET /ProxyWeathi70/GetStatusModels}: one JSON line
 * {@code {"gfs":{"time":"2024;05;01;06;"},"icg":{...},"cmc":{...},"ecm":{...}}}, the UTC start of
 * each model's last run in the form the app compares with its stored dates.</li>
 * <li>{@code POST /ProxyWeathi70/GetWeaherGfs|Icg|Cmc|Ecm?lat=..&lon=..} (request body ignored): a
 * raw GZIP stream of one serialized {@code ExcGfs|ExcIcon|ExcCmc|ExcEcm}, sent as
 * application/octet-stream without Content-Encoding (the app unzips it itself).</li>
 * <li>Anything else: 404.</li>
 * </ul>
 * Each object holds the last run of its model (GFS and ICON every 6 h, CMC and ECM every 12 h,
 * each available some hours after its start): the date fields are the run start (year, month,
 * day, hour, UTC) and, as the app reads the series, step 0 lies two days before it, step i 3 h
 * later each, levels from the highest (index 0) to the lowest near the model terrain. The
 * weather: a standard-atmosphere profile whose sea-level temperature and tropopause depend on
 * latitude and season, a daily temperature and humidity cycle at the local solar hour, and an
 * eastward-moving pressure/cloud wave; wind speed and direction vary with place, hour and height
 * (trade winds or westerlies, a mid-latitude jet aloft). Units as the app decodes them:
 * temperatures K x 100, wind m/s x 100 and degrees, humidity %, pressure hPa x 10 (GFS: surface
 * pressure, which the app reduces to sea level with its terrain height), rain mm per step x 100
 * (ECM x 10), heights m above sea level, cloud cover %, CAPE J/kg.
 */
public class ForecastHandler implements HttpHandler {
    public static final String HOST = "weather-proxy.example";
    public static final String PREFIX = "/ProxyWeathi70/";

    private static final long HOUR = 3600_000L;
    private final LongSupplier clock;

    public ForecastHandler() {
        this(System::currentTimeMillis);
    }

    /** clock gives "now" in epoch milliseconds (tests may fix it). */
    public ForecastHandler(LongSupplier clock) {
        this.clock = clock;
    }

    /** The four models: name in the path, status key, run interval and delay (h), top level height (m above ground), terrain smoothing, bias. */
    enum Model {
        Gfs("gfs", 6, 4, 15000, 0.90, 0.0),
        Icg("icg", 6, 3, 11000, 1.00, 0.4),
        Cmc("cmc", 12, 5, 12000, 0.85, -0.5),
        Ecm("ecm", 12, 7, 13000, 0.95, 0.2);

        final String key;
        final int every, delay, top;
        final double smooth, bias;

        Model(String key, int every, int delay, int top, double smooth, double bias) {
            this.key = key;
            this.every = every;
            this.delay = delay;
            this.top = top;
            this.smooth = smooth;
            this.bias = bias;
        }

        Object newObject() {
            switch (this) {
                case Gfs: return new ExcGfs();
                case Icg: return new ExcIcon();
                case Cmc: return new ExcCmc();
                default: return new ExcEcm();
            }
        }

        /** Epoch millis of the start of the last run available at now (whole UTC hours). */
        long lastRun(long now) {
            long hours = Math.floorDiv(now, HOUR) - delay;
            return Math.floorDiv(hours, every) * every * HOUR;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        long now = clock.getAsLong();
        if ("GET".equals(method) && (PREFIX + "GetStatusModels").equals(path)) {
            reply(exchange, "text/plain; charset=utf-8", (statusJson(now) + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("POST".equals(method) && path != null && path.startsWith(PREFIX + "GetWeaher")) {
            Model model = null;
            for (Model m : Model.values()) {
                if (path.equals(PREFIX + "GetWeaher" + m.name())) model = m;
            }
            Double lat = param(exchange, "lat");
            Double lon = param(exchange, "lon");
            if (model != null && lat != null && lon != null) {
                reply(exchange, "application/octet-stream", gzipSerialized(build(model, lat, lon, now)));
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Double param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return Double.valueOf(pair.substring(name.length() + 1));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The status line: start of each model's last run as "YYYY;MM;DD;HH;". */
    public static String statusJson(long now) {
        StringBuilder sb = new StringBuilder("{");
        for (Model m : Model.values()) {
            ZonedDateTime run = Instant.ofEpochMilli(m.lastRun(now)).atZone(ZoneOffset.UTC);
            if (sb.length() > 1) sb.append(',');
            sb.append(String.format(Locale.US, "\"%s\":{\"time\":\"%d;%02d;%02d;%02d;\"}", m.key,
                    run.getYear(), run.getMonthValue(), run.getDayOfMonth(), run.getHour()));
        }
        return sb.append('}').toString();
    }

    public static byte[] gzipSerialized(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /** The object of one model for lat/lon as served at now ("Gfs", "Icg", "Cmc" or "Ecm"). */
    public static Object build(String model, double lat, double lon, long now) {
        return build(Model.valueOf(model), lat, lon, now);
    }

    /**
     * Every value is computed from closed formulas of latitude, longitude, model and clock, with
     * the terrain taken from terrain(), so the same place and time always give the same numbers
     * and no observed or modelled weather enters them, unlike the GFS, ICON, CMC and ECMWF model
     * runs the real forecast server delivers.
     */
    static Object build(Model m, double lat, double lon, long now) {
        Object o = m.newObject();
        int hours = (Integer) get(o, "hours");
        int levels = (Integer) get(o, "levels");
        long run = m.lastRun(now);
        ZonedDateTime start = Instant.ofEpochMilli(run).atZone(ZoneOffset.UTC);
        double surface = terrain(lat, lon) * m.smooth;

        set(o, "lat", lat);
        set(o, "lon", lon);
        set(o, "surface", (short) Math.round(surface));
        call(o, "setDate", start.getYear(), start.getMonthValue(), start.getDayOfMonth(), start.getHour());
        call(o, "setLocalTime", (float) Math.round(lon / 15.0));

        // level heights: stretched from 20 m above the terrain to the model top, highest first
        short[] hhl = (short[]) get(o, "hhl");
        double[] agl = new double[levels];
        for (int l = 0; l < levels; l++) {
            double k = (levels - 1 - l) / (double) (levels - 1);
            agl[l] = 20 + (m.top - 20) * Math.pow(k, 1.6);
            hhl[l] = (short) Math.round(surface + agl[l]);
        }

        short[][] te = (short[][]) get(o, "te"), pw = (short[][]) get(o, "pw"), cw = (short[][]) get(o, "cw"),
                hu = (short[][]) get(o, "hu"), u = (short[][]) get(o, "u"), v = (short[][]) get(o, "v");
        short[] te2 = arr(o, "te2"), td2 = arr(o, "td2"), hu2 = arr(o, "hu2"), pw10 = arr(o, "pw10"),
                cw10 = arr(o, "cw10"), u10 = arr(o, "u10"), v10 = arr(o, "v10"), gust = arr(o, "gust"),
                pmsl = arr(o, "pmsl"), rain = arr(o, "rain"), cape = arr(o, "cape"), iso = arr(o, "iso"),
                ww = arr(o, "ww"), htc = arr(o, "htc"), hbc = arr(o, "hbc"), htd = arr(o, "htd"),
                chp = arr(o, "chp"), cmp = arr(o, "cmp"), clp = arr(o, "clp"),
                cht = arr(o, "cht"), cmt = arr(o, "cmt"), clt = arr(o, "clt"),
                chb = arr(o, "chb"), cmb = arr(o, "cmb"), clb = arr(o, "clb");

        double alat = Math.abs(lat);
        double trop = Math.max(8000, 17000 - 130 * alat);                  // tropopause height, m
        double jet = 6 + 28 * Math.exp(-sq((alat - 35) / 15));
        double upperDir = alat < 20 ? 90 : 270;
        double phase = m.ordinal() * 0.25;

        for (int h = 0; h < hours; h++) {
            long t = run - 48 * HOUR + h * 3 * HOUR;
            ZonedDateTime at = Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC);
            double tH = t / (double) HOUR;
            double lsh = ((at.getHour() + lon / 15.0) % 24 + 24) % 24;        // local solar hour
            double day = Math.cos(2 * Math.PI * (lsh - 15) / 24);             // +1 mid-afternoon, -1 before dawn
            double conv = Math.max(0, day);
            double w = Math.sin(2 * Math.PI * tH / 110 + 0.12 * lon + 0.08 * lat + phase);        // passing fronts
            double w2 = Math.sin(2 * Math.PI * tH / 71 - 0.09 * lon + 0.15 * lat + 1.3 + phase);
            double season = Math.cos(2 * Math.PI * (at.getDayOfYear() - 15) / 365.25);

            // near-surface humidity and clouds
            double rh2 = clamp(62 - 16 * day + 16 * w + 10 * Math.cos(Math.toRadians(lat)), 12, 98);
            double low = clamp(20 + 55 * w + 30 * conv * rh2 / 100, 0, 100);
            double mid = clamp(15 + 60 * w + 15 * w2, 0, 100);
            double high = clamp(25 + 45 * w2 + 20 * Math.sin(2 * Math.PI * tH / 53 + 0.07 * lon), 0, 100);

            // temperature: sea-level value by latitude and season, 6.5 K/km up to the tropopause
            double tSea = 300.5 - 0.32 * alat - 0.2 * lat * season + 1.5 * w2 + m.bias;
            double amp = 2.5 + 4 * (1 - low / 100);                           // daily cycle, damped by low cloud
            double t2 = tSea - 0.0065 * surface + amp * day;
            double td2c = dewPoint(t2 - 273.15, rh2);

            double lowBase = surface + Math.max(200, 125 * (t2 - 273.15 - td2c));
            double lowTop = lowBase + 300 + 20 * low;
            double midBase = Math.max(lowTop + 500, surface + 2500);
            double midTop = midBase + 500 + 25 * mid;
            double highBase = Math.max(midTop + 800, trop - 4500);
            double highTop = Math.min(highBase + 1500 + 10 * high, trop + 500);

            double capeV = clamp((t2 - 291) * 150 * rh2 / 100 * (0.3 + conv), 0, 4000);
            double rainMm = Math.max(0, w - 0.4) * 9 * (1 + 0.3 * w2) + (capeV > 600 ? (capeV - 600) / 500 * conv : 0);
            double p = 1012 + 8 * Math.exp(-sq((alat - 30) / 12)) - 6 * Math.exp(-sq(lat / 10)) - 11 * w + 2 * w2;

            // wind near the ground: trade winds or westerlies, turned by the weather
            double dir10 = norm((alat < 28 ? (lat >= 0 ? 60 : 120) : 250) + 45 * w2
                    + 25 * Math.sin(2 * Math.PI * tH / 37 + 0.05 * lon));
            double ws10 = 2 + 1.5 * (1 + Math.sin(0.21 * lat + 0.17 * lon)) + 3 * Math.abs(w) + 1.5 * conv;

            te2[h] = (short) Math.round(t2 * 100);
            td2[h] = (short) Math.round((td2c + 273.15) * 100);
            hu2[h] = (short) Math.round(rh2);
            pw10[h] = (short) Math.round(ws10 * 100);
            cw10[h] = (short) Math.round(dir10);
            u10[h] = (short) Math.round(-ws10 * Math.sin(Math.toRadians(dir10)) * 100);
            v10[h] = (short) Math.round(-ws10 * Math.cos(Math.toRadians(dir10)) * 100);
            gust[h] = (short) Math.round((ws10 * 1.6 + 1) * 100);
            pmsl[h] = (short) Math.round((m == Model.Gfs ? p * Math.exp(-surface / 8434) : p) * 10);
            rain[h] = (short) Math.round(rainMm * (m == Model.Ecm ? 10 : 100));
            ww[h] = (short) (rainMm > 0 ? (capeV > 600 ? 95 : 61) : 0);
            cape[h] = (short) Math.round(capeV);
            clp[h] = (short) Math.round(low);
            cmp[h] = (short) Math.round(mid);
            chp[h] = (short) Math.round(high);
            clb[h] = (short) (low >= 1 ? Math.round(lowBase) : 0);
            clt[h] = (short) (low >= 1 ? Math.round(lowTop) : 0);
            cmb[h] = (short) (mid >= 1 ? Math.round(midBase) : 0);
            cmt[h] = (short) (mid >= 1 ? Math.round(midTop) : 0);
            chb[h] = (short) (high >= 1 ? Math.round(highBase) : 0);
            cht[h] = (short) (high >= 1 ? Math.round(highTop) : 0);
            hbc[h] = (short) (capeV > 0 ? Math.round(lowBase) : 0);
            htc[h] = (short) (capeV > 0 ? Math.round(Math.min(trop, lowBase + capeV * 2)) : 0);
            htd[h] = (short) (capeV > 0 ? Math.round(Math.min(trop, lowBase + capeV)) : 0);
            // 0 °C level (at the terrain when it is colder there)
            iso[h] = (short) Math.round(Math.max(surface, Math.min(trop, (tSea - 273.15) / 0.0065)));

            for (int l = 0; l < levels; l++) {
                double z = hhl[l];
                double a = agl[l];
                double temp = tSea - 0.0065 * Math.min(z, trop) + amp * day * Math.exp(-a / 800);
                double rh = rh2 * Math.exp(-a / 5000);
                if (low >= 1 && z >= lowBase && z <= lowTop) rh = Math.max(rh, 75 + 0.25 * low);
                if (mid >= 1 && z >= midBase && z <= midTop) rh = Math.max(rh, 70 + 0.3 * mid);
                if (high >= 1 && z >= highBase && z <= highTop) rh = Math.max(rh, 60 + 0.35 * high);
                // speed grows with height (boundary layer, then the jet towards the tropopause);
                // direction veers with height and turns to the upper flow
                double speed = Math.min(80, ws10 * (1 + 0.9 * Math.log(1 + a / 100) / Math.log(11))
                        + jet * sq(Math.min(z, trop) / trop));
                double f = clamp((a - 1500) / 6000, 0, 1);
                double lowDir = Math.toRadians(dir10 + 40 * Math.min(1, a / 3000));
                double upDir = Math.toRadians(upperDir);
                double dir = norm(Math.toDegrees(Math.atan2((1 - f) * Math.sin(lowDir) + f * Math.sin(upDir),
                        (1 - f) * Math.cos(lowDir) + f * Math.cos(upDir))));
                te[h][l] = (short) Math.round(temp * 100);
                hu[h][l] = (short) Math.round(clamp(rh, 3, 100));
                pw[h][l] = (short) Math.round(speed * 100);
                cw[h][l] = (short) Math.round(dir);
                u[h][l] = (short) Math.round(-speed * Math.sin(Math.toRadians(dir)) * 100);
                v[h][l] = (short) Math.round(-speed * Math.cos(Math.toRadians(dir)) * 100);
            }
        }
        return o;
    }

    /** Model terrain height (m) of a place: a smooth function of latitude and longitude, 0..1000. */
    static double terrain(double lat, double lon) {
        double a = Math.sin(Math.toRadians(lat * 7 + 20)) * Math.cos(Math.toRadians(lon * 5 - 40));
        double b = Math.sin(Math.toRadians(lat * 17 + lon * 11));
        return clamp(350 + 450 * a + 200 * b, 0, 1000);
    }

    /** Magnus dew point (°C) of temperature tc (°C) at relative humidity rh (%). */
    static double dewPoint(double tc, double rh) {
        double g = Math.log(rh / 100) + 17.67 * tc / (243.5 + tc);
        return 243.5 * g / (17.67 - g);
    }

    private static double sq(double x) {
        return x * x;
    }

    private static double clamp(double x, double lo, double hi) {
        return Math.max(lo, Math.min(hi, x));
    }

    /** Degrees in [0, 360). */
    private static double norm(double deg) {
        double d = deg % 360;
        if (d < 0) d += 360;
        return Math.round(d) >= 360 ? 0 : d;
    }

    // The four Exc* classes share their public field names but no common type.
    private static Object get(Object o, String field) {
        try {
            return o.getClass().getField(field).get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static short[] arr(Object o, String field) {
        return (short[]) get(o, field);
    }

    private static void set(Object o, String field, Object value) {
        try {
            Field f = o.getClass().getField(field);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object o, String method, Object... args) {
        try {
            for (java.lang.reflect.Method x : o.getClass().getMethods()) {
                if (x.getName().equals(method) && x.getParameterCount() == args.length) {
                    x.invoke(o, args);
                    return;
                }
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
