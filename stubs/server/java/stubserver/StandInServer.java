package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (h5.portal.example, api.portal.example, menu.example, app.example,
 * api.example, restapi.amap.com, ...): one HTTP server on port 80 and one HTTPS server on port 443
 * of the loopback address that the JVM's hosts file gives these hosts (127.0.0.1 without one). The
 * app's JVM is pointed here with -Djdk.net.hosts.file (stubs/hosts, or the build's copy in
 * target/stub-server/hosts) and trusts the build-made certificate with -Djavax.net.ssl.trustStore. Every answer is computed from the request
 * and the data files in stubs/server/data; logins, profile edits and uploads are kept in memory for
 * the life of the process.
 */
public final class StandInServer {

    /** A handler gets the request and returns the reply (a Map/List for JSON, or a Reply). */
    private interface Route {
        Object handle(Request request) throws IOException;
    }

    private static StandInServer running;

    private final Path dataDir;
    private final Path uploadDir;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    // data read from stubs/server/data
    private final List<Map<String, Object>> posts;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> follows;
    private final List<Map<String, Object>> specials;
    private final List<Map<String, Object>> games;
    private final List<Map<String, Object>> places;
    private final Map<String, Object> hotKeywords;

    // state built up by requests
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    private HttpServer http;
    private HttpsServer https;

    @SuppressWarnings("unchecked")
    public StandInServer(Path dataDir, Path uploadDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
        this.posts = (List<Map<String, Object>>) read("posts.json");
        this.users = (List<Map<String, Object>>) read("users.json");
        this.follows = (List<Map<String, Object>>) read("follows.json");
        this.specials = (List<Map<String, Object>>) read("specials.json");
        this.games = (List<Map<String, Object>>) read("games.json");
        this.places = (List<Map<String, Object>>) read("places.json");
        this.hotKeywords = (Map<String, Object>) read("hotkeywords.json");
        Files.createDirectories(uploadDir);
        addRoutes();
    }

    /**
     * Starts the server once per JVM, from the system properties stubserver.data (data folder),
     * stubserver.keystore (PKCS12 key made at build time), stubserver.storepass, stubserver.http
     * and stubserver.https (ports, default 80 and 443). Later calls return the running server.
     */
    public static synchronized StandInServer startOnce() throws Exception {
        if (running == null) {
            Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
            Path keyStore = Paths.get(System.getProperty("stubserver.keystore", "target/stub-server/server.p12"));
            String password = System.getProperty("stubserver.storepass", "changeit");
            Path uploads = Paths.get(System.getProperty("stubserver.uploads", "target/stub-server/uploads"));
            StandInServer server = new StandInServer(data, uploads);
            server.start(Integer.getInteger("stubserver.http", 80), Integer.getInteger("stubserver.https", 443),
                    keyStore, password.toCharArray());
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stand-in server on " + running.http.getAddress().getAddress().getHostAddress()
                + ":" + running.http.getAddress().getPort()
                + " (http) and :" + running.https.getAddress().getPort() + " (https), data "
                + running.dataDir.toAbsolutePath());
        // the server's threads are daemons: keep this process alive until it is stopped
        Thread.currentThread().join();
    }

    public void start(int httpPort, int httpsPort, Path keyStore, char[] password) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            // the loopback address this JVM's hosts file (-Djdk.net.hosts.file) gives the app's hosts
            InetAddress mapped = InetAddress.getByName("h5.portal.example");
            if (mapped.isLoopbackAddress()) {
                loopback = mapped;
            }
        } catch (java.net.UnknownHostException e) {
            // no hosts file: 127.0.0.1
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool(daemonThreads()));
        https.start();

        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(daemonThreads()));
        http.start();
    }

    private static java.util.concurrent.ThreadFactory daemonThreads() {
        return runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        };
    }

    /** The code last sent by SMS to this phone number (the stand-in's outbox), or null. */
    public static String sentCode(String phone) {
        return running == null ? null : running.smsCodes.get(phone);
    }

    // ------------------------------------------------------------------------------------------
    // routes: "host path-prefix"; what follows the prefix is read as /key/value pairs

    private void addRoutes() {
        routes.put("menu.example /app_config/menu/android_menu.php", this::menu);
        routes.put("www.portal.example /app_config/ads", this::ads);
        routes.put("img.photo-cdn.example /ads", this::adMedia);
        routes.put("img.photo-cdn.example ", this::cdnFile);
        routes.put("vod.photo-cdn.example ", this::cdnFile);
        routes.put("www.portal.example /app_config/update", this::update);
        routes.put("www.portal.example /app_config/xsq", this::counties);
        routes.put("api.portal.example /index.php", this::portalIndex);
        routes.put("www.portal.example /app_config/game/list.json", this::games);
        routes.put("api.example /api/PublishLibrary/fetchListByCategoryId", this::categoryPosts);
        routes.put("app.example /api/Post/getRecommendedAuthorList", this::recommendedAuthors);
        routes.put("h5.portal.example /api/Post/getFollowPostList", this::followPosts);
        routes.put("h5.portal.example /api/Vod/getPlayInfo", this::playInfo);
        routes.put("h5.portal.example /api/v20210312/post/search", this::searchPosts);
        routes.put("h5.portal.example /api/v20220409/user/search", this::searchUsers);
        routes.put("h5.portal.example /api/v20210312/post/getPostDetailById", this::postDetail);
        routes.put("h5.portal.example /api/v20210312/special/getSpecialDetailById", this::specialDetail);
        routes.put("h5.portal.example /api/v20210312/special/getPostListGroupByCategoryIdsWithSpecialId", this::specialGroups);
        routes.put("h5.portal.example /api/v20210312/special/getPostListByCategoryIdWithSpecialId", this::specialCategoryPosts);
        routes.put("h5.portal.example /api/User/sendVerificationCode", this::sendCode);
        routes.put("h5.portal.example /api/User/codeLogin", this::codeLogin);
        routes.put("www.api.example /index.php", this::accountIndex);
        routes.put("www.api.example /uploads", this::uploaded);
        routes.put("h5.portal.example /api/User/info", this::userInfo);
        routes.put("h5.portal.example /api/User/logout", this::logout);
        routes.put("h5.portal.example /api/User/cancelAccount", this::cancelAccount);
        routes.put("h5.portal.example /api/User/updateCurrentUserInfo", this::updateUser);
        routes.put("h5.portal.example /api/User/follow", this::follow);
        routes.put("h5.portal.example /api/User/getFansTotalBySid", r -> count(r, "fans"));
        routes.put("h5.portal.example /api/User/getFollowTotalBySid", r -> count(r, "follows"));
        routes.put("h5.portal.example /api/Post/getPostTotalBySid", r -> count(r, "posts"));
        routes.put("h5.portal.example /api/Post/getLikeTotalBySid", r -> count(r, "likes"));
        routes.put("h5.portal.example /api/Post/getShareTotalBySid", r -> count(r, "shares"));
        routes.put("h5.portal.example /api/Post/getViewTotalBySid", r -> count(r, "views"));
        routes.put("h5.portal.example /api/Upload/file", this::upload);
        routes.put("h5.portal.example /uploads", this::uploaded);
        routes.put("file.media-site.example /index.php", r -> reportUpload(r, true));
        routes.put("file.media-site.example /uploads", this::uploaded);
        routes.put("www.media-site.example /index.php", r -> reportSubmit(r, true));
        routes.put("file.media-portal.example /index.php", r -> reportUpload(r, false));
        routes.put("file.media-portal.example /uploads", this::uploaded);
        routes.put("www.media-portal.example /index.php", r -> reportSubmit(r, false));
        routes.put("restapi.amap.com /v3/geocode/regeo", this::regeo);
        routes.put("api.newsportal.example /index.php", this::newsportalIndex);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Object reply = null;
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                String[] key = entry.getKey().split(" ", 2);
                if (key[0].equals(request.host) && (request.path.equals(key[1]) || request.path.startsWith(key[1] + "/"))) {
                    request.readPathParams(request.path.substring(key[1].length()));
                    synchronized (this) {
                        reply = entry.getValue().handle(request);
                    }
                    break;
                }
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain", ("no such path: " + request.host + request.path).getBytes(StandardCharsets.UTF_8));
            }
            Reply out = reply instanceof Reply ? (Reply) reply
                    : new Reply(200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", out.type);
            if (out.body.length == 0) {
                exchange.sendResponseHeaders(out.status, -1);
            } else {
                exchange.sendResponseHeaders(out.status, out.body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    // ------------------------------------------------------------------------------------------
    // start data

    /** The menu config for the channel; 204 when the app already has this version or a newer one. */
    private Object menu(Request r) throws IOException {
        String channel = r.param("channel", "fy").replaceAll("[^A-Za-z0-9_]", "");
        Path file = dataDir.resolve("menu/" + channel + ".json");
        if (!Files.exists(file)) {
            file = dataDir.resolve("menu/android_menu.json");
        }
        String text = Files.readString(file);
        long version = number(((Map<?, ?>) Json.parse(text)).get("version"));
        if (r.intParam("version", 0) >= version) {
            return new Reply(204, "application/json", new byte[0]);
        }
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** /app_config/ads/<channel>/android_ads.json: the channel's ads (data/ads.json), none for an unknown channel. */
    @SuppressWarnings("unchecked")
    private Object ads(Request r) throws IOException {
        String channel = channelFile(r, "android_ads.json");
        if (channel == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        Map<String, Object> byChannel = (Map<String, Object>) read("ads.json");
        return codeReply(0, "ok", byChannel.getOrDefault(channel, new ArrayList<>()));
    }

    /** The ads' media files (data/ads/<file>), which the ads name as their resource_url. */
    private Object adMedia(Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Path file = dataDir.resolve("ads").resolve(name);
        if (name.isEmpty() || name.startsWith(".") || !Files.isRegularFile(file)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : Files.probeContentType(file);
        return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    /**
     * The images and media files that the data names on the CDN hosts: data/files/<host>/<path>.
     * The query (the app's ?x-oss-process=image/resize,...) is not read: the file is sent as it is.
     */
    private Object cdnFile(Request r) throws IOException {
        Path root = dataDir.resolve("files").resolve(r.host).normalize();
        Path file = root.resolve(r.path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        String name = file.getFileName().toString();
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "mp4", "video/mp4", "mp3", "audio/mpeg",
                "m3u8", "application/vnd.apple.mpegurl", "ts", "video/mp2t")
                .getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
        return new Reply(200, type, Files.readAllBytes(file));
    }

    /**
     * /app_config/update/<channel>/android_update.json: the newest version offered on the channel
     * (data/update.json); the file that the channel's download_url names: data/update/<file>.
     */
    @SuppressWarnings("unchecked")
    private Object update(Request r) throws IOException {
        String channel = channelFile(r, "android_update.json");
        Map<String, Object> byChannel = (Map<String, Object>) read("update.json");
        String[] parts = r.path.split("/");
        if (parts.length == 5 && byChannel.get(parts[3]) instanceof Map
                && String.valueOf(((Map<String, Object>) byChannel.get(parts[3])).get("download_url")).endsWith("//" + r.host + r.path)) {
            Path file = dataDir.resolve("update").resolve(parts[4]);
            if (Files.isRegularFile(file)) {
                return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file));
            }
        }
        if (channel == null || !byChannel.containsKey(channel)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        return codeReply(0, "ok", byChannel.get(channel));
    }

    /** /app_config/xsq/<channel>/android_xsq.json: the channel's counties and districts (data/xsq.json), as menu nodes. */
    @SuppressWarnings("unchecked")
    private Object counties(Request r) throws IOException {
        String channel = channelFile(r, "android_xsq.json");
        Map<String, Object> byChannel = (Map<String, Object>) read("xsq.json");
        if (channel == null || !byChannel.containsKey(channel)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", 0);
        reply.put("data", byChannel.get(channel));
        return reply;
    }

    /** The channel of a /app_config/<kind>/<channel>/<file> path asking for this file, else null. */
    private static String channelFile(Request r, String file) {
        String[] parts = r.path.split("/");
        if (parts.length != 5 || !parts[4].equals(file) || !parts[3].matches("[A-Za-z0-9_]+")) {
            return null;
        }
        return parts[3];
    }

    /** index.php?c=...&a=...: the hot keywords of a group, by page. */
    @SuppressWarnings("unchecked")
    private Object portalIndex(Request r) {
        if ("Search".equals(r.param("c", "")) && "hotKeyWords".equals(r.param("a", ""))) {
            List<Map<String, Object>> words = new ArrayList<>((List<Map<String, Object>>)
                    hotKeywords.getOrDefault(r.param("groupId", ""), new ArrayList<>()));
            words.sort(Comparator.comparingLong((Map<String, Object> w) -> number(w.get("hits"))).reversed());
            return page(words, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        }
        return codeReply(1, "unknown c/a: " + r.param("c", "") + "/" + r.param("a", ""), null);
    }

    private Object games(Request r) {
        List<Map<String, Object>> items = new ArrayList<>(games);
        return codeReply(0, "ok", listData(items, items.size(), 1, items.size()));
    }

    // ------------------------------------------------------------------------------------------
    // posts

    private Object categoryPosts(Request r) {
        int categoryId = r.intParam("category_id", 0);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> post : newestFirst(posts)) {
            if (number(post.get("category_id")) == categoryId) {
                items.add(postJson(post));
            }
        }
        return page(items, r.intParam("page", 1), r.intParam("pageSize", 10));
    }

    /** The follow feed: posts of the authors the request's user follows, newest first; empty without a session. */
    private Object followPosts(Request r) {
        Map<String, Object> viewer = currentUser(r);
        List<Long> followed = new ArrayList<>();
        for (Map<String, Object> follow : follows) {
            if (viewer != null && number(follow.get("follower_id")) == number(viewer.get("id"))) {
                followed.add(number(follow.get("user_id")));
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> post : newestFirst(posts)) {
            if (followed.contains(number(post.get("author_id")))) {
                items.add(postJson(post));
            }
        }
        return page(items, r.intParam("page", 1), r.intParam("pageSize", 10));
    }

    /** Posts whose title, description or text holds every word of the keyword. */
    private Object searchPosts(Request r) {
        String text = r.param("text", "").trim();
        List<Map<String, Object>> items = new ArrayList<>();
        if (!text.isEmpty()) {
            String[] words = text.toLowerCase(Locale.ROOT).split("\\s+");
            for (Map<String, Object> post : newestFirst(posts)) {
                String haystack = (str(post.get("title")) + " " + str(post.get("description")) + " "
                        + str(post.get("post_content"))).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    all &= haystack.contains(word);
                }
                if (all) {
                    Map<String, Object> json = postJson(post);
                    json.put("keywords", List.of(words));
                    items.add(json);
                }
            }
        }
        return page(items, r.intParam("page", 1), r.intParam("pageSize", 10));
    }

    /** id/<id>: the post, read once more (its views count this read). */
    private Object postDetail(Request r) {
        for (Map<String, Object> post : posts) {
            if (number(post.get("id")) == r.intParam("id", 0)) {
                post.put("views", number(post.get("views")) + 1);
                return codeReply(0, "ok", postJson(post));
            }
        }
        return codeReply(1, "文章不存在", null);
    }

    /** A post as the lists send it: its time in seconds, and its author as an object. */
    private Map<String, Object> postJson(Map<String, Object> post) {
        Map<String, Object> json = new LinkedHashMap<>(post);
        json.put("published_at", LocalDateTime.parse(str(post.get("published_at")).replace(' ', 'T'))
                .atZone(ZoneId.systemDefault()).toEpochSecond());
        Map<String, Object> author = user((int) number(post.get("author_id")));
        if (author != null) {
            json.put("nickname", author.get("nickname"));
            json.put("avatar", author.get("avatar"));
            json.put("author", profileJson(author, null, 0));
        }
        if ("index_special".equals(post.get("list_style")) && post.get("target") instanceof Map) {
            // a topic's row shows its two newest posts
            List<Map<String, Object>> topicPosts = specialPosts((int) number(((Map<?, ?>) post.get("target")).get("contentId")), 0);
            json.put("special_content_list", new ArrayList<>(topicPosts.subList(0, Math.min(2, topicPosts.size()))));
        }
        return json;
    }

    /** vid=<id>: the play address of a programme of the video library (data/media.json), in the shape VideoSource reads. */
    @SuppressWarnings("unchecked")
    private Object playInfo(Request r) throws IOException {
        String vid = r.param("vid", "");
        for (Map<String, Object> vod : (List<Map<String, Object>>) ((Map<String, Object>) read("media.json")).get("vods")) {
            if (str(vod.get("id")).equals(vid)) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("VideoBase", Map.of("VideoId", vid));
                data.put("PlayInfoList", Map.of("PlayInfo", List.of(Map.of("PlayURL", vod.get("videoUrl")))));
                return codeReply(0, "ok", data);
            }
        }
        return codeReply(1, "视频不存在: " + vid, null);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Map<String, Object> p) -> str(p.get("published_at")))
                .thenComparingLong(p -> number(p.get("id"))).reversed());
        return sorted;
    }

    // ------------------------------------------------------------------------------------------
    // topics ("specials")

    private Map<String, Object> special(int id) {
        for (Map<String, Object> special : specials) {
            if (number(special.get("id")) == id) {
                return special;
            }
        }
        return null;
    }

    private Object specialDetail(Request r) {
        Map<String, Object> special = special(r.intParam("id", 0));
        if (special == null) {
            return codeReply(1, "专题不存在", null);
        }
        return codeReply(0, "ok", special);
    }

    /** The first `limit` posts of each of the topic's categories, keyed by category id. */
    @SuppressWarnings("unchecked")
    private Object specialGroups(Request r) {
        int specialId = r.intParam("special_id", 0);
        Map<String, Object> special = special(specialId);
        if (special == null) {
            return codeReply(1, "专题不存在", null);
        }
        int limit = Math.max(1, r.intParam("limit", 6));
        Map<String, Object> groups = new LinkedHashMap<>();
        for (Map<String, Object> category : (List<Map<String, Object>>) special.get("special_category_info")) {
            List<Map<String, Object>> items = specialPosts(specialId, (int) number(category.get("id")));
            groups.put(String.valueOf(number(category.get("id"))), new ArrayList<>(items.subList(0, Math.min(limit, items.size()))));
        }
        return codeReply(0, "ok", groups);
    }

    private Object specialCategoryPosts(Request r) {
        List<Map<String, Object>> items = specialPosts(r.intParam("special_id", 0), r.intParam("special_category_id", 0));
        return page(items, r.intParam("page", 1), r.intParam("pageSize", 10));
    }

    private List<Map<String, Object>> specialPosts(int specialId, int categoryId) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> post : newestFirst(posts)) {
            // category 0: every post of the topic
            if (number(post.get("special_id")) == specialId
                    && (categoryId == 0 || number(post.get("special_category_id")) == categoryId)) {
                items.add(postJson(post));
            }
        }
        return items;
    }

    // ------------------------------------------------------------------------------------------
    // users

    private Map<String, Object> user(int id) {
        for (Map<String, Object> user : users) {
            if (number(user.get("id")) == id) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userByAccount(String account) {
        for (Map<String, Object> user : users) {
            if (account.equals(user.get("account"))) {
                return user;
            }
        }
        return null;
    }

    /** The signed-in user of the request (by its X-Token header), or null. */
    private Map<String, Object> currentUser(Request r) {
        String token = r.header("X-Token");
        if (token == null || token.isEmpty()) {
            token = r.param("token", "");
        }
        Integer id = sessions.get(token);
        return id == null ? null : user(id);
    }

    private static boolean isPhone(String account) {
        return account != null && account.matches("1\\d{10}");
    }

    /** Issues a six-digit code to the phone number; codeLogin and the account edits check it. */
    private Object sendCode(Request r) {
        String account = r.param("account", "").trim();
        if (!isPhone(account)) {
            return codeReply(1, "手机号码格式不正确", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(account, code);
        System.out.println("[stand-in server] SMS to " + account + ": " + code);
        return codeReply(0, "验证码已发送", null);
    }

    private boolean checkCode(String account, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(account));
    }

    private Object codeLogin(Request r) {
        String account = r.param("account", "").trim();
        String code = r.param("verification_code", "").trim();
        if (!isPhone(account)) {
            return codeReply(1, "手机号码格式不正确", null);
        }
        if (!checkCode(account, code)) {
            return codeReply(1, "验证码错误或已过期", null);
        }
        smsCodes.remove(account);
        Map<String, Object> user = userByAccount(account);
        if (user == null) {
            long id = 1;
            for (Map<String, Object> u : users) {
                id = Math.max(id, number(u.get("id")) + 1);
            }
            user = new LinkedHashMap<>();
            user.put("id", id);
            user.put("account", account);
            user.put("nickname", "用户" + account.substring(7));
            user.put("utype", "normal");
            users.add(user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, (int) number(user.get("id")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("id", user.get("id"));
        return codeReply(0, "登录成功", data);
    }

    /**
     * The older account interface, www.api.example index.php?c=json&a=...: a=login takes the account
     * and the MD5 hex of its password and answers a session as codeLogin does, with the user;
     * a=uploadavatar takes the uid, its password and an image part, which becomes the user's
     * avatar ({statusCode, statusMessage}). A user without a password can't use either.
     */
    private Object accountIndex(Request r) throws IOException {
        String action = r.param("c", "") + "/" + r.param("a", "");
        if ("json/login".equals(action)) {
            Map<String, Object> user = userByAccount(r.param("account", "").trim());
            if (user == null || !user.containsKey("password") || !md5(str(user.get("password"))).equals(r.param("password", ""))) {
                return codeReply(1, "账号或密码错误", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, (int) number(user.get("id")));
            Map<String, Object> data = userJson(user);
            data.put("token", token);
            return codeReply(0, "登录成功", data);
        }
        if ("json/uploadavatar".equals(action)) {
            Map<String, Object> user = user(r.intParam("uid", 0));
            if (user == null || !user.containsKey("password") || !str(user.get("password")).equals(r.param("password", ""))) {
                return statusReply(1, "账号或密码错误");
            }
            String type = r.header("Content-Type");
            Multipart part = type != null && type.startsWith("multipart/form-data") ? Multipart.firstFile(r.body, type) : null;
            if (part == null || part.content.length == 0) {
                return statusReply(1, "没有上传头像");
            }
            String extension = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
            String stored = UUID.randomUUID().toString().replace("-", "") + extension;
            Files.write(uploadDir.resolve(stored), part.content);
            user.put("avatar", "https://www.api.example/uploads/" + stored);
            return statusReply(0, "头像已更新");
        }
        return statusReply(1, "未知的接口");
    }

    private static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object userInfo(Request r) {
        Map<String, Object> user = currentUser(r);
        if (user == null) {
            return codeReply(50008, "请先登录", null);
        }
        return codeReply(0, "ok", userJson(user));
    }

    private static Map<String, Object> userJson(Map<String, Object> user) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : new String[]{"id", "nickname", "account", "avatar", "utype", "introduction", "email",
                "profilebg", "validityPeriodOfAnnualReview"}) {
            json.put(key, user.containsKey(key) ? user.get(key) : "");
        }
        return json;
    }

    private Object logout(Request r) {
        String token = r.header("X-Token");
        if (token != null) {
            sessions.remove(token);
        }
        return codeReply(0, "已退出登录", null);
    }

    /** Deletes the signed-in user's account; replies in the {statusCode, statusMessage} shape. */
    private Object cancelAccount(Request r) {
        Map<String, Object> user = currentUser(r);
        Map<String, Object> reply = new LinkedHashMap<>();
        String account = r.param("account", "");
        if (user == null) {
            reply.put("statusCode", 50008);
            reply.put("statusMessage", "请先登录");
        } else if (!account.equals(user.get("account")) || !checkCode(account, r.param("verification_code", ""))) {
            reply.put("statusCode", 1);
            reply.put("statusMessage", "验证码错误或已过期");
        } else {
            smsCodes.remove(account);
            users.remove(user);
            sessions.values().removeIf(id -> id == number(user.get("id")));
            reply.put("statusCode", 0);
            reply.put("statusMessage", "账号已注销");
        }
        return reply;
    }

    /**
     * Edits the signed-in user from a JSON body. Nickname, avatar, introduction and background are
     * taken as sent; e-mail and password need the SMS code sent to the account; a new phone number
     * needs the code sent to the account and the one sent to the new number.
     */
    @SuppressWarnings("unchecked")
    private Object updateUser(Request r) {
        Map<String, Object> user = currentUser(r);
        if (user == null) {
            return codeReply(50008, "请先登录", null);
        }
        Map<String, Object> body;
        try {
            body = (Map<String, Object>) Json.parse(r.bodyText());
        } catch (RuntimeException e) {
            body = new HashMap<>(r.form);
        }
        String account = str(user.get("account"));
        String code = str(body.get("code"));
        if (body.containsKey("newPhoneNumberCode")) {
            String newAccount = str(body.get("account"));
            if (!isPhone(newAccount)) {
                return codeReply(1, "手机号码格式不正确", null);
            }
            if (!checkCode(account, code) || !checkCode(newAccount, str(body.get("newPhoneNumberCode")))) {
                return codeReply(1, "验证码错误或已过期", null);
            }
            if (userByAccount(newAccount) != null) {
                return codeReply(1, "该手机号已被使用", null);
            }
            user.put("account", newAccount);
        } else if (body.containsKey("password") || body.containsKey("email")) {
            if (!checkCode(account, code)) {
                return codeReply(1, "验证码错误或已过期", null);
            }
            if (body.containsKey("password")) {
                if (!str(body.get("password")).equals(str(body.get("password_confirm")))) {
                    return codeReply(1, "两次输入的密码不一致", null);
                }
                user.put("password", body.get("password"));
            }
            if (body.containsKey("email")) {
                user.put("email", body.get("email"));
            }
        }
        for (String key : new String[]{"nickname", "avatar", "introduction", "profilebg"}) {
            if (body.containsKey(key)) {
                user.put(key, str(body.get(key)));
            }
        }
        return codeReply(0, "更新成功", userJson(user));
    }

    /** Follows the user, or stops following when already followed; answers data.followed. */
    private Object follow(Request r) {
        Map<String, Object> viewer = currentUser(r);
        if (viewer == null) {
            return codeReply(50008, "请先登录", null);
        }
        int userId = r.intParam("user_id", 0);
        long viewerId = number(viewer.get("id"));
        if (user(userId) == null || userId == viewerId) {
            return codeReply(1, "不能关注该用户", null);
        }
        boolean removed = follows.removeIf(f -> number(f.get("user_id")) == userId && number(f.get("follower_id")) == viewerId);
        if (!removed) {
            Map<String, Object> follow = new LinkedHashMap<>();
            follow.put("follower_id", viewerId);
            follow.put("user_id", userId);
            follows.add(follow);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("followed", !removed);
        return codeReply(0, removed ? "已取消关注" : "关注成功", data);
    }

    /** The six counters of a user, computed from the posts and the follow list. */
    private Object count(Request r, String what) {
        int sid = r.intParam("sid", 0);
        if (user(sid) == null) {
            return codeReply(1, "用户不存在", null);
        }
        long total = 0;
        switch (what) {
            case "fans":
            case "follows":
                for (Map<String, Object> follow : follows) {
                    if (number(follow.get("fans".equals(what) ? "user_id" : "follower_id")) == sid) {
                        total++;
                    }
                }
                break;
            default:
                for (Map<String, Object> post : posts) {
                    if (number(post.get("author_id")) == sid) {
                        total += "posts".equals(what) ? 1 : number(post.get(what));
                    }
                }
        }
        return codeReply(0, "ok", total);
    }

    private long fansOf(int userId) {
        long fans = 0;
        for (Map<String, Object> follow : follows) {
            if (number(follow.get("user_id")) == userId) {
                fans++;
            }
        }
        return fans;
    }

    private long postsOf(int userId) {
        long count = 0;
        for (Map<String, Object> post : posts) {
            if (number(post.get("author_id")) == userId) {
                count++;
            }
        }
        return count;
    }

    private Map<String, Object> profileJson(Map<String, Object> user, Map<String, Object> viewer, int order) {
        int id = (int) number(user.get("id"));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("title", user.get("nickname"));
        json.put("nickname", user.get("nickname"));
        json.put("avatar", str(user.get("avatar")));
        json.put("thumbnail", str(user.get("avatar")));
        json.put("description", str(user.get("introduction")));
        json.put("list_order", order);
        json.put("fans_count", fansOf(id));
        json.put("post_count", postsOf(id));
        boolean followed = false;
        if (viewer != null) {
            for (Map<String, Object> follow : follows) {
                followed |= number(follow.get("user_id")) == id && number(follow.get("follower_id")) == number(viewer.get("id"));
            }
        }
        json.put("follow_status", followed ? "followed" : "not_followed");
        // a tap on the author opens the author's page of the portal in the app's browser
        json.put("target", Map.of("type", "activity", "class", "cn.melrenia.qjm.ui.InternalBrowser",
                "params", Map.of("url", "https://h5.portal.example/#/user/" + id)));
        return json;
    }

    /** Users whose nickname or introduction holds the keyword. */
    private Object searchUsers(Request r) {
        String text = r.param("text", "").trim().toLowerCase(Locale.ROOT);
        Map<String, Object> viewer = currentUser(r);
        List<Map<String, Object>> items = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Map<String, Object> user : users) {
                if ((str(user.get("nickname")) + " " + str(user.get("introduction"))).toLowerCase(Locale.ROOT).contains(text)) {
                    items.add(profileJson(user, viewer, items.size()));
                }
            }
        }
        return page(items, r.intParam("page", 1), r.intParam("pageSize", 10));
    }

    /** Authors who have posts, the most followed first. */
    private Object recommendedAuthors(Request r) {
        List<Map<String, Object>> authors = new ArrayList<>();
        for (Map<String, Object> user : users) {
            if (postsOf((int) number(user.get("id"))) > 0) {
                authors.add(user);
            }
        }
        authors.sort(Comparator.comparingLong((Map<String, Object> u) -> fansOf((int) number(u.get("id")))).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> author : authors) {
            items.add(profileJson(author, currentUser(r), items.size()));
        }
        return page(items, r.intParam("page", 1), r.intParam("pageSize", 10));
    }

    // ------------------------------------------------------------------------------------------
    // uploads

    /** Stores the request's file (multipart part, or the raw body) and answers its URL. */
    private Object upload(Request r) throws IOException {
        byte[] content = r.body;
        String name = r.param("name", "upload.bin");
        String type = r.header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart part = Multipart.firstFile(r.body, type);
            if (part == null) {
                return codeReply(1, "没有上传文件", null);
            }
            content = part.content;
            name = part.fileName;
        }
        if (content.length == 0) {
            return codeReply(1, "没有上传文件", null);
        }
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
        String stored = UUID.randomUUID().toString().replace("-", "") + extension;
        Files.write(uploadDir.resolve(stored), content);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", "https://h5.portal.example/uploads/" + stored);
        data.put("size", content.length);
        return codeReply(0, "上传成功", data);
    }

    private Object uploaded(Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Path file = uploadDir.resolve(name);
        if (name.isEmpty() || name.contains("..") || !Files.isRegularFile(file)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        String type = Files.probeContentType(file);
        return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    // ------------------------------------------------------------------------------------------
    // reverse geocoding (the AMap web service's reply shape)

    private Object regeo(Request r) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String[] location = r.param("location", "").split(",");
        // Any non-empty key is accepted here, whereas the AMap web service checks the key itself
        // and answers status "0" with INVALID_USER_KEY for one it does not recognise.
        if (r.param("key", "").isEmpty()) {
            reply.put("status", "0");
            reply.put("info", "INVALID_USER_KEY");
            return reply;
        }
        if (location.length != 2) {
            reply.put("status", "0");
            reply.put("info", "INVALID_PARAMS");
            return reply;
        }
        double lon = Double.parseDouble(location[0]);
        double lat = Double.parseDouble(location[1]);
        // The address is that of the listed place with the smallest squared difference in degrees
        // (longitude and latitude weighted alike), not a geocoding of the given point as AMap
        // does; with no places listed, every address field comes back as an empty string while
        // status stays "1".
        Map<String, Object> nearest = null;
        double best = Double.MAX_VALUE;
        for (Map<String, Object> place : places) {
            double dLon = ((Number) place.get("longitude")).doubleValue() - lon;
            double dLat = ((Number) place.get("latitude")).doubleValue() - lat;
            double distance = dLon * dLon + dLat * dLat;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        Map<String, Object> street = new LinkedHashMap<>();
        street.put("street", nearest == null ? "" : nearest.get("street"));
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("district", nearest == null ? "" : nearest.get("district"));
        component.put("township", nearest == null ? "" : nearest.get("township"));
        component.put("citycode", nearest == null ? "" : nearest.get("citycode"));
        component.put("streetNumber", street);
        Map<String, Object> regeocode = new LinkedHashMap<>();
        regeocode.put("formatted_address", nearest == null ? "" : nearest.get("formatted_address"));
        regeocode.put("addressComponent", component);
        reply.put("status", "1");
        reply.put("info", "OK");
        reply.put("regeocode", regeocode);
        return reply;
    }

    // ------------------------------------------------------------------------------------------
    // reply shapes

    /** {code, message, data}: the shape CodeResult reads. */
    private static Map<String, Object> codeReply(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    /** One page (1-based) of the list: {code:0, data:{total, page, pageSize, data:[...]}}. */
    private static Map<String, Object> page(List<Map<String, Object>> items, int page, int pageSize) {
        page = Math.max(1, page);
        pageSize = Math.max(1, Math.min(100, pageSize));
        int from = Math.min(items.size(), (page - 1) * pageSize);
        int to = Math.min(items.size(), from + pageSize);
        return codeReply(0, "ok", listData(new ArrayList<>(items.subList(from, to)), items.size(), page, pageSize));
    }

    private static Map<String, Object> listData(List<Map<String, Object>> items, int total, int page, int pageSize) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", total);
        data.put("page", page);
        data.put("pageSize", pageSize);
        data.put("data", items);
        return data;
    }

    private Object read(String name) throws IOException {
        return Json.parse(Files.readString(dataDir.resolve(name)));
    }

    private static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    // ------------------------------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A request: host, path, headers, query, form body and the /key/value pairs after the route. */
    private static final class Request {
        final String host;
        final String path;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, String> pathParams = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            this.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
            this.path = exchange.getRequestURI().getRawPath();
            this.headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                this.body = out.toByteArray();
            }
            decodeForm(exchange.getRequestURI().getRawQuery(), query);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(bodyText(), form);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                form.putAll(Multipart.fields(body, type));
            }
        }

        void readPathParams(String rest) {
            String[] parts = rest.split("/");
            List<String> segments = new ArrayList<>();
            for (String part : parts) {
                if (!part.isEmpty()) {
                    segments.add(URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            for (int i = 0; i + 1 < segments.size(); i += 2) {
                pathParams.put(segments.get(i), segments.get(i + 1));
            }
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** A value from the path pairs, the form body or the query, in that order. */
        String param(String name, String fallback) {
            if (pathParams.containsKey(name)) {
                return pathParams.get(name);
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            return query.getOrDefault(name, fallback);
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private static void decodeForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                into.put(key, value);
            }
        }
    }

    /** The parts of a multipart/form-data body. */
    private static final class Multipart {
        final String name;
        final String fileName;
        final byte[] content;

        private Multipart(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }

        static List<Multipart> parse(byte[] body, String contentType) {
            List<Multipart> parts = new ArrayList<>();
            int b = contentType.indexOf("boundary=");
            if (b < 0) {
                return parts;
            }
            String boundaryText = contentType.substring(b + 9).replace("\"", "");
            if (boundaryText.contains(";")) {
                boundaryText = boundaryText.substring(0, boundaryText.indexOf(';'));
            }
            byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headerStart = start + boundary.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, boundary, headerStart);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                parts.add(new Multipart(attribute(head, "name"), attribute(head, "filename"), content));
                start = next;
            }
            return parts;
        }

        static Multipart firstFile(byte[] body, String contentType) {
            for (Multipart part : parse(body, contentType)) {
                if (part.fileName != null) {
                    return part;
                }
            }
            return null;
        }

        static Map<String, String> fields(byte[] body, String contentType) {
            Map<String, String> fields = new HashMap<>();
            for (Multipart part : parse(body, contentType)) {
                if (part.fileName == null && part.name != null) {
                    fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
                }
            }
            return fields;
        }

        private static String attribute(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /**
     * api.newsportal.example index.php?c=..&a=..: live channels and their programmes, the
     * video-on-demand library, the TV home's lists, a programme's detail and a picture group
     * (data/media.json).
     */
    @SuppressWarnings("unchecked")
    private Object newsportalIndex(Request r) throws IOException {
        Map<String, Object> media = (Map<String, Object>) read("media.json");
        String action = r.param("c", "") + "/" + r.param("a", "");
        int cid = r.intParam("cid", 0);
        int page = Math.max(0, r.intParam("page", 0));
        List<Map<String, Object>> vods = (List<Map<String, Object>>) media.get("vods");
        Map<String, Object> data = new LinkedHashMap<>();
        switch (action) {
            case "Live/channelList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> ch : (List<Map<String, Object>>) media.get("channels")) {
                    if (cid == 0 || number(ch.get("category")) == cid) {
                        list.add(ch);
                    }
                }
                data.put("list", mediaPage(list, page));
                return codeReply(0, "ok", data);
            }
            case "Live/playList": {
                Map<String, Object> channel = null;
                for (Map<String, Object> ch : (List<Map<String, Object>>) media.get("channels")) {
                    if (number(ch.get("id")) == cid) {
                        channel = ch;
                    }
                }
                if (channel == null) {
                    return codeReply(1, "no such channel: " + cid, null);
                }
                String now = java.time.LocalTime.now().toString().substring(0, 5);
                List<Map<String, Object>> list = new ArrayList<>();
                int playing = -1;
                for (Map<String, Object> p : (List<Map<String, Object>>) media.get("programmes")) {
                    if (number(p.get("channel")) == cid) {
                        if (str(p.get("startTime")).compareTo(now) <= 0 && now.compareTo(str(p.get("endTime"))) < 0) {
                            playing = list.size();
                        }
                        list.add(p);
                    }
                }
                data.put("channel", Map.of("id", cid, "name", channel.get("title"), "liveUrl", channel.get("playUrl")));
                data.put("playingIndex", playing < 0 && !list.isEmpty() ? 0 : playing);
                data.put("list", list);
                return codeReply(0, "ok", data);
            }
            case "VOD/list":
            case "TV/vodList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> v : vods) {
                    if (cid <= 0 || number(v.get("workMark")) == cid) {
                        list.add(v);
                    }
                }
                data.put("workMarkList", media.get("workMarks"));
                data.put("list", mediaPage(list, page));
                return codeReply(0, "ok", data);
            }
            case "TV/newsList":
                data.put("list", mediaPage((List<Map<String, Object>>) media.get("news"), page));
                return codeReply(0, "ok", data);
            case "News/pictureGroup": {
                // the group of this id, when it is in the asked category (any category for cid 0)
                int id = r.intParam("id", 0);
                for (Map<String, Object> g : (List<Map<String, Object>>) media.get("pictureGroups")) {
                    if (number(g.get("id")) == id && (cid == 0 || number(g.get("catalog")) == cid)) {
                        return codeReply(0, "ok", g);
                    }
                }
                return codeReply(1, "no such picture group: " + id, null);
            }
            case "VOD/detial": {
                int id = r.intParam("id", 0);
                for (Map<String, Object> v : vods) {
                    if (number(v.get("id")) == id) {
                        Map<String, Object> detail = new LinkedHashMap<>(v);
                        List<Map<String, Object>> byAuthor = new ArrayList<>();
                        List<Map<String, Object>> related = new ArrayList<>();
                        for (Map<String, Object> o : vods) {
                            if (number(o.get("id")) != id && str(o.get("author")).equals(str(v.get("author")))) {
                                byAuthor.add(o);
                            } else if (number(o.get("id")) != id && number(o.get("workMark")) == number(v.get("workMark"))) {
                                related.add(o);
                            }
                        }
                        detail.put("authorRelations", byAuthor);
                        detail.put("relatedVods", related);
                        detail.put("shareUrl", "https://m.newsportal.example/vod/" + id);
                        return codeReply(0, "ok", detail);
                    }
                }
                return codeReply(1, "no such programme: " + id, null);
            }
            default:
                return codeReply(1, "unknown c/a: " + action, null);
        }
    }

    /** Page (from 0) of 20 rows. */
    private static List<Map<String, Object>> mediaPage(List<Map<String, Object>> items, int page) {
        int from = Math.min(items.size(), page * 20);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + 20)));
    }

    // ------------------------------------------------------------------------------------------
    // news tips and reporters' articles (media-site: reporters only; media-portal: anyone)

    private final List<Map<String, Object>> reports = new ArrayList<>();

    /** The tips and articles sent so far, oldest first. */
    public static List<Map<String, Object>> submittedReports() {
        if (running == null) {
            return new ArrayList<>();
        }
        synchronized (running) {
            return new ArrayList<>(running.reports);
        }
    }

    /** {statusCode, statusMessage[, files]}: the shape UploadResponse and ApiResult read. */
    private static Map<String, Object> statusReply(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statusCode", code);
        reply.put("statusMessage", message);
        return reply;
    }

    /** On media-site, null when the request's session is a reporter whose id is the uid sent; else the refusal. */
    private Map<String, Object> refuseNonReporter(Request r) {
        Map<String, Object> user = currentUser(r);
        if (user == null) {
            return statusReply(50008, "请先登录");
        }
        if (!"reporter".equals(user.get("utype"))) {
            return statusReply(1, "只有记者账号可以投稿");
        }
        if (number(r.param("uid", "0")) != number(user.get("id"))) {
            return statusReply(1, "用户信息与登录账号不符");
        }
        return null;
    }

    /**
     * index.php?c=UploadFile&a=app&func=uploadimage|uploadaudio|uploadvideo|uploadfile: stores every
     * file part and answers each one's name as sent with the URL this host serves it under.
     */
    private Object reportUpload(Request r, boolean reportersOnly) throws IOException {
        String func = r.param("func", "");
        if (!"uploadfile".equalsIgnoreCase(r.param("c", "")) || !"app".equals(r.param("a", ""))
                || !func.matches("upload(image|audio|video|file)")) {
            return statusReply(1, "未知的接口");
        }
        if (reportersOnly) {
            Map<String, Object> refusal = refuseNonReporter(r);
            if (refusal != null) {
                return refusal;
            }
        }
        String type = r.header("Content-Type");
        List<Map<String, Object>> files = new ArrayList<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            for (Multipart part : Multipart.parse(r.body, type)) {
                if (part.fileName == null || part.content.length == 0) {
                    continue;
                }
                String name = part.fileName;
                String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
                String stored = UUID.randomUUID().toString().replace("-", "") + extension;
                Files.write(uploadDir.resolve(stored), part.content);
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("name", name);
                file.put("url", "http://" + r.host + "/uploads/" + stored);
                files.add(file);
            }
        }
        if (files.isEmpty()) {
            return statusReply(1, "没有上传文件");
        }
        Map<String, Object> reply = statusReply(0, "上传成功");
        reply.put("files", files);
        return reply;
    }

    /**
     * index.php?c=xml&a=contribute (media-site, a reporter's article with a title) or a=userpost
     * (media-portal, a tip from anyone): kept when it has content (text or a picture, audio or video).
     */
    private Object reportSubmit(Request r, boolean reportersOnly) {
        String action = reportersOnly ? "contribute" : "userpost";
        if (!"xml".equals(r.param("c", "")) || !action.equals(r.param("a", ""))) {
            return statusReply(1, "未知的接口");
        }
        if (reportersOnly) {
            Map<String, Object> refusal = refuseNonReporter(r);
            if (refusal != null) {
                return refusal;
            }
        }
        String content = r.form.getOrDefault("content", "");
        String text = content.replaceAll("<[^>]*>", "").replace("&nbsp;", "").trim();
        if (text.isEmpty() && !content.matches("(?is).*<(img|audio|video)\\b.*")) {
            return statusReply(1, "请输入内容");
        }
        Map<String, Object> user = currentUser(r);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("site", r.host);
        report.put("action", action);
        report.put("uuid", r.param("uuid", ""));
        report.put("title", r.form.getOrDefault("title", ""));
        report.put("content", content);
        report.put("catid", r.form.getOrDefault("catid", ""));
        report.put("targetid", r.form.getOrDefault("targetid", ""));
        report.put("userid", user == null ? 0 : user.get("id"));
        report.put("time", System.currentTimeMillis());
        reports.add(report);
        return statusReply(0, reportersOnly ? "投稿成功" : "报料成功");
    }
}
