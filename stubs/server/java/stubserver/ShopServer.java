// Stand-in for the glasses shop's server (http://203.0.113.10:8176 and http://203.0.113.1:8176): a
// local HTTP server that the app reaches through the JVM's HTTP proxy setting (see useAsProxy).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopServer {

    /** one endpoint: computes its reply from the state and the request */
    public interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    private final Store store = new Store();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private HttpServer http;

    private ShopServer() {
        AccountApi.install(this);
        HomeApi.install(this);
        ShopApi.install(this);
        Pages.install(this);
        StoreApi.install(this);
        UserApi.install(this);
        InvoiceApi.install(this);
        CartApi.install(this);
        OrderApi.install(this);
        MyOrderApi.install(this);
        RechargeApi.install(this);
        QrApi.install(this);
    }

    /** binds 127.0.0.1 on a free port and starts serving */
    public static ShopServer start() {
        ShopServer server = new ShopServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.http.createContext("/", server::exchange);
        server.http.start();
        log("listening on 127.0.0.1:" + server.port());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // The proxy setting stays: a request left over from a test then fails here instead of
        // going out to the shop's real addresses.
        http.stop(0);
        log("stopped");
    }

    /**
     * Points the JVM's HTTP proxy at this server, so every http:// request of HttpURLConnection
     * (Volley, Picasso) reaches it, whatever host the app names.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public Store store() {
        return store;
    }

    /** the last verification code issued to the phone, or null */
    public synchronized String verificationCode(String phone) {
        return store.codes.get(phone);
    }

    /** registers the handler of a path, e.g. "/App_Areas/App_One/CheckLogin" */
    public void on(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    static void log(String line) {
        System.out.println("[shop-server] " + line);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String body = readBody(ex.getRequestBody());
            Req req = new Req(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            reply = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply dispatch(Req req) throws Exception {
        log(req.method + " " + req.path + (req.params.isEmpty() ? "" : " " + shortParams(req.params)));
        Endpoint endpoint = routes.get(req.path);
        if (endpoint != null) {
            return endpoint.handle(req);
        }
        if ("GET".equals(req.method) && req.path.startsWith("/Upload/")) {
            byte[] uploaded = store.uploads.get(req.path);
            if (uploaded != null) {
                boolean png = uploaded.length > 3 && uploaded[1] == 'P' && uploaded[2] == 'N' && uploaded[3] == 'G';
                return new Reply(200, png ? "image/png" : "image/jpeg", uploaded);
            }
            return Reply.png(placeholder(req.path));
        }
        log("no handler for " + req.path);
        return Reply.notFound();
    }

    private static String shortParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue();
            if (value.length() > 60) {
                value = value.substring(0, 20) + "...(" + value.length() + " chars)";
            }
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** a small PNG of one colour, chosen from the path so that different images differ */
    static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        float hue = (path.hashCode() & 0xff) / 256f;
        int rgb = Color.HSBtoRGB(hue, 0.25f, 0.9f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
