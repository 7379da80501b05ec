package stub;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (RetrofitT.BASE_URL) and for the post site (MyApplication.HOST),
 * which are not served here. One server on 127.0.0.1 answers both from its data: houses per city,
 * each with its post and comments, and the latest version. "${host}" in the data's JSON becomes
 * this server's address, so image and user links point back at it; GET /img/NAME answers a
 * one-colour PNG.
 */
public class StandInServer {
    /** Comments per page of a post: its page holds the first ones, then /comments?start=N. */
    public static final int COMMENT_PAGE = 10;

    public static class Data {
        public Map<String, List<House>> houses = new LinkedHashMap<>();
        /** The latest version; GET /version adds shouldUpdate. */
        public JsonObject version;
    }

    /** A house as GET /houses answers it (without its post; commentCount counts the post's comments). */
    public static class House {
        public String id, userName, userMainPage, userAvatar, housingUrl, housingTitle, housingImg, cityCode;
        public int commentCount;
        public long createTime, activeTime;
        public List<Tag> lineStationTags = new ArrayList<>();
        public Post post;
    }

    public static class Tag {
        public String line, station;
    }

    public static class Post {
        /** "yyyy-MM-dd HH:mm:ss", the page's timestamp. */
        public String time;
        /** The body in order: a text part has text, an image part img and desc, a raw part html as sent. */
        public List<Part> content = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static class Part {
        public String text, img, desc, html;
    }

    public static class Comment {
        public String userName, userMainPage, avatar, time, text;
        /** A reply quotes refText of refUser. */
        public String refUser, refText;
    }

    /** One request as it came. */
    public static class Request {
        public String method, uri, body;
        public Headers headers;
        public Map<String, String> params;
    }

    public volatile Data data = new Data();
    /** Registered devices by deviceId, as posted. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Path prefix to the status every such request gets instead; 0 drops the connection. */
    public final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();
    private final Gson houseOut = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getName().equals("post");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Replaces the data with the given JSON. */
    public void load(String json) {
        data = gson.fromJson(json.replace("${host}", url()), Data.class);
    }

    /** The requests of that method whose path starts with the prefix, oldest first. */
    public List<Request> requests(String method, String pathPrefix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.method.equals(method) && r.uri.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.uri = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        r.headers = exchange.getRequestHeaders();
        r.body = new String(readAll(exchange), StandardCharsets.UTF_8);
        r.params = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(r);
        String path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (path.startsWith(failure.getKey())) {
                if (failure.getValue() == 0) {
                    exchange.close();
                } else {
                    send(exchange, failure.getValue(), "text/plain", new byte[0]);
                }
                return;
            }
        }

        if (r.method.equals("POST") && path.equals("/devices")) {
            JsonObject device = gson.fromJson(r.body, JsonObject.class);
            String deviceId = device.get("deviceId").getAsString();
            devices.put(deviceId, device);
            json(exchange, 200, gson.toJson(deviceId));
        } else if (r.method.equals("GET") && path.equals("/houses")) {
            json(exchange, 200, houseOut.toJson(findHouses(r.params)));
        } else if (r.method.equals("PUT") && path.startsWith("/houses/")) {
            House house = findHouse(r.params.get("city_code"), path.substring("/houses/".length()));
            if (house == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            House sent = gson.fromJson(r.body, House.class);
            house.lineStationTags = sent.lineStationTags;
            house.createTime = sent.createTime;
            json(exchange, 200, gson.toJson(house.id));
        } else if (r.method.equals("GET") && path.equals("/version")) {
            JsonObject version = data.version.deepCopy();
            String code = r.headers.getFirst("Version-Code");
            version.addProperty("shouldUpdate", version.get("versionCode").getAsLong() > (code == null ? 0 : Long.parseLong(code)));
            json(exchange, 200, gson.toJson(version));
        } else if (r.method.equals("GET") && path.startsWith("/img/")) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(path.hashCode() | 0x404040);
            for (int x = 0; x < 320; x++) {
                for (int y = 0; y < 240; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (r.method.equals("GET")) {
            boolean comments = path.endsWith("/comments");
            House house = findPost(comments ? path.substring(0, path.length() - "/comments".length()) : path);
            if (house == null) {
                send(exchange, 404, "text/html", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String start = r.params.get("start");
            String html = comments ? renderComments(house.post, start == null ? 0 : Integer.parseInt(start))
                    : renderPost(house);
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The city's houses on the line (and station), below max_time when > 0, newest first, at most size. */
    private List<House> findHouses(Map<String, String> params) {
        String line = params.get("line");
        String station = params.get("station");
        long maxTime = params.containsKey("max_time") ? Long.parseLong(params.get("max_time")) : 0;
        int size = params.containsKey("size") ? Integer.parseInt(params.get("size")) : Integer.MAX_VALUE;
        List<House> found = new ArrayList<>();
        List<House> city = data.houses.get(params.get("city_code"));
        for (House house : city == null ? new ArrayList<House>() : city) {
            boolean onLine = isEmpty(line);
            for (Tag tag : house.lineStationTags) {
                onLine |= line != null && line.equals(tag.line) && (isEmpty(station) || station.equals(tag.station));
            }
            if (onLine && (maxTime <= 0 || house.activeTime < maxTime)) {
                if (house.post != null) {
                    house.commentCount = house.post.comments.size();
                }
                found.add(house);
            }
        }
        found.sort((a, b) -> Long.compare(b.activeTime, a.activeTime));
        return found.subList(0, Math.min(size, found.size()));
    }

    private House findHouse(String cityCode, String id) {
        List<House> city = data.houses.get(cityCode);
        if (city != null) {
            for (House house : city) {
                if (id.equals(house.id)) {
                    return house;
                }
            }
        }
        return null;
    }

    /** The house whose housingUrl is the path, trailing slashes aside. */
    private House findPost(String path) {
        String key = trimSlashes(path);
        for (List<House> city : data.houses.values()) {
            for (House house : city) {
                if (house.post != null && house.housingUrl != null && key.equals(trimSlashes(house.housingUrl))) {
                    return house;
                }
            }
        }
        return null;
    }

    private String renderPost(House house) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(house.housingTitle)).append("</title></head><body><h1>")
                .append(esc(house.housingTitle)).append("</h1><div class=\"user-title\"><a href=\"")
                .append(esc(house.userMainPage)).append("\"><img src=\"").append(esc(house.userAvatar))
                .append("\"></a><span class=\"name\">").append(esc(house.userName))
                .append("</span><span class=\"timestamp\">").append(esc(house.post.time)).append("</span></div><div id=\"content\">");
        for (Part part : house.post.content) {
            if (part.html != null) {
                sb.append(part.html);
            } else if (part.img != null) {
                sb.append("<div class=\"content_img\"><img src=\"").append(esc(part.img))
                        .append("\"><div class=\"img_desc\">").append(esc(part.desc)).append("</div></div>");
            } else {
                sb.append("<p>").append(esc(part.text).replace("\n", "<br>")).append("</p>");
            }
        }
        sb.append("</div>");
        appendComments(sb, house.post, 0);
        return sb.append("</body></html>").toString();
    }

    private String renderComments(Post post, int start) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        appendComments(sb, post, start);
        return sb.append("</body></html>").toString();
    }

    /** The count, then one page of comments from start on. */
    private void appendComments(StringBuilder sb, Post post, int start) {
        sb.append("<div>回应 <span id=\"n_comments\">").append(post.comments.size()).append("</span></div><ul id=\"reply-list\">");
        for (int i = start; i < Math.min(start + COMMENT_PAGE, post.comments.size()); i++) {
            Comment c = post.comments.get(i);
            sb.append("<li class=\"reply-item\"><div class=\"reply-meta\"><a href=\"").append(esc(c.userMainPage))
                    .append("\"><img src=\"").append(esc(c.avatar)).append("\"></a><div><span class=\"name\">")
                    .append(esc(c.userName)).append("</span><span class=\"time\">").append(esc(c.time))
                    .append("</span></div></div><div class=\"reply-content\">");
            if (c.refUser != null) {
                sb.append("<div class=\"ref\"><span class=\"ref-user\">").append(esc(c.refUser)).append("</span>")
                        .append(esc(c.refText)).append("</div>");
            }
            sb.append("<p>").append(esc(c.text)).append("</p></div></li>");
        }
        sb.append("</ul>");
    }

    private void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String trimSlashes(String path) {
        return path.replaceAll("/+$", "");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
