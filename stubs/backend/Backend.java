/*
 * Stand-in for the app's own backend (live.streaming.example:8081 and live.example:8081), which cannot
 * be had here. It listens on 127.0.0.1:8081, over HTTPS, and answers what the app asks:
 *   GET  /channel/all/?platform=android          the catalogue: the JSON of a data file (channels.json);
 *   POST /notifications/android/?platform=android keeps and prints the form fields token and device;
 *   any other GET                                  a file under stubs/backend/files (posters, icons, HLS).
 * Start it from the project's root: java stubs/backend/Backend.java [data file]
 * The host names reach it through stubs/hosts, given to the JVM as -Djdk.net.hosts.file. Its key and
 * self-signed certificate for both names are in backend.p12 (password stand-in), which the build also
 * gives the JVM as its trust store.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    public static final int PORT = 8081;
    private static final Path FILES = Paths.get("stubs", "backend", "files");
    private static final Path KEYS = Paths.get("stubs", "backend", "backend.p12");
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private final Path catalogue;
    /** The paths asked for, in order, for anyone who wants to see what the app fetched. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The form fields of each push token registration. */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());

    public Backend(Path catalogue) throws IOException, GeneralSecurityException {
        this.catalogue = catalogue;
        server = server();
        server.createContext("/", this::handle);
    }

    /** An HTTPS server on 127.0.0.1:8081 with the backend's key, not started and with no handlers yet. */
    public static HttpsServer server() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYS)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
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

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/backend/channels.json");
        new Backend(data).start();
        System.out.println("backend stand-in on https://127.0.0.1:" + PORT + " with " + data);
    }
}
