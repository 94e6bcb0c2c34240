// STAND-IN for the config server, run on this machine (see the class comment).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the app's config server (the real one is not available here). It serves
 * GET /{apiVersion}/appconfig/{package}/{versionCode} from stubs/config/{package}-{versionCode}.json,
 * or stubs/config/{package}.json, after checking the headers the app's AuthRequest sends: a known
 * key (stubs/config/keys.properties holds key=secret), a timestamp within five minutes and the
 * HMAC-SHA256 signature of "GET {path} {timestamp}" made with the key's secret; anything else gets
 * 401. It also serves the placeholder images of stubs/images under /images/ and the test tone of
 * stubs/stream under /stream/.
 *
 * Run: java stubs/server/ConfigServer.java [port (8765)] [config file to serve instead]
 */
public class ConfigServer {
    private final Path _stubs;
    private final Properties _keys = new Properties();
    private final HttpServer _server;
    /** When set, served for every package and version instead of the files. */
    public volatile String configOverride;

    public ConfigServer(int port, Path stubs) throws IOException {
        _stubs = stubs;
        try (InputStream in = Files.newInputStream(stubs.resolve("config/keys.properties"))) {
            _keys.load(in);
        }
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].matches("images|stream") && parts[2].matches("[\\w.-]+\\.(png|wav)")) {
            Path file = _stubs.resolve(parts[1]).resolve(parts[2]);
            send(exchange, Files.exists(file) ? 200 : 404, parts[2].endsWith(".png") ? "image/png" : "audio/wav",
                    Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
        } else if (parts.length == 5 && "appconfig".equals(parts[2])) {
            if (!authorized(exchange, path)) {
                send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String override = configOverride;
            Path versioned = _stubs.resolve("config").resolve(parts[3] + "-" + parts[4] + ".json");
            Path config = Files.exists(versioned) ? versioned : _stubs.resolve("config").resolve(parts[3] + ".json");
            if (override != null) {
                send(exchange, 200, "application/json", override.getBytes(StandardCharsets.UTF_8));
            } else if (parts[3].matches("[\\w.]+") && Files.exists(config)) {
                send(exchange, 200, "application/json", Files.readAllBytes(config));
            } else {
                send(exchange, 404, "text/plain", "no config".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean authorized(HttpExchange exchange, String path) {
        String key = exchange.getRequestHeaders().getFirst("X-Wallaby-Key");
        String timestamp = exchange.getRequestHeaders().getFirst("X-Wallaby-Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("X-Wallaby-Signature");
        String secret = key == null ? null : _keys.getProperty(key);
        if (secret == null || timestamp == null || signature == null
                || exchange.getRequestHeaders().getFirst("X-Wallaby-Installation") == null) {
            return false;
        }
        try {
            if (Math.abs(System.currentTimeMillis() / 1000L - Long.parseLong(timestamp)) > 300) {
                return false;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder expected = new StringBuilder();
            for (byte b : mac.doFinal(("GET " + path + " " + timestamp).getBytes(StandardCharsets.UTF_8))) {
                expected.append(String.format("%02x", b));
            }
            return expected.toString().equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ConfigServer server = new ConfigServer(port, Paths.get("stubs"));
        if (args.length > 1) {
            server.configOverride = Files.readString(Paths.get(args[1]));
        }
        System.out.println("ConfigServer (stand-in) on http://localhost:" + port);
    }
}
