/*
 * Stand-in for the platform's server, which can't be had here: a small server on the JDK's
 * com.sun.net.httpserver that answers what RESTEasyRESTConnection asks of the real one. It logs a
 * user in with Basic credentials and hands out a Bearer token and a SESSION cookie, ends the token
 * on logout, tells its version, and keeps any other path as a stored resource (PUT, POST, GET,
 * DELETE). Start it with: java stubs/PlatformServer.java --port 8080 --version 1.0.0 --user admin:secret
 * and, to serve HTTPS, --keystore server.p12 --storepass changeit (a PKCS12 store with its key).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {

    private static final String LOGIN_URL = "/security/rest/token/access/session/0";
    private static final String LOGOUT_URL = "/security/rest/token/logout";
    private static final String VERSION_URL = "/managers/PlatformConfiguration/system/version";
    private static final String JSON = "application/json";
    private static final String TEXT = "text/plain";

    private final SecureRandom random = new SecureRandom();
    /** Live tokens, each with its user name and session id. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String version;
    private final String credentials;

    private record Resource(byte[] body, String type) {
    }

    private PlatformServer(HttpServer server, String version, String credentials) {
        this.server = server;
        this.version = version;
        this.credentials = credentials;
    }

    /**
     * Starts a server on the loopback address from options --port (0 for a free one), --version,
     * --user name:password and, for HTTPS, --keystore and --storepass.
     */
    public static PlatformServer start(String... args) throws IOException, GeneralSecurityException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(options.getOrDefault("--port", "8080")));
        HttpServer server = options.containsKey("--keystore")
                ? https(address, options.get("--keystore"), options.get("--storepass"))
                : HttpServer.create(address, 0);
        PlatformServer platform = new PlatformServer(server, options.get("--version"), options.get("--user"));
        platform.server.createContext("/", platform::handle);
        platform.server.start();
        return platform;
    }

    private static HttpServer https(InetSocketAddress address, String keystore, String password)
            throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(keystore)) {
            store.load(input, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return server;
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        System.out.println("Platform server stand-in listening on " + start(args).url());
    }

    public URL url() throws MalformedURLException {
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return new URL(scheme + "://localhost:" + server.getAddress().getPort());
    }

    /** The number of tokens that are logged in and not yet logged out. */
    public int liveTokens() {
        return tokens.size();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (path.equals(LOGIN_URL)) {
                login(exchange, authorization);
                return;
            }
            String token = authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring("Bearer ".length()) : "";
            String[] owner = tokens.get(token);
            if (owner == null || !owner[1].equals(sessionCookie(exchange))) {
                send(exchange, 401, TEXT, "Not logged in");
            } else if (path.equals(LOGOUT_URL)) {
                tokens.remove(token);
                send(exchange, 200, JSON, "{}");
            } else if (path.equals(VERSION_URL)) {
                send(exchange, 200, JSON, "{\"version\":" + quote(version) + "}");
            } else {
                resource(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, String authorization) throws IOException {
        String given = authorization != null && authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())),
                        StandardCharsets.UTF_8)
                : null;
        if (credentials == null || !credentials.equals(given)) {
            send(exchange, 401, TEXT, "Wrong user name or password");
            return;
        }
        String user = given.substring(0, given.indexOf(':'));
        String token = randomId();
        String session = randomId();
        tokens.put(token, new String[] {user, session});
        send(exchange, 200, JSON, "{\"access_token\":" + quote(token) + ",\"username\":" + quote(user)
                + ",\"session\":" + quote(session) + "}");
    }

    private void resource(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        Resource resource;
        if (method.equals("PUT") || method.equals("POST")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            resource = new Resource(exchange.getRequestBody().readAllBytes(),
                    type != null ? type : "application/octet-stream");
            resources.put(path, resource);
        } else if (method.equals("DELETE")) {
            resource = resources.remove(path);
        } else {
            resource = resources.get(path);
        }
        if (resource == null) {
            send(exchange, 404, TEXT, "No resource at " + path);
        } else {
            send(exchange, 200, resource.type(), resource.body());
        }
    }

    private static String sessionCookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split("[;,]")) {
                String cookie = part.trim();
                if (cookie.startsWith("SESSION=")) {
                    return cookie.substring("SESSION=".length()).replace("\"", "");
                }
            }
        }
        return null;
    }

    private String randomId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
