/*
 * Stands in for the app's backend server (Retrofit base URL https://backend.example/ in
 * com.beltadex.magicen.adr.network.RetrofitClient), which cannot be had: a small local replacement
 * on the JDK's com.sun.net.httpserver and Gson. It listens on 127.0.0.1 only, answers the 34
 * endpoints under /api/ (see Api), and serves the seed media under /media/ and the web pages under
 * /web/ with HTTP Range support. Every URL it hands out points back at itself, built from the bound
 * port when the request is answered.
 *
 * Use: BackendServer.start(0) in the same JVM (0 = any free port), then point the app at
 * getBaseUrl() ("http://127.0.0.1:PORT/"; ApiService paths start with "api/"), and stop() when
 * done. Alone: main(port), the port from args[0], else the system property server.port, else
 * 8080; it prints the base URL and runs until killed.
 *
 * System properties, read when the server starts:
 *   server.data              the seed data folder; default "stubs/server/data" relative to the
 *                            working directory (the project root).
 *   server.upgrade.version   a version name such as "1.4.0": api/config/call/1 then offers that
 *                            upgrade as versionInfo (the app prompts on every start while one is
 *                            offered). Absent or empty: no versionInfo.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final Api api;

    private BackendServer(HttpServer http, File dataDir, Seed seed, String upgradeVersion) {
        this.http = http;
        this.dataDir = dataDir;
        this.api = new Api(seed, upgradeVersion, this);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Loads the seed data, binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static BackendServer start(int port) throws IOException {
        File dir = new File(System.getProperty("server.data", "stubs/server/data")).getAbsoluteFile();
        if (!new File(dir, "app.json").isFile()) {
            throw new IOException("seed data not found in " + dir + " (set -Dserver.data=<folder>)");
        }
        Seed seed = new Seed(dir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BackendServer server = new BackendServer(http, dir, seed, System.getProperty("server.upgrade.version"));
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/", the form of RetrofitClient's base URL. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        String arg = args.length > 0 && !args[0].trim().isEmpty() ? args[0] : System.getProperty("server.port", "8080");
        int port = Integer.parseInt(arg.trim());
        final BackendServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stub backend: " + server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    // ============================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) {
                handleApi(ex, decode(path.substring("/api/".length())));
            } else if (path.startsWith("/media/") || path.startsWith("/web/")) {
                handleFile(ex, decode(path.substring(1)));
            } else {
                sendText(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(Api.envelope("50000", "服务器内部错误", null)));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String body = null;
        if ("POST".equals(method)) {
            body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        }
        Api.Request request = new Api.Request(method, path, parseQuery(ex.getRequestURI().getRawQuery()), body,
                ex.getRequestHeaders().getFirst("sign"));
        Api.Reply reply = api.handle(request);
        sendText(ex, reply.status, "application/json; charset=utf-8", GSON.toJson(reply.envelope));
    }

    /** Serves a file of the data folder, honouring "Range: bytes=a-b" (206 + Content-Range). */
    private void handleFile(HttpExchange ex, String relative) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            sendText(ex, 405, "text/plain; charset=utf-8", "method not allowed");
            return;
        }
        File root = new File(dataDir, relative.startsWith("web/") ? "web" : "media").getCanonicalFile();
        File file = new File(dataDir, relative).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            sendText(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        // Word and sentence audio (media/audio/us/apple.mp3 ...) all share one placeholder sound.
        if (!file.isFile() && relative.startsWith("media/audio/") && relative.endsWith(".mp3")) {
            file = new File(dataDir, "media/audio/word.mp3");
        }
        if (!file.isFile()) {
            sendText(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        long length = file.length();
        long start = 0, end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", contentType(file.getName()));
        h.set("Accept-Ranges", "bytes");
        if (range != null && range.trim().startsWith("bytes=") && !range.contains(",")) {
            String spec = range.trim().substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash < 0) throw new NumberFormatException(spec);
                String a = spec.substring(0, dash).trim(), b = spec.substring(dash + 1).trim();
                if (a.isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(b));
                } else {
                    start = Long.parseLong(a);
                    if (!b.isEmpty()) end = Math.min(end, Long.parseLong(b));
                }
                if (start >= length || start > end) {
                    h.set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
        }
        long count = end - start + 1;
        if ("HEAD".equals(method) || count <= 0) {
            h.set("Content-Length", String.valueOf(Math.max(0, count)));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[16 * 1024];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".srt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** name -> values, repeated names kept in order (?idList=a&idList=b). */
    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decodeQuery(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decodeQuery(pair.substring(eq + 1));
            List<String> values = q.get(name);
            if (values == null) {
                values = new ArrayList<>();
                q.put(name, values);
            }
            values.add(value);
        }
        return q;
    }

    private static String decodeQuery(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Percent-decodes a path (a "+" stays a "+"). */
    private static String decode(String s) {
        return decodeQuery(s.replace("+", "%2B"));
    }
}
