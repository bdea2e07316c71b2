// Stand-in for the app's web service (the real one can't be had here): a small HTTP server on
// 127.0.0.1 that keeps its state in memory. This file holds the HTTP plumbing; Api.java does the work.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One uploaded multipart part. */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    /** A parsed request: query parameters, form fields, multipart parts and the raw body. */
    static final class Req {
        String endpoint;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        byte[] body = new byte[0];
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Api api;

    private StubServer(HttpServer http) {
        this.http = http;
        this.api = new Api(this::url);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not listen on port " + port, e);
        }
    }

    /** Base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static void main(String[] args) {
        String p = args.length > 0 ? args[0] : System.getProperty("stubserver.port", "8080");
        StubServer server = start(Integer.parseInt(p.trim()));
        System.out.println("Stub web service running at " + server.url());
    }

    // ---- read-only views and seeding helpers for tests ----

    public List<String> feedbacks() { return api.feedbacks(); }
    /** With true the admin notifications list is empty; false brings back the data file's. */
    public void hideAdminNotifications(boolean hidden) { api.hideAdminNotifications(hidden); }
    /** The endpoint's next call answers with this HTTP status (and a message body), doing no work. */
    public void failNext(String endpoint, int http) { api.failNext(endpoint, http); }
    /** While true, the endpoint's calls are closed unanswered, as when the network is lost. */
    public void drop(String endpoint, boolean dropped) { api.drop(endpoint, dropped); }
    public boolean tokenValid(int userId, String token) { return api.tokenValid(userId, token); }
    public Integer userIdOf(long mobileNumber) { return api.userIdOf(mobileNumber); }
    public boolean follows(int userId, int otherId) { return api.follows(userId, otherId); }
    public boolean friends(int userId, int otherId) { return api.friends(userId, otherId); }
    public boolean friendRequested(int fromId, int toId) { return api.requested(fromId, toId); }
    public int postCount(int userId) { return api.postCount(userId); }
    /** Registers a user directly (as user_registration does) and returns the new id. */
    public int addUser(String name, long mobileNumber, String password) { return api.addUser(name, mobileNumber, password); }
    /** Issues a fresh access token for a user, as user_login does. */
    public String issueToken(int userId) { return api.issueToken(userId); }
    /** Stores a post for a user (as user_posts does) and returns its id. */
    public int addPost(int userId, int categoryId, String title, byte[] image, String fileName) {
        return api.addPost(userId, categoryId, title, image, fileName);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/")) path = path.substring(1);
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (ex.getRequestMethod().equals("GET") && path.startsWith("images/")) {
                byte[] img = api.image(path.substring(7));
                if (img == null) sendJson(ex, 404, Api.msg(404, "Image not found"));
                else sendBytes(ex, 200, Api.contentType(path, img), img);
                return;
            }
            if (ex.getRequestMethod().equals("GET") && path.startsWith("media/")) {
                byte[] data = dataFile(path);
                if (data == null) sendJson(ex, 404, Api.msg(404, "File not found"));
                else sendBytes(ex, 200, Api.contentType(path, data), data);
                return;
            }
            Req req = new Req();
            req.endpoint = path.endsWith(".php") ? path.substring(0, path.length() - 4) : path;
            parseQuery(ex.getRequestURI().getRawQuery(), req.query);
            try (InputStream in = ex.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(ct, req);
            if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(req.body, StandardCharsets.UTF_8), req.form);
            }
            Api.Reply reply = api.call(req);
            if (reply.http() != 0) sendJson(ex, reply.http(), reply.json());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Api.msg(500, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        sendBytes(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static String readData(String name) {
        byte[] b = dataFile(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** A file of stubs/server/data, read from the class path. */
    static byte[] dataFile(String name) {
        if (!name.matches("[A-Za-z0-9_-]+(/[A-Za-z0-9_-]+)*\\.[A-Za-z0-9]+")) return null;
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into its parts (name, filename, content type, bytes). */
    private static void parseMultipart(String contentType, Req req) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                }
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            int dataStart = headerEnd + 4;
            part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            if (part.name != null) req.parts.put(part.name, part);
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
