/*
 * Stand-in for the app's servers, which can't be had here: one small HTTP server on 127.0.0.1.
 * The app reaches it as its HTTP proxy (http.proxyHost, http.proxyPort), so the URLs in the code
 * stay as they are.
 * - http://appserver.example/iptv/getMacAddress.php: a licence server, so it always refuses.
 * - http://appserver.example/versionGet.php: the highest version among the APK files
 *   (NAME-VERSION.apk) in the releases folder, with a link that it serves that file at.
 * - http://urlcheck.example/check/checkUrl.php?url=...: fetches url itself, with no proxy, and
 *   answers status "true" when that answers HTTP 200, "false" otherwise.
 * - http://appserver.example/iptv/payment.php: the billing service, which always answers unpaid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern RELEASE = Pattern.compile("[\\w.-]*?(\\d+)\\.apk");
    public final HttpServer server;
    private final File releases;

    public StubServer(int port, File releases) throws IOException {
        this.releases = releases;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // checkUrl may fetch from this server itself, so exchanges don't wait on each other
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/iptv/getMacAddress.php", ex -> send(ex, 200, "{\"status\":\"failed\",\"message\":\"No subscription\"}"));
        server.createContext("/iptv/payment.php", ex -> send(ex, 200, "{\"status\":\"unpaid\"}"));
        server.createContext("/versionGet.php", this::version);
        server.createContext("/releases/", this::release);
        server.createContext("/check/checkUrl.php", this::checkUrl);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void version(HttpExchange ex) throws IOException {
        String newest = null;
        int newest_version = 0;
        String[] names = releases.list();
        for (String name : names == null ? new String[0] : names) {
            Matcher m = RELEASE.matcher(name);
            if (m.matches() && Integer.parseInt(m.group(1)) > newest_version) {
                newest_version = Integer.parseInt(m.group(1));
                newest = name;
            }
        }
        send(ex, 200, newest == null ? "{\"status\":\"failed\",\"message\":\"No release\"}"
                : "{\"status\":\"success\",\"data\":{\"current_version\":\"" + newest_version
                + "\",\"download_apk_link\":\"http://appserver.example/releases/" + newest + "\"}}");
    }

    private void release(HttpExchange ex) throws IOException {
        File apk = new File(releases, new File(ex.getRequestURI().getPath()).getName());
        if (!apk.isFile()) {
            send(ex, 404, "");
            return;
        }
        byte[] body = Files.readAllBytes(apk.toPath());
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void checkUrl(HttpExchange ex) throws IOException {
        String url = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) {
                url = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
        }
        boolean ok;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            ok = c.getResponseCode() == 200;
            c.disconnect();
        } catch (Exception e) {
            ok = false;
        }
        send(ex, 200, "{\"status\":\"" + ok + "\"}");
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
