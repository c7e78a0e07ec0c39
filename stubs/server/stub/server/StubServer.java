/*
 * Stand-in for the app's backend (ConstantUtil.IP), which can't be had here: an HTTP server on
 * 127.0.0.1:18081 (or the address the setting nctv.server names) answering form-encoded POSTs (UTF-8) at /MobileModule/Hospital.slj through
 * Backend, and serving the files its data names (images, video, update APK) by GET, both under
 * that path and at the root. Port 80 serves the same, for ConstantUtil.FILE_IP (thumbnails).
 * The data and files are read from stubs/server/ under the working directory (the project root),
 * or from the folder the system property stub.server.dir names.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers every request on both ports through one handler, ignoring the HTTP method and merging
 * query and body form fields (a body field overwrites a query field with the same name) before
 * passing them to Backend, with the Host header or this server's own address. Any other path, with
 * or without the PATH prefix, resolves under the data folder. It returns a file only if the
 * canonical path lies inside files/; otherwise it answers 404.
 */
public final class StubServer {
    public static final int PORT = 18081;
    public static final String PATH = "/MobileModule/Hospital.slj";
    static final String HOST = System.getProperty("nctv.server", "127.0.0.1");

    private StubServer() {
    }

    /** Starts the stand-in once per JVM (the flag is a system property, so it holds across class loaders). */
    public static synchronized void start() {
        if (System.getProperty("stub.server.running") != null) return;
        File dir = new File(System.getProperty("stub.server.dir", "stubs/server"));
        Backend backend;
        try {
            backend = new Backend(new File(dir, "seed.json"));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data not readable in " + dir.getAbsolutePath(), e);
        }
        try {
            listen(PORT, backend, dir);
        } catch (BindException e) {
            System.err.println("stub.server: port " + PORT + " is in use; assuming a stand-in already runs there");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            listen(80, backend, dir);
        } catch (IOException e) {
            System.err.println("stub.server: warning: port 80 not available (" + e.getMessage() + "), thumbnails will not load");
        }
        System.setProperty("stub.server.running", HOST + ":" + PORT);
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend stand-in on http://" + HOST + ":" + PORT + PATH);
    }

    private static void listen(int port, Backend backend, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", ex -> {
            try (ex) {
                serve(ex, backend, dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void serve(HttpExchange ex, Backend backend, File dir) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rest = path.startsWith(PATH) ? path.substring(PATH.length()) : path;
        if (rest.isEmpty() || rest.equals("/")) {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            byte[] body = backend.handle(p, host == null || host.isEmpty() ? HOST + ":" + PORT : host)
                    .getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json;charset=UTF-8", body);
            return;
        }
        File files = new File(dir, "files").getCanonicalFile(), f = new File(dir, rest).getCanonicalFile();
        if (!f.toPath().startsWith(files.toPath()) || !f.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
