/*
 * A local HTTP server for tests, built on the JDK's HttpServer on a free port of 127.0.0.1. Every
 * request runs through handle, which logs the decoded path and any Referer. It then answers one of
 * four ways: with the status override, with a long chunked stream under /stream, with a stored
 * body, or with 404. proxy and httpsProxy point the JVM-wide proxy properties at this server, and
 * httpsProxy also swaps the default TLS socket factory. close must run after either one to restore
 * those settings. Static helpers build stations, poll for conditions, check open files and draw
 * PNG bodies.
 */
package app.cache;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A server on 127.0.0.1 for the tests: the bodies put in by path (and query), or by the whole URL
 * asked of a proxied host, an endless stream under /stream, 404 elsewhere (or every answer with
 * status when that is set). It logs each path asked for and the Referer sent for each URL. It
 * also stands as the http proxy for hosts written into the code, and points https at a closed port.
 */
class StationServer {
    /**
     * These are the four JVM-wide proxy properties that proxy and httpsProxy overwrite; close
     * walks the same list to restore or clear each one.
     */
    private static final String[] PROXY_KEYS = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };
    /**
     * Keys are either an absolute URL, which is how a proxied request's target arrives, or a raw
     * path plus "?query". The map is concurrent because handler threads read it while tests write.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Holds the decoded path of every request, without its query, in arrival order. It is
     * synchronized because the cached thread pool adds to it from many threads.
     */
    final List<String> requests = list();
    /**
     * Maps each full request target to the last Referer sent with it, so a repeat request to the
     * same target overwrites the earlier value.
     */
    final Map<String, String> referers = new ConcurrentHashMap<String, String>();
    /**
     * When non-zero, every request gets this status with no body, ahead of streams and stored
     * files. It is volatile so a test's write is seen by the handler threads.
     */
    volatile int status;
    /** Bytes of the streams sent so far. */
    final AtomicLong sent = new AtomicLong();
    private final HttpServer server;
    /**
     * Holds the values of PROXY_KEYS that were set before proxy ran; close clears any key that is
     * absent here.
     */
    private final Properties saved = new Properties();
    private HttpsServer https;
    private ServerSocket tunnel;
    private SSLSocketFactory savedTls;

    StationServer() throws IOException {
        // Port 0 lets the OS pick a free port, which url and proxy later read back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool is used so that a long /stream answer does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void put(String key, String text) {
        files.put(key, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        // uri is the request target exactly as sent, so it is the absolute URL for a proxied
        // request and only the path and query for a direct one.
        String uri = ex.getRequestURI().toString(), q = ex.getRequestURI().getRawQuery();
        // Raw forms keep percent-escapes, so keys must be stored as they are written. For example,
        // a request for "/img?size=2" gives the key "/img?size=2".
        String key = ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q);
        // getPath is decoded and drops the query, so "/img?size=2" is logged as "/img".
        requests.add(ex.getRequestURI().getPath());
        String referer = ex.getRequestHeaders().getFirst("Referer");
        if (referer != null) referers.put(uri, referer);
        // A match on the absolute URL wins, so a proxied host's body can differ from a local body
        // at the same path.
        byte[] body = files.containsKey(uri) ? files.get(uri) : files.get(key);
        OutputStream out = ex.getResponseBody();
        try {
            if (status != 0) {
                ex.sendResponseHeaders(status, -1);
            } else if (key.startsWith("/stream")) {
                // A length of 0 selects chunked encoding, because the total size is not known in
                // advance.
                ex.sendResponseHeaders(200, 0);
                // Sends 600 chunks of 1000 zero bytes, 50 ms apart: about 600,000 bytes over
                // roughly 30 seconds. A client that disconnects makes write or flush throw, which
                // ends the loop through the catch.
                for (int i = 0; i < 600; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    // Bytes are counted only after the write and flush return without error, so
                    // tests can see how far a client got before it stopped reading.
                    sent.addAndGet(1000);
                    Thread.sleep(50);
                }
            } else if (body != null) {
                ex.sendResponseHeaders(200, body.length);
                out.write(body);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            // Closing in finally releases the exchange even when the client went away mid-stream.
            ex.close();
        }
    }

    void proxy() throws IOException {
        for (String key : PROXY_KEYS) {
            if (System.getProperty(key) != null) saved.setProperty(key, System.getProperty(key));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The socket takes a free port and is closed at once by try-with-resources.
        // https.proxyPort therefore names a port with nothing listening, and https requests
        // through the proxy cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
    }

    /**
     * Serves the same bodies over TLS as host, reached through a CONNECT proxy; the key is made by
     * keytool for that name and trusted for the time of the test.
     */
    void httpsProxy(String host) throws Exception {
        Path dir = Files.createTempDirectory("tls");
        String ks = dir.resolve("k.p12").toString();
        // Runs the JDK's keytool to make a self-signed RSA key whose CN and SAN both name the
        // host, so hostname checks pass. waitFor blocks until the keystore file exists.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "k", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2",
                "-keystore", ks, "-storetype", "PKCS12", "-storepass", "secret").start().waitFor();
        char[] pw = "secret".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(ks), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore also serves as the trust store, so this context trusts only the
        // generated certificate.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // This HTTPS server runs on another free port and shares handle, and with it the files and
        // logs, with the plain server.
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    // accept throws once close shuts the tunnel, which ends this thread through
                    // the catch below.
                    Socket in = tunnel.accept();
                    InputStream r = in.getInputStream();
                    // Skips the CONNECT request head by reading until four CR or LF bytes come in
                    // a row, the blank line ending the head; any other byte resets the count. The
                    // requested target is ignored, and every tunnel leads to the local HTTPS
                    // server.
                    for (int n = 0, c; n < 4 && (c = r.read()) >= 0; )
                        n = c == '\r' || c == '\n' ? n + 1 : 0;
                    // The 200 reply tells the client the tunnel is open, so it starts its TLS
                    // handshake on this socket.
                    in.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                    Socket out = new Socket("127.0.0.1", https.getAddress().getPort());
                    // Two pump threads carry the two directions, so the loop returns to accept at
                    // once.
                    pump(r, out.getOutputStream());
                    pump(out.getInputStream(), in.getOutputStream());
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        // These values are not recorded in saved, so close restores what proxy saved before, or
        // else clears the keys.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
        // The previous default factory is kept for close. Until then, HttpsURLConnection trusts
        // only the generated key.
        savedTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * Copies one direction on its own thread until end of stream, then closes the destination so
     * the other side sees the end too.
     */
    private static void pump(InputStream from, OutputStream to) {
        new Thread(() -> {
            try {
                from.transferTo(to);
                to.close();
            } catch (IOException e) {
                // closed
            }
        }).start();
    }

    void close() {
        // The TLS factory, the HTTPS server and the tunnel exist only if httpsProxy ran, which
        // leaves https non-null.
        if (https != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(savedTls);
            https.stop(0);
            try {
                tunnel.close();
            } catch (IOException e) {
            }
        }
        for (String key : PROXY_KEYS) {
            if (saved.containsKey(key)) System.setProperty(key, saved.getProperty(key));
            else System.clearProperty(key);
        }
        server.stop(0);
    }

    /** A station whose streams (and now-playing sources) are the given requests. */
    static Recording station(String id, Request... tracks) {
        Recording rec = new Recording();
        rec.id = id;
        rec.title = id;
        rec.tracks = new TrackList(java.util.Arrays.asList(tracks));
        return rec;
    }

    /**
     * Polls every 50 ms up to 300 times, about 15 seconds. The final check lets a condition that
     * turned true during the last sleep still pass.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** Whether this process holds the file open (Linux: a link in /proc/self/fd). */
    static boolean isOpen(java.io.File file) throws IOException {
        // Each entry in /proc/self/fd is a link to an open file. getCanonicalPath resolves it so
        // it can be compared with the file's resolved path.
        for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) return true;
        }
        return false;
    }

    static <T> List<T> list() {
        return Collections.synchronizedList(new java.util.ArrayList<T>());
    }

    static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
