// Stand-in for the app's content server (https://backend.example, the native API) and the other
// servers the app calls under its hard-coded host names: one plain, in-memory program on the
// address stubs/hosts gives localhost (127.0.0.1), TLS on port 443 and plain HTTP on port 80,
// answering every host name alike.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the documents loaded from a data folder and keeps every change in memory. Start it with
 * {@link #start(File)}; the TLS certificate comes from the keystore named by the system property
 * {@code stub.keystore} (password "changeit").
 */
public class StubServer {
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String API = "/native/api/v\\d+";

    /** Answers one request whose path matched a route; the groups of the route's pattern are in path. */
    interface Handler {
        void handle(HttpExchange exchange, Matcher path) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Route> routes = new ArrayList<Route>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final JsonObject app;
    private final JsonObject status;
    private final JsonArray countries;
    private final File feeds;

    private volatile int contentFailStatus;
    private volatile String contentFailCode;
    private volatile String contentFailMessage;

    private ExecutorService executor;
    private HttpsServer https;
    private HttpServer http;

    private StubServer(JsonObject app, JsonObject status, JsonArray countries, File feeds) {
        this.app = app;
        this.status = status;
        this.countries = countries;
        this.feeds = feeds;

        route("GET", API + "/apps/([^/]+)\\.json", this::appContent);
        route("GET", API + "/apps/([^/]+)/status\\.json", this::appStatus);
        route("GET", API + "/countries\\.json", this::countries);
        route("GET", "/images/([^/]+)\\.png", this::image);
        route("GET", "/feeds/([^/]+\\.rss)", this::feed);
    }

    /** Loads app.json, status.json and countries.json from dataDir and starts both listeners. */
    public static StubServer start(File dataDir) {
        try {
            StubServer server = new StubServer(
                    read(new File(dataDir, "app.json"), JsonObject.class),
                    read(new File(dataDir, "status.json"), JsonObject.class),
                    read(new File(dataDir, "countries.json"), JsonArray.class),
                    new File(dataDir, "feeds"));
            server.listen();
            return server;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("The stub server could not start", e);
        }
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live app content document; changes show in the next answer. */
    public JsonObject app() {
        return app;
    }

    /** The live app status document; changes show in the next answer. */
    public JsonObject status() {
        return status;
    }

    /**
     * From now on the app content answers httpStatus with the error body; an httpStatus of 0 serves
     * the content again.
     */
    public void failContent(int httpStatus, String code, String message) {
        contentFailCode = code;
        contentFailMessage = message;
        contentFailStatus = httpStatus;
    }

    /** Every request received so far, as "METHOD path?query". */
    public List<String> requests() {
        return requests;
    }

    public void clearRequests() {
        requests.clear();
    }

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    private void listen() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress loopback = InetAddress.getByName("localhost");
        // The JDK's server channels bind with SO_REUSEADDR, so a new server may take the ports
        // right after stop(0).
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::dispatch);
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        requests.add(method + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        try {
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (route.method.equals(method) && matcher.matches()) {
                    route.handler.handle(exchange, matcher);
                    return;
                }
            }
            sendError(exchange, 404, "not_found", "No route for " + method + " " + path);
        } finally {
            exchange.close();
        }
    }

    // Routes

    private void appContent(HttpExchange exchange, Matcher path) throws IOException {
        if (!isKnownApp(path.group(1))) {
            sendError(exchange, 404, "not_found", "No app " + path.group(1));
        } else if (contentFailStatus != 0) {
            sendError(exchange, contentFailStatus, contentFailCode, contentFailMessage);
        } else {
            sendJson(exchange, 200, app);
        }
    }

    private void appStatus(HttpExchange exchange, Matcher path) throws IOException {
        if (!isKnownApp(path.group(1))) {
            sendError(exchange, 404, "not_found", "No app " + path.group(1));
        } else {
            sendJson(exchange, 200, status);
        }
    }

    private void countries(HttpExchange exchange, Matcher path) throws IOException {
        sendJson(exchange, 200, countries);
    }

    /**
     * A name ending in -WIDTHxHEIGHT gives an image of that size, any other name a 64x64 one.
     */
    private void image(HttpExchange exchange, Matcher path) throws IOException {
        Matcher size = Pattern.compile("-(\\d+)x(\\d+)$").matcher(path.group(1));
        boolean sized = size.find();
        send(exchange, 200, "image/png", Png.solid(path.group(1).hashCode() & 0xffffff,
                sized ? Integer.parseInt(size.group(1)) : 64, sized ? Integer.parseInt(size.group(2)) : 64));
    }

    /** The RSS feeds of the news gadget: the files in the data folder's feeds/. */
    private void feed(HttpExchange exchange, Matcher path) throws IOException {
        File file = new File(feeds, path.group(1));
        if (!file.isFile()) {
            sendError(exchange, 404, "not_found", "No feed " + path.group(1));
        } else {
            send(exchange, 200, "application/rss+xml; charset=utf-8", java.nio.file.Files.readAllBytes(file.toPath()));
        }
    }

    // Helpers

    /** The app's uid is the field "uid" of app.json; without it every uid names the app. */
    private boolean isKnownApp(String uid) {
        return !app.has("uid") || app.get("uid").getAsString().equals(uid);
    }

    private void sendError(HttpExchange exchange, int httpStatus, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.addProperty("status", httpStatus);
        body.add("error", error);
        sendJson(exchange, httpStatus, body);
    }

    private void sendJson(HttpExchange exchange, int httpStatus, JsonElement body) throws IOException {
        send(exchange, httpStatus, "application/json; charset=utf-8", gson.toJson(body).getBytes("UTF-8"));
    }

    private void send(HttpExchange exchange, int httpStatus, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static <T extends JsonElement> T read(File file, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        }
    }
}
