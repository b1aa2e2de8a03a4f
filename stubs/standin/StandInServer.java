/* Stand-in for the app's servers (its backend, the photo-frames service, the picture storage and the OAuth token endpoint): one JDK HTTP server on 127.0.0.1, state in memory from the seed in its data folder. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves, on one port:
 * <ul>
 * <li>{@code POST /}: the backend; the JSON body's "action" picks the operation, the reply is
 * {@code {"Response":{"message":...}, <data arrays>}} with the exact messages the app compares;</li>
 * <li>{@code PUT /frames/webservice.php} {"action":"getPhotoFramesUrls"}: {@code {"Return":[{"URL":...}]}}, the
 * images of data/frames in name order, which {@code GET /frames/<name>} serves;</li>
 * <li>{@code PUT /storage/<bucket>/<object>} with an "Authorization: Bearer" token issued here stores the object;
 * {@code GET /storage/...} serves stored and seeded objects without authorization;</li>
 * <li>{@code POST /token}: the OAuth2 JWT-bearer grant (as GoogleCredential sends it) issues an access token.</li>
 * </ul>
 * Every reply is computed from the in-memory state; {@link #reset()} puts the seed back.
 */
public final class StandInServer {
    public static final int PORT = 8765;
    private static final String JWT_GRANT = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    private static final String[] BUCKETS = {"sample-bucket_as", "sample-bucket_eu", "sample-bucket_us"};

    public volatile boolean framesDown;
    public volatile boolean storageRefusing;
    /** A bucket whose uploads are refused while the others' are stored. */
    public volatile String refusedBucket;
    /** Backend actions that answer with the given HTTP status and no "Response" (200 for a reply that lacks it). */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Contest> contests = new LinkedHashMap<>();
    public final Map<String, Picture> pictures = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Like> likes = new ArrayList<>();
    public final Map<String, byte[]> objects = new LinkedHashMap<>();

    public static final class User { public String id, loginId, mode, name, email, location; }
    public static final class Contest { public String id, name, start, end; }
    public static final class Picture { public String id, userId, contestId, url, thumbUrl, description, dateTimePosted; public int likedCounter, inappropriateCount; }
    public static final class Comment { public String id, pictureId, userId, text, dateTime; }
    public static final class Like { public String pictureId, userId, status; }

    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    private final String base;
    private final HttpServer http;
    private final ExecutorService executor;

    private StandInServer(HttpServer http, File dataDir) {
        this.http = http;
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "standin");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", guarded(this::backend));
        http.createContext("/storage/", guarded(this::storage));
        http.createContext("/frames/", guarded(this::frames));
        http.createContext("/token", guarded(this::token));
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 32);
        StandInServer server = new StandInServer(http, dataDir);
        try {
            server.reset();
        } catch (RuntimeException e) {
            server.stop();
            throw e;
        }
        http.start();
        return server;
    }

    public static void main(String[] args) {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/standin/data");
        try {
            StandInServer server = start(PORT, dataDir);
            System.out.println("Stand-in server at " + server.base + " (data " + dataDir + "); stop it with Ctrl-C");
        } catch (IOException | RuntimeException e) {
            System.err.println("Stand-in server could not start: " + e);
            System.exit(1);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Puts the state back to the seed file data/seed.tsv (format described at its top). */
    public synchronized void reset() {
        users.clear();
        contests.clear();
        pictures.clear();
        comments.clear();
        likes.clear();
        objects.clear();
        tokens.clear();
        framesDown = false;
        storageRefusing = false;
        refusedBucket = null;
        failing.clear();
        try {
            for (String line : Files.readAllLines(new File(dataDir, "seed.tsv").toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.replace("{storage}", base + "storage/").split("\t", -1);
                switch (f[0]) {
                    case "user":
                        User user = new User();
                        user.id = f[1]; user.loginId = f[2]; user.mode = f[3]; user.name = f[4]; user.email = f[5]; user.location = f[6];
                        users.put(user.id, user);
                        break;
                    case "contest":
                        Contest contest = new Contest();
                        contest.id = f[1]; contest.name = f[2]; contest.start = f[3]; contest.end = f[4];
                        contests.put(contest.id, contest);
                        break;
                    case "picture":
                        Picture picture = new Picture();
                        picture.id = f[1]; picture.userId = f[2]; picture.contestId = f[3];
                        picture.likedCounter = Integer.parseInt(f[4]); picture.inappropriateCount = Integer.parseInt(f[5]);
                        picture.dateTimePosted = f[6]; picture.url = f[7]; picture.thumbUrl = f[8]; picture.description = " ";
                        pictures.put(picture.id, picture);
                        break;
                    case "like":
                        Like like = new Like();
                        like.pictureId = f[1]; like.userId = f[2]; like.status = f[3];
                        likes.add(like);
                        break;
                    case "comment":
                        Comment comment = new Comment();
                        comment.id = f[1]; comment.pictureId = f[2]; comment.userId = f[3]; comment.text = f[4]; comment.dateTime = f[5];
                        comments.add(comment);
                        break;
                    case "object":
                        byte[] bytes = Files.readAllBytes(new File(dataDir, f[2]).toPath());
                        for (String bucket : BUCKETS) {
                            objects.put(f[1].replace("{bucket}", bucket), bytes);
                        }
                        break;
                    default:
                        throw new IOException("Unknown seed record: " + line);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new UncheckedIOException(new IOException("Bad seed in " + dataDir + ": " + e, e));
        }
    }

    // ---- the backend ------------------------------------------------------------------------

    private void backend(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/")) {
            sendJson(exchange, 404, object("error", "Not found."));
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, 405, object("error", "The backend takes POST only."));
            return;
        }
        Map<String, Object> reply;
        try {
            Map<String, String> request = parseObject(new String(readBody(exchange), StandardCharsets.UTF_8));
            Integer status = failing.get(String.valueOf(request.get("action")));
            if (status != null) {
                sendJson(exchange, status, object("error", "The action is failing."));
                return;
            }
            synchronized (this) {
                reply = answer(request);
            }
        } catch (IllegalArgumentException e) {
            reply = reply("The request body is not a flat JSON object.");
        }
        sendJson(exchange, 200, reply);
    }

    private Map<String, Object> answer(Map<String, String> q) {
        String action = String.valueOf(q.get("action"));
        String userId = q.get("user_id");
        Picture picture = pictures.get(q.get("picture_id"));
        switch (action) {
            case "userLogIn": {
                String loginId = q.get("user_login_id");
                String mode = q.get("mode");
                if (loginId == null || mode == null) {
                    return reply("A login id and a mode are needed to log in.");
                }
                User user = null;
                for (User each : users.values()) {
                    if (loginId.equals(each.loginId) && mode.equals(each.mode)) {
                        user = each;
                    }
                }
                boolean created = user == null;
                if (created) {
                    user = new User();
                    user.id = nextId(users.keySet());
                    user.loginId = loginId;
                    user.mode = mode;
                    users.put(user.id, user);
                }
                user.name = q.get("name") != null ? q.get("name") : user.name;
                user.email = q.get("email") != null ? q.get("email") : user.email;
                user.location = q.get("location") != null ? q.get("location") : user.location;
                return reply(created ? "User registered successfully." : "User logged in successfully.", "user_id", user.id);
            }
            case "getLatestContestWinnerPicture": {
                List<Contest> ended = endedContests();
                Picture winner = ended.isEmpty() ? null : winner(ended.get(0));
                if (winner == null) {
                    return reply("No contest winner picture found.");
                }
                Map<String, Object> reply = reply("Latest contest winner picture found.");
                reply.put("Latest_Winner_Picture", list(object("picture_id", winner.id, "user_id", winner.userId,
                        "contest_id", winner.contestId, "picture_url", winner.url)));
                return reply;
            }
            case "getLatestContest": {
                Contest contest = currentContest();
                if (contest == null) {
                    return reply("No contest is running at the moment.");
                }
                boolean submitted = false;
                for (Picture each : pictures.values()) {
                    submitted |= each.contestId.equals(contest.id) && each.userId.equals(userId);
                }
                Map<String, Object> reply = reply("Picture contest information found.");
                reply.put("Contest", list(object("contest_id", contest.id, "contest_name", contest.name,
                        "start_date", contest.start, "end_date", contest.end)));
                reply.put("User", object("user_id", userId, "submitted", submitted ? "1" : "0"));
                return reply;
            }
            case "addUserPicture": {
                if (!users.containsKey(userId) || !contests.containsKey(q.get("contest_id")) || q.get("picture_url") == null) {
                    return reply("The picture could not be added.");
                }
                Picture added = new Picture();
                added.id = nextId(pictures.keySet());
                added.userId = userId;
                added.contestId = q.get("contest_id");
                added.url = q.get("picture_url");
                added.thumbUrl = q.get("picture_thumb_url");
                added.description = q.get("description");
                added.dateTimePosted = q.get("picture_date_time");
                pictures.put(added.id, added);
                return reply("User picture added successfully.");
            }
            case "getUserPictures": {
                List<Object> found = new ArrayList<>();
                for (Picture each : newestFirst()) {
                    if (each.userId.equals(userId)) {
                        found.add(pictureJson(each, userId));
                    }
                }
                return withData(found.isEmpty() ? "No pictures found." : "User pictures found!", "Pictures", found);
            }
            case "getContestPictures": {
                Contest contest = currentContest();
                List<Object> found = new ArrayList<>();
                for (Picture each : newestFirst()) {
                    if (contest != null && each.contestId.equals(contest.id)) {
                        found.add(pictureJson(each, userId));
                    }
                }
                return withData(found.isEmpty() ? "No contest pictures found." : "Contest pictures found!", "Pictures", found);
            }
            case "getPreviousWinners": {
                List<Object> found = new ArrayList<>();
                for (Contest contest : endedContests()) {
                    Picture winner = winner(contest);
                    if (winner != null) {
                        User owner = userOf(winner.userId);
                        found.add(object("contest_id", contest.id, "contest_name", contest.name,
                                "contest_date", contest.end + " 11:59:59 PM", "picture_id", winner.id, "user_id", winner.userId,
                                "name", owner.name, "user_login_id", owner.loginId, "mode", owner.mode, "picture_url", winner.url));
                    }
                }
                return withData(found.isEmpty() ? "No previous winners found." : "Previous winners found!", "Winners", found);
            }
            case "getUserPictureComments":
                return reply(picture != null && commentCount(picture) > 0 ? "User comments found!" : "No comments found.");
            case "getPictureComments": {
                List<Object> found = new ArrayList<>();
                for (Comment comment : comments) {
                    if (picture != null && comment.pictureId.equals(picture.id)) {
                        User author = userOf(comment.userId);
                        found.add(object("comment_id", comment.id, "picture_id", comment.pictureId, "user_id", comment.userId,
                                "user_login_id", author.loginId, "name", author.name, "mode", author.mode,
                                "comment", comment.text, "comment_date_time", comment.dateTime));
                    }
                }
                return withData(found.isEmpty() ? "No comments found." : "Picture comments found!", "Comments", found);
            }
            case "addUserPictureComments": {
                if (picture == null || !users.containsKey(userId) || q.get("comment") == null) {
                    return reply("The comment could not be added.");
                }
                Comment comment = new Comment();
                List<String> ids = new ArrayList<>();
                for (Comment each : comments) {
                    ids.add(each.id);
                }
                comment.id = nextId(ids);
                comment.pictureId = picture.id;
                comment.userId = userId;
                comment.text = q.get("comment");
                comment.dateTime = q.get("comment_date_time");
                comments.add(comment);
                return reply("User commment on picture added successfully.");
            }
            case "deleteUserComment": {
                boolean removed = comments.removeIf(c -> c.id.equals(q.get("comment_id")) && c.userId.equals(userId));
                return reply(removed ? "User comment deleted successfully." : "No such comment by this user.");
            }
            case "deleteUserPicture": {
                if (picture == null || !picture.userId.equals(userId)) {
                    return reply("No such picture of this user.");
                }
                pictures.remove(picture.id);
                comments.removeIf(c -> c.pictureId.equals(picture.id));
                likes.removeIf(l -> l.pictureId.equals(picture.id));
                return reply("User picture deleted successfully.");
            }
            case "addUserPictureLike":
            case "updateUserPictureLike": {
                boolean add = action.equals("addUserPictureLike");
                String status = add ? "1" : q.get("like_status");
                if (picture == null || !users.containsKey(userId) || status == null) {
                    return reply("The like could not be recorded.");
                }
                Like like = likeOf(picture.id, userId);
                if (like == null) {
                    like = new Like();
                    like.pictureId = picture.id;
                    like.userId = userId;
                    likes.add(like);
                }
                like.status = status;
                return add
                        ? reply("User picture like information added successfully.", "liked_counter", picture.likedCounter)
                        : reply("User picture like information updated successfully.", "like_counter", picture.likedCounter);
            }
            case "updateUserPictureLikesCounters": {
                Integer counter = integer(q.get("liked_counter"));
                if (picture == null || !picture.userId.equals(userId) || counter == null) {
                    return reply("No such picture of this user to update.");
                }
                picture.likedCounter = counter;
                return reply("User picture found and updated successfully.");
            }
            case "updatePictureReportCount": {
                Integer count = integer(q.get("inappropriate_count"));
                if (picture == null || count == null) {
                    return reply("The report could not be recorded.");
                }
                picture.inappropriateCount = count;
                return reply("Picture inappropriate count updated successfully.");
            }
            default:
                return reply("Unknown action: " + action + ".");
        }
    }

    private Map<String, Object> pictureJson(Picture p, String viewerId) {
        User owner = userOf(p.userId);
        Like like = likeOf(p.id, viewerId);
        return object("picture_id", p.id, "user_id", p.userId, "contest_id", p.contestId,
                "name", owner.name, "user_login_id", owner.loginId, "mode", owner.mode,
                "picture_url", p.url, "picture_thumb_url", p.thumbUrl, "description", p.description,
                "like_status", like != null && "1".equals(like.status) ? "1" : "0", "liked_counter", p.likedCounter,
                "no_of_comments", commentCount(p), "date_time_posted", p.dateTimePosted,
                "inappropriate_count", p.inappropriateCount);
    }

    /** The current contest: start <= today <= end; of several, the one that started last. */
    private Contest currentContest() {
        String today = LocalDate.now().toString();
        Contest current = null;
        for (Contest c : contests.values()) {
            if (c.start.compareTo(today) <= 0 && c.end.compareTo(today) >= 0
                    && (current == null || c.start.compareTo(current.start) >= 0)) {
                current = c;
            }
        }
        return current;
    }

    /** Contests with end < today, the newest end first. */
    private List<Contest> endedContests() {
        String today = LocalDate.now().toString();
        List<Contest> ended = new ArrayList<>();
        for (Contest c : contests.values()) {
            if (c.end.compareTo(today) < 0) {
                ended.add(c);
            }
        }
        ended.sort(Comparator.comparing((Contest c) -> c.end).thenComparing(c -> number(c.id)).reversed());
        return ended;
    }

    /** A contest's most-liked picture, ties going to the lowest picture id; null when it has none. */
    private Picture winner(Contest contest) {
        Picture best = null;
        for (Picture p : pictures.values()) {
            if (p.contestId.equals(contest.id) && (best == null || p.likedCounter > best.likedCounter
                    || p.likedCounter == best.likedCounter && number(p.id) < number(best.id))) {
                best = p;
            }
        }
        return best;
    }

    private List<Picture> newestFirst() {
        List<Picture> sorted = new ArrayList<>(pictures.values());
        sorted.sort(Comparator.comparingLong((Picture p) -> number(p.id)).reversed());
        return sorted;
    }

    private User userOf(String id) {
        User user = users.get(id);
        return user != null ? user : new User();
    }

    private Like likeOf(String pictureId, String userId) {
        for (Like like : likes) {
            if (like.pictureId.equals(pictureId) && like.userId.equals(userId)) {
                return like;
            }
        }
        return null;
    }

    private int commentCount(Picture p) {
        int count = 0;
        for (Comment comment : comments) {
            count += comment.pictureId.equals(p.id) ? 1 : 0;
        }
        return count;
    }

    private static String nextId(Iterable<String> ids) {
        long max = 0;
        for (String id : ids) {
            max = Math.max(max, number(id));
        }
        return String.valueOf(max + 1);
    }

    private static long number(String id) {
        Integer value = integer(id);
        return value == null ? 0 : value;
    }

    private static Integer integer(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- storage ----------------------------------------------------------------------------

    private void storage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/storage/".length());
        if (exchange.getRequestMethod().equals("PUT")) {
            byte[] body = readBody(exchange);
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            int slash = path.indexOf('/');
            if (storageRefusing || refusedBucket != null && path.startsWith(refusedBucket + "/")) {
                sendJson(exchange, 403, object("error", "Uploads are refused."));
            } else if (!authorization.startsWith("Bearer ") || !tokenIssued(authorization.substring(7))) {
                sendJson(exchange, 401, object("error", "A bearer token issued by /token is needed."));
            } else if (slash <= 0 || slash == path.length() - 1) {
                sendJson(exchange, 400, object("error", "The path must be <bucket>/<object>."));
            } else {
                synchronized (this) {
                    objects.put(path, body);
                }
                sendJson(exchange, 200, object("bucket", path.substring(0, slash), "name", path.substring(slash + 1),
                        "size", String.valueOf(body.length)));
            }
            return;
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            sendJson(exchange, 405, object("error", "Method not allowed."));
            return;
        }
        byte[] bytes;
        synchronized (this) {
            bytes = objects.get(path);
        }
        if (bytes == null) {
            sendJson(exchange, 404, object("error", "No such object."));
        } else {
            send(exchange, 200, imageType(bytes), bytes);
        }
    }

    private synchronized boolean tokenIssued(String token) {
        return tokens.contains(token);
    }

    // ---- frames -----------------------------------------------------------------------------

    private void frames(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/frames/".length());
        File[] found = new File(dataDir, "frames").listFiles((dir, file) -> file.endsWith(".png") || file.endsWith(".jpg"));
        File[] frames = found != null ? found : new File[0];
        Arrays.sort(frames);
        if (framesDown) {
            sendJson(exchange, 503, object("error", "The frames service is down."));
        } else if (name.equals("webservice.php")) {
            if (!exchange.getRequestMethod().equals("PUT")) {
                sendJson(exchange, 405, object("error", "The frames service takes PUT only."));
                return;
            }
            Map<String, String> request;
            try {
                request = parseObject(new String(readBody(exchange), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                sendJson(exchange, 400, object("error", "The request body is not a flat JSON object."));
                return;
            }
            if (!"getPhotoFramesUrls".equals(request.get("action"))) {
                sendJson(exchange, 200, object("error", "Unknown action."));
                return;
            }
            List<Object> urls = new ArrayList<>();
            for (File frame : frames) {
                urls.add(object("URL", base + "frames/" + frame.getName()));
            }
            sendJson(exchange, 200, object("Return", urls));
        } else {
            for (File frame : frames) {
                if (frame.getName().equals(name) && exchange.getRequestMethod().equals("GET")) {
                    byte[] bytes = Files.readAllBytes(frame.toPath());
                    send(exchange, 200, imageType(bytes), bytes);
                    return;
                }
            }
            sendJson(exchange, 404, object("error", "No such frame."));
        }
    }

    // ---- OAuth token endpoint ---------------------------------------------------------------

    private void token(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/token") || !exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, 404, object("error", "Not found."));
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(readBody(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        // Any other grant type also gets invalid_grant here, whereas OAuth 2.0 answers
        // unsupported_grant_type for a grant type it does not support.
        if (!JWT_GRANT.equals(form.get("grant_type")) || !validAssertion(form.get("assertion"))) {
            sendJson(exchange, 400, object("error", "invalid_grant"));
            return;
        }
        byte[] bytes = new byte[24];
        String token;
        synchronized (this) {
            random.nextBytes(bytes);
            token = "standin-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            tokens.add(token);
        }
        // The token stays valid until reset, although expires_in tells the client that it lapses
        // after 3600 seconds, as a real endpoint's token would.
        sendJson(exchange, 200, object("access_token", token, "token_type", "Bearer", "expires_in", 3600));
    }

    /** A three-part JWT whose payload names an issuer and a scope (the signature is not checked). */
    private static boolean validAssertion(String assertion) {
        String[] parts = assertion == null ? new String[0] : assertion.split("\\.", -1);
        if (parts.length != 3) {
            return false;
        }
        try {
            Map<String, String> claims = parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            // Only iss and scope are required; the JWT-bearer grant standard also requires aud and
            // exp claims, which are not read here.
            return claims.get("iss") != null && claims.get("scope") != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- replies ----------------------------------------------------------------------------

    /** {"Response":{"message":message, key:value...}}. */
    private static Map<String, Object> reply(String message, Object... responseKeysAndValues) {
        Map<String, Object> response = object("message", message);
        response.putAll(object(responseKeysAndValues));
        return object("Response", response);
    }

    private static Map<String, Object> withData(String message, String key, List<Object> data) {
        Map<String, Object> reply = reply(message);
        if (!data.isEmpty()) {
            reply.put(key, data);
        }
        return reply;
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    // ---- HTTP and JSON ----------------------------------------------------------------------

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static HttpHandler guarded(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                if (exchange.getResponseCode() == -1) {
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        };
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    /** The image type by its first bytes (seed objects named .jpg hold PNG bytes). */
    private static String imageType(byte[] bytes) {
        return bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        StringBuilder out = new StringBuilder();
        writeJson(out, json);
        send(exchange, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null || value instanceof Number) {
            out.append(value);
        } else if (value instanceof Map) {
            String separator = "{";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
                separator = ",";
            }
            out.append(separator.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String separator = "[";
            for (Object item : (List<?>) value) {
                out.append(separator);
                writeJson(out, item);
                separator = ",";
            }
            out.append(separator.equals("[") ? "[]" : "]");
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    /**
     * Parses a flat JSON object whose values are strings, null, numbers or booleans (the last two
     * kept as their text). Throws IllegalArgumentException on anything else.
     */
    static Map<String, String> parseObject(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] at = {skipSpace(text, 0)};
        expect(text, at, '{');
        if (peek(text, at) == '}') {
            at[0]++;
        } else {
            while (true) {
                String key = parseString(text, at);
                expect(text, at, ':');
                String value;
                if (peek(text, at) == '"') {
                    value = parseString(text, at);
                } else {
                    int start = at[0];
                    while (at[0] < text.length() && ",}] \t\r\n".indexOf(text.charAt(at[0])) < 0) {
                        at[0]++;
                    }
                    value = text.substring(start, at[0]);
                    if (!value.matches("null|true|false|-?[0-9][0-9.eE+-]*")) {
                        throw new IllegalArgumentException("Not a plain JSON value at " + start);
                    }
                    value = value.equals("null") ? null : value;
                }
                map.put(key, value);
                char next = peek(text, at);
                at[0]++;
                if (next == '}') {
                    break;
                } else if (next != ',') {
                    throw new IllegalArgumentException("Expected , or } at " + (at[0] - 1));
                }
            }
        }
        if (skipSpace(text, at[0]) != text.length()) {
            throw new IllegalArgumentException("Text after the JSON object");
        }
        return map;
    }

    private static String parseString(String text, int[] at) {
        expect(text, at, '"');
        StringBuilder out = new StringBuilder();
        try {
            for (char c; (c = text.charAt(at[0]++)) != '"'; ) {
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(at[0]++);
                switch (e) {
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        out.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                        break;
                    default: out.append(e);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Unterminated string");
        }
        return out.toString();
    }

    private static void expect(String text, int[] at, char c) {
        if (peek(text, at) != c) {
            throw new IllegalArgumentException("Expected " + c + " at " + at[0]);
        }
        at[0]++;
    }

    /** Skips white space, then returns the next character (or 0 at the end). */
    private static char peek(String text, int[] at) {
        at[0] = skipSpace(text, at[0]);
        return at[0] < text.length() ? text.charAt(at[0]) : 0;
    }

    private static int skipSpace(String text, int at) {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
        return at;
    }
}
