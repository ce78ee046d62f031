// Stand-in for the client's web backend, which can't be had here. One process serves http on port
// 80 and https on port 443 for the host names that the app names; the JVM's -Djdk.net.hosts.file
// (stubs/backend/hosts) points them at this machine, and its trust store takes the keystore made
// here. It serves the files of a content folder, each with an ETag, and does the backend's work:
// client params, device registration, badge reset and the members login.
// Run: java stubs/backend/Backend.java <content folder> <data folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the content folder named by the first argument over http on port 80 and https on port
 * 443, with a key pair keytool makes once in the data folder. Every request goes to handle, which
 * sends client params by siteid, stores or resets a device's Properties file under data/devices
 * named by its regid, checks an applogin against app/members.txt, or else sends the file at the
 * path. sendFile refuses anything outside the content folder, tags each file with its CRC32 and
 * length as ETag, and answers 304 when If-None-Match matches. Query values used as file names pass
 * name, which turns anything else into "-".
 */
public class Backend {
    static final String PASSWORD = "backend";
    static Path content;
    static Path devices;

    public static void main(String[] args) throws Exception {
        content = Path.of(args[0]).toAbsolutePath();
        Path data = Path.of(args[1]).toAbsolutePath();
        devices = Files.createDirectories(data.resolve("devices"));
        Path keystore = data.resolve("backend.jks");
        if (!Files.exists(keystore)) {
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "backend",
                    "-dname", "CN=apps.sample-host.example", "-validity", "3650",
                    "-ext", "SAN=dns:apps.appvendor.example,dns:apps.sample-host.example,dns:apps.provider.example",
                    "-keystore", keystore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(80), 0), https)) {
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("backend: serving " + content + " on ports 80 and 443");
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            System.out.println("backend: " + ex.getRequestMethod() + " " + path);
            switch (path) {
                case "/getclientparams.php" -> sendFile(ex, content.resolve("clientparams").resolve(name(query.get("siteid"))));
                case "/pushmessaging/registerdevice.php" -> registerDevice(ex, query);
                case "/pushmessaging/resetbadgecount.php" -> resetBadgeCount(ex, query);
                case "/app/user.cfm" -> login(ex, query);
                default -> sendFile(ex, content.resolve(path.substring(1)).normalize());
            }
        }
    }

    /** A device's record: regid, appid, appversion, deviceid and its badge count. */
    static void registerDevice(HttpExchange ex, Map<String, String> query) throws IOException {
        if (name(query.get("regid")).equals("-")) {
            send(ex, 400, "No regid", "text/plain");
            return;
        }
        Properties device = new Properties();
        for (String key : List.of("regid", "appid", "appversion", "deviceid")) {
            device.setProperty(key, query.getOrDefault(key, ""));
        }
        device.setProperty("badge", "0");
        try (Writer out = Files.newBufferedWriter(devices.resolve(name(query.get("regid"))))) {
            device.store(out, null);
        }
        send(ex, 200, "OK", "text/plain");
    }

    static void resetBadgeCount(HttpExchange ex, Map<String, String> query) throws IOException {
        Path file = devices.resolve(name(query.get("regid")));
        if (!Files.exists(file)) {
            send(ex, 404, "Unknown device", "text/plain");
            return;
        }
        Properties device = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            device.load(in);
        }
        device.setProperty("badge", "0");
        try (Writer out = Files.newBufferedWriter(file)) {
            device.store(out, null);
        }
        send(ex, 200, "OK", "text/plain");
    }

    /** action=applogin with a member's username and the MD5 of its password; app/members.txt holds user:password lines. */
    static void login(HttpExchange ex, Map<String, String> query) throws IOException {
        String username = query.getOrDefault("username", "");
        String password = query.getOrDefault("password", "");
        boolean ok = false;
        if ("applogin".equals(query.get("action"))) {
            for (String line : Files.readAllLines(content.resolve("app/members.txt"))) {
                int colon = line.indexOf(':');
                ok |= colon > 0 && line.substring(0, colon).equals(username) && md5(line.substring(colon + 1)).equalsIgnoreCase(password);
            }
        }
        if (ok) {
            send(ex, 200, "<html><body>OK</body></html>", "text/html");
        } else {
            sendFile(ex, content.resolve("app/incorrect.html"));
        }
    }

    static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (!file.startsWith(content) || !Files.isRegularFile(file)) {
            send(ex, 404, "Not Found", "text/plain");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        CRC32 crc = new CRC32();
        crc.update(body);
        String etag = "\"" + Long.toHexString(crc.getValue()) + "-" + body.length + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html"
                : name.endsWith(".plist") ? "text/xml" : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain";
        send(ex, 200, body, type);
    }

    static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A file name taken from a request: letters, digits, '.', '_', ':' and '-' only, no "..". */
    static String name(String value) {
        return value != null && value.matches("[A-Za-z0-9._:-]+") && !value.contains("..") ? value : "-";
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
