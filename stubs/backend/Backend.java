/*
 * Stand-in for the app's own backend (live.streaming.example:8081 and live.example:8081), which cannot
 * be had here. It listens on 127.0.0.1:8081 and answers what the app asks:
 *   GET  /channel/all/?platform=android          the catalogue: the JSON of a data file (channels.json);
 *   POST /notifications/android/?platform=android keeps and prints the form fields token and device;
 *   any other GET                                  a file under stubs/backend/files (posters, icons, HLS).
 * Start it from the project's root: java stubs/backend/Backend.java [data file]
 * The host names reach it through stubs/hosts, given to the JVM as -Djdk.net.hosts.file.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Backend {

    public static final int PORT = 8081;
    private static final Path FILES = Paths.get("stubs", "backend", "files");

    private final HttpServer server;
    private final Path catalogue;
    /** The paths asked for, in order, for anyone who wants to see what the app fetched. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The form fields of each push token registration. */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());

    public Backend(Path catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (path.equals("/channel/all/")) {
                answer(exchange, 200, "application/json", Files.readAllBytes(catalogue));
            } else if (path.equals("/notifications/android/") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                registrations.add(fields);
                System.out.println("push token registered: " + fields);
                answer(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = FILES.resolve(path.substring(1)).normalize();
                if (!file.startsWith(FILES) || !Files.isRegularFile(file)) {
                    answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(exchange, 200, type(file.toString()), Files.readAllBytes(file));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String type(String name) {
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/backend/channels.json");
        new Backend(data).start();
        System.out.println("backend stand-in on 127.0.0.1:" + PORT + " with " + data);
    }
}
