// Stand-in for the app's server and the upload cloud (neither can be had here): a small HTTP server
// on loopback that answers every endpoint the app calls with the app's {code, msg, data} envelope,
// keeps what it is sent, takes multipart uploads with the tokens it handed out, and serves the
// stored files. Run it alone with: AppServer <port> [firmware.json]
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer implements AutoCloseable {
    /** Code the app's client reads as an expired login (BaseViewModel hands it to tokenFailureDo). */
    public static final String TOKEN_EXPIRED = "A0230";
    public static final String NOT_FOUND = "B0404";
    public static final String BAD_REQUEST = "B0400";

    /** One request as the server saw it. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> query, headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    /** saved records by id, as the JSON the app sent */
    public final Map<String, JsonObject> records = new ConcurrentHashMap<>();
    /** uploaded files by key */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** firmware by model: {"versionCode": ..., "url": ...} */
    public final Map<String, JsonObject> firmware = new ConcurrentHashMap<>();
    /** login tokens that the API accepts as "Bearer <token>"; when empty, any request is let in */
    public final Set<String> loginTokens = ConcurrentHashMap.newKeySet();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            requests.add(new Request(ex.getRequestMethod(), path, query, headers));
            if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
                upload(ex, headers.get("content-type"));
            } else if (path.startsWith("/files/")) {
                byte[] file = files.get(path.substring("/files/".length()));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
            } else if (path.startsWith("/abroad/v1/")) {
                String auth = headers.get("authorization");
                if (!loginTokens.isEmpty() && (auth == null || !loginTokens.contains(auth.replaceFirst("^Bearer ", "")))) {
                    answer(ex, TOKEN_EXPIRED, "token invalid", null);
                } else {
                    api(ex, path.substring("/abroad/v1/".length()), query);
                }
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (RuntimeException e) {
            answer(ex, BAD_REQUEST, String.valueOf(e.getMessage()), null);
        }
    }

    private void api(HttpExchange ex, String endpoint, Map<String, String> query) throws IOException {
        switch (endpoint) {
            case "monitor/saveEarlyFetalData": {
                JsonObject record;
                try (Reader in = new java.io.InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                    record = JsonParser.parseReader(in).getAsJsonObject();
                }
                String id = record.has("id") && !record.get("id").isJsonNull() ? record.get("id").getAsString() : "";
                if (id.isEmpty() || !records.containsKey(id)) id = UUID.randomUUID().toString();
                record.addProperty("id", id);
                records.put(id, record);
                answer(ex, "200", "success", gson.toJsonTree(id));
                break;
            }
            case "monitor/getUserEarlyFetalDetail": {
                JsonObject record = records.get(query.getOrDefault("id", ""));
                if (record == null) answer(ex, NOT_FOUND, "record not found", null);
                else answer(ex, "200", "success", record);
                break;
            }
            case "monitor/saveOrUpdateAudioUrl": {
                JsonObject record = records.get(query.getOrDefault("monitorId", ""));
                String audioUrl = query.get("audioUrl");
                if (record == null || audioUrl == null || audioUrl.isEmpty()) {
                    answer(ex, NOT_FOUND, "record not found", null);
                    break;
                }
                JsonObject datas = child(child(record, "monitorData"), "data");
                datas.addProperty("musicUrl", audioUrl);
                answer(ex, "200", "success", null);
                break;
            }
            case "utils/getQiNiuToken": {
                // The token is a random UUID kept only in this server's memory, with no scope or
                // expiry. This is unlike the upload cloud's tokens, which are signed upload
                // policies with a deadline. upload() accepts any token in this set, for any key.
                String token = UUID.randomUUID().toString();
                uploadTokens.add(token);
                answer(ex, "200", "success", gson.toJsonTree(token));
                break;
            }
            case "firmware/getFirmwareUrlByParam": {
                JsonObject entry = firmware.get(query.getOrDefault("model", ""));
                if (entry == null) {
                    answer(ex, NOT_FOUND, "no firmware for this model", null);
                    break;
                }
                JsonObject data = entry.deepCopy();
                data.addProperty("model", query.get("model"));
                data.addProperty("devmodelSn", query.get("devmodelSn"));
                data.addProperty("update", compareVersions(entry.get("versionCode").getAsString(), query.getOrDefault("versionCode", "")) > 0);
                answer(ex, "200", "success", data);
                break;
            }
            default:
                answer(ex, NOT_FOUND, "no such endpoint: " + endpoint, null);
        }
    }

    /** multipart/form-data with token, key and file, as the upload SDK posts it */
    private void upload(HttpExchange ex, String contentType) throws IOException {
        String boundary = contentType == null ? null : contentType.replaceFirst(".*boundary=", "");
        Map<String, byte[]> parts = boundary == null ? Collections.emptyMap() : parseMultipart(readAll(ex.getRequestBody()), boundary);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        JsonObject answer = new JsonObject();
        if (token == null || !uploadTokens.contains(token)) {
            answer.addProperty("error", "invalid token");
            send(ex, 401, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        byte[] file = parts.get("file");
        if (file == null) {
            answer.addProperty("error", "no file");
            send(ex, 400, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : UUID.randomUUID().toString();
        files.put(key, file);
        answer.addProperty("key", key);
        // The hash is the hex of Java's Arrays.hashCode of the file bytes. This is unlike the
        // upload cloud, which answers with a content hash of the file computed by its own scheme.
        answer.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = header.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
            parts.put(name, java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject child(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            parent.add(name, e);
        }
        return e.getAsJsonObject();
    }

    private void answer(HttpExchange ex, String code, String msg, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        send(ex, 200, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Dotted version numbers compared part by part (1.10.0 comes after 1.9.0); a missing part is 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** AppServer <port> [firmware.json]: firmware.json maps a model to {"versionCode": ..., "url": ...}. */
    public static void main(String[] args) throws Exception {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            JsonObject table = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getAsJsonObject();
            table.entrySet().forEach(e -> server.firmware.put(e.getKey(), e.getValue().getAsJsonObject()));
        }
        System.out.println("app server stand-in at " + server.url() + " (uploads at " + server.url() + "upload)");
        Thread.currentThread().join();
    }
}
