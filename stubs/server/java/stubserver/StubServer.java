// Stand-in for the app's content server (https://backend.example, the native API) and the other
// servers the app calls under its hard-coded host names (the end-user sign-in, sign-up and profile
// API included): one plain, in-memory program on the
// address stubs/hosts gives localhost (127.0.0.1), TLS on port 443 and plain HTTP on port 80,
// answering every host name alike.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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
    private final JsonArray youTubeChannels;
    /** The bookings received, as the JSON the app sent, by gadget id and slot. */
    private final Map<String, JsonObject> bookings = new HashMap<String, JsonObject>();
    private final List<Map<String, byte[]>> formResults = new ArrayList<Map<String, byte[]>>();
    private volatile int formFailStatus;
    private final File feeds;
    private final Map<String, JsonObject> registrations = new ConcurrentHashMap<String, JsonObject>();
    /** The app's end users as me.json shows them, each with its "password" (left out of answers). */
    private final JsonArray endUsers;
    private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    /** Each holder's stamps, by "user:ID" or "device:SESSION_ID", then "/" and the stamp item's id. */
    private final Map<String, JsonArray> issuances = new HashMap<String, JsonArray>();
    private long lastStampId;

    private volatile int contentFailStatus;
    private volatile String contentFailCode;
    private volatile String contentFailMessage;

    private ExecutorService executor;
    private HttpsServer https;
    private HttpServer http;

    private StubServer(JsonObject app, JsonObject status, JsonArray countries, JsonArray endUsers, JsonArray youTubeChannels, File feeds) {
        this.app = app;
        this.status = status;
        this.countries = countries;
        this.endUsers = endUsers;
        this.youTubeChannels = youTubeChannels;
        this.feeds = feeds;

        route("GET", API + "/apps/([^/]+)\\.json", this::appContent);
        route("GET", API + "/apps/([^/]+)/status\\.json", this::appStatus);
        route("GET", API + "/countries\\.json", this::countries);
        route("GET", "/images/([^/]+)\\.png", this::image);
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/booking/create\\.json", this::createBooking);
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/form_editor/create_result\\.json", this::createFormResult);
        route("GET", "/youtube/v3/search", this::youTubeSearch);
        route("GET", "/youtube/v3/channels", this::youTubeChannels);
        route("POST", "/pm_api/c2dm_registration", (exchange, path) -> rpc(exchange, "register", this::register));
        route("POST", "/pm_api/positions_c2dm/", (exchange, path) -> rpc(exchange, "new_position", this::newPosition));
        route("POST", API + "/apps/([^/]+)/end_users/signin\\.json", this::signIn);
        route("POST", API + "/apps/([^/]+)/end_users/forgot_password\\.json", this::forgotPassword);
        route("POST", API + "/apps/([^/]+)/end_users/signup\\.json", this::signUp);
        route("GET", API + "/apps/([^/]+)/end_users/me\\.json", this::me);
        route("PUT", API + "/apps/([^/]+)/end_users/me/update\\.json", this::updateMe);
        route("GET", "/avatars/(\\d+)\\.png", this::avatar);
        route("GET", "/lw/resolve", this::adResolve);
        route("GET", "/lw/ad", this::ad);
        route("GET", "/lw/passback/([a-z_]+)", this::adPassback);
        route("GET", "/lw/trk", this::adTracker);
        route("GET", "/feeds/([^/]+\\.rss)", this::feed);
        route("GET", "/services/rest/?", this::flickr);
        route("GET", API + "/apps/([^/]+)/gadgets/(\\d+)/stamp/items\\.json", this::stampItems);
        route("GET", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/datas\\.json", this::takeAwayItems);
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/cart/items\\.json", this::takeAwayAddToCart);
        route("GET", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/cart\\.json", this::takeAwayCart);
        route("PUT", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/cart\\.json", this::takeAwayUpdateCart);
        route("DELETE", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/cart/(products|sizes|subproducts)/(\\d+)\\.json", this::takeAwayRemoveFromCart);
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/cart/process\\.json", this::takeAwayProcess);
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/cart/request_invoice\\.json", this::takeAwayRequestInvoice);
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/take_away/cart/confirm\\.json", this::takeAwayConfirm);
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/stamp/create\\.json", (exchange, path) -> stamp(exchange, path, false));
        route("POST", API + "/apps/([^/]+)/gadgets/(\\d+)/stamp/clear\\.json", (exchange, path) -> stamp(exchange, path, true));
    }

    /** Loads app.json, status.json, countries.json and end_users.json from dataDir and starts both listeners. */
    public static StubServer start(File dataDir) {
        try {
            StubServer server = new StubServer(
                    read(new File(dataDir, "app.json"), JsonObject.class),
                    read(new File(dataDir, "status.json"), JsonObject.class),
                    read(new File(dataDir, "countries.json"), JsonArray.class),
                    read(new File(dataDir, "end_users.json"), JsonArray.class),
                    read(new File(dataDir, "youtube.json"), JsonArray.class),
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

    /**
     * A booking of a slot of a booking gadget: "{}" when the slot is free, 422 when it was booked
     * before or the name or email is missing.
     */
    private synchronized void createBooking(HttpExchange exchange, Matcher path) throws IOException {
        if (!isKnownApp(path.group(1)) || gadget(path.group(2), "booking") == null) {
            sendError(exchange, 404, "not_found", "No booking gadget " + path.group(2));
            return;
        }
        JsonObject booking = readJson(exchange);
        JsonObject client = booking.getAsJsonObject("widget_booking_data");
        String slot = path.group(2) + " " + text(booking, "year") + "-" + text(booking, "month") + "-" + text(booking, "day")
                + " " + text(booking, "hour") + ":" + text(booking, "min");
        if (client == null || text(client, "client_name").isEmpty() || text(client, "client_email").isEmpty()) {
            sendError(exchange, 422, "invalid", "The name and the email are required");
        } else if (bookings.containsKey(slot)) {
            sendError(exchange, 422, "interval_not_available", "This interval is already booked");
        } else {
            bookings.put(slot, booking);
            sendJson(exchange, 200, new JsonObject());
        }
    }

    /**
     * A filled form of a form-editor gadget, as multipart field[ID] parts: 404 for another gadget,
     * 422 when a mandatory field is empty or an address field holds no email address.
     */
    private synchronized void createFormResult(HttpExchange exchange, Matcher path) throws IOException {
        JsonObject gadget = gadget(path.group(2), "form_editor");
        if (!isKnownApp(path.group(1)) || gadget == null) {
            sendError(exchange, 404, "not_found", "No form " + path.group(2));
            return;
        }
        Map<String, byte[]> form = readMultipart(exchange);
        if (formFailStatus != 0) {
            sendError(exchange, formFailStatus, "server_error", "The form could not be kept");
            return;
        }
        for (JsonElement field : gadget.getAsJsonArray("items")) {
            JsonObject item = field.getAsJsonObject();
            byte[] value = form.get("field[" + item.get("id").getAsString() + "]");
            String text = value == null ? "" : new String(value, StandardCharsets.UTF_8);
            if ((item.get("is_mandatory").getAsBoolean() && text.isEmpty())
                    || (item.get("is_address").getAsBoolean() && !text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
                sendError(exchange, 422, "invalid", "Check the field " + item.get("title").getAsString());
                return;
            }
        }
        formResults.add(form);
        sendJson(exchange, 200, new JsonObject());
    }

    /** From now on the forms are answered with httpStatus (as a failing server would); 0 keeps them again. */
    public void failFormResults(int httpStatus) {
        formFailStatus = httpStatus;
    }

    /** The forms received, each as its multipart parts by name. */
    public List<Map<String, byte[]>> formResults() {
        return formResults;
    }

    /** The app's gadget with that id and key, or null. */
    private JsonObject gadget(String id, String key) {
        for (JsonElement g : app.getAsJsonArray("gadgets")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id) && key.equals(text(g.getAsJsonObject(), "key"))) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bookings received, by "gadgetId year-month-day hour:min". */
    public Map<String, JsonObject> bookings() {
        return bookings;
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

    /**
     * Flickr REST API, flickr.photosets.getPhotos with format=json&nojsoncallback=1: the photos of
     * a photoset of data/flickr.json, with the url_* extras asked for; a missing key and an unknown
     * method or photoset fail as Flickr does (HTTP 200, "stat":"fail").
     */
    private void flickr(HttpExchange exchange, Matcher path) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject body = new JsonObject();
        // Any non-empty api_key is accepted. The answer is always plain JSON with no callback
        // wrapper, whatever format and nojsoncallback say. The Flickr API checks the key itself
        // and answers in XML when no format is given.
        if (!query.containsKey("api_key") || query.get("api_key").isEmpty()) {
            body.addProperty("code", 100);
            body.addProperty("message", "Invalid API Key (Key has invalid format)");
        } else if (!"flickr.photosets.getPhotos".equals(query.get("method"))) {
            body.addProperty("code", 112);
            body.addProperty("message", "Method \"" + query.get("method") + "\" not found");
        } else {
            List<String> extras = Arrays.asList(String.valueOf(query.get("extras")).split(","));
            for (JsonElement set : read(new File(feeds.getParentFile(), "flickr.json"), JsonArray.class)) {
                if (set.getAsJsonObject().get("id").getAsString().equals(query.get("photoset_id"))) {
                    JsonObject photoset = set.getAsJsonObject().deepCopy();
                    for (JsonElement photo : photoset.getAsJsonArray("photo")) {
                        // Only url_s, url_z and ownername are dropped when extras does not ask for
                        // them. Any other field stored for a photo in flickr.json is sent as it
                        // is, unlike Flickr, which adds an extra only when extras names it.
                        for (String size : new String[]{"url_s", "url_z"}) {
                            if (!extras.contains(size)) {
                                photo.getAsJsonObject().remove(size);
                            }
                        }
                    }
                    if (!extras.contains("owner_name")) {
                        photoset.remove("ownername");
                    }
                    // page and per_page are ignored, so the whole photoset from flickr.json comes
                    // back in one answer. Flickr pages the photos instead, 500 to a page unless
                    // per_page says otherwise.
                    body.add("photoset", photoset);
                }
            }
            if (!body.has("photoset")) {
                body.addProperty("code", 1);
                body.addProperty("message", "Photoset not found");
            }
        }
        body.addProperty("stat", body.has("photoset") ? "ok" : "fail");
        sendJson(exchange, 200, body);
    }

    /** YouTube Data API search.list for channels: the channels whose title holds q, best first. */
    private void youTubeSearch(HttpExchange exchange, Matcher path) throws IOException {
        Map<String, String> query = query(exchange);
        if (!youTubeKeyGiven(exchange, query)) {
            return;
        }
        JsonArray items = new JsonArray();
        String q = query.containsKey("q") ? query.get("q").toLowerCase() : "";
        for (JsonElement channel : youTubeChannels) {
            String title = channel.getAsJsonObject().get("title").getAsString();
            // The part parameter, which the YouTube Data API requires, is never checked. Only
            // type=channel yields any results, matched on the title alone and with no upper bound
            // on maxResults. The real search caps maxResults at 50, returns videos and playlists
            // too when type is left out, and fills the snippet with description and thumbnails as
            // well as channelId and title.
            if ("channel".equals(query.get("type")) && title.toLowerCase().contains(q)
                    && items.size() < Integer.parseInt(query.containsKey("maxResults") ? query.get("maxResults") : "5")) {
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#channel");
                id.add("channelId", channel.getAsJsonObject().get("id"));
                JsonObject snippet = new JsonObject();
                snippet.add("channelId", channel.getAsJsonObject().get("id"));
                snippet.addProperty("title", title);
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#searchResult");
                item.add("id", id);
                item.add("snippet", snippet);
                items.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("kind", "youtube#searchListResponse");
        body.add("items", items);
        sendJson(exchange, 200, body);
    }

    /** YouTube Data API channels.list with contentDetails; an unknown id gives no items at all. */
    private void youTubeChannels(HttpExchange exchange, Matcher path) throws IOException {
        Map<String, String> query = query(exchange);
        if (!youTubeKeyGiven(exchange, query)) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("kind", "youtube#channelListResponse");
        for (JsonElement channel : youTubeChannels) {
            // The id is compared as one whole string, so a comma-separated list of ids finds
            // nothing here, though channels.list accepts one. Only
            // contentDetails.relatedPlaylists.uploads is filled, whatever part asks for.
            if (channel.getAsJsonObject().get("id").getAsString().equals(query.get("id"))) {
                JsonObject related = new JsonObject();
                related.add("uploads", channel.getAsJsonObject().get("uploads"));
                JsonObject details = new JsonObject();
                details.add("relatedPlaylists", related);
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#channel");
                item.add("id", channel.getAsJsonObject().get("id"));
                item.add("contentDetails", details);
                JsonArray items = new JsonArray();
                items.add(item);
                body.add("items", items);
            }
        }
        sendJson(exchange, 200, body);
    }

    /** The API answers 400 to a call without a key. */
    private boolean youTubeKeyGiven(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (query.containsKey("key") && !query.get("key").isEmpty()) {
            return true;
        }
        // Any non-empty key passes here. The refusal is this server's own error body, with a
        // string code under error. The YouTube Data API also refuses a key that is present but not
        // valid, and its error object carries the numeric HTTP status as error.code together with
        // an errors list.
        sendError(exchange, 400, "keyInvalid", "Bad Request");
        return false;
    }

    private JsonObject register(JsonObject params) {
        String id = text(params, "registration_id");
        if (id.isEmpty() || !isKnownApp(text(params, "viewuid"))) {
            throw new IllegalArgumentException("registration_id and the app's viewuid are required");
        }
        registrations.put(id, params);
        return message("Registered");
    }

    private JsonObject newPosition(JsonObject params) {
        JsonObject device = registrations.get(text(params, "registration_id"));
        if (device == null) {
            throw new IllegalArgumentException("Unknown registration_id");
        }
        try {
            Double.parseDouble(text(params, "latitude"));
            Double.parseDouble(text(params, "longitude"));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("latitude and longitude must be numbers");
        }
        device.add("latitude", params.get("latitude"));
        device.add("longitude", params.get("longitude"));
        return message("Position saved");
    }

    /** The push server's registrations by registration id, with the last position sent. */
    public Map<String, JsonObject> registrations() {
        return registrations;
    }

    // End users: sign-in hands out a token that me.json and me/update.json require.

    private synchronized void signIn(HttpExchange exchange, Matcher path) throws IOException {
        if (!isKnownApp(path.group(1))) {
            sendError(exchange, 404, "not_found", "No app " + path.group(1));
            return;
        }
        JsonObject auth = readJson(exchange).getAsJsonObject("auth_data");
        JsonObject user = findUser("login", auth.get("login").getAsString());
        if (user == null || !user.get("password").getAsString().equals(auth.get("password").getAsString())) {
            sendError(exchange, 400, "invalid_credentials", "Login or password is incorrect");
            return;
        }
        sendToken(exchange, user);
    }

    private synchronized void forgotPassword(HttpExchange exchange, Matcher path) throws IOException {
        String email = readJson(exchange).getAsJsonObject("end_user").get("email").getAsString();
        if (!isKnownApp(path.group(1)) || findUser("email", email) == null) {
            sendError(exchange, 404, "not_found", "No end user with the email " + email);
        } else {
            sendJson(exchange, 200, new JsonObject());
        }
    }

    private synchronized void signUp(HttpExchange exchange, Matcher path) throws IOException {
        Map<String, byte[]> form = readMultipart(exchange);
        JsonObject user = new JsonObject();
        user.addProperty("id", endUsers.size() + 1);
        user.add("custom_end_user_fields", new JsonArray());
        for (String field : new String[]{"login", "email", "password", "first_name", "last_name", "phone", "country_id"}) {
            if (text(form, field) == null || text(form, field).isEmpty()) {
                sendError(exchange, 422, "invalid", field + " is missing");
                return;
            }
        }
        String error = isKnownApp(path.group(1)) ? applyForm(user, form) : "No app " + path.group(1);
        if (error != null) {
            sendError(exchange, 422, "invalid", error);
            return;
        }
        endUsers.add(user);
        sendToken(exchange, user);
    }

    private synchronized void me(HttpExchange exchange, Matcher path) throws IOException {
        JsonObject user = authorized(exchange);
        if (user != null) {
            sendJson(exchange, 200, shown(user));
        }
    }

    private synchronized void updateMe(HttpExchange exchange, Matcher path) throws IOException {
        JsonObject user = authorized(exchange);
        if (user == null) {
            return;
        }
        JsonObject changed = user.deepCopy();
        String error = applyForm(changed, readMultipart(exchange));
        if (error != null) {
            sendError(exchange, 422, "invalid", error);
            return;
        }
        for (Map.Entry<String, JsonElement> field : changed.entrySet()) {
            user.add(field.getKey(), field.getValue());
        }
        sendJson(exchange, 200, shown(user));
    }

    private synchronized void avatar(HttpExchange exchange, Matcher path) throws IOException {
        JsonObject user = findUser("id", path.group(1));
        if (user == null || !user.has("avatar_png")) {
            sendError(exchange, 404, "not_found", "No avatar " + path.group(1));
        } else {
            send(exchange, 200, "image/png", java.util.Base64.getDecoder().decode(user.get("avatar_png").getAsString()));
        }
    }

    // Take-away: the catalogue of the sample's take_away gadget.

    private synchronized void takeAwayItems(HttpExchange exchange, Matcher path) throws IOException {
        JsonObject gadget = takeAwayGadget(exchange, path);
        if (gadget != null) {
            JsonObject body = new JsonObject();
            body.add("items", gadget.get("items"));
            sendJson(exchange, 200, body);
        }
    }

    /** Each cart's lines, by api_session_token. */
    private final Map<String, JsonArray> takeAwayCarts = new HashMap<>();
    private long lastCartLineId;

    /** Adds a product with its size and sub-products to the token's cart; refuses unknown ones. */
    private synchronized void takeAwayAddToCart(HttpExchange exchange, Matcher path) throws IOException {
        JsonObject gadget = takeAwayGadget(exchange, path);
        if (gadget == null) {
            return;
        }
        JsonObject sent = readJson(exchange);
        JsonObject item = sent.getAsJsonObject("item");
        JsonObject product = takeAwayFind(gadget.getAsJsonArray("items"), item.get("product_id").getAsLong());
        if (product == null || !"item".equals(text(product, "type"))) {
            sendError(exchange, 422, "invalid", "Unknown product " + item.get("product_id"));
            return;
        }
        JsonObject line = new JsonObject();
        line.addProperty("item_id", ++lastCartLineId);
        line.addProperty("quantity", 1);
        line.add("price", product.get("price"));
        JsonObject name = new JsonObject();
        name.add("name", product.get("title"));
        line.add("product", name);
        if (product.get("price").getAsDouble() <= 0) {
            JsonObject size = takeAwayFind(product.getAsJsonArray("prices"), item.get("priced_size_id").getAsLong());
            if (size == null) {
                sendError(exchange, 422, "invalid", "Unknown size " + item.get("priced_size_id"));
                return;
            }
            line.add("size", size);
        }
        JsonArray subs = new JsonArray();
        for (JsonElement id : item.getAsJsonArray("sub_product_ids")) {
            JsonObject option = null;
            for (JsonElement group : product.getAsJsonArray("sub_products")) {
                option = option != null ? option : takeAwayFind(group.getAsJsonObject().getAsJsonArray("prices"), id.getAsLong());
            }
            if (option == null) {
                sendError(exchange, 422, "invalid", "Unknown sub-product " + id);
                return;
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("item_id", ++lastCartLineId);
            sub.addProperty("quantity", 1);
            sub.add("price", option.get("price"));
            sub.add("sub_product", option);
            subs.add(sub);
        }
        line.add("sub_products", subs);
        takeAwayCarts.computeIfAbsent(text(sent, "api_session_token"), k -> new JsonArray()).add(line);
        sendJson(exchange, 200, takeAwayCartBody(text(sent, "api_session_token")));
    }

    private synchronized void takeAwayCart(HttpExchange exchange, Matcher path) throws IOException {
        if (takeAwayGadget(exchange, path) != null) {
            sendJson(exchange, 200, takeAwayCartBody(query(exchange).get("api_session_token")));
        }
    }

    /** Sets the quantities of the token's cart lines named by item_id; refuses unknown lines and quantities below 1. */
    private synchronized void takeAwayUpdateCart(HttpExchange exchange, Matcher path) throws IOException {
        if (takeAwayGadget(exchange, path) == null) {
            return;
        }
        JsonObject sent = readJson(exchange);
        JsonArray lines = takeAwayCarts.getOrDefault(text(sent, "api_session_token"), new JsonArray());
        JsonArray changes = sent.has("items") ? sent.getAsJsonArray("items") : new JsonArray();
        for (JsonElement change : changes) {
            JsonObject line = takeAwayLine(lines, change.getAsJsonObject().get("item_id").getAsLong());
            if (line == null || change.getAsJsonObject().get("quantity").getAsInt() < 1) {
                sendError(exchange, 422, "invalid", "No cart line " + change);
                return;
            }
        }
        for (JsonElement change : changes) {
            takeAwayLine(lines, change.getAsJsonObject().get("item_id").getAsLong()).add("quantity", change.getAsJsonObject().get("quantity"));
        }
        sendJson(exchange, 200, takeAwayCartBody(text(sent, "api_session_token")));
    }

    /** Removes a product line (products, or sizes for a line with a size) or one sub-product of a line. */
    private synchronized void takeAwayRemoveFromCart(HttpExchange exchange, Matcher path) throws IOException {
        if (takeAwayGadget(exchange, path) == null) {
            return;
        }
        JsonArray lines = takeAwayCarts.getOrDefault(query(exchange, "api_session_token"), new JsonArray());
        long id = Long.parseLong(path.group(4));
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            if (!path.group(3).equals("subproducts") && line.get("item_id").getAsLong() == id
                    && line.has("size") == path.group(3).equals("sizes")) {
                lines.remove(element);
                sendJson(exchange, 200, new JsonObject());
                return;
            }
            JsonObject sub = path.group(3).equals("subproducts") ? takeAwayLine(line.getAsJsonArray("sub_products"), id) : null;
            if (sub != null) {
                line.getAsJsonArray("sub_products").remove(sub);
                sendJson(exchange, 200, new JsonObject());
                return;
            }
        }
        sendError(exchange, 404, "not_found", "No cart " + path.group(3) + " " + id);
    }

    /** The orders: each processed, invoiced or confirmed cart with its token, payment, address and total. */
    private final List<JsonObject> takeAwayOrders = new ArrayList<>();

    /** The token's cart becomes a processed order; an empty cart, or one without a payment solution or an address, is refused. */
    private synchronized void takeAwayProcess(HttpExchange exchange, Matcher path) throws IOException {
        if (takeAwayGadget(exchange, path) == null) {
            return;
        }
        Map<String, String> form = readForm(exchange);
        String token = form.get("api_session_token");
        JsonObject cart = takeAwayCartBody(token);
        String payment = form.getOrDefault("cart[payment_solution]", "");
        String address = form.getOrDefault("cart[delivery_location][address]", "");
        if (cart.getAsJsonArray("items").size() == 0 || !(payment.equals("cash") || payment.equals("paypal")) || address.isEmpty()) {
            sendError(exchange, 422, "invalid", "An order needs items, a payment solution and an address");
            return;
        }
        takeAwayOrders.removeIf(order -> token.equals(text(order, "api_session_token")) && text(order, "state").equals("processed"));
        JsonObject order = cart.deepCopy();
        order.addProperty("api_session_token", token);
        order.addProperty("state", "processed");
        order.addProperty("payment_solution", payment);
        order.addProperty("address", address);
        takeAwayOrders.add(order);
        sendJson(exchange, 200, new JsonObject());
    }

    /** Invoices the token's processed order and starts the token on a new, empty cart; 422 without one. */
    private synchronized void takeAwayRequestInvoice(HttpExchange exchange, Matcher path) throws IOException {
        if (takeAwayGadget(exchange, path) == null) {
            return;
        }
        String token = readForm(exchange).get("api_session_token");
        for (JsonObject order : takeAwayOrders) {
            if (token != null && token.equals(text(order, "api_session_token")) && text(order, "state").equals("processed")) {
                order.addProperty("state", "invoiced");
                takeAwayCarts.remove(token);
                sendJson(exchange, 200, new JsonObject());
                return;
            }
        }
        sendError(exchange, 422, "invalid", "No processed order to invoice");
    }

    /**
     * Confirms a PayPal payment (identifier "PAY-...") for the token's cart, which becomes a confirmed
     * order; the token starts on a new cart. An empty cart, another identifier or one confirmed before is refused.
     */
    private synchronized void takeAwayConfirm(HttpExchange exchange, Matcher path) throws IOException {
        if (takeAwayGadget(exchange, path) == null) {
            return;
        }
        Map<String, String> form = readForm(exchange);
        String token = form.get("api_session_token");
        String payment = form.getOrDefault("identifier", "");
        JsonObject cart = takeAwayCartBody(token);
        boolean used = takeAwayOrders.stream().anyMatch(order -> payment.equals(text(order, "payment_id")));
        if (cart.getAsJsonArray("items").size() == 0 || !payment.startsWith("PAY-") || used) {
            sendError(exchange, 422, "invalid", "Payment " + payment + " does not pay this cart");
            return;
        }
        JsonObject order = cart.deepCopy();
        order.addProperty("api_session_token", token);
        order.addProperty("state", "confirmed");
        order.addProperty("payment_solution", "paypal");
        order.addProperty("payment_id", payment);
        takeAwayOrders.add(order);
        takeAwayCarts.remove(token);
        sendJson(exchange, 200, new JsonObject());
    }

    /** The orders received so far, oldest first. */
    public synchronized List<JsonObject> takeAwayOrders() {
        return new ArrayList<>(takeAwayOrders);
    }

    /** The line with that item_id, or null. */
    private static JsonObject takeAwayLine(JsonArray lines, long id) {
        for (JsonElement line : lines) {
            if (line.getAsJsonObject().get("item_id").getAsLong() == id) {
                return line.getAsJsonObject();
            }
        }
        return null;
    }

    /** The cart's lines and its total: each line's size or own price plus its sub-products, times its quantity. */
    private JsonObject takeAwayCartBody(String token) {
        JsonArray lines = takeAwayCarts.getOrDefault(token, new JsonArray());
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            java.math.BigDecimal price = line.has("size") ? line.getAsJsonObject("size").get("price").getAsBigDecimal()
                    : line.get("price").getAsBigDecimal();
            for (JsonElement sub : line.getAsJsonArray("sub_products")) {
                price = price.add(sub.getAsJsonObject().get("price").getAsBigDecimal());
            }
            total = total.add(price.multiply(java.math.BigDecimal.valueOf(line.get("quantity").getAsInt())));
        }
        JsonObject body = new JsonObject();
        body.add("items", lines);
        body.addProperty("total_price", total.toPlainString());
        return body;
    }

    /** The entry with that id among the items (and their nested items), or null. */
    private static JsonObject takeAwayFind(JsonArray items, long id) {
        for (JsonElement element : items == null ? new JsonArray() : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject found = item.get("id").getAsLong() == id ? item : takeAwayFind(item.getAsJsonArray("items"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject takeAwayGadget(HttpExchange exchange, Matcher path) throws IOException {
        for (JsonElement gadget : app.getAsJsonArray("gadgets")) {
            if (isKnownApp(path.group(1)) && gadget.getAsJsonObject().get("id").getAsString().equals(path.group(2))
                    && "take_away".equals(text(gadget.getAsJsonObject(), "key"))) {
                return gadget.getAsJsonObject();
            }
        }
        sendError(exchange, 404, "not_found", "No take-away gadget " + path.group(2));
        return null;
    }

    // Stamp cards: each end user (by token) or device (by session_id) has its own cards.

    private synchronized void stampItems(HttpExchange exchange, Matcher path) throws IOException {
        JsonObject gadget = stampGadget(exchange, path);
        String holder = gadget == null ? null : stampHolder(exchange);
        if (holder == null) {
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement item : gadget.getAsJsonArray("items")) {
            JsonObject answer = new JsonObject();
            answer.add("id", item.getAsJsonObject().get("id"));
            answer.add("issuances", stampIssuances(holder, item.getAsJsonObject()));
            items.add(answer);
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        sendJson(exchange, 200, body);
    }

    /**
     * Adds a stamp to the holder's card, or clears a full card, as the real service does: a code
     * card needs its code, a location card a position within its radius; a card takes no more than
     * its quantity, and a new stamp waits interval_minutes after the holder's last change. A wrong
     * request gets 422.
     */
    private synchronized void stamp(HttpExchange exchange, Matcher path, boolean clear) throws IOException {
        JsonObject gadget = stampGadget(exchange, path);
        String holder = gadget == null ? null : stampHolder(exchange);
        if (holder == null) {
            return;
        }
        String itemId = query(exchange).get("stamp_data_id");
        JsonObject item = null;
        for (JsonElement candidate : gadget.getAsJsonArray("items")) {
            item = candidate.getAsJsonObject().get("id").getAsString().equals(itemId) ? candidate.getAsJsonObject() : item;
        }
        if (item == null) {
            sendError(exchange, 404, "not_found", "No stamp card " + itemId);
            return;
        }
        JsonObject sent = readJson(exchange).getAsJsonObject("stamp_issuance");
        JsonArray stamps = stampIssuances(holder, item);
        long now = System.currentTimeMillis() / 1000;
        JsonObject last = stamps.size() == 0 ? null : stamps.get(stamps.size() - 1).getAsJsonObject();
        JsonObject card = last == null || last.get("is_cleared").getAsBoolean() ? null : last.getAsJsonObject("stamp_history");
        int collected = card == null ? 0 : card.get("collected_amount").getAsInt();
        String error = stampRefusal(item, sent);
        if (error == null && clear && collected < item.get("quantity").getAsInt()) {
            error = "The card is not full";
        } else if (error == null && !clear && collected >= item.get("quantity").getAsInt()) {
            error = "The card is full";
        } else if (error == null && !clear && last != null
                && last.get("updated_at").getAsLong() + item.get("interval_minutes").getAsLong() * 60 > now) {
            error = "The interval since the last stamp has not passed";
        }
        if (error != null) {
            sendError(exchange, 422, "invalid", error);
            return;
        }
        if (clear) {
            card.addProperty("finish_time", now);
            card.addProperty("updated_at", now);
            for (JsonElement stamp : stamps) {
                if (stamp.getAsJsonObject().get("stamp_history") == card) {
                    stamp.getAsJsonObject().addProperty("is_cleared", true);
                    stamp.getAsJsonObject().addProperty("updated_at", now);
                }
            }
        } else {
            if (card == null) {
                card = new JsonObject();
                card.addProperty("id", ++lastStampId);
                card.add("limit_amount", item.get("quantity"));
                card.addProperty("start_time", now);
                card.addProperty("finish_time", 0);
                card.addProperty("created_at", now);
            }
            card.addProperty("collected_amount", collected + 1);
            card.addProperty("updated_at", now);
            JsonObject stamp = new JsonObject();
            stamp.addProperty("id", ++lastStampId);
            stamp.add("stamp_history", card);
            stamp.addProperty("session_id", holder.startsWith("device:") ? holder.substring(7) : null);
            stamp.addProperty("is_cleared", false);
            stamp.add("latitude", sent.get("latitude"));
            stamp.add("longitude", sent.get("longitude"));
            stamp.addProperty("updated_at", now);
            stamp.addProperty("created_at", now);
            stamps.add(stamp);
        }
        JsonObject data = new JsonObject();
        data.add("issuances", stamps);
        JsonObject body = new JsonObject();
        body.add("stamp_data", data);
        sendJson(exchange, 200, body);
    }

    /** Why the sent code or position does not earn a stamp of the card, or null. */
    private static String stampRefusal(JsonObject item, JsonObject sent) {
        if (item.get("latitude").isJsonNull()) {
            return sent.has("code") && sent.get("code").getAsString().equals(item.get("code").getAsString()) ? null : "Code is not correct";
        }
        try {
            double lat1 = Math.toRadians(item.get("latitude").getAsDouble());
            double lat2 = Math.toRadians(sent.get("latitude").getAsDouble());
            double dLat = lat2 - lat1;
            double dLon = Math.toRadians(sent.get("longitude").getAsDouble() - item.get("longitude").getAsDouble());
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            double metres = 2 * 6371000 * Math.asin(Math.sqrt(a));
            return metres <= item.get("radius").getAsDouble() ? null : "Not within the card's radius";
        } catch (RuntimeException e) {
            return "Coordinates are not present";
        }
    }

    /** The stamp gadget of the path's app and gadget id; else answers 404 and gives null. */
    private JsonObject stampGadget(HttpExchange exchange, Matcher path) throws IOException {
        for (JsonElement gadget : app.getAsJsonArray("gadgets")) {
            if (isKnownApp(path.group(1)) && gadget.getAsJsonObject().get("id").getAsString().equals(path.group(2))
                    && "stamp".equals(text(gadget.getAsJsonObject(), "key"))) {
                return gadget.getAsJsonObject();
            }
        }
        sendError(exchange, 404, "not_found", "No stamp gadget " + path.group(2));
        return null;
    }

    /** The signed-in end user of the Authorization header, or else the device of session_id; else answers 401. */
    private String stampHolder(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("Authorization") != null) {
            JsonObject user = authorized(exchange);
            return user == null ? null : "user:" + user.get("id").getAsString();
        }
        String sessionId = query(exchange).get("session_id");
        if (sessionId == null || sessionId.isEmpty()) {
            sendError(exchange, 401, "unauthorized", "Sign in or give a session_id");
            return null;
        }
        return "device:" + sessionId;
    }

    private JsonArray stampIssuances(String holder, JsonObject item) {
        return issuances.computeIfAbsent(holder + "/" + item.get("id").getAsString(), key -> new JsonArray());
    }

    /** The stamps of an end user ("user:ID") or a device ("device:SESSION_ID") on the card with that item id. */
    public synchronized JsonArray stamps(String holder, long itemId) {
        return issuances.containsKey(holder + "/" + itemId) ? issuances.get(holder + "/" + itemId).deepCopy() : new JsonArray();
    }

    /**
     * Copies the sent end_user[...] fields onto user as the real service checks them: a login of
     * letters, digits and _, a valid and unused email and login, a password of 6 characters or
     * more, a known country. Gives the first fault, or null.
     */
    private String applyForm(JsonObject user, Map<String, byte[]> form) {
        for (String field : new String[]{"login", "email", "first_name", "last_name", "phone", "city", "zip", "address", "contact_email"}) {
            if (text(form, field) != null) {
                user.addProperty(field, text(form, field));
            }
        }
        String login = user.get("login").getAsString();
        String email = user.get("email").getAsString();
        JsonObject sameLogin = findUser("login", login);
        JsonObject sameEmail = findUser("email", email);
        if (!login.matches("[A-Za-z0-9_]+") || sameLogin != null && !sameLogin.get("id").equals(user.get("id"))) {
            return "Login is invalid or taken";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || sameEmail != null && !sameEmail.get("id").equals(user.get("id"))) {
            return "Email is invalid or taken";
        }
        if (text(form, "password") != null) {
            if (text(form, "password").length() < 6) {
                return "Password is too short";
            }
            user.addProperty("password", text(form, "password"));
        }
        if (text(form, "country_id") != null) {
            user.remove("country");
            for (JsonElement country : countries) {
                if (country.getAsJsonObject().get("id").getAsString().equals(text(form, "country_id"))) {
                    user.addProperty("country_id", country.getAsJsonObject().get("id").getAsLong());
                    user.add("country", country.getAsJsonObject().get("name"));
                }
            }
            if (!user.has("country")) {
                return "Unknown country";
            }
        }
        if (text(form, "birthdate") != null) {
            user.addProperty("birthdate", Long.parseLong(text(form, "birthdate")));
        }
        if (text(form, "female") != null) {
            user.addProperty("female", Boolean.parseBoolean(text(form, "female")));
        }
        if (form.containsKey("end_user[avatar]")) {
            String url = "https://backend.example/avatars/" + user.get("id").getAsString() + ".png";
            user.addProperty("avatar_png", java.util.Base64.getEncoder().encodeToString(form.get("end_user[avatar]")));
            JsonObject avatar = new JsonObject();
            avatar.addProperty("original", url);
            avatar.addProperty("medium", url);
            user.add("avatar", avatar);
        }
        JsonArray fields = new JsonArray();
        for (JsonElement known : status.getAsJsonArray("custom_end_user_fields")) {
            JsonObject field = known.getAsJsonObject().deepCopy();
            String sent = text(form, "custom_fields][" + field.get("id").getAsString());
            for (JsonElement old : user.getAsJsonArray("custom_end_user_fields")) {
                if (sent == null && old.getAsJsonObject().get("id").equals(field.get("id"))) {
                    field.add("value", old.getAsJsonObject().get("value"));
                }
            }
            if (sent != null) {
                field.addProperty("value", sent);
            }
            fields.add(field);
        }
        user.add("custom_end_user_fields", fields);
        return null;
    }

    /** The user as me.json shows it: without the password and the avatar's bytes. */
    private static JsonObject shown(JsonObject user) {
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("avatar_png");
        return answer;
    }

    private JsonObject findUser(String key, String value) {
        for (JsonElement user : endUsers) {
            JsonElement field = user.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equalsIgnoreCase(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private void sendToken(HttpExchange exchange, JsonObject user) throws IOException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        sendJson(exchange, 200, body);
    }

    /** The user of the "Authorization: Token token=..." header; else answers 401 and gives null. */
    private JsonObject authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = header == null ? null : tokens.get(header.replaceFirst("^Token token=", ""));
        if (user == null) {
            sendError(exchange, 401, "unauthorized", "Sign in first");
        }
        return user;
    }

    private static String text(Map<String, byte[]> form, String field) {
        byte[] value = form.get("end_user[" + field + "]");
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        return new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), JsonObject.class);
    }

    /** The fields of an application/x-www-form-urlencoded body, decoded. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** The parts of a multipart/form-data body by name, as bytes. */
    private static Map<String, byte[]> readMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd > 0 && name.find() && name.start() < headersEnd) {
                String value = part.substring(headersEnd + 4, part.length() - 2);
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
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

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private interface RpcMethod {
        JsonObject call(JsonObject params);
    }

    /**
     * One JSON-RPC 2.0 call whose params are an array holding one object; malformed calls get the
     * errors the protocol numbers, and a method that rejects its params -32602 with its reason.
     */
    private void rpc(HttpExchange exchange, String method, RpcMethod handler) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        JsonObject call = null;
        try {
            call = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), JsonObject.class);
        } catch (JsonParseException e) {
            // answered as a parse error below
        }
        if (call == null) {
            // The answer then has no id member at all. JSON-RPC 2.0 requires id to be present and
            // null when a parse error keeps it from being read.
            rpcError(response, -32700, "Parse error");
        } else {
            response.add("id", call.get("id"));
            JsonElement params = call.get("params");
            // A call without an id is refused as Invalid Request here. Under JSON-RPC 2.0, such a
            // call is a notification, which the server runs and answers with nothing.
            if (!"2.0".equals(text(call, "jsonrpc")) || !call.has("id") || !call.has("method")) {
                rpcError(response, -32600, "Invalid Request");
            } else if (!method.equals(text(call, "method"))) {
                rpcError(response, -32601, "Method not found");
            } else if (params == null || !params.isJsonArray() || params.getAsJsonArray().size() != 1
                    || !params.getAsJsonArray().get(0).isJsonObject()) {
                rpcError(response, -32602, "Invalid params");
            } else {
                try {
                    response.add("result", handler.call(params.getAsJsonArray().get(0).getAsJsonObject()));
                } catch (IllegalArgumentException e) {
                    rpcError(response, -32602, e.getMessage());
                }
            }
        }
        sendJson(exchange, 200, response);
    }

    private static void rpcError(JsonObject response, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        response.add("error", error);
    }

    private static JsonObject message(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("message", text);
        return result;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    /** A parameter of the request's query, decoded; "" when absent. */
    private static String query(HttpExchange exchange, String name) throws IOException {
        String value = query(exchange).get(name);
        return value == null ? "" : value;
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
