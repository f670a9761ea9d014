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

    private volatile int contentFailStatus;
    private volatile String contentFailCode;
    private volatile String contentFailMessage;

    private ExecutorService executor;
    private HttpsServer https;
    private HttpServer http;

    private StubServer(JsonObject app, JsonObject status, JsonArray countries) {
        this.app = app;
        this.status = status;
        this.countries = countries;

        route("GET", API + "/apps/([^/]+)\\.json", this::appContent);
        route("GET", API + "/apps/([^/]+)/status\\.json", this::appStatus);
        route("GET", API + "/countries\\.json", this::countries);
        route("GET", "/images/([^/]+)\\.png", this::image);
        route("GET", "/lw/resolve", this::adResolve);
        route("GET", "/lw/ad", this::ad);
        route("GET", "/lw/passback/([a-z_]+)", this::adPassback);
        route("GET", "/lw/trk", this::adTracker);
    }

    /** Loads app.json, status.json and countries.json from dataDir and starts both listeners. */
    public static StubServer start(File dataDir) {
        try {
            StubServer server = new StubServer(
                    read(new File(dataDir, "app.json"), JsonObject.class),
                    read(new File(dataDir, "status.json"), JsonObject.class),
                    read(new File(dataDir, "countries.json"), JsonArray.class));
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

    // The ad library's servers (resolver.elmelia.example, ads.elmelia.example). Ad units:
    // demo-banner and demo-interstitial get an xhtml ad, demo-mraid an MRAID ad, demo-nofill no fill
    // (203), demo-slow an answer after the library's timeout; any other unit is unknown.

    private static final List<String> AD_UNITS = java.util.Arrays.asList("demo-banner", "demo-interstitial", "demo-mraid", "demo-nofill", "demo-slow");
    private static final String AD_HOST = "https://ads.elmelia.example/lw/";

    /** The app resolver: a plist with the ad, tracker and passback URLs, or the error of an unknown unit. */
    private void adResolve(HttpExchange exchange, Matcher path) throws IOException {
        String body;
        if (!AD_UNITS.contains(query(exchange, "ak"))) {
            body = "<key>error</key><string>Invalid API Key</string>";
        } else {
            body = "<key>adURL</key><string>" + AD_HOST + "ad?ak=[vdo_ak]&amp;fmt=[vdo_adFormat]&amp;type=[vdo_adtype]"
                    + "&amp;size=[vdo_adSize]&amp;di=[vdo_di]&amp;tp=[vdo_target_params]</string>"
                    + "<key>refreshRate</key><integer>30</integer>"
                    + "<key>basetracker</key><string>" + AD_HOST + "trk?at=[vdo_at]&amp;m=[vdo_measure]&amp;di=[vdo_di]"
                    + "&amp;ts=[vdo_ts]&amp;t=[vdo_sign]</string>"
                    + "<key>passbackURLs</key><dict>"
                    + "<key>banner</key><string>" + AD_HOST + "passback/banner</string>"
                    + "<key>banner_mrec</key><string>" + AD_HOST + "passback/banner_mrec</string>"
                    + "<key>banner_leader</key><string>" + AD_HOST + "passback/banner_leader</string>"
                    + "<key>interstitial</key><string>" + AD_HOST + "passback/interstitial</string></dict>"
                    + "<key>embededBrowserSettings</key><dict><key>text</key><string>Back to the app</string>"
                    + "<key>textColor</key><string>#FFFFFF</string><key>bgColor</key><string>#1565C0</string></dict>";
        }
        send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<plist version=\"1.0\"><dict>" + body + "</dict></plist>").getBytes("UTF-8"));
    }

    /** One ad: error 201 for an unknown unit or a request without a format, 203 when nothing fills. */
    private void ad(HttpExchange exchange, Matcher path) throws IOException {
        String unit = query(exchange, "ak");
        String body;
        if (!AD_UNITS.contains(unit) || query(exchange, "fmt").isEmpty()) {
            body = "<ad type=\"error\"><errorCode>201</errorCode><errorReason>Invalid request</errorReason></ad>";
        } else if (unit.equals("demo-nofill")) {
            body = "<ad type=\"error\"><errorCode>203</errorCode><errorReason>No fill</errorReason></ad>";
        } else {
            if (unit.equals("demo-slow")) {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            body = "<ad type=\"xhtml\"><html><body style=\"margin:0;background:#FFC107\">"
                    + (unit.equals("demo-mraid") ? "<script src=\"mraid.js\"></script><a href=\"mraid://close\">Close</a> " : "")
                    + "<a href=\"https://shop.example/offer?unit=" + unit + "\">Ad for " + unit + ": see the offer</a></body></html></ad>";
        }
        send(exchange, 200, "text/html; charset=utf-8", body.getBytes("UTF-8"));
    }

    private void adPassback(HttpExchange exchange, Matcher path) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", ("<html><body style=\"background:#8BC34A\">House ad ("
                + path.group(1) + " passback)</body></html>").getBytes("UTF-8"));
    }

    /** A tracker hit; the library ignores the answer, requests() keeps the hit. */
    private void adTracker(HttpExchange exchange, Matcher path) throws IOException {
        send(exchange, 200, "text/plain", new byte[0]);
    }

    // Helpers

    /** A parameter of the request's query, decoded; "" when absent. */
    private static String query(HttpExchange exchange, String name) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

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
