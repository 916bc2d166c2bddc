/*
 * Stand-in for the restaurant's server, on this machine (stubs/server/hosts points studio.example
 * and ssl.studio.example at 127.0.0.1). On studio.example (port 80) it serves the flyer
 * thumbnails flyerNsmall.php from the flyerNsmall.png files beside it; on ssl.studio.example
 * (port 443, key pair made by the build) it takes push token registrations, keeps what each one
 * sent and answers 200. Anything else gets 404.
 */
package studio;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StudioBackend {

    private static final Pattern FLYER_THUMB = Pattern.compile("/request/restaurant/flyer/(flyer[123]small)\\.php");
    private static final String PUSH_ADD_TOKEN = "/request/_push_add_token/google/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** The query parameters of each token registration received, in order. */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    /** While false, the thumbnails are answered with 404 as well. */
    public static volatile boolean servingFlyers = true;

    private static boolean started;

    private StudioBackend() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", StudioBackend::serveFlyerThumb);
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StudioBackend::addPushToken);
        https.start();
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void serveFlyerThumb(HttpExchange exchange) throws IOException {
        Matcher matcher = FLYER_THUMB.matcher(exchange.getRequestURI().getPath());
        if (!servingFlyers || !matcher.matches()) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream image = StudioBackend.class.getResourceAsStream(matcher.group(1) + ".png")) {
            answer(exchange, 200, "image/png", image.readAllBytes());
        }
    }

    private static void addPushToken(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!PUSH_ADD_TOKEN.equals(exchange.getRequestURI().getPath()) || query == null) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        registrations.add(parameters);
        answer(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
