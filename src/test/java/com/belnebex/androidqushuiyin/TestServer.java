/*
 * Starts a plain HTTP server, an HTTPS server and a small proxy, all on free loopback ports. It
 * then points the JVM proxy properties at the proxy and the default HTTPS socket factory at the
 * test TLS context. The proxy hands CONNECT requests to the HTTPS server and forwards other
 * requests to the HTTP server. Both servers record each request and answer it from the path-keyed
 * tables filled by answer. Use it in try-with-resources: close restores the socket factory and
 * clears the proxy properties.
 */
package com.belnebex.androidqushuiyin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's servers inside a test: the JVM proxy settings send every app request here. An https
 * request's CONNECT tunnel ends at a TLS server whose certificate (for api.example, upload.example
 * and ocr.example, made once with keytool) the test JVM trusts while the server is open.
 */
public class TestServer implements AutoCloseable {
    /** One request as the server saw it. */
    public static class Request {
        public String method;
        public String uri;
        public String path;
        public String token;
        public String contentType;
        public String body;
    }

    /**
     * Handler threads append while the test thread reads, so the list is copy-on-write; entries
     * stay in arrival order.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Answers are keyed by the exact URI path; the host and the query play no part.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket proxy;
    /**
     * Captured by the field initializer, before the constructor installs the test factory, so
     * close can put it back.
     */
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        SSLContext tls = tls();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Each accepted connection gets its own thread; the loop ends when accept fails, which
        // happens once close shuts the socket.
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests finish.
        accept.setDaemon(true);
        accept.start();
        // Both schemes name the same proxy port, because tunnel tells them apart by the request
        // line.
        String port = String.valueOf(proxy.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    /** One proxy connection: CONNECT is tunnelled to the TLS server, a plain request to the HTTP server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // The header is read one byte at a time up to the blank line, so no body byte is
            // consumed here and all of it stays in the stream for the relay below. ISO-8859-1 maps
            // each byte to one char, so the check matches exactly.
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                // A client that closes before the header ends gets nothing; its socket is closed
                // on return.
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket s = new Socket("127.0.0.1", (connect ? tlsServer : server).getAddress().getPort())) {
                if (connect) {
                    // For CONNECT the proxy confirms the tunnel itself and forwards nothing of the
                    // header, so the TLS handshake that follows runs directly between the client
                    // and the HTTPS server.
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    // A plain request's header is passed on unchanged, absolute request URI
                    // included.
                    s.getOutputStream().write(head.toByteArray());
                }
                // One thread copies client to server and then half-closes the server socket to
                // signal the end of input. This thread copies server to client until the server
                // closes, and the try blocks then close both sockets.
                new Thread(() -> {
                    try {
                        in.transferTo(s.getOutputStream());
                        s.shutdownOutput();
                    } catch (IOException ignored) {
                        // the other side closed the tunnel
                    }
                }).start();
                s.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** A TLS context that serves the test certificate and trusts only it. */
    private static SSLContext tls() throws IOException {
        // The keystore is generated once with the running JDK's keytool and reused on later runs;
        // its certificate covers three host names.
        File store = new File("target", "test-tls.p12");
        try {
            if (!store.exists()) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storepass", "testpass", "-alias", "server",
                        "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.example",
                        "-ext", "SAN=dns:api.example,dns:upload.example,dns:ocr.example")
                        .inheritIO().start().waitFor();
            }
            // If keytool failed and left no file, opening it fails here and surfaces as the
            // IOException below.
            return tls(store, "testpass");
        } catch (Exception e) {
            throw new IOException("test TLS setup failed", e);
        }
    }

    /** A TLS context that serves the certificate of the keystore's entry "server" and trusts only it. */
    public static SSLContext tls(File store, String password) throws Exception {
        char[] pass = password.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store that then receives just the one certificate.
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    /** Answers requests to path with status and body; a path without an answer gets 404. */
    public TestServer answer(String path, int status, byte[] body) {
        // Both tables are written together; a second answer for the same path replaces the first.
        statuses.put(path, status);
        bodies.put(path, body);
        return this;
    }

    public TestServer answer(String path, String json) {
        // A JSON answer always has status 200 and is UTF-8 encoded.
        return answer(path, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Scans from the newest request backwards, so a repeated path gives the latest one; returns
     * null when none matched.
     */
    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        // a proxied plain request names its absolute URI; one through the TLS tunnel, only its path
        r.uri = ex instanceof HttpsExchange
                ? "https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() : ex.getRequestURI().toString();
        r.path = ex.getRequestURI().getPath();
        r.token = ex.getRequestHeaders().getFirst("token");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        // The request body is read fully before the answer is sent.
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(r);
        // An unanswered path gets 404 with the text not found. A zero-length answer body makes
        // sendResponseHeaders use chunked encoding, since HttpServer treats a length of 0 as
        // chunked.
        byte[] body = bodies.getOrDefault(r.path, "not found".getBytes(StandardCharsets.UTF_8));
        ex.sendResponseHeaders(statuses.getOrDefault(r.path, 404), body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    @Override
    public void close() {
        // The properties are cleared, not restored to any earlier values.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        try {
            // Closing the proxy socket makes accept throw, which ends the accept thread.
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        // stop(0) closes the servers at once, without waiting for exchanges in progress.
        server.stop(0);
        tlsServer.stop(0);
    }

    /** A small PNG, for image answers. */
    public static byte[] png() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black, 40 by 16 pixels.
        ImageIO.write(new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    /** Idles the main looper until done holds, for work that comes back from other threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 10 seconds, leaving the caller's assertions to report the
        // failure.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs any work posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
