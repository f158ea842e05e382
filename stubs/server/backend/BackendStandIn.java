// Stand-in for the SDK's backend, for tests and the example only (not part of the SDK): an HTTPS
// server on 127.0.0.1 (ephemeral port, self-signed certificate from ../keystore.p12) that serves
// the data files beside it and records every POST it receives.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, from the data files in its directory:
 * <ul>
 *   <li>GET {@code /api/sdk_config/android}: config.json (generic config and block list, with
 *   "{backend}" replaced by this server's address) plus "json": the URL-encoded text of
 *   sdk_config.json. The SDK fetches this one URL for both configs, and each reads its part.</li>
 *   <li>GET {@code /sdk/v1/sdk.min.js}: wrapper.js.</li>
 *   <li>POST anything: recorded (the body arrives chunked; the server de-chunks it), answered
 *   {@code {}}.</li>
 * </ul>
 * The SDK reaches it when the host sets {@code SdkConstants.backendUrl = server.base()}.
 */
public class BackendStandIn {

    /** One received request; the body is de-chunked text. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        /** The form-encoded body as a map (values URL-decoded). */
        public Map<String, String> form() {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return map;
        }
    }

    public final File dataDir;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Path → {status, body} answers that replace the normal one (to test failures). */
    public final Map<String, Object[]> overrides = new ConcurrentHashMap<>();
    private HttpsServer server;

    public BackendStandIn() {
        this(new File("stubs/server/backend"));
    }

    public BackendStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    public BackendStandIn start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir.getParentFile(), "keystore.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The scheme-relative address the SDK's backend setting takes, e.g. "//127.0.0.1:40123/". */
    public String base() {
        return "//127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests received so far whose path ends with the suffix. */
    public List<Request> received(String pathSuffix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.endsWith(pathSuffix)) list.add(r);
        }
        return list;
    }

    /** Waits up to timeoutMs for a request whose path ends with the suffix; null if none came. */
    public Request await(String pathSuffix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            List<Request> list = received(pathSuffix);
            if (!list.isEmpty()) return list.get(list.size() - 1);
            Thread.sleep(20);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        requests.add(new Request(exchange.getRequestMethod(), path, body));
        int status = 200;
        String answer;
        Object[] override = overrides.get(path);
        if (override != null) {
            status = (Integer) override[0];
            answer = (String) override[1];
        } else if ("POST".equals(exchange.getRequestMethod())) {
            answer = "{}";
        } else if (path.endsWith("/sdk_config/android")) {
            String generic = read("config.json").replace("{backend}", base()).trim();
            String sdk = URLEncoder.encode(read("sdk_config.json"), StandardCharsets.UTF_8);
            answer = generic.substring(0, generic.lastIndexOf('}')) + ",\n  \"json\": \"" + sdk + "\"\n}";
        } else if (path.endsWith("/sdk/v1/sdk.min.js")) {
            answer = read("wrapper.js");
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }
}
