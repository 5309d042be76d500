// Stand-in for the app's backend (calls.example and chat.example), which cannot be had here: a small
// HTTPS server on this machine that checks the requests the app sends as the backend would and
// records what it accepted. The test JVM resolves both names to 127.0.0.1 (jdk.net.hosts.file) and
// trusts its certificate (javax.net.ssl.trustStore); the build makes both (see pom.xml).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class AppBackend implements AutoCloseable {
    /** One accepted request: host, path, the session cookie and the JSON body. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String cookie;
        public final JSONObject body;

        Request(String host, String path, String cookie, JSONObject body) {
            this.host = host;
            this.path = path;
            this.cookie = cookie;
            this.body = body;
        }
    }

    private final HttpsServer server;
    private final Set<String> sessions = new HashSet<>();
    private final List<Request> accepted = new ArrayList<>();

    /** Listens on port on this machine with the key in the PKCS#12 store that javax.net.ssl.trustStore names. */
    public AppBackend(int port) throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** A web session cookie (as the browser sends it) that chat.example accepts. */
    public synchronized void allowSession(String cookie) {
        sessions.add(cookie);
    }

    public synchronized List<Request> accepted() {
        return new ArrayList<>(accepted);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        int status;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            status = !"POST".equals(exchange.getRequestMethod()) ? 405 : check(host, path, exchange.getRequestHeaders().getFirst("Origin"), cookie, body);
            if (status < 300) {
                synchronized (this) {
                    accepted.add(new Request(host, path, cookie, body));
                }
            }
        } catch (Exception error) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private synchronized int check(String host, String path, String origin, String cookie, JSONObject body) {
        String callId = body.optString("callId");
        String token = body.optString("token");
        if ("calls.example".equals(host) && "/api/native-call/receipt".equals(path)) {
            String subscription = body.optString("subscriptionId");
            return callId.matches("[A-Za-z0-9_-]{1,128}") && !subscription.isEmpty() && !token.isEmpty() ? 204 : 400;
        }
        if ("calls.example".equals(host) && "/api/native-call/decline".equals(path)) {
            return callId.matches("[A-Za-z0-9_-]{1,128}") && token.length() >= 20 ? 204 : 400;
        }
        if ("chat.example".equals(host) && "/api/v1/message".equals(path)) {
            if (cookie == null || !sessions.contains(cookie)) return 401;
            if (!"https://chat.example".equals(origin)) return 403;
            String text = body.optString("body");
            boolean one = body.has("channel") != body.has("user");
            return !body.optString("id").isEmpty() && !text.isEmpty() && text.length() <= 2000 && one ? 201 : 400;
        }
        return 404;
    }
}
