/* Stand-in for the app's backend (the server behind DataClient.ApiUrlDefine.API_HOST) and for the
 * Qiniu form-upload host: a small in-memory HTTP/1.1 server (plain sockets + Gson) that answers the
 * app's JSON API from what it was sent. Operator data (tags, regions, splash, release, share texts,
 * activation text, score and bonus rules) comes from the seed JSON file given at start. */
package com.lorrarex.doraemon.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start(Path)} (free port on 127.0.0.1), point the app at {@link #url()} through
 * the system property doraemon.api.host, and {@link #stop()} it afterwards.
 */
public final class BackendServer {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final ServerSocket socket;
    private final ExecutorService executor;
    private final Path staticDir;
    private JsonObject seed = new JsonObject();
    private final Random random = new Random();

    private final Map<String, Device> devices = new HashMap<>();
    private final Map<Long, PostRec> posts = new LinkedHashMap<>();
    private long nextId = 0;
    private final Map<String, JsonObject> names = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> media = new HashMap<>();
    /** Reports and uploaded logs, kept for inspection. */
    public final List<JsonObject> reports = new ArrayList<>();
    public final List<JsonObject> logs = new ArrayList<>();
    /** While set, every request is answered with 503 (a server that is down). */
    public volatile boolean failing;
    /** How many requests were answered 503 while failing. */
    public volatile int refused;

    /** One device, keyed by udid. */
    static final class Device {
        boolean activated;
        boolean push = true;
        int score;
        long lastLaunchDay = -1;
        JsonObject info;
        JsonObject pendingBonus;
        final Map<String, Long> lastRead = new HashMap<>();
        final Map<Long, Long> messageRead = new HashMap<>();
        final Map<String, JsonObject> favorites = new LinkedHashMap<>();
    }

    /** A topic (threadId == id) or a comment. */
    static final class PostRec {
        long id;
        long threadId;
        long regionId;
        long time;
        String udid;
        String title;
        String text;
        double lat;
        double lon;
        JsonArray media = new JsonArray();
        List<Long> tagIds = new ArrayList<>();
        int score;
        boolean deleted;
        final Map<String, String> votes = new HashMap<>();
        final Map<String, Long> voteTimes = new HashMap<>();
        final Map<String, Boolean> viewers = new HashMap<>();

        boolean isTopic() {
            return id == threadId;
        }
    }

    /** Which threads a list, count or summary takes. */
    interface Filter {
        boolean accept(PostRec p);
    }

    /** A map square: zoom L0 is the whole world; L13 and L14 are indexed as in MapUtils. */
    static final class TileRef {
        final String zoom;
        final long latIdx;
        final long lonIdx;

        TileRef(String zoom, long latIdx, long lonIdx) {
            this.zoom = zoom;
            this.latIdx = latIdx;
            this.lonIdx = lonIdx;
        }

        static double[] size(String zoom) {
            return "L13".equals(zoom) ? new double[]{0.02197265625, 0.0439453125}
                    : "L14".equals(zoom) ? new double[]{0.010986328125, 0.02197265625} : null;
        }

        static TileRef of(double lat, double lon, String zoom) {
            double[] s = size(zoom);
            if (s == null) {
                return new TileRef("L0", 0, 0);
            }
            return new TileRef(zoom, (long) Math.ceil(lat / s[0]), (long) Math.floor(lon / s[1]));
        }

        /** "lat_lon_Lz" as DataClient sends it. */
        static TileRef parse(String s) {
            String[] p = s.split("_");
            return of(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p.length > 2 ? p[2] : "L13");
        }

        /** {"point":{"lat":..,"lon":..},"zoom":"L13"} as Gson writes a Tile. */
        static TileRef of(JsonObject tile) {
            JsonObject pt = tile.getAsJsonObject("point");
            return of(pt.get("lat").getAsDouble(), pt.get("lon").getAsDouble(), str(tile, "zoom", "L13"));
        }

        boolean contains(double lat, double lon) {
            return size(zoom) == null || of(lat, lon, zoom).key().equals(key());
        }

        String key() {
            return zoom + ":" + latIdx + ":" + lonIdx;
        }

        JsonObject json() {
            double[] s = size(zoom);
            JsonObject t = new JsonObject();
            t.add("point", s == null ? point(0, 0) : point((latIdx - 0.5) * s[0], (lonIdx + 0.5) * s[1]));
            t.addProperty("zoom", zoom);
            return t;
        }
    }

    private BackendServer(int port, Path seedFile) throws IOException {
        this.staticDir = seedFile != null ? seedFile.toAbsolutePath().getParent().resolve("static") : null;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        if (seedFile != null) {
            String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
            seed = JsonParser.parseString(text.replace("{host}", url())).getAsJsonObject();
        }
    }

    public static BackendServer start(Path seedJson) throws IOException {
        return new BackendServer(0, seedJson);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The value for doraemon.api.host. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** What the device last sent to PUT /register (JSON), or null. */
    public synchronized String registration(String udid) {
        Device d = devices.get(udid);
        return d == null || d.info == null ? null : d.info.toString();
    }

    /** The release an operator publishes: the seed's release gets this version. */
    public synchronized void releaseVersion(String version) {
        seed.getAsJsonObject("release").addProperty("version", version);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    /** Usage: BackendServer [port] [seed.json] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seedFile = args.length > 1 ? Paths.get(args[1]) : null;
        BackendServer s = new BackendServer(port, seedFile);
        System.out.println("doraemon.api.host=" + s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    /** Thrown to answer with an error status. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A parsed request. Header names are matched without regard to case. */
    static final class Req {
        String method;
        String path;
        String rawQuery;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
    }

    /** A response. Header names are written exactly as given (Qiniu's client wants "X-Reqid"). */
    static final class Res {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.body = body;
            if (type != null) {
                headers.put("Content-Type", type);
            }
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                });
            } catch (IOException | RejectedExecutionException e) {
                return;
            }
        }
    }

    /** One request per connection, answered with "Connection: close". */
    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String[] line = readLine(in).split(" ");
            if (line.length < 2) {
                return;
            }
            Req r = new Req();
            r.method = line[0];
            String target = line[1].replaceFirst("^https?://[^/]*", "");
            int qm = target.indexOf('?');
            r.rawQuery = qm < 0 ? null : target.substring(qm + 1);
            r.path = URLDecoder.decode((qm < 0 ? target : target.substring(0, qm)).replace("+", "%2B"), StandardCharsets.UTF_8);
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(r.headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            if (r.headers.containsKey("Content-Length")) {
                r.body = in.readNBytes(Integer.parseInt(r.headers.get("Content-Length")));
            } else if ("chunked".equalsIgnoreCase(r.headers.get("Transfer-Encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                     n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    b.write(in.readNBytes(n));
                    readLine(in);
                }
                r.body = b.toByteArray();
            }
            Res res = handle(r);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + " " + (res.status < 300 ? "OK" : res.status < 400 ? "Found" : "Error") + "\r\n");
            for (Map.Entry<String, String> e : res.headers.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(res.body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!r.method.equals("HEAD")) {
                out.write(res.body);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private Res handle(Req r) {
        try {
            if (failing) {
                refused++;
                throw new Fail(503, "unavailable");
            }
            String path = r.path;
            String method = r.method.equals("HEAD") ? "GET" : r.method;
            if (method.equals("GET") && path.startsWith("/media/") && !path.equals("/media/token")) {
                return r.rawQuery != null && r.rawQuery.startsWith("vframe/")
                        ? videoFrame(path.substring(7)) : serveMedia(path.substring(7));
            }
            if (method.equals("GET") && path.startsWith("/static/")) {
                return serveStatic(path.substring(8));
            }
            if (method.equals("GET") && path.startsWith("/r/")) {
                Res res = new Res(302, null, new byte[0]);
                res.headers.put("Location", url() + path.substring(2) + (r.rawQuery != null ? "?" + r.rawQuery : ""));
                return res;
            }
            if (method.equals("POST") && (path.equals("/") || path.equals("/upload"))) {
                return upload(r);
            }
            Map<String, List<String>> q = query(r.rawQuery);
            JsonObject body = new JsonObject();
            String text = new String(r.body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                body = JsonParser.parseString(text).getAsJsonObject();
            }
            String udid = first(q, "udid");
            if (udid == null && body.has("udid")) {
                udid = str(body, "udid", null);
            }
            if (udid == null) {
                udid = r.headers.get("X-Gege-UDID");
            }
            JsonElement out;
            synchronized (this) {
                out = route(method, path, q, body, udid == null ? "" : udid);
            }
            return json(200, out == null ? "null" : out.toString());
        } catch (Fail f) {
            return error(f.status, f.getMessage());
        } catch (RuntimeException e) {
            return error(400, String.valueOf(e));
        }
    }

    private JsonElement route(String m, String path, Map<String, List<String>> q, JsonObject body, String udid) {
        Device d = device(udid);
        String key = m + " " + path;
        switch (key) {
            case "PUT /register":
                d.info = body;
                return new JsonObject();
            case "PUT /settings":
                d.push = Boolean.parseBoolean(str(body, "push", "true"));
                return new JsonObject();
            case "GET /settings":
                return obj("push", d.push, "udid", udid);
            case "GET /profile":
                return obj("score", d.score, "bonus", takeBonus(d));
            case "GET /activate":
                return activate(d, q);
            case "GET /release":
                return release(first(q, "clientVersion"));
            case "GET /onlineConfig":
                return seed.has("onlineConfig") ? seed.get("onlineConfig") : new JsonObject();
            case "GET /v2/splashConfig":
                return seed.has("splashConfigs") ? seed.get("splashConfigs") : new JsonArray();
            case "PUT /log":
                logs.add(body);
                return new JsonObject();
            case "POST /launch":
                long day = System.currentTimeMillis() / DAY;
                if (d.lastLaunchDay != day) {
                    d.lastLaunchDay = day;
                    addScore(d, rule("launch"));
                }
                return obj("score", d.score, "bonus", takeBonus(d));
            case "POST /share":
                addScore(d, rule("share"));
                return obj("score", d.score, "bonus", takeBonus(d));
            case "GET /geo/overview":
                return overviews(d, udid, q);
            case "GET /geo/tile/randomhot":
                return randomHot();
            case "PUT /geo/current":
                return new JsonObject();
            case "PUT /geo/favorite":
                return markFavorite(d, body);
            case "DELETE /geo/favorite":
                d.favorites.remove(favoriteKey(firstLong(q, "regionId", 0), TileRef.parse(first(q, "tile"))));
                return new JsonObject();
            case "GET /geo/favorite":
                return favorites(d, udid);
            case "POST /geo/naming":
                return naming(TileRef.of(body.getAsJsonObject("tile")), str(body, "name", null), udid);
            case "DELETE /geo/naming":
                return naming(TileRef.parse(first(q, "tile")), null, udid);
            case "GET /map/topics":
                return mapTopics(firstLong(q, "regionId", 0), udid);
            case "GET /summary":
                return globalSummary();
            case "GET /thread/recent":
            case "GET /thread/hot":
            case "GET /thread/my":
                return threadList(d, udid, path.substring(8), q);
            case "GET /thread":
                return threadsByIds(d, udid, first(q, "id"));
            case "GET /media/token":
                return mediaToken(first(q, "type"));
            case "POST /topic":
                return post(d, udid, body, true);
            case "POST /comment":
                return post(d, udid, body, false);
            case "PUT /topic/up":
            case "PUT /topic/down":
            case "PUT /comment/up":
            case "PUT /comment/down":
                return vote(d, udid, body, path.startsWith("/topic"), path.endsWith("/up"));
            case "PUT /report/post":
                body.addProperty("time", System.currentTimeMillis());
                reports.add(body);
                return new JsonObject();
            case "GET /tag/description":
                return tagDescription();
            case "GET /tag/recent":
            case "GET /tag/expired":
                return tagList(path.endsWith("recent"), q);
            case "GET /tag/random":
                return randomTags();
            case "GET /tag":
                return tagsByIds(all(q, "id"));
            case "GET /v2/message":
                return messages(d, udid, q);
            case "PUT /v2/message/thread/read":
                d.messageRead.put(body.get("id").getAsLong(), System.currentTimeMillis());
                return new JsonObject();
            case "GET /v2/message/summary":
                return obj("newMessageCount", newMessageCount(d, udid));
            case "GET /my/joinedfeeds":
                return joinedFeeds(d, udid, q);
            case "GET /shareApp":
            case "GET /shareTile":
            case "GET /shareThread":
            case "GET /shareTag":
                return shareInfo(path.substring(6).toLowerCase(Locale.ROOT), q);
            default:
                break;
        }
        if (m.equals("GET") && path.startsWith("/threadchat/")) {
            return threadChat(d, udid, Long.parseLong(path.substring(12)), q);
        }
        if (m.equals("DELETE") && (path.startsWith("/topic/") || path.startsWith("/comment/"))) {
            return delete(udid, path.startsWith("/topic/"), Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
        }
        throw new Fail(404, "no such endpoint: " + key);
    }

    // ---------------------------------------------------------------- devices, score, bonus

    private Device device(String udid) {
        Device d = devices.get(udid);
        if (d == null) {
            d = new Device();
            devices.put(udid, d);
        }
        return d;
    }

    private int rule(String name) {
        JsonObject score = seed.has("score") ? seed.getAsJsonObject("score") : new JsonObject();
        return score.has(name) ? score.get(name).getAsInt() : 0;
    }

    /** Adds points; crossing a multiple of bonus.every leaves a bonus for the device's next answer. */
    private void addScore(Device d, int points) {
        int before = d.score;
        d.score += points;
        JsonObject bonus = seed.has("bonus") ? seed.getAsJsonObject("bonus") : null;
        if (bonus == null || !bonus.has("every") || points <= 0) {
            return;
        }
        int every = bonus.get("every").getAsInt();
        if (every > 0 && Math.floorDiv(before, every) < Math.floorDiv(d.score, every)) {
            long now = System.currentTimeMillis();
            d.pendingBonus = obj("snowUrl", str(bonus, "snowUrl", null), "stampUrl", str(bonus, "stampUrl", null),
                    "startTimestamp", now, "endTimestamp", now + (bonus.has("durationMs") ? bonus.get("durationMs").getAsLong() : DAY));
        }
    }

    private JsonObject takeBonus(Device d) {
        JsonObject b = d.pendingBonus;
        d.pendingBonus = null;
        return b;
    }

    private JsonElement activate(Device d, Map<String, List<String>> q) {
        if (d.activated) {
            throw new Fail(409, "already activated");
        }
        d.activated = true;
        return seed.has("activate") ? seed.get("activate") : new JsonObject();
    }

    /** The seed's release when its version is newer than the client's, otherwise null. */
    private JsonElement release(String clientVersion) {
        if (!seed.has("release")) {
            return null;
        }
        JsonObject rel = seed.getAsJsonObject("release");
        String[] a = str(rel, "version", "0").split("\\.");
        String[] b = (clientVersion == null ? "0" : clientVersion).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parseLong(a[i]) : 0;
            long y = i < b.length ? parseLong(b[i]) : 0;
            if (x != y) {
                return x > y ? rel : null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- geography

    private List<JsonObject> regions() {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has("regions")) {
            for (JsonElement e : seed.getAsJsonArray("regions")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject region(long id) {
        for (JsonObject r : regions()) {
            if (r.get("id").getAsLong() == id) {
                return r;
            }
        }
        return null;
    }

    /** Even-odd test on the region's boundary, as Region.isInRegion. */
    private static boolean inRegion(JsonObject region, double lat, double lon) {
        JsonArray b = region.has("boundary") ? region.getAsJsonArray("boundary") : new JsonArray();
        int n = 0;
        for (int i = 0; i < b.size(); i++) {
            JsonObject p1 = b.get(i).getAsJsonObject();
            JsonObject p2 = b.get((i + 1) % b.size()).getAsJsonObject();
            double la1 = p1.get("lat").getAsDouble();
            double la2 = p2.get("lat").getAsDouble();
            if (la1 == la2 || lat < Math.min(la1, la2) || lat >= Math.max(la1, la2)) {
                continue;
            }
            double lo1 = p1.get("lon").getAsDouble();
            double lo2 = p2.get("lon").getAsDouble();
            if (lo1 + (lat - la1) * (lo2 - lo1) / (la2 - la1) > lon) {
                n++;
            }
        }
        return n % 2 == 1;
    }

    private List<PostRec> liveTopics(Filter filter) {
        List<PostRec> list = new ArrayList<>();
        for (PostRec p : posts.values()) {
            if (p.isTopic() && !p.deleted && (filter == null || filter.accept(p))) {
                list.add(p);
            }
        }
        return list;
    }

    private static Filter inTile(final TileRef t) {
        return new Filter() {
            @Override
            public boolean accept(PostRec p) {
                return p.regionId <= 0 && t.contains(p.lat, p.lon);
            }
        };
    }

    private static Filter inRegionId(final long id) {
        return new Filter() {
            @Override
            public boolean accept(PostRec p) {
                return p.regionId == id;
            }
        };
    }

    private static Filter withTag(final long id) {
        return new Filter() {
            @Override
            public boolean accept(PostRec p) {
                return p.tagIds.contains(id);
            }
        };
    }

    /** Fills the counts and per-device flags shared by tile and region overviews. */
    private JsonObject overview(Device d, String udid, String areaKey, List<PostRec> threads) {
        JsonObject o = new JsonObject();
        Long read = d.lastRead.get(areaKey);
        int unread = 0;
        for (PostRec t : threads) {
            if (!t.udid.equals(udid) && (read == null || t.time > read)) {
                unread++;
            }
        }
        int hot = seed.has("hotThreadCount") ? seed.get("hotThreadCount").getAsInt() : 5;
        o.addProperty("heat", threads.size() >= hot ? "HOT" : "NORMAL");
        o.addProperty("threadCount", threads.size());
        o.addProperty("favorite", d.favorites.containsKey(areaKey));
        o.addProperty("visited", read != null);
        o.addProperty("unreadThreadCount", unread);
        return o;
    }

    private JsonObject tileOverview(Device d, String udid, TileRef t) {
        JsonObject o = overview(d, udid, t.key(), liveTopics(inTile(t)));
        o.add("tile", t.json());
        JsonObject name = names.get(t.key());
        if (name != null) {
            o.addProperty("customName", str(name, "name", null));
        }
        return o;
    }

    private JsonObject regionOverview(Device d, String udid, JsonObject r) {
        long id = r.get("id").getAsLong();
        JsonObject o = overview(d, udid, "r:" + id, liveTopics(inRegionId(id)));
        o.add("region", obj("id", id, "boundary", r.get("boundary")));
        o.add("tile", TileRef.of(r.getAsJsonObject("tile")).json());
        o.addProperty("name", str(r, "name", null));
        o.add("profile", r.get("profile"));
        return o;
    }

    /** ?tile=..&tile=.. (one overview per tile plus the regions anchored in them) or ?regionId=. */
    private JsonArray overviews(Device d, String udid, Map<String, List<String>> q) {
        JsonArray out = new JsonArray();
        if (q.containsKey("regionId")) {
            JsonObject r = region(firstLong(q, "regionId", 0));
            if (r != null) {
                out.add(regionOverview(d, udid, r));
            }
            return out;
        }
        Set<Long> added = new HashSet<>();
        for (String s : all(q, "tile")) {
            TileRef t = TileRef.parse(s);
            out.add(tileOverview(d, udid, t));
            for (JsonObject r : regions()) {
                JsonObject pt = r.getAsJsonObject("tile").getAsJsonObject("point");
                if (t.contains(pt.get("lat").getAsDouble(), pt.get("lon").getAsDouble()) && added.add(r.get("id").getAsLong())) {
                    out.add(regionOverview(d, udid, r));
                }
            }
        }
        return out;
    }

    /** The L13 square or region with the most threads (ties at random), or null with no threads. */
    private JsonElement randomHot() {
        Map<String, Integer> counts = new HashMap<>();
        Map<String, JsonObject> answers = new HashMap<>();
        for (PostRec t : liveTopics(null)) {
            String k;
            if (t.regionId > 0 && region(t.regionId) != null) {
                k = "r:" + t.regionId;
                answers.put(k, obj("tile", TileRef.of(region(t.regionId).getAsJsonObject("tile")).json(), "regionId", t.regionId));
            } else {
                TileRef tile = TileRef.of(t.lat, t.lon, "L13");
                k = tile.key();
                answers.put(k, obj("tile", tile.json(), "regionId", 0));
            }
            Integer count = counts.get(k);
            counts.put(k, count == null ? 1 : count + 1);
        }
        int max = 0;
        for (int count : counts.values()) {
            max = Math.max(max, count);
        }
        List<String> best = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() == max) {
                best.add(e.getKey());
            }
        }
        return best.isEmpty() ? null : answers.get(best.get(random.nextInt(best.size())));
    }

    private static String favoriteKey(long regionId, TileRef tile) {
        return regionId > 0 ? "r:" + regionId : tile.key();
    }

    private JsonObject markFavorite(Device d, JsonObject body) {
        long regionId = body.has("regionId") ? body.get("regionId").getAsLong() : 0;
        TileRef tile = TileRef.of(body.getAsJsonObject("tile"));
        d.favorites.put(favoriteKey(regionId, tile), obj("regionId", regionId, "tile", tile.json()));
        return obj("bonus", takeBonus(d));
    }

    private JsonArray favorites(Device d, String udid) {
        JsonArray out = new JsonArray();
        for (JsonObject f : d.favorites.values()) {
            JsonObject r = region(f.get("regionId").getAsLong());
            out.add(r != null ? regionOverview(d, udid, r) : tileOverview(d, udid, TileRef.of(f.getAsJsonObject("tile"))));
        }
        return out;
    }

    /** Square names are shared by everyone; a null name clears it. */
    private JsonObject naming(TileRef tile, String name, String udid) {
        JsonObject areaName = obj("name", name, "tile", tile.json());
        if (name == null || name.isEmpty()) {
            names.remove(tile.key());
        } else {
            names.put(tile.key(), obj("name", name, "tile", tile.json(), "udid", udid));
        }
        return areaName;
    }

    private JsonObject mapTopics(long regionId, String udid) {
        JsonArray topics = new JsonArray();
        long now = System.currentTimeMillis();
        for (PostRec t : liveTopics(inRegionId(regionId))) {
            topics.add(obj("id", t.id, "point", point(t.lat, t.lon), "mine", t.udid.equals(udid),
                    "heatScore", t.score, "recent", now - t.time < DAY));
        }
        return obj("topics", topics);
    }

    private JsonObject globalSummary() {
        long chars = 0;
        for (PostRec p : posts.values()) {
            if (!p.deleted && !thread(p).deleted) {
                chars += p.text.codePointCount(0, p.text.length());
            }
        }
        return obj("topicCount", liveTopics(null).size(), "characterCount", chars);
    }

    // ---------------------------------------------------------------- threads and posts

    private PostRec thread(PostRec p) {
        return posts.get(p.threadId);
    }

    private List<PostRec> comments(PostRec t) {
        List<PostRec> list = new ArrayList<>();
        for (PostRec p : posts.values()) {
            if (!p.isTopic() && p.threadId == t.id && !p.deleted) {
                list.add(p);
            }
        }
        return list;
    }

    private String tileName(double lat, double lon) {
        TileRef t = TileRef.of(lat, lon, "L13");
        JsonObject name = names.get(t.key());
        if (name != null) {
            return str(name, "name", "");
        }
        JsonObject c = t.json().getAsJsonObject("point");
        double la = c.get("lat").getAsDouble();
        double lo = c.get("lon").getAsDouble();
        return String.format(Locale.US, "%.2f%s~%.2f%s", la, la >= 0 ? "°N" : "°S", lo, lo >= 0 ? "°E" : "°W");
    }

    private JsonObject postJson(PostRec p, String viewer) {
        PostRec t = thread(p);
        JsonObject r = t.regionId > 0 ? region(t.regionId) : null;
        boolean commentByMe = false;
        if (p.isTopic()) {
            for (PostRec c : comments(p)) {
                commentByMe |= c.udid.equals(viewer);
            }
        }
        JsonArray mediaOut = new JsonArray();
        for (JsonElement e : p.media) {
            JsonObject m = e.getAsJsonObject();
            String mediaUrl = url() + "/media/" + encode(str(m, "key", ""));
            JsonObject mo = obj("url", mediaUrl, "type", str(m, "type", "PIC"));
            if ("VIDEO".equals(str(m, "type", null))) {
                mo.addProperty("thumbnail", mediaUrl + "?vframe/jpg/offset/0");
            }
            mediaOut.add(mo);
        }
        String action = p.votes.get(viewer);
        return obj("id", p.id, "text", p.text, "media", mediaOut, "score", p.score, "mine", p.udid.equals(viewer),
                "comment", !p.isTopic(), "action", action != null ? action : "NONE", "createTime", p.time,
                "commentByMe", commentByMe, "location", point(p.lat, p.lon),
                "locationName", r != null ? str(r, "name", "") : "", "tileName", tileName(p.lat, p.lon));
    }

    private JsonObject meta(PostRec t) {
        int local = 0;
        for (boolean l : t.viewers.values()) {
            if (l) {
                local++;
            }
        }
        JsonArray tags = new JsonArray();
        for (long id : t.tagIds) {
            JsonObject tag = tag(id);
            if (tag != null) {
                tags.add(obj("id", id, "title", str(tag, "title", null)));
            }
        }
        return obj("id", t.id, "title", t.title, "localViews", local, "foreignViews", t.viewers.size() - local,
                "comments", comments(t).size(), "createTime", t.time, "location", point(t.lat, t.lon),
                "regionId", t.regionId, "tags", tags);
    }

    private JsonObject subject(PostRec t, String viewer) {
        JsonArray ps = new JsonArray();
        ps.add(postJson(t, viewer));
        return obj("meta", meta(t), "posts", ps);
    }

    /** /thread/recent|hot|my with a tile or region (or a tagId); offset is the last thread id shown. */
    private JsonObject threadList(Device d, final String udid, String type, Map<String, List<String>> q) {
        Filter area;
        String areaKey = null;
        if (q.containsKey("tagId")) {
            area = withTag(firstLong(q, "tagId", 0));
        } else if (firstLong(q, "regionId", 0) > 0) {
            long regionId = firstLong(q, "regionId", 0);
            area = inRegionId(regionId);
            areaKey = "r:" + regionId;
        } else {
            TileRef t = TileRef.parse(first(q, "tile") != null ? first(q, "tile") : "0_0_L0");
            area = t.zoom.equals("L0") ? null : inTile(t);
            areaKey = t.zoom.equals("L0") ? null : t.key();
        }
        final Filter inArea = area;
        final boolean mine = type.equals("my");
        List<PostRec> list = liveTopics(new Filter() {
            @Override
            public boolean accept(PostRec p) {
                return (inArea == null || inArea.accept(p)) && (!mine || p.udid.equals(udid));
            }
        });
        final boolean hot = type.equals("hot");
        Collections.sort(list, new Comparator<PostRec>() {
            @Override
            public int compare(PostRec a, PostRec b) {
                int byScore = hot ? Integer.compare(-a.score, -b.score) : 0;
                return byScore != 0 ? byScore : Long.compare(b.id, a.id);
            }
        });
        long offset = firstLong(q, "offset", Long.MAX_VALUE);
        int limit = (int) firstLong(q, "limit", 20);
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == offset) {
                start = i + 1;
            }
        }
        JsonArray threads = new JsonArray();
        for (int i = start; i < list.size() && threads.size() < limit; i++) {
            // without the offset thread in the list, recent and my start below the offset
            if (start > 0 || hot || list.get(i).id < offset) {
                threads.add(subject(list.get(i), udid));
            }
        }
        if (type.equals("recent") && areaKey != null && (offset == Long.MAX_VALUE || offset <= 0)) {
            d.lastRead.put(areaKey, System.currentTimeMillis());
        }
        return obj("threads", threads, "bonus", takeBonus(d));
    }

    private JsonObject threadsByIds(Device d, String udid, String ids) {
        JsonArray threads = new JsonArray();
        for (String s : ids == null ? new String[0] : ids.split(",")) {
            PostRec t = s.isEmpty() ? null : posts.get(Long.parseLong(s.trim()));
            if (t != null && t.isTopic() && !t.deleted) {
                threads.add(subject(t, udid));
            }
        }
        return obj("threads", threads, "bonus", takeBonus(d));
    }

    private PostRec liveThread(long id) {
        PostRec t = posts.get(id);
        if (t == null || !t.isTopic()) {
            throw new Fail(404, "no such thread");
        }
        if (t.deleted) {
            throw new Fail(451, "thread removed");
        }
        return t;
    }

    /** Topic plus the newest `limit` comments (oldest first); offset = oldest comment id shown. */
    private JsonObject threadChat(Device d, String udid, long id, Map<String, List<String>> q) {
        PostRec t = liveThread(id);
        long offset = firstLong(q, "offset", 0);
        if (offset <= 0) {
            String loc = first(q, "location");
            boolean local = false;
            if (loc != null && loc.contains("_")) {
                String[] p = loc.split("_");
                double lat = Double.parseDouble(p[0]);
                double lon = Double.parseDouble(p[1]);
                JsonObject r = t.regionId > 0 ? region(t.regionId) : null;
                local = r != null ? inRegion(r, lat, lon) : TileRef.of(t.lat, t.lon, "L13").contains(lat, lon);
            }
            if (!udid.isEmpty() && !t.viewers.containsKey(udid)) {
                t.viewers.put(udid, local);
            }
            if (t.udid.equals(udid)) {
                d.messageRead.put(t.id, System.currentTimeMillis());
            }
        }
        List<PostRec> cs = new ArrayList<>();
        for (PostRec c : comments(t)) {
            if (offset <= 0 || c.id < offset) {
                cs.add(c);
            }
        }
        int limit = (int) firstLong(q, "limit", 20);
        JsonArray out = new JsonArray();
        for (PostRec c : cs.subList(Math.max(0, cs.size() - limit), cs.size())) {
            out.add(postJson(c, udid));
        }
        return obj("meta", meta(t), "topic", postJson(t, udid), "posts", out);
    }

    /** POST /topic or /comment with the body SendSubjectPostRequest builds. */
    private JsonObject post(Device d, String udid, JsonObject body, boolean topic) {
        PostRec p = new PostRec();
        String[] pt = str(body, "point", "").split("_");
        if (pt.length < 2) {
            throw new Fail(400, "point required");
        }
        p.lat = Double.parseDouble(pt[0]);
        p.lon = Double.parseDouble(pt[1]);
        p.udid = udid;
        p.text = str(body, "text", "");
        p.title = str(body, "title", null);
        p.time = System.currentTimeMillis();
        if (body.has("media")) {
            for (JsonElement e : body.getAsJsonArray("media")) {
                String key = str(e.getAsJsonObject(), "key", "");
                if (!media.containsKey(key)) {
                    throw new Fail(400, "unknown media key " + key);
                }
                p.media.add(obj("key", key, "type", str(e.getAsJsonObject(), "type", "PIC")));
            }
        }
        if (topic) {
            p.regionId = body.has("regionId") ? body.get("regionId").getAsLong() : 0;
            if (body.has("tagIds")) {
                for (JsonElement e : body.getAsJsonArray("tagIds")) {
                    p.tagIds.add(e.getAsLong());
                }
            }
        } else {
            PostRec t = liveThread(Long.parseLong(str(body, "threadId", "0")));
            p.threadId = t.id;
            p.regionId = t.regionId;
        }
        p.id = ++nextId;
        if (topic) {
            p.threadId = p.id;
        }
        posts.put(p.id, p);
        addScore(d, rule(topic ? "topic" : "comment"));
        return obj("post", postJson(p, udid), "bonus", takeBonus(d));
    }

    private JsonObject delete(String udid, boolean topic, long id) {
        PostRec p = posts.get(id);
        if (p == null || p.isTopic() != topic) {
            throw new Fail(404, "no such post");
        }
        if (p.deleted || thread(p).deleted) {
            throw new Fail(451, "already removed");
        }
        if (!p.udid.equals(udid)) {
            throw new Fail(403, "not the author");
        }
        p.deleted = true;
        return new JsonObject();
    }

    /** One vote per device and post; a second one answers 409. */
    private JsonObject vote(Device d, String udid, JsonObject body, boolean topic, boolean up) {
        PostRec p = posts.get(Long.parseLong(str(body, "id", "0")));
        if (p == null || p.isTopic() != topic) {
            throw new Fail(404, "no such post");
        }
        if (p.deleted || thread(p).deleted) {
            throw new Fail(451, "post removed");
        }
        if (p.votes.containsKey(udid)) {
            throw new Fail(409, "already voted");
        }
        p.votes.put(udid, up ? "UP" : "DOWN");
        p.voteTimes.put(udid, System.currentTimeMillis());
        p.score += up ? 1 : -1;
        addScore(device(p.udid), rule(up ? "up" : "down"));
        addScore(d, rule("vote"));
        boolean remove = seed.has("removeAtScore") && p.score <= seed.get("removeAtScore").getAsInt();
        if (remove) {
            p.deleted = true;
        }
        return obj("id", p.id, "score", p.score, "bonus", takeBonus(d), "remove", remove);
    }

    // ---------------------------------------------------------------- tags

    private List<JsonObject> tags() {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has("tags")) {
            for (JsonElement e : seed.getAsJsonArray("tags")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject tag(long id) {
        for (JsonObject t : tags()) {
            if (t.get("id").getAsLong() == id) {
                return t;
            }
        }
        return null;
    }

    private JsonObject tagSummary(Filter filter) {
        long chars = 0;
        Set<String> tiles = new HashSet<>();
        List<PostRec> threads = liveTopics(filter);
        for (PostRec t : threads) {
            tiles.add(TileRef.of(t.lat, t.lon, "L13").key());
            chars += t.text.codePointCount(0, t.text.length());
            for (PostRec c : comments(t)) {
                chars += c.text.codePointCount(0, c.text.length());
            }
        }
        return obj("characterCount", chars, "threadCount", threads.size(), "tileCount", tiles.size());
    }

    private JsonObject tagJson(JsonObject seedTag) {
        JsonObject t = seedTag.deepCopy();
        t.add("summary", tagSummary(withTag(t.get("id").getAsLong())));
        return t;
    }

    private JsonObject tagDescription() {
        JsonObject desc = seed.has("tagDescription") ? seed.getAsJsonObject("tagDescription").deepCopy() : new JsonObject();
        final Set<Long> ids = new HashSet<>();
        for (JsonObject t : tags()) {
            ids.add(t.get("id").getAsLong());
        }
        desc.add("summary", tagSummary(new Filter() {
            @Override
            public boolean accept(PostRec p) {
                return !Collections.disjoint(p.tagIds, ids);
            }
        }));
        return desc;
    }

    private static long longOf(JsonObject o, String name, long def) {
        return o.has(name) ? o.get(name).getAsLong() : def;
    }

    private List<JsonObject> activeTags(boolean active) {
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tags()) {
            if ((longOf(t, "endTimestamp", Long.MAX_VALUE) > now) == active) {
                list.add(t);
            }
        }
        // the newest start first, then the highest id
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byStart = Long.compare(-longOf(a, "startTimestamp", 0), -longOf(b, "startTimestamp", 0));
                return byStart != 0 ? byStart : Long.compare(-a.get("id").getAsLong(), -b.get("id").getAsLong());
            }
        });
        return list;
    }

    /** Offset is the id of the last tag shown (0 = first page). */
    private JsonObject tagList(boolean recent, Map<String, List<String>> q) {
        List<JsonObject> list = activeTags(recent);
        long offset = firstLong(q, "offset", 0);
        int limit = (int) firstLong(q, "limit", 10);
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("id").getAsLong() == offset) {
                start = i + 1;
            }
        }
        JsonArray out = new JsonArray();
        for (int i = start; i < list.size() && out.size() < limit; i++) {
            out.add(tagJson(list.get(i)));
        }
        return obj("tags", out);
    }

    private JsonArray randomTags() {
        List<JsonObject> list = activeTags(true);
        Collections.shuffle(list, random);
        JsonArray out = new JsonArray();
        for (JsonObject t : list) {
            out.add(tagJson(t));
        }
        return out;
    }

    private JsonArray tagsByIds(List<String> ids) {
        JsonArray out = new JsonArray();
        for (String s : ids) {
            JsonObject t = tag(parseLong(s));
            if (t != null) {
                out.add(tagJson(t));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- messages and feeds

    /** Newest first by the "timestamp" each item carries. */
    private static void sortByTimestamp(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(-a.get("timestamp").getAsLong(), -b.get("timestamp").getAsLong());
            }
        });
    }

    /** One message per thread of the device that others commented on or voted on (latest event). */
    private List<JsonObject> messageList(Device d, String udid) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject titles = seed.has("messageTitles") ? seed.getAsJsonObject("messageTitles") : new JsonObject();
        for (PostRec t : liveTopics(null)) {
            if (!t.udid.equals(udid)) {
                continue;
            }
            long time = 0;
            long commentId = 0;
            String action = null;
            String body = t.text;
            for (PostRec c : comments(t)) {
                if (!c.udid.equals(udid) && c.time >= time) {
                    time = c.time;
                    action = "COMMENT";
                    body = c.text;
                    commentId = c.id;
                }
            }
            for (Map.Entry<String, Long> v : t.voteTimes.entrySet()) {
                if (!v.getKey().equals(udid) && v.getValue() > time) {
                    time = v.getValue();
                    action = t.votes.get(v.getKey());
                    body = t.text;
                    commentId = 0;
                }
            }
            if (action == null) {
                continue;
            }
            String uri = "lorrarex://thread/" + t.id + "?tile=" + t.lat + "_" + t.lon + "&zoom=L13&action="
                    + action.toLowerCase(Locale.ROOT) + "&commentId=" + commentId
                    + (t.regionId > 0 ? "&regionId=" + t.regionId : "") + (t.tagIds.isEmpty() ? "" : "&tagId=" + t.tagIds.get(0));
            Long read = d.messageRead.get(t.id);
            list.add(obj("uri", uri, "title", str(titles, action, null), "body", body, "post", postJson(t, udid),
                    "timestamp", time, "newMessage", time > (read != null ? read : 0L)));
        }
        sortByTimestamp(list);
        return list;
    }

    private int newMessageCount(Device d, String udid) {
        int n = 0;
        for (JsonObject m : messageList(d, udid)) {
            if (m.get("newMessage").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    /** Offset is the timestamp of the last message shown (absent = first page). */
    private JsonObject messages(Device d, String udid, Map<String, List<String>> q) {
        long offset = firstLong(q, "offset", 0);
        int limit = (int) firstLong(q, "limit", 20);
        JsonArray out = new JsonArray();
        for (JsonObject m : messageList(d, udid)) {
            if ((offset <= 0 || m.get("timestamp").getAsLong() < offset) && out.size() < limit) {
                out.add(m);
            }
        }
        return obj("summary", obj("newMessageCount", newMessageCount(d, udid)), "messages", out);
    }

    /** Threads the device commented on, by its latest comment; offset is a time in ms. */
    private JsonArray joinedFeeds(Device d, String udid, Map<String, List<String>> q) {
        long offset = firstLong(q, "offset", Long.MAX_VALUE);
        int limit = (int) firstLong(q, "limit", 20);
        List<JsonObject> list = new ArrayList<>();
        for (PostRec t : liveTopics(null)) {
            long last = 0;
            for (PostRec c : comments(t)) {
                if (c.udid.equals(udid)) {
                    last = Math.max(last, c.time);
                }
            }
            if (last > 0 && last < offset) {
                list.add(obj("thread", subject(t, udid), "timestamp", last));
            }
        }
        sortByTimestamp(list);
        JsonArray out = new JsonArray();
        for (JsonObject f : list.subList(0, Math.min(limit, list.size()))) {
            out.add(f);
        }
        return out;
    }

    // ---------------------------------------------------------------- share

    /** Seed share.&lt;kind&gt; with share.&lt;kind&gt;.&lt;TARGET&gt; overriding; {id} {name} {title} {text} filled in. */
    private JsonObject shareInfo(String kind, Map<String, List<String>> q) {
        Map<String, String> values = new HashMap<>();
        switch (kind) {
            case "thread": {
                PostRec t = liveThread(firstLong(q, "threadId", 0));
                values.put("id", String.valueOf(t.id));
                values.put("title", t.title != null ? t.title : "");
                values.put("text", t.text);
                break;
            }
            case "tag": {
                JsonObject tag = tag(firstLong(q, "tagId", 0));
                if (tag == null) {
                    throw new Fail(404, "no such tag");
                }
                values.put("id", tag.get("id").getAsString());
                values.put("title", str(tag, "title", ""));
                break;
            }
            case "tile": {
                JsonObject r = region(firstLong(q, "regionId", 0));
                String tile = first(q, "tile");
                JsonObject name = tile != null ? names.get(TileRef.parse(tile).key()) : null;
                values.put("id", r != null ? r.get("id").getAsString() : String.valueOf(tile));
                if (r != null) {
                    values.put("name", str(r, "name", ""));
                } else if (name != null) {
                    values.put("name", str(name, "name", ""));
                } else if (tile != null) {
                    String[] p = tile.split("_");
                    values.put("name", tileName(Double.parseDouble(p[0]), Double.parseDouble(p[1])));
                }
                break;
            }
            default:
                break;
        }
        JsonObject share = seed.has("share") ? seed.getAsJsonObject("share") : new JsonObject();
        JsonObject base = share.has(kind) ? share.getAsJsonObject(kind) : new JsonObject();
        JsonObject out = new JsonObject();
        String target = first(q, "target");
        JsonObject over = target != null && base.has(target) ? base.getAsJsonObject(target) : new JsonObject();
        for (String f : new String[]{"title", "body", "url", "imageUrl"}) {
            String v = str(over, f, str(base, f, null));
            if (v != null) {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    v = v.replace("{" + e.getKey() + "}", e.getValue());
                }
            }
            out.addProperty(f, v);
        }
        return out;
    }

    // ---------------------------------------------------------------- media (Qiniu form upload)

    /** A Qiniu-shaped token (key:sign:base64 policy) and the extras the upload hands back with the post. */
    private JsonObject mediaToken(String type) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String policy = obj("scope", "doraemon", "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        // The middle part is a random id rather than a signature, while in a Qiniu upload token it
        // is the HMAC-SHA1 of the encoded policy under the secret key.
        String token = "stub:" + id + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        return obj("token", token, "extras", "type=" + (type == null ? "PIC" : type));
    }

    /** multipart/form-data with file, token, optional key and x: params; answers {key, hash}. */
    private Res upload(Req r) {
        Res res = uploadResult(r);
        res.headers.put("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        return res;
    }

    private Res uploadResult(Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(r.headers.get("Content-Type")));
        if (!bm.find()) {
            return error(400, "multipart body expected");
        }
        Map<String, byte[]> parts = multipart(r.body, bm.group(1));
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        synchronized (this) {
            // This stub only checks that it issued the token; Qiniu also verifies the signature
            // and rejects the token once the policy deadline has passed, and this stub never reads
            // that deadline.
            if (token == null || !tokens.contains(token)) {
                return error(401, "bad token");
            }
            if (file == null) {
                return error(400, "file missing");
            }
            String hash = etag(file);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            // This stub overwrites an existing key, while Qiniu refuses a bucket-scoped upload of
            // different content to a key that already exists.
            media.put(key, file);
            return json(200, obj("key", key, "hash", hash).toString());
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, headEnd, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            Matcher m = namePattern.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            int j = 0;
            while (j < p.length && a[i + j] == p[j]) {
                j++;
            }
            if (j == p.length) {
                return i;
            }
        }
        return -1;
    }

    /** Qiniu's etag of a form upload (one block of at most 4 MB): 0x16 and the SHA-1, URL-safe Base64. */
    private static String etag(byte[] data) {
        try {
            // This stub hashes the whole file as one block even above 4 MB; for such files Qiniu
            // prefixes 0x96 to the SHA-1 of the joined SHA-1s of each 4 MB block.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] out = new byte[digest.length + 1];
            out[0] = 0x16;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Uploaded files over http://; any query (resize hints) is ignored. */
    private synchronized Res serveMedia(String key) {
        byte[] data = media.get(key);
        return data == null ? error(404, "no such media") : new Res(200, contentType(data), data);
    }

    /** Qiniu's vframe: the video's first frame as a JPEG, made by the system's ffmpeg program. */
    private Res videoFrame(String key) {
        byte[] data;
        synchronized (this) {
            data = media.get(key);
        }
        if (data == null) {
            return error(404, "no such media");
        }
        try {
            Path in = Files.createTempFile("vframe", ".mp4");
            Path out = Files.createTempFile("vframe", ".jpg");
            try {
                Files.write(in, data);
                // The format and offset in the vframe query are ignored, so this stub always
                // returns the first frame as JPEG; Qiniu returns the frame at the requested offset
                // in seconds, in the requested format.
                Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", in.toString(), "-frames:v", "1",
                        "-f", "image2", out.toString()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                byte[] jpg = p.waitFor() == 0 ? Files.readAllBytes(out) : new byte[0];
                return jpg.length > 0 ? new Res(200, "image/jpeg", jpg) : error(415, "not a video");
            } finally {
                Files.deleteIfExists(in);
                Files.deleteIfExists(out);
            }
        } catch (IOException | InterruptedException e) {
            return error(500, e.toString());
        }
    }

    /** Files of the folder "static" beside the seed file (images the seed refers to). */
    private Res serveStatic(String name) {
        Path file = staticDir != null ? staticDir.resolve(name).normalize() : null;
        if (file == null || !file.startsWith(staticDir) || !Files.isRegularFile(file)) {
            return error(404, "no such file");
        }
        try {
            byte[] data = Files.readAllBytes(file);
            return new Res(200, contentType(data), data);
        } catch (IOException e) {
            return error(500, e.toString());
        }
    }

    private static String contentType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return "image/png";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 11 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- HTTP and JSON helpers

    private static Res json(int status, String body) {
        return new Res(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Res error(int status, String message) {
        return json(status, obj("error", message).toString());
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            List<String> values = q.get(k);
            if (values == null) {
                values = new ArrayList<>();
                q.put(k, values);
            }
            values.add(v);
        }
        return q;
    }

    /** Every value of the query parameter, in order (none: an empty list). */
    private static List<String> all(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    private static String first(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static long firstLong(Map<String, List<String>> q, String name, long def) {
        String v = first(q, name);
        return v == null || v.isEmpty() ? def : parseLong(v);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String name, String def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static String encode(String key) {
        StringBuilder b = new StringBuilder();
        for (byte c : key.getBytes(StandardCharsets.UTF_8)) {
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == '~') {
                b.append((char) c);
            } else {
                b.append(String.format("%%%02X", c & 0xff));
            }
        }
        return b.toString();
    }

    private static JsonObject point(double lat, double lon) {
        return obj("lat", lat, "lon", lon);
    }

    /** Builds a JSON object from name/value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) {
                continue;
            }
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }
}
