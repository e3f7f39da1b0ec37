// Stand-in for the app's forecast server http://weather-proxy.example:8080 (the address
// SchedulerUpdaterServiceModelsAutonom keeps as written). A small HTTP server on 127.0.0.1 that the
// app reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>): it accepts
// absolute-form request lines ("POST http://weather-proxy.example:8080/ProxyWeathi70/...") and
// answers by host name (Host header / request URI host) and path. The forecast host is answered by
// ForecastHandler; other hosts (e.g. the location search host locations.example) by the handler
// registered for them with registerHost.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start alone: {@code java -cp <classes> stubs.server.ForecastServer 18080}, then point the JVM that
 * runs the app at it with {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080}
 * (or {@code curl -x 127.0.0.1:18080 http://weather-proxy.example:8080/ProxyWeathi70/GetStatusModels}).
 * From tests: {@code int port = ForecastServer.start();} (a free port, started once per JVM), or
 * {@link #startAsProxy()} which also sets the two proxy properties.
 */
public class ForecastServer {
    /** Handlers by lower-case host name, without port. */
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    /** Answers requests whose host is not registered (e.g. direct requests to 127.0.0.1). */
    private static volatile HttpHandler fallback = new ForecastHandler();
    private static HttpServer server;
    private static ExecutorService executor;

    static {
        HOSTS.put(ForecastHandler.HOST, fallback);
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ForecastServer: serving " + HOSTS.keySet() + " on 127.0.0.1:" + port
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }

    /** Starts the server on a free port unless it runs already; returns its port. */
    public static synchronized int start() throws IOException {
        return server != null ? port() : start(0);
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port); returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already running on port " + port());
        HOSTS.putIfAbsent("locations.example", new LocationSearchHandler());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ForecastServer::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ForecastServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return port();
    }

    /** start() plus http.proxyHost/http.proxyPort of this JVM set to the server. */
    public static synchronized int startAsProxy() throws IOException {
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /**
     * Serves host (name without port, any case) with handler from now on; null removes the host.
     * Returns the handler registered before, so a test can put it back.
     */
    public static HttpHandler registerHost(String host, HttpHandler handler) {
        String key = host.toLowerCase(Locale.ROOT);
        return handler == null ? HOSTS.remove(key) : HOSTS.put(key, handler);
    }

    /** Host of a request: from an absolute-form request URI, else from the Host header. */
    static String hostOf(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) return "";
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) host = host.substring(0, colon);
        }
        return host.toLowerCase(Locale.ROOT);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            // Requests are always answered here and never forwarded: unlike a standard HTTP proxy,
            // which passes an absolute-form request on to the named host, each host is served by
            // its registered handler, and an unknown host goes to the forecast handler instead of
            // being forwarded.
            HttpHandler handler = HOSTS.get(hostOf(exchange));
            (handler != null ? handler : fallback).handle(exchange);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException | RuntimeException ignored) {
                // headers were sent already
            }
        } finally {
            exchange.close();
        }
    }
}
