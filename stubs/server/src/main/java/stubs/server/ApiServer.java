/*
 * Stand-in for the app's HTTP API server, which can't be had here: a small HTTPS server on
 * loopback (the JDK's HttpsServer, with the self-signed certificate stubs/server/loopback.p12)
 * that answers the paths the app posts to ("/api/v2/<path>", multipart/form-data) from its own
 * Store. Each area of the app registers its paths from its own class (see install()).
 *
 * Run alone: java stubs.server.ApiServer [port]   (the README's start command starts it itself).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    /** What a path answers: a JSONObject, a String or the bytes of a file. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public ApiServer(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serve);
        install();
    }

    /** Each area's paths. */
    private void install() {
        LoginApi.install(this);
        UserApi.install(this);
        CallApi.install(this);
        LegacyApi.install(this);
        ContactApi.install(this);
        MessageApi.install(this);
        HomeApi.install(this);
        OldApi.install(this);
    }

    public static ApiServer start(int port) throws Exception {
        ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the host the app's URL settings are pointed at. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** Registers a path below /api/v2/ ("login/send_sms"), or a full path starting with "/". */
    public void route(String path, Handler handler) {
        routes.put(path.startsWith("/") ? path : "/api/v2/" + path, handler);
    }

    /** The standard reply: success, error and error_message, plus the caller's fields. */
    public static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true).put("error", 0).put("error_message", "");
    }

    public static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("success", false).put("error", code).put("error_message", message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                Request request = new Request(exchange.getRequestURI(),
                        exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody()), store);
                Object reply;
                synchronized (store) {
                    reply = handler.handle(request);
                }
                if (reply instanceof byte[]) {
                    body = (byte[]) reply;
                    type = "application/octet-stream";
                } else {
                    body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
                    if (!(reply instanceof JSONObject)) {
                        type = "text/html; charset=utf-8";
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = ApiServer.class.getResourceAsStream("/loopback.p12")) {
            keyStore.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "loopback".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public static void main(String[] args) throws Exception {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in listening on https://" + apiServer.host());
        Thread.currentThread().join();
    }
}
