// Stand-in for the app's HTTPS servers: its backend, card page and image hosts (a test stand-in, not the real services).
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (test stand-in, not the real services): one HTTPS server on
 * 127.0.0.1:443 that plays api.example (the JSON backend, see ParkingBackend, and the card page of
 * the billing service, which answers unpaid until a test submits it), parko.example and
 * parking.example (placeholder images from stubs/backend/images), told apart by the Host header.
 * The certificate is target/standin.jks, made by the build; the JVM that runs the app resolves the
 * three names through stubs/hosts and trusts that file (see pom.xml).
 *
 * Tests call ensureStarted() (once per JVM) and the static hooks below; main() starts it alone.
 */
public class BackendServer implements HttpHandler {

    private static final String PASSWORD = "standin";
    private static final int PORT = 443;
    private static final String SMS_RECIPIENT = "1960";
    private static final String SMS_CODE_WORD = "PARKERING auth ";

    private static HttpsServer server;
    private static ParkingBackend backend;
    private static volatile boolean protocolRetired;
    private static boolean verbose;

    public static void main(String[] args) throws Exception {
        verbose = true;
        ensureStarted();
        System.out.println("Backend stand-in: https://api.example, https://parko.example and https://parking.example on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    /** Starts the stand-in unless it runs already in this JVM. */
    public static void ensureStarted() {
        if (!isHome()) {
            callHome("ensureStarted", new Class<?>[0]);
            return;
        }
        synchronized (BackendServer.class) {
            if (server == null) {
                try {
                    backend = new ParkingBackend("stubs/backend/data.json");
                    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                    server.setHttpsConfigurator(new HttpsConfigurator(jdkSslContext()));
                    server.createContext("/", new BackendServer());
                    server.start();
                } catch (Exception e) {
                    server = null;
                    throw new IllegalStateException("Backend stand-in did not start on port " + PORT, e);
                }
            }
        }
    }

    /** Test switch: while on, every api.example request answers HTTP 426 (protocol retired). */
    public static void setProtocolRetired(boolean retired) {
        if (!isHome()) {
            callHome("setProtocolRetired", new Class<?>[]{boolean.class}, retired);
            return;
        }
        protocolRetired = retired;
    }

    /** Test switch: the stand-in's clock in epoch milliseconds; null for the real clock. */
    public static void useClock(LongSupplier clock) {
        if (!isHome()) {
            callHome("useClock", new Class<?>[]{LongSupplier.class}, clock);
            return;
        }
        backend.useClock(clock);
    }

    /** The receipts sent so far, each as "parkingId emailReceiver". */
    @SuppressWarnings("unchecked")
    public static List<String> sentReceipts() {
        if (!isHome()) {
            return (List<String>) callHome("sentReceipts", new Class<?>[0]);
        }
        return backend.sentReceipts();
    }

    /**
     * Plays the phone network: delivers the app's sign-in SMS to sms/identify.
     */
    public static void deliverSms(String fromPhoneNumber, String toNumber, String text) throws IOException {
        if (!SMS_RECIPIENT.equals(toNumber) || text == null || !text.startsWith(SMS_CODE_WORD)) {
            throw new IllegalArgumentException("Not a sign-in SMS: " + toNumber + " " + text);
        }
        String url = apiBaseUrl() + "/sms/identify?phoneNumber=" + URLEncoder.encode(fromPhoneNumber, StandardCharsets.UTF_8)
                + "&uuid=" + URLEncoder.encode(text.substring(SMS_CODE_WORD.length()), StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200 || !read(connection.getInputStream()).contains("\"SUCCESS\"")) {
            throw new IOException("sms/identify refused the SMS");
        }
    }

    /**
     * Plays the card holder: submits the card page at redirectUrl (expiry as MM/YY) and returns
     * the page's redirect, parko://ccinit?session=..., or null when the page refused the card.
     */
    public static String submitCardPage(String redirectUrl, String cardNumber, String expiry) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(redirectUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "cardNumber=" + URLEncoder.encode(cardNumber, StandardCharsets.UTF_8) + "&expiry=" + URLEncoder.encode(expiry, StandardCharsets.UTF_8);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String location = connection.getResponseCode() == 303 ? connection.getHeaderField("Location") : null;
        connection.disconnect();
        return location;
    }

    static String apiBaseUrl() {
        return "https://api.example";
    }

    /**
     * Under Robolectric each sandbox loads its own copy of this class; the one server of the JVM
     * and its state belong to the system class loader's copy, and the hooks run there.
     */
    private static boolean isHome() {
        return home() == BackendServer.class;
    }

    private static Class<?> home() {
        try {
            return Class.forName(BackendServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return BackendServer.class;
        }
    }

    private static Object callHome(String method, Class<?>[] types, Object... args) {
        try {
            return home().getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric puts Conscrypt first among the JVM's providers for each test, and the JDK's TLS,
     * which HttpsServer runs, fails to set up its named groups with Conscrypt's EC parameters: they
     * are set up here, once, with the JDK's own providers.
     */
    private static SSLContext jdkSslContext() throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            Class.forName("sun.security.ssl.NamedGroup", true, ClassLoader.getPlatformClassLoader());
            return sslContext();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        File file = new File("target/standin.jks");
        KeyStore keyStore = KeyStore.getInstance(file, PASSWORD.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().set("X-ApolloTime", String.valueOf(backend.now() / 1000));
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":[0-9]+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            if (host.equals("parko.example") || host.equals("parking.example")) {
                serveImage(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (host.equals("api.example")) {
                serveApi(exchange, path);
            } else {
                send(exchange, 404, "text/plain", ("Unknown host " + host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, ParkingBackend.failure("UNEXPECTED_SERVER_ERROR", "The server failed: " + e));
        } finally {
            exchange.close();
        }
    }

    private void serveApi(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if (protocolRetired) {
            sendJson(exchange, 426, ParkingBackend.failure("OUTDATED_PROTOCOL_VERSION", "This version of the app is no longer supported. Please upgrade."));
        } else if (path.startsWith("ccpay/page/")) {
            serveCardPage(exchange, method, path.substring("ccpay/page/".length()), parseForm(body));
        } else {
            int status = 200;
            JsonObject answer;
            try {
                answer = backend.handle(method, path, params, exchange.getRequestHeaders().getFirst("X-Token"), body);
                if (answer == null) {
                    status = 404;
                    answer = ParkingBackend.failure("NOT_FOUND", "There is no " + method + " " + path + ".");
                }
            } catch (ParkingBackend.Unauthorized e) {
                status = 401;
                answer = ParkingBackend.failure("UNAUTHORIZED", "Please sign in again.");
            } catch (ParkingBackend.ServiceError e) {
                answer = ParkingBackend.failure(e.errorCode, e.getMessage());
            }
            if (verbose) {
                System.out.println(method + " " + path + " -> " + status + " " + answer);
            }
            sendJson(exchange, status, answer);
        }
    }

    /**
     * The billing service's card page: a plain form. Its submit takes the card and redirects to
     * the app's return URL; the cancel link returns without a card.
     */
    private void serveCardPage(HttpExchange exchange, String method, String sessionId, Map<String, String> form) throws IOException {
        if (!backend.hasCardSession(sessionId)) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body><p>No such card registration.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String error = null;
        if (method.equals("POST")) {
            error = backend.submitCard(sessionId, form.get("cardNumber"), form.get("expiry"));
            if (error == null) {
                exchange.getResponseHeaders().set("Location", "parko://ccinit?session=" + sessionId);
                send(exchange, 303, "text/plain", new byte[0]);
                return;
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment card</title></head><body>"
                + "<h1>Register a payment card</h1>"
                + (error != null ? "<p style=\"color:#b00020\">" + error + "</p>" : "")
                + "<form method=\"post\" action=\"/ccpay/page/" + sessionId + "\">"
                + "<p><label>Card number <input name=\"cardNumber\" inputmode=\"numeric\" autocomplete=\"cc-number\"></label></p>"
                + "<p><label>Expiry (MM/YY) <input name=\"expiry\" autocomplete=\"cc-exp\"></label></p>"
                + "<p><button type=\"submit\">Register card</button></p></form>"
                + "<p><a href=\"parko://ccinit?session=" + sessionId + "\">Cancel</a></p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        File file = new File("stubs/backend/images", name);
        if (name.endsWith(".png") && file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int separator = pair.indexOf('=');
                String name = separator < 0 ? pair : pair.substring(0, separator);
                String value = separator < 0 ? "" : pair.substring(separator + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            stream.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
