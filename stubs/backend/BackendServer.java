/*
 * Stand-in for the app's backend (the template API, its counters and the more-apps list), whose
 * servers can't be reached here. A plain JDK HTTP server that answers from the data files in
 * stubs/backend/ (templates.json, more_apps.json, music.json, themes.json, stickers.json,
 * files/). Besides its own port it listens on 80 (http) and 443 (https, with the self-signed
 * certificate of backend.p12), where the run's hosts file (stubs/hosts) sends the hosts the app's
 * code spells out; the run trusts that certificate through truststore.p12 (both set in pom.xml's
 * surefire argLine).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in. {@link #start(int)} binds it on 127.0.0.1 (port 0 picks a free port; the
 * bound port is returned) and also on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), with the
 * same routes on every listener; {@link #stop()} ends it; {@link #main} runs it until killed.
 * <p>
 * API routes are POSTs whose path holds the route name followed by its arguments, after any
 * prefix the base URL has (so {@code /GetVideoTypes/3/0} and {@code /api/GetVideoTypes/3/0} are
 * the same); the form field {@code package_name} is required. Files of the data folder's
 * {@code files/} are served by GET under {@code /files/}. A string value in the data that starts
 * with {@code files/} is answered as an absolute URL on the host the request came to.
 * <p>
 * System properties: {@code backend.data} (data folder, default {@code stubs/backend}),
 * {@code firebase.database} (the Realtime Database stand-in's JSON, default
 * {@code stubs/firebase-database.json}; its {@code secret_key} gives the Api-Token, its
 * {@code baseurl} the port {@link #main} uses when none is given).
 */
public final class BackendServer {

    /**
     * One API route: answers a request whose path args follow the route name.
     */
    interface Route {
        void handle(Request request) throws IOException;
    }

    /**
     * A request to an API route: its exchange, the path segments after the route name and the
     * decoded form fields.
     */
    static final class Request {
        final HttpExchange exchange;
        final List<String> args;
        final Map<String, String> form;

        Request(HttpExchange exchange, List<String> args, Map<String, String> form) {
            this.exchange = exchange;
            this.args = args;
            this.form = form;
        }

        String arg(int index) {
            return index < args.size() ? args.get(index) : null;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    static final String SUCCESS = "Success";
    /**
     * The ports the hosts of the run's hosts file are reached on.
     */
    static final int HTTP_PORT = 80;
    static final int HTTPS_PORT = 443;
    /**
     * Password of backend.p12 (a throwaway self-signed test certificate).
     */
    private static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();
    private static final String FILES = "files/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("GetVideoTypes", BackendServer::videoTypes);
        ROUTES.put("VideoCount", request -> raiseCounter(request, "video_count"));
        ROUTES.put("VideoDownloadCount", request -> raiseCounter(request, "download_count"));
        ROUTES.put("VideoWatchCount", request -> raiseCounter(request, "watch_count"));
        ROUTES.put("Get_More_App", BackendServer::moreApps);
        ROUTES.put("Get_Music", BackendServer::music);
        ROUTES.put("Get_Theme", request -> storePacks(request, "themes.json"));
        ROUTES.put("Get_Sticker", request -> storePacks(request, "stickers.json"));
    }

    private static HttpServer server;
    /**
     * The listeners on HTTP_PORT and HTTPS_PORT.
     */
    private static final List<HttpServer> extraServers = new ArrayList<>();
    private static ExecutorService executor;
    private static File dataDir;
    /**
     * The templates as loaded, with their counters raised in place.
     */
    private static List<JsonObject> templates;
    private static JsonArray moreApps;
    /**
     * The online songs of music.json.
     */
    private static JsonArray songs;

    private BackendServer() {
    }

    /**
     * Loads the data files and starts listening on 127.0.0.1:port (0 = a free port). A server
     * already running is stopped first. Returns the bound port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        dataDir = new File(System.getProperty("backend.data", "stubs/backend"));
        templates = new ArrayList<>();
        for (JsonElement element : readJson(new File(dataDir, "templates.json")).getAsJsonArray()) {
            templates.add(element.getAsJsonObject());
        }
        moreApps = readJson(new File(dataDir, "more_apps.json")).getAsJsonArray();
        songs = readJson(new File(dataDir, "music.json")).getAsJsonArray();

        executor = Executors.newCachedThreadPool();
        server = listen(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        try {
            if (port != HTTP_PORT) {
                extraServers.add(listen(HttpServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0)));
            }
            HttpsServer https = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            extraServers.add(listen(https));
        } catch (BindException e) {
            System.err.println("Backend stand-in: can't listen on port " + HTTP_PORT + "/" + HTTPS_PORT
                    + " (" + e.getMessage() + "); the hosts of stubs/hosts won't be answered");
        }
        return getPort();
    }

    private static HttpServer listen(HttpServer listener) {
        listener.createContext("/", BackendServer::dispatch);
        listener.setExecutor(executor);
        listener.start();
        return listener;
    }

    /**
     * TLS with the key and self-signed certificate of backend.p12.
     */
    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(new File(dataDir, "backend.p12").toPath())) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEYSTORE_PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, ahead of whose EC
            // parameters the JDK's own TLS engine can't start.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Stops the server, if running.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            for (HttpServer listener : extraServers) {
                listener.stop(0);
            }
            extraServers.clear();
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * The bound port, or -1 when not running.
     */
    public static synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /**
     * The current value of a template's counter (video_count, download_count, watch_count), or -1
     * when there is no such template or counter.
     */
    public static synchronized int counter(int id, String counter) {
        for (JsonObject template : templates) {
            if (template.get("id").getAsInt() == id && template.has(counter)) {
                return template.get(counter).getAsInt();
            }
        }
        return -1;
    }

    /**
     * Runs the server until the process is killed. Port: the first argument, else the port of
     * the Realtime Database stand-in's baseurl, else 8080.
     */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            JsonElement baseUrl = readDatabase().get("baseurl");
            if (baseUrl != null && baseUrl.isJsonPrimitive()) {
                int basePort = URI.create(baseUrl.getAsString()).getPort();
                if (basePort > 0) port = basePort;
            }
        }
        int bound = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + bound + "/");
    }

    // ---------- Routes ----------

    /**
     * GetVideoTypes/{sort}/{cat_id}: the templates of cat_id (0 = all) in the asked order (1
     * random, 2 hot, 3 newest, 4 oldest), when the Api-Token header is the MD5 of the secret key.
     */
    private static void videoTypes(Request request) throws IOException {
        String token = request.header("Api-Token");
        String secretKey = secretKey();
        if (token == null || secretKey == null || !token.equalsIgnoreCase(md5(secretKey))) {
            sendStatus(request.exchange, 200, "Invalid Api-Token");
            return;
        }
        int sort;
        int categoryId;
        try {
            sort = Integer.parseInt(request.arg(0));
            categoryId = Integer.parseInt(request.arg(1));
        } catch (NumberFormatException e) {
            sendStatus(request.exchange, 200, "Invalid sort or category");
            return;
        }
        if (sort < 1 || sort > 4) {
            sendStatus(request.exchange, 200, "Invalid sort or category");
            return;
        }

        List<JsonObject> found = new ArrayList<>();
        synchronized (BackendServer.class) {
            for (JsonObject template : templates) {
                if (categoryId == 0 || template.get("cat_id").getAsInt() == categoryId) {
                    found.add(template.deepCopy());
                }
            }
        }
        if (found.isEmpty()) {
            sendStatus(request.exchange, 200, "No Data Found");
            return;
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject t) -> t.get("created").getAsString())
                .thenComparingInt(t -> t.get("id").getAsInt());
        if (sort == 1) {
            Collections.shuffle(found);
        } else if (sort == 2) {
            found.sort(Comparator.comparingInt(BackendServer::popularity).thenComparing(newest).reversed());
        } else if (sort == 3) {
            found.sort(newest.reversed());
        } else {
            found.sort(newest);
        }

        String base = baseUrl(request.exchange);
        JsonArray data = new JsonArray();
        for (JsonObject template : found) {
            JsonElement download = template.get("download_url");
            if (download != null && download.getAsString().startsWith(FILES)) {
                template.addProperty("file_size", fileSize(download.getAsString()));
            }
            data.add(absoluteUrls(template, base));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", SUCCESS);
        answer.add("data", data);
        sendJson(request.exchange, 200, answer);
    }

    /**
     * VideoCount/{id}, VideoDownloadCount/{id}, VideoWatchCount/{id}: raises that counter of the
     * template and answers its new value.
     */
    private static void raiseCounter(Request request, String counter) throws IOException {
        String id = request.arg(0);
        int count = -1;
        synchronized (BackendServer.class) {
            for (JsonObject template : templates) {
                if (template.get("id").getAsString().equals(id)) {
                    JsonElement old = template.get(counter);
                    count = (old == null ? 0 : old.getAsInt()) + 1;
                    template.addProperty(counter, count);
                }
            }
        }
        if (count < 0) {
            sendStatus(request.exchange, 404, "No such video");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", String.valueOf(count));
        sendJson(request.exchange, 200, answer);
    }

    /**
     * Get_More_App: the more-apps list.
     */
    private static void moreApps(Request request) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("data", absoluteUrls(moreApps.deepCopy(), baseUrl(request.exchange)));
        sendJson(request.exchange, 200, answer);
    }

    /**
     * Get_Music: the online songs as {"flag", "message", "data"}, each song's assets_size being
     * the size of its mp3 file.
     */
    private static void music(Request request) throws IOException {
        JsonArray data = withAssetSizes(songs, baseUrl(request.exchange));
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", data.size() > 0);
        answer.addProperty("message", data.size() > 0 ? SUCCESS : "No Data Found");
        answer.add("data", data);
        sendJson(request.exchange, 200, answer);
    }

    /**
     * Get_Theme and Get_Sticker: the packs of that store's list file (themes.json, stickers.json)
     * as {"flag", "data"}, each pack's assets_size being the size of its zip.
     */
    private static void storePacks(Request request, String listFile) throws IOException {
        JsonArray data = withAssetSizes(readJson(new File(dataDir, listFile)).getAsJsonArray(),
                baseUrl(request.exchange));
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", data.size() > 0);
        answer.add("data", data);
        sendJson(request.exchange, 200, answer);
    }

    /**
     * Copies of the items (songs, store packs), each with assets_size set to the size of its
     * "assets" file and its files/ paths made absolute URLs under base.
     */
    private static JsonArray withAssetSizes(JsonArray items, String base) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("assets_size", fileSize(item.get("assets").getAsString()));
            data.add(absoluteUrls(item, base));
        }
        return data;
    }

    private static int popularity(JsonObject template) {
        int sum = 0;
        for (String counter : new String[]{"video_count", "download_count", "watch_count"}) {
            JsonElement value = template.get(counter);
            if (value != null) sum += value.getAsInt();
        }
        return sum;
    }

    // ---------- Dispatch ----------

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/" + FILES)) {
                if (method.equals("GET") || method.equals("HEAD")) {
                    sendFile(exchange, path.substring(1), method.equals("HEAD"));
                } else {
                    sendStatus(exchange, 405, "Method not allowed");
                }
                return;
            }
            List<String> segments = new ArrayList<>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) segments.add(URLDecoder.decode(segment, "UTF-8"));
            }
            for (int i = 0; i < segments.size(); i++) {
                Route route = ROUTES.get(segments.get(i));
                if (route == null) continue;
                if (!method.equals("POST")) {
                    sendStatus(exchange, 405, "Method not allowed");
                    return;
                }
                Map<String, String> form = readForm(exchange);
                String packageName = form.get("package_name");
                if (packageName == null || packageName.isEmpty()) {
                    sendStatus(exchange, 400, "package_name is required");
                    return;
                }
                route.handle(new Request(exchange, segments.subList(i + 1, segments.size()), form));
                return;
            }
            sendStatus(exchange, 404, "Not found");
        } catch (RuntimeException e) {
            sendStatus(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    // ---------- Files and URLs ----------

    /**
     * The data file for a path like "files/thumbs/a.png", or null when the path leaves the files
     * folder.
     */
    static File dataFile(String relativePath) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File file = new File(dataDir, relativePath).getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) ? file : null;
    }

    /**
     * The size of the data file at a path like "files/music/a.mp3", or 0 when there is none.
     */
    private static long fileSize(String relativePath) throws IOException {
        File file = dataFile(relativePath);
        return file != null && file.isFile() ? file.length() : 0;
    }

    private static void sendFile(HttpExchange exchange, String relativePath, boolean headOnly) throws IOException {
        File file = dataFile(URLDecoder.decode(relativePath, "UTF-8"));
        if (file == null || !file.isFile()) {
            sendStatus(exchange, 404, "Not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        if (headOnly) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    /**
     * scheme://host the request came to, from its Host header.
     */
    static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        return (exchange instanceof HttpsExchange ? "https://" : "http://") + host;
    }

    /**
     * Replaces, throughout the element, every string that starts with "files/" by its absolute
     * URL under base.
     */
    static JsonElement absoluteUrls(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absoluteUrls(entry.getValue(), base));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absoluteUrls(array.get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith(FILES)) {
            return new JsonPrimitive(base + "/" + element.getAsString());
        }
        return element;
    }

    // ---------- JSON and the token ----------

    static JsonElement readJson(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /**
     * The Realtime Database stand-in's root object, read afresh each time.
     */
    static JsonObject readDatabase() throws IOException {
        File file = new File(System.getProperty("firebase.database", "stubs/firebase-database.json"));
        return file.isFile() ? readJson(file).getAsJsonObject() : new JsonObject();
    }

    private static String secretKey() throws IOException {
        JsonElement value = readDatabase().get("secret_key");
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Lowercase hex MD5 of s (UTF-8).
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sendStatus(HttpExchange exchange, int code, String status) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        sendJson(exchange, code, answer);
    }

    static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
