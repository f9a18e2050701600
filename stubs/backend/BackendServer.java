// Stand-in for the app's backend server (LoginServlet, PlugServlet, upload, images, pages, update
// package), which can't be had; the HTTP side of the backend replacement.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small working replacement for the app's backend, which can't be had. It serves, on 127.0.0.1:
 * the request codes ("m" in a JSON text body) on /LoginServlet and /PlugServlet, the avatar upload
 * on /upload, images under /images/, the web pages /mb/*.jsp, a picture captcha on /imgcode and the
 * update package on /download/app.apk. The user is known by the JSESSIONID cookie set at login
 * (m=60). State lives in memory (Store), seeded from the class path resource /backend/seed.json.
 * Point the app at it with the system properties api.baseUrl=baseUrl() and api.imageUrl=imageUrl().
 */
public final class BackendServer {

    /** Lit segments (bit 0 top, then clockwise, bit 6 middle) of the digits 0-9 in the captcha. */
    private static final int[] SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    private final HttpServer http;
    private final JSONObject seed;
    private final Store store;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private volatile String notice;

    private BackendServer(HttpServer http, JSONObject seed) {
        this.http = http;
        this.seed = seed;
        this.store = new Store(seed, baseUrl());
        on("/LoginServlet", this::api);
        on("/PlugServlet", this::api);
        on("/upload", this::upload);
        on("/images/", this::image);
        on("/mb/", this::page);
        on("/imgcode", this::imgcode);
        on("/download/", this::download);
    }

    public static BackendServer start(int port) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend running at " + server.baseUrl());
        System.out.println("Point the app at it: -Dapi.baseUrl=" + server.baseUrl() + " -Dapi.imageUrl=" + server.imageUrl());
        System.out.println("Seed login: demo (or 13800000000) / 123456; SMS and captcha codes are printed here.");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String imageUrl() {
        return baseUrl() + "images/";
    }

    /** The last SMS code sent to mobile (m=10 or m=20), or null. */
    public String lastSmsCode(String mobile) {
        return store.lastSmsCode(mobile);
    }

    /** The code shown by the last /imgcode picture. */
    public String lastImgCode() {
        return store.lastImgCode();
    }

    /** Registers a user (as m=5 does; password in md5 as the app sends it) with a starting balance; returns the id. */
    public String addUser(String username, String md5Password, String inviterId, String balance) {
        return store.addUser(username, md5Password, inviterId, balance);
    }

    /** Stands for the payment providers' notification: an unpaid order (paytype 0/1) becomes paid. */
    public void markPaid(String orderId) {
        store.markPaid(orderId);
    }

    /** Stands for the merchant shipping a paid order (state 2 to 3), so m=1617 can confirm receipt. */
    public void markShipped(String orderId) {
        store.markShipped(orderId);
    }

    /** While set (not null), every LoginServlet and PlugServlet request answers state 99 with it as info. */
    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setShopUser(String username, boolean shop) {
        store.setShopUser(username, shop);
    }

    /** Changes the update record m=9010 offers (seed: version 1): its version code and type ("1" = forced). */
    public void setUpdate(String verson, String type) {
        JSONObject update = seed.getJSONObject("update");
        update.put("verson", verson);
        update.put("type", type);
    }

    /** A push payload as util.PayloadCodec decodes it: Base64 of the UTF-8 text. */
    public static byte[] encodePush(String json) {
        return Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The payload of a SysMsg push; userid "0" addresses all users, type 1 or 2 opens androidurl. */
    public byte[] pushPayload(String userid, int type, String title, String txt, String androidurl) {
        JSONObject msg = new JSONObject(true);
        msg.put("userid", userid);
        msg.put("type", type);
        msg.put("androidurl", androidurl);
        msg.put("title", title);
        msg.put("txt", txt);
        msg.put("image", "");
        return encodePush(msg.toJSONString());
    }

    // ---- handlers ----

    private void on(String path, HttpHandler handler) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } finally {
                ex.close();
            }
        });
    }

    private void api(HttpExchange ex) throws IOException {
        String notice = this.notice;
        if (notice != null) {
            JSONObject reply = new JSONObject(true);
            reply.put("state", 99);
            reply.put("info", notice);
            send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] sid = {sessionId(ex)};
        String old = sid[0];
        String reply = store.handle(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), sid);
        if (!Objects.equals(old, sid[0])) {
            setSession(ex, sid[0]);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** One multipart file part IMAGE0 becomes avatar/<user id>_<ms>.jpg. */
    private void upload(HttpExchange ex) throws IOException {
        String userId = store.userId(sessionId(ex));
        byte[] file = part(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"), "IMAGE0");
        JSONObject reply = new JSONObject(true);
        if (userId == null) {
            reply.put("state", 100);
            reply.put("info", "登录已失效，请重新登录");
        } else if (file == null) {
            reply.put("state", 0);
            reply.put("info", "没有收到图片");
        } else {
            String path = "avatar/" + userId + "_" + System.currentTimeMillis() + ".jpg";
            images.put(path, file);
            reply.put("state", 1);
            reply.put("URLList", Map.of("IMAGE0", path));
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded images, or a plain coloured square for any other (seeded) path. */
    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/images/".length());
        byte[] image = images.get(path);
        if (image != null) {
            send(ex, 200, "image/jpeg", image);
            return;
        }
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | path.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        send(ex, 200, "image/png", png(img));
    }

    private void page(HttpExchange ex) throws IOException {
        String body = seed.getJSONObject("pages").getString(ex.getRequestURI().getPath().substring("/mb/".length()));
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A page's title is its <h3> heading.
        String title = body.substring(body.indexOf("<h3>") + 4, body.indexOf("</h3>"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A four-digit picture captcha; m=10 accepts each code shown once. */
    private void imgcode(HttpExchange ex) throws IOException {
        String code = store.newImgCode();
        BufferedImage img = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random random = new Random();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 36);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(100), random.nextInt(36), random.nextInt(100), random.nextInt(36));
        }
        g.setColor(new Color(0x1f4e99));
        for (int i = 0; i < code.length(); i++) {
            int lit = SEGMENTS[code.charAt(i) - '0'], x = 12 + i * 21, y = 5 + random.nextInt(4), w = 14, h = 24, t = 3;
            int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + (h - t) / 2, w, t}};
            for (int k = 0; k < seg.length; k++) {
                if ((lit >> k & 1) != 0) {
                    g.fillRect(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
                }
            }
        }
        g.dispose();
        send(ex, 200, "image/png", png(img));
    }

    /** Stand-in bytes for the update package of the seed's update record. */
    private void download(HttpExchange ex) throws IOException {
        String text = "update package v" + seed.getJSONObject("update").getString("verson") + "\n";
        send(ex, 200, "application/vnd.android.package-archive", text.repeat(2048).getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith("JSESSIONID=")) {
                    return cookie.trim().substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private static void setSession(HttpExchange ex, String sid) {
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The content of the multipart/form-data part with that name, or null. */
    private static byte[] part(byte[] body, String contentType, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            start = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
