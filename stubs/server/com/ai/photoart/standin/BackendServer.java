// Stand-in for the app's own AI backend (the server behind app/network/api and com/ai/photoart/fx/api):
// a plain loopback HTTP server that keeps users, tokens, uploads, tasks, credits, materials and feedback
// in memory and makes each task's result from the task's own input (no AI models, no canned answers).
package com.ai.photoart.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

/**
 * The backend stand-in. Start it with {@code main(port)} or, in tests, {@code new BackendServer().start(0)}
 * (0 picks a free port; the bound port is returned), then point the app at it with the setting
 * {@code -Dphotoart.server=http://127.0.0.1:<port>/}.
 * <p>
 * Every reply is the app's envelope {"code":200,"message":"ok","data":...}. A call without a known session
 * gets HTTP 401 (the app logs in again); a generation the caller's credits don't cover gets HTTP 452.
 * Users start with 0 credits and unpaid; purchases are never confirmed and every redemption code is refused.
 * Only the Java methods {@link #setCredits} and {@link #setPaid} (for tests) change that.
 */
public class BackendServer {

    /** Polls a task answers "processing" before it is done. */
    static final int POLLS_BEFORE_DONE = 2;
    static final String STATUS_PROCESSING = "processing";
    static final String STATUS_DONE = "success";
    static final String STATUS_FAILED = "failed";
    static final String TASK_POLL_PATH = "v1/api/task/status";

    private static final Pattern FILE_REF = Pattern.compile("/files/([A-Za-z0-9_]+)");
    private static final Pattern ASSET_REF = Pattern.compile("asset-(\\d+)$");

    private final Gson gson = new Gson();
    private final JsonObject data;
    private HttpServer server;
    private int port;

    // ---- state, all guarded by "this" ----
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private String sessionUid;
    private String pinnedUid;
    private boolean printRequests;
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> materials = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final AtomicInteger counter = new AtomicInteger(1000);

    static final class User {
        final String uid;
        float credits;
        boolean paid;
        final List<JsonObject> creditHistory = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    static final class Upload {
        final String id;
        final String contentType;
        final String fileName;
        byte[] bytes;

        Upload(String id, String contentType, String fileName) {
            this.id = id;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    static final class Task {
        String id;
        String owner;
        String businessType;
        String styleId;
        String taskType;
        int categoryId;
        float credits;
        JsonObject requestParams;
        int polls;
        String status = STATUS_PROCESSING;
        String error;
        String resultUrl;
        String resultText;
        long createdAt;
        long finishedAt;
    }

    public BackendServer() {
        this.data = loadData();
    }

    // ------------------------------------------------------------------ start / stop

    public static void main(String[] args) throws IOException {
        int wanted = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = new BackendServer();
        backend.printRequests = true;
        int bound = backend.start(wanted);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + bound + "/");
        System.out.println("Start the app with -Dphotoart.server=http://127.0.0.1:" + bound + "/");
    }

    /**
     * Starts listening on loopback; 0 picks a free port. Returns the bound port.
     */
    public synchronized int start(int wantedPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    // ------------------------------------------------------------------ test-only calls

    /** Test-only: sets a user's credits. */
    public synchronized void setCredits(String uid, float credits) {
        requireUser(uid).credits = credits;
    }

    /** Test-only: adds a credit history entry (credit, type, created_at in seconds) for a user. */
    public synchronized void addCreditRecord(String uid, float credit, String type, long createdAtSeconds) {
        JsonObject record = new JsonObject();
        record.addProperty("id", counter.incrementAndGet());
        record.addProperty("credit", credit);
        record.addProperty("type", type);
        record.add("payment_id", JsonNull.INSTANCE);
        record.add("task_id", JsonNull.INSTANCE);
        record.addProperty("created_at", createdAtSeconds);
        requireUser(uid).creditHistory.add(record);
    }

    /** Test-only: the feedback reports received, oldest first. */
    public synchronized List<JsonObject> feedbackReceived() {
        return new ArrayList<>(feedback);
    }

    /** Test-only: the request of each task, oldest first. */
    public synchronized List<JsonObject> taskRequests() {
        List<JsonObject> requests = new ArrayList<>();
        for (Task task : tasks.values()) {
            requests.add(task.requestParams);
        }
        return requests;
    }

    /** Test-only: marks a user as paid (or not). */
    public synchronized void setPaid(String uid, boolean paid) {
        requireUser(uid).paid = paid;
    }

    /** Test-only: forgets every token and session, as when they expire; the next call gets 401. */
    public synchronized void expireSessions() {
        tokens.clear();
        sessionUid = null;
    }

    public synchronized String currentUid() {
        return sessionUid;
    }

    /** Test-only: token-less calls go to this user (null: to the latest login again), whatever logs in meanwhile. */
    public synchronized void pinSession(String uid) {
        pinnedUid = uid;
    }

    public synchronized List<String> userIds() {
        return new ArrayList<>(users.keySet());
    }

    public synchronized int uploadCount() {
        return uploads.size();
    }

    /** The bytes stored for an upload id or public URL, or null. */
    public synchronized byte[] uploadBytes(String idOrUrl) {
        Upload upload = findUpload(idOrUrl);
        return upload != null ? upload.bytes : null;
    }

    /** Requests seen, as "METHOD path", oldest first. */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(log);
    }

    private User requireUser(String uid) {
        User user = users.get(uid);
        if (user == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        return user;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            path = path.replaceAll("/{2,}", "/");
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                log.add(method + " /" + path);
                if (printRequests) System.out.println(method + " /" + path);
            }
            route(ex, method, path, body);
        } catch (HttpError e) {
            sendJson(ex, e.status, envelope(e.code, e.getMessage(), JsonNull.INSTANCE));
        } catch (Exception e) {
            sendJson(ex, 500, envelope(500, String.valueOf(e), JsonNull.INSTANCE));
        } finally {
            ex.close();
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;
        final int code;

        HttpError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void route(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        // files: the signed upload targets and the public URLs
        if (path.startsWith("files/")) {
            String id = path.substring("files/".length()).replaceFirst("\\.[a-z0-9]+$", "");
            if (method.equals("PUT")) {
                putFile(ex, id, body);
            } else {
                getFile(ex, id);
            }
            return;
        }
        // the effect site's two calls (PhotoEffectApi / EffectApi)
        if (path.equals("upload")) {
            effectUpload(ex, body);
            return;
        }
        if (path.equals("effect/apply-combo")) {
            effectApplyCombo(ex);
            return;
        }
        // config, styles and their preview pictures are served to anyone
        if (path.startsWith("get_config/")) {
            sendOk(ex, withOrigin(ex, data.get("config")));
            return;
        }
        if (path.startsWith("styles/")) {
            String businessType = decode(path.substring("styles/".length()));
            JsonObject styles = data.getAsJsonObject("styles");
            sendOk(ex, withOrigin(ex, styles.has(businessType) ? styles.get(businessType) : new JsonArray()));
            return;
        }
        if (path.startsWith("static/preview/")) {
            String name = path.substring("static/preview/".length());
            boolean video = name.endsWith(".mp4");
            byte[] png = previewPicture(name.replaceAll("\\.(png|mp4)$", ""));
            if (video) {
                // a preview video: a slow zoom into the picture of the same name
                png = ResultMaker.videoOf(List.of(ResultMaker.picture(png))).bytes;
            }
            ex.getResponseHeaders().set("Content-Type", video ? "video/mp4" : "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        if (path.startsWith("static/filters/")) {
            // a filter group of the editor's material library (the app's assets/config/json_filters_config.json)
            float[][] looks = LIBRARY_FILTERS.get(path.substring("static/filters/".length()).replaceAll("\\.zip$", ""));
            if (looks == null) {
                throw new HttpError(404, 404, "no filter group " + path);
            }
            byte[] zip = lutZip(looks);
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.sendResponseHeaders(200, zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip);
            }
            return;
        }
        if (path.equals("user/login")) {
            sendOk(ex, login());
            return;
        }

        JsonObject json = parseJsonOrEmpty(ex, body);
        User user = caller(ex);
        switch (path) {
            case "user/refresh_token":
                sendOk(ex, refreshToken(user));
                return;
            case "user/userinfo":
                sendOk(ex, userInfo(user));
                return;
            case "payment/has_paid": {
                JsonObject paid = new JsonObject();
                paid.addProperty("has_paid", user.paid ? 1 : 0);
                sendOk(ex, paid);
                return;
            }
            case "payment/verify": {
                // a purchase is never confirmed here
                JsonObject status = new JsonObject();
                status.addProperty("payment_id", str(json, "id"));
                status.addProperty("payment_status", 2);
                sendOk(ex, status);
                return;
            }
            case "googlepay/buy": {
                // an order is created; it is never confirmed as paid
                JsonObject order = new JsonObject();
                order.addProperty("payment_id", "pay_" + counter.incrementAndGet());
                order.addProperty("callback_id", "cb_" + counter.incrementAndGet());
                order.addProperty("type", str(json, "product_id"));
                sendOk(ex, order);
                return;
            }
            case "payment/products":
                sendOk(ex, data.has("products") ? data.get("products") : new JsonArray());
                return;
            case "v1/api/common/verify_code":
                sendJson(ex, 200, envelope(400, "code not valid", JsonNull.INSTANCE));
                return;
            case "v1/api/feedback/submit":
                sendOk(ex, submitFeedback(user, json));
                return;
            case "v1/api/common/upload/sign-urls":
            case "v1/api/identifier/upload/signed-urls":
                sendOk(ex, signUrls(ex, json));
                return;
            case "v1/api/video/sign_url":
                sendOk(ex, signVideoUrl(ex, json));
                return;
            case "v1/api/common/total_credits":
                sendOk(ex, creditQuote(json));
                return;
            case "v1/api/common/credit_history":
                sendOk(ex, creditHistory(user, json));
                return;
            case "v1/api/common/task_detail":
                sendOk(ex, taskInfo(ex, ownTask(user, str(json, "task_id"))));
                return;
            case "v1/api/common/task_history":
                sendOk(ex, taskHistory(ex, user, json));
                return;
            case "v1/api/common/task_delete":
                sendOk(ex, deleteTask(user, json));
                return;
            case TASK_POLL_PATH:
                sendOk(ex, pollTask(ex, ownTask(user, str(json, "task_id"))));
                return;
            case "v1/api/mask/prompt":
                sendOk(ex, maskPrompts(json));
                return;
            case "v1/api/chat/prompt_assistant":
                sendOk(ex, promptAssistant(json));
                return;
            case "v1/api/common/face_analysis":
                sendOk(ex, faceAnalysis(json));
                return;
            case "v1/api/extra/convert_compress":
                sendOk(ex, convertCompress(ex, user, json));
                return;
            case "v1/api/seegen/material/list":
                sendOk(ex, listMaterials(ex, user));
                return;
            case "v1/api/seegen/material/register":
                sendOk(ex, registerMaterial(user, json));
                return;
            case "v1/api/seegen/material/status":
                sendOk(ex, materialStatus(user, query(ex).get("asset_id")));
                return;
            case "v1/api/seegen/material/delete":
                sendOk(ex, deleteMaterial(user, json));
                return;
            default:
                break;
        }
        if (path.startsWith("v1/api/identifier/play/")) {
            sendOk(ex, play(user, decode(path.substring("v1/api/identifier/play/".length())), json));
            return;
        }
        if (method.equals("POST")) {
            // every other POST is a generation: the fixed ones (custom_swap, video faceswap/detect,
            // chat_video_extend/frames, remove_objects) and the url paths the config gives each business
            if (isMultipart(ex)) {
                json = multipartAsJson(ex, body);
            }
            sendOk(ex, createTask(ex, user, path, json));
            return;
        }
        throw new HttpError(404, 404, "no such endpoint: " + path);
    }

    // ------------------------------------------------------------------ users

    private synchronized JsonObject login() {
        User user = new User("u" + counter.incrementAndGet());
        users.put(user.uid, user);
        String token = newToken(user.uid);
        sessionUid = user.uid;
        JsonObject auth = new JsonObject();
        auth.addProperty("uid", user.uid);
        auth.addProperty("token", token);
        return auth;
    }

    private synchronized JsonObject refreshToken(User user) {
        // the receipt in the body is never taken as a purchase; the caller gets a fresh token
        JsonObject auth = new JsonObject();
        auth.addProperty("uid", user.uid);
        auth.addProperty("token", newToken(user.uid));
        return auth;
    }

    private String newToken(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /**
     * The caller: the user of a bearer token when the request carries one, else the session of the latest
     * login (the app's header names are hidden values, so it sends no readable token). 401 when neither.
     */
    private synchronized User caller(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String uid = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            uid = tokens.get(auth.substring("Bearer ".length()).trim());
        } else if (pinnedUid != null || sessionUid != null) {
            uid = pinnedUid != null ? pinnedUid : sessionUid;
        }
        User user = uid != null ? users.get(uid) : null;
        if (user == null) {
            throw new HttpError(401, 401, "login required");
        }
        return user;
    }

    private synchronized JsonObject userInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", user.uid);
        info.addProperty("user_status", user.paid ? "premium" : "free");
        info.addProperty("credit_num", user.credits);
        info.addProperty("free_gen_total", 0);
        info.addProperty("free_gen_used", 0);
        info.addProperty("premium_gen_total", 0);
        info.addProperty("premium_gen_used", 0);
        return info;
    }

    private synchronized JsonObject submitFeedback(User user, JsonObject json) {
        json.addProperty("uid", user.uid);
        feedback.add(json);
        JsonObject reply = new JsonObject();
        reply.addProperty("feedback_id", "fb" + counter.incrementAndGet());
        reply.addProperty("message", "Thanks, we got your feedback: " + str(json, "content"));
        return reply;
    }

    // ------------------------------------------------------------------ uploads

    private synchronized JsonObject signUrls(HttpExchange ex, JsonObject json) {
        JsonArray urls = new JsonArray();
        JsonArray files = json.has("files") && json.get("files").isJsonArray() ? json.getAsJsonArray("files") : new JsonArray();
        for (JsonElement f : files) {
            JsonObject file = f.getAsJsonObject();
            Upload upload = newUpload(str(file, "contentType"), str(file, "fileName"));
            JsonObject signed = new JsonObject();
            signed.addProperty("signed_url", publicUrl(ex, upload.id));
            signed.addProperty("public_url", publicUrl(ex, upload.id));
            urls.add(signed);
        }
        JsonObject reply = new JsonObject();
        reply.add("urls", urls);
        return reply;
    }

    private synchronized JsonObject signVideoUrl(HttpExchange ex, JsonObject json) {
        String format = str(json, "format");
        Upload upload = newUpload(format != null ? "video/" + format : "video/mp4", "template." + (format != null ? format : "mp4"));
        JsonObject reply = new JsonObject();
        reply.addProperty("body_template_id", upload.id);
        reply.addProperty("sign_url", publicUrl(ex, upload.id));
        return reply;
    }

    private Upload newUpload(String contentType, String fileName) {
        Upload upload = new Upload("f" + counter.incrementAndGet(), contentType, fileName);
        uploads.put(upload.id, upload);
        return upload;
    }

    private void putFile(HttpExchange ex, String id, byte[] body) throws IOException {
        synchronized (this) {
            Upload upload = uploads.get(id);
            if (upload == null) {
                throw new HttpError(404, 404, "no upload slot " + id);
            }
            upload.bytes = body;
        }
        ex.sendResponseHeaders(200, -1);
    }

    private void getFile(HttpExchange ex, String id) throws IOException {
        Upload upload;
        synchronized (this) {
            upload = uploads.get(id);
        }
        if (upload == null || upload.bytes == null) {
            throw new HttpError(404, 404, "no file " + id);
        }
        ex.getResponseHeaders().set("Content-Type", upload.contentType != null && !upload.contentType.isEmpty()
                ? upload.contentType : "application/octet-stream");
        ex.sendResponseHeaders(200, upload.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(upload.bytes);
        }
    }

    private static String publicUrl(HttpExchange ex, String id) {
        return origin(ex) + "files/" + id;
    }

    private static String origin(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    /** The upload an id or a public URL names, or null. */
    private synchronized Upload findUpload(String ref) {
        if (ref == null) {
            return null;
        }
        Upload upload = uploads.get(ref);
        if (upload != null) {
            return upload;
        }
        // a chosen asset ("asset://asset-N" or its volc id) stands for the file registered as material N
        Matcher asset = ASSET_REF.matcher(ref);
        JsonObject material = asset.find() ? materials.get(Integer.parseInt(asset.group(1))) : null;
        Matcher m = FILE_REF.matcher(material != null ? str(material, "url") : ref);
        return m.find() ? uploads.get(m.group(1)) : null;
    }

    // ------------------------------------------------------------------ credits

    private synchronized JsonObject creditQuote(JsonObject json) {
        JsonObject reply = new JsonObject();
        String businessType = str(json, "business_type");
        reply.addProperty("business_type", businessType != null ? businessType : "");
        reply.addProperty("total_credits", cost(businessType, str(json, "style_id"), intOr(json, "duration", 0)));
        return reply;
    }

    /**
     * Credits a generation costs, as the app shows them: nothing for what it prices at nothing (the tools
     * StyleBusinessHelper.getLimitCondition leaves without a limit, and the editor's effects, which a reward ad or VIP
     * unlocks), else the business's credit_rule (a whole number, as the app's StyleBusinessHelper reads it), else the
     * style's credit_num, else 1; videos add 1 per 5 s.
     */
    private float cost(String businessType, String styleId, int durationSeconds) {
        if (java.util.Arrays.asList("hd_upscale", "remove_object", "remove_objects", "convert_compress",
                "primary_effect", "secondary_effect", "tertiary_effect").contains(businessType)) {
            return 0;
        }
        float base = 0;
        JsonObject business = businessType != null ? business(businessType) : null;
        if (business != null) {
            try {
                base = Integer.parseInt(str(business, "credit_rule"));
            } catch (NumberFormatException e) {
                base = 0;
            }
        }
        JsonObject style = style(styleId);
        if (base <= 0 && style != null) {
            base = floatOr(style, "credit_num", 0);
        }
        if (base <= 0) {
            base = 1;
        }
        return base + Math.max(0, durationSeconds) / 5;
    }

    /** The style of that id in the style lists, or null. */
    private JsonObject style(String styleId) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("styles").entrySet()) {
            for (JsonElement s : e.getValue().getAsJsonArray()) {
                if (styleId != null && styleId.equals(str(s.getAsJsonObject(), "style_id"))) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private synchronized JsonObject creditHistory(User user, JsonObject json) {
        int limit = Math.max(1, intOr(json, "limit", 20));
        int from = parseCursor(str(json, "cursor"));
        List<JsonObject> all = new ArrayList<>(user.creditHistory);
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        boolean more = from + limit < all.size();
        page.addProperty("next_cursor", more ? String.valueOf(from + limit) : null);
        page.addProperty("has_more", more);
        return page;
    }

    private void spend(User user, float credits, String taskId) {
        user.credits -= credits;
        JsonObject record = new JsonObject();
        record.addProperty("id", counter.incrementAndGet());
        record.addProperty("credit", -credits);
        record.addProperty("type", "consume");
        record.add("payment_id", JsonNull.INSTANCE);
        record.addProperty("task_id", taskId);
        record.addProperty("created_at", System.currentTimeMillis() / 1000L);
        user.creditHistory.add(record);
    }

    // ------------------------------------------------------------------ tasks

    private synchronized JsonObject createTask(HttpExchange ex, User user, String path, JsonObject json) {
        JsonObject business = businessForPath(path);
        String businessType = business != null ? str(business, "business_type") : str(json, "business_type");
        if (businessType == null) {
            businessType = path.substring(path.lastIndexOf('/') + 1);
        }
        if (path.isEmpty() && json.keySet().equals(java.util.Set.of("image_id"))) {
            businessType = "hd_upscale"; // the upscale call posts only an image id (its path is a hidden value)
        }
        if (path.equals("v1/api/video/chat_video_extend")) {
            businessType = "video_extend"; // the extend screen quotes video_extend's price; its call has a fixed path of its own
        }
        String styleId = firstString(json, "style_id", "styleId");
        // checking an uploaded template (video detect) costs nothing; generations cost what the app shows
        float price = path.equals("v1/api/video/detect") ? 0 : cost(businessType, styleId, intOr(json, "duration", 0));
        if (user.credits < price) {
            throw new HttpError(452, 452, "insufficient credits: " + price + " needed, " + user.credits + " left");
        }
        Task task = new Task();
        task.id = "t" + counter.incrementAndGet();
        task.owner = user.uid;
        task.businessType = businessType;
        task.styleId = styleId;
        task.taskType = path.isEmpty() ? "generate" : path.substring(path.lastIndexOf('/') + 1);
        task.categoryId = business != null ? intOr(business, "category_id", 0) : 0;
        task.credits = price;
        task.requestParams = json;
        task.createdAt = System.currentTimeMillis() / 1000L;
        tasks.put(task.id, task);
        if (price > 0) {
            spend(user, price, task.id);
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("task_id", task.id);
        reply.addProperty("url_path", TASK_POLL_PATH);
        reply.addProperty("task_type", task.taskType);
        reply.addProperty("wait_interval", 2);
        reply.add("url", JsonNull.INSTANCE);
        reply.add("image", JsonNull.INSTANCE);
        return reply;
    }

    private Task ownTask(User user, String taskId) {
        synchronized (this) {
            Task task = taskId != null ? tasks.get(taskId) : null;
            if (task == null || !task.owner.equals(user.uid)) {
                throw new HttpError(400, 400, "task not found");
            }
            return task;
        }
    }

    private synchronized JsonObject pollTask(HttpExchange ex, Task task) {
        advance(ex, task);
        JsonObject status = new JsonObject();
        status.addProperty("url", task.resultUrl);
        status.addProperty("task_status", task.status);
        status.addProperty("error_msg", task.error);
        return status;
    }

    /** One poll: after a few polls the task is done and its result made from its own input. */
    private void advance(HttpExchange ex, Task task) {
        if (!STATUS_PROCESSING.equals(task.status)) {
            return;
        }
        task.polls++;
        if (task.polls < POLLS_BEFORE_DONE) {
            return;
        }
        try {
            ResultMaker.Result made = makeResult(task);
            Upload result = newUpload(made.contentType, task.id + "." + made.extension);
            result.bytes = made.bytes;
            task.resultUrl = publicUrl(ex, result.id) + "." + made.extension;
            task.resultText = made.summary;
            task.status = STATUS_DONE;
        } catch (Exception e) {
            task.status = STATUS_FAILED;
            task.error = String.valueOf(e.getMessage());
        }
        task.finishedAt = System.currentTimeMillis() / 1000L;
    }

    /** The material categories the app counts as video work (its MaterialCategory's video flag). */
    private static final java.util.Set<Integer> VIDEO_CATEGORIES = java.util.Set.of(18, 19, 26, 30, 31, 32, 34, 36, 37,
            48, 50, 54, 57, 58, 59, 61, 63);
    /** The video categories of a face swap into a template video. */
    private static final java.util.Set<Integer> VIDEO_SWAP_CATEGORIES = java.util.Set.of(18, 19);

    /**
     * A task's result made from its inputs: a video business (by its category, the fixed video paths, or a
     * request that asks for a duration) gets a short MP4, an upscale a bigger picture, anything else a picture.
     * An upload that is no picture, video or audio fails the task, as the real backend's models would.
     */
    private ResultMaker.Result makeResult(Task task) throws IOException {
        List<Upload> inputs = inputsOf(task);
        List<BufferedImage> stills = new ArrayList<>();
        List<BufferedImage> clip = null;
        for (Upload input : inputs) {
            String kind = ResultMaker.kindOf(input.bytes);
            if (kind == null) {
                throw new IOException("the uploaded file " + input.fileName + " is no picture, video or audio");
            }
            List<BufferedImage> frames = kind.equals("video") ? ResultMaker.videoFrames(input.bytes) : null;
            clip = clip == null ? frames : clip;
            // a video the stand-in didn't write gives a picture drawn from its name
            BufferedImage still = kind.equals("image") ? ResultMaker.picture(input.bytes) : !kind.equals("video") ? null
                    : frames != null ? frames.get(0) : ResultMaker.drawText(input.fileName);
            if (still != null) {
                stills.add(still);
            }
        }
        String prompt = promptOf(task.requestParams);
        boolean swap = task.taskType.equals("faceswap") || VIDEO_SWAP_CATEGORIES.contains(task.categoryId);
        boolean extend = "video_extend".equals(task.businessType);
        if (swap && !stills.isEmpty()) {
            // the face photo into each frame of the template: the video the detect task checked, else the style's cover
            Task detect = tasks.get(String.valueOf(str(task.requestParams, "detect_taskid")));
            List<Upload> template = detect != null ? inputsOf(detect) : List.of();
            List<BufferedImage> frames = template.isEmpty() ? null : ResultMaker.videoFrames(template.get(0).bytes);
            if (frames == null) {
                frames = List.of(ResultMaker.drawText(!template.isEmpty() ? template.get(0).fileName
                        : task.styleId != null ? task.styleId.replace('_', ' ') : prompt));
            }
            return ResultMaker.faceSwapVideo(frames, stills.get(0));
        }
        if (extend && !stills.isEmpty()) {
            return ResultMaker.extendVideo(clip != null ? clip : stills.subList(0, 1), ResultMaker.drawText(prompt));
        }
        if (swap || extend || VIDEO_CATEGORIES.contains(task.categoryId) || task.taskType.equals("chat_video_frames")
                || intOr(task.requestParams, "duration", 0) > 0) {
            return ResultMaker.videoOf(stills.isEmpty() ? List.of(ResultMaker.drawText(prompt)) : stills);
        }
        if (inputs.isEmpty()) {
            return ResultMaker.fromPrompt(prompt);
        }
        boolean upscale = java.util.Arrays.asList("hd_upscale", "upscale", "upsample").contains(task.businessType);
        Upload first = inputs.get(0);
        if (upscale && !stills.isEmpty()) {
            return ResultMaker.upscale(stills.get(0));
        }
        if (java.util.Arrays.asList("remove_object", "remove_objects").contains(task.businessType) && stills.size() > 1) {
            return ResultMaker.removeObjects(stills.get(0), stills.get(1));
        }
        // every photo of the request, with the style and the choice (the baby's gender) it names
        JsonObject style = style(task.styleId);
        String caption = String.join(", ", java.util.stream.Stream.of(style != null ? str(style, "style_name") : task.styleId,
                str(task.requestParams, "gender")).filter(v -> v != null && !v.isEmpty()).toArray(String[]::new));
        return stills.size() > 1 || (!stills.isEmpty() && !caption.isEmpty()) ? ResultMaker.fromPictures(stills, caption)
                : ResultMaker.fromInput(first.bytes, first.contentType);
    }

    /** The uploads a task's request names, in order, each once. */
    private List<Upload> inputsOf(Task task) {
        List<Upload> inputs = new ArrayList<>();
        for (String ref : allStrings(task.requestParams)) {
            Upload input = findUpload(ref);
            if (input != null && input.bytes != null && !inputs.contains(input)) {
                inputs.add(input);
            }
        }
        return inputs;
    }

    private synchronized JsonObject taskInfo(HttpExchange ex, Task task) {
        JsonObject info = new JsonObject();
        info.addProperty("task_id", task.id);
        info.addProperty("url_path", TASK_POLL_PATH);
        info.addProperty("task_type", task.taskType);
        info.addProperty("wait_interval", 2);
        info.addProperty("category_id", task.categoryId);
        info.addProperty("business_type", task.businessType);
        info.addProperty("style_id", task.styleId);
        info.addProperty("total_credits", task.credits);
        info.addProperty("created_at", task.createdAt);
        info.addProperty("finished_at", task.finishedAt);
        info.add("request_params", task.requestParams);
        info.addProperty("task_status", task.status);
        info.addProperty("error_msg", task.error);
        info.addProperty("result_url", task.resultUrl);
        return info;
    }

    private synchronized JsonObject taskHistory(HttpExchange ex, User user, JsonObject json) {
        List<Integer> categories = new ArrayList<>();
        if (json.has("category_ids") && json.get("category_ids").isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray("category_ids")) {
                categories.add(e.getAsInt());
            }
        }
        List<Task> mine = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.owner.equals(user.uid) && (categories.isEmpty() || categories.contains(task.categoryId))) {
                mine.add(task);
            }
        }
        Collections.reverse(mine);
        int limit = Math.max(1, intOr(json, "limit", 20));
        int from = parseCursor(str(json, "cursor"));
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + limit); i++) {
            list.add(taskInfo(ex, mine.get(i)));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        boolean more = from + limit < mine.size();
        page.addProperty("next_cursor", more ? String.valueOf(from + limit) : null);
        page.addProperty("has_more", more);
        return page;
    }

    private synchronized JsonObject deleteTask(User user, JsonObject json) {
        Task task = ownTask(user, str(json, "task_id"));
        tasks.remove(task.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("deleted", true);
        return reply;
    }

    // ------------------------------------------------------------------ answers made from the request

    private JsonObject maskPrompts(JsonObject json) {
        String prompt = str(json, "prompt");
        JsonArray prompts = new JsonArray();
        if (prompt != null && !prompt.trim().isEmpty()) {
            prompts.add(prompt.trim());
            prompts.add(prompt.trim() + ", detailed, natural light");
            prompts.add(prompt.trim() + ", soft focus background");
        }
        JsonObject reply = new JsonObject();
        reply.add("prompts", prompts);
        return reply;
    }

    private JsonArray promptAssistant(JsonObject json) {
        String keyword = str(json, "keyword");
        JsonArray list = new JsonArray();
        if (keyword != null && !keyword.trim().isEmpty()) {
            String k = keyword.trim();
            list.add("A cinematic shot of " + k);
            list.add(k + " in a watercolor style");
            list.add("A close-up portrait of " + k + " at golden hour");
        }
        return list;
    }

    private JsonObject faceAnalysis(JsonObject json) throws IOException {
        Upload upload = findUpload(str(json, "image_id"));
        if (upload == null || upload.bytes == null) {
            throw new HttpError(200, 411, "no image");
        }
        int[] size = ResultMaker.imageSize(upload.bytes);
        JsonObject reply = new JsonObject();
        reply.addProperty("width", size[0]);
        reply.addProperty("height", size[1]);
        JsonArray faces = new JsonArray();
        int pos = 0;
        for (int[] box : ResultMaker.faceBoxes(upload.bytes)) {
            JsonObject bounds = new JsonObject();
            bounds.addProperty("left", box[0]);
            bounds.addProperty("top", box[1]);
            bounds.addProperty("right", box[0] + box[2]);
            bounds.addProperty("bottom", box[1] + box[3]);
            JsonObject face = new JsonObject();
            face.addProperty("pos", pos++);
            face.add("bounds", bounds);
            faces.add(face);
        }
        reply.add("face_list", faces);
        return reply;
    }

    private synchronized JsonElement convertCompress(HttpExchange ex, User user, JsonObject json) throws IOException {
        Upload input = null;
        for (String ref : allStrings(json)) {
            input = findUpload(ref);
            if (input != null && input.bytes != null) {
                break;
            }
            input = null;
        }
        if (input == null) {
            throw new HttpError(200, 1400, "no image to convert");
        }
        String format = firstString(json, "format", "target_format");
        ResultMaker.Result made = ResultMaker.convert(input.bytes, format, intOr(json, "quality", 80));
        Upload result = newUpload(made.contentType, "converted." + made.extension);
        result.bytes = made.bytes;
        JsonObject reply = new JsonObject();
        reply.addProperty("url", publicUrl(ex, result.id));
        reply.addProperty("size", made.bytes.length);
        reply.addProperty("format", made.extension);
        return reply;
    }

    /** A photo reading: a JSON text made from the photos themselves (size, brightness, colour, face regions). */
    private synchronized JsonObject play(User user, String businessType, JsonObject json) throws IOException {
        JsonArray readings = new JsonArray();
        if (json.has("images") && json.get("images").isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray("images")) {
                Upload upload = findUpload(e.getAsString());
                if (upload != null && upload.bytes != null) {
                    readings.add("Photo " + (readings.size() + 1) + ": " + ResultMaker.describe(upload.bytes));
                }
            }
        }
        if (readings.size() == 0) {
            throw new HttpError(200, 411, "no photo to read");
        }
        // the result screen reads an "introduction" object of properties and a "lists" object of lists
        JsonObject introduction = new JsonObject();
        introduction.addProperty("title", "Reading of " + readings.size() + " photo(s)");
        introduction.addProperty("language", str(json, "language"));
        JsonObject lists = new JsonObject();
        lists.add("readings", readings);
        JsonObject result = new JsonObject();
        result.add("introduction", introduction);
        result.add("lists", lists);
        JsonObject record = new JsonObject();
        record.addProperty("record_id", counter.incrementAndGet());
        record.addProperty("play_type_id", businessType);
        record.addProperty("status", STATUS_DONE);
        record.addProperty("result", gson.toJson(result));
        return record;
    }

    // ------------------------------------------------------------------ materials

    /** The asset types of the library, as the app sends them to material/register and material/list. */
    static final List<String> MATERIAL_TYPES = Collections.unmodifiableList(java.util.Arrays.asList("image", "video", "audio"));
    /** A registered material is under review until this many status polls have been answered, then it is active. */
    static final int MATERIAL_POLLS_BEFORE_ACTIVE = 1;
    static final String MATERIAL_PENDING = "processing";
    static final String MATERIAL_ACTIVE = "active";

    private synchronized JsonObject registerMaterial(User user, JsonObject json) {
        String type = str(json, "type");
        if (!MATERIAL_TYPES.contains(type)) {
            throw new HttpError(200, 400, "unknown asset type: " + type);
        }
        int id = counter.incrementAndGet();
        JsonObject info = new JsonObject();
        info.addProperty("asset_id", id);
        info.addProperty("volc_asset_id", "asset-" + id);
        info.addProperty("volc_asset_status", MATERIAL_PENDING);
        info.addProperty("status_polls", 0);
        info.addProperty("volc_fail_reason", "");
        info.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000L));
        info.addProperty("type", type);
        info.addProperty("url", str(json, "url"));
        for (String key : new String[]{"name", "mime_type", "thumbnail_url"}) {
            info.addProperty(key, str(json, key));
        }
        info.addProperty("width", intOr(json, "width", 0));
        info.addProperty("height", intOr(json, "height", 0));
        info.addProperty("size", intOr(json, "size", 0));
        info.addProperty("duration", intOr(json, "duration", 0));
        info.addProperty("owner", user.uid);
        materials.put(id, info);
        return publicMaterial(info);
    }

    private static JsonObject publicMaterial(JsonObject info) {
        JsonObject copy = info.deepCopy();
        copy.remove("owner");
        copy.remove("status_polls");
        return copy;
    }

    private synchronized JsonObject listMaterials(HttpExchange ex, User user) {
        Map<String, String> q = query(ex);
        String type = q.get("type");
        int limit = q.containsKey("limit") ? Math.max(1, Integer.parseInt(q.get("limit"))) : 20;
        int from = parseCursor(q.get("cursor"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject info : materials.values()) {
            if (user.uid.equals(str(info, "owner")) && (type == null || type.equals(str(info, "type")))) {
                mine.add(publicMaterial(info));
            }
        }
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + limit); i++) {
            items.add(mine.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("next_cursor", from + limit < mine.size() ? String.valueOf(from + limit) : null);
        return page;
    }

    private synchronized JsonObject materialStatus(User user, String assetId) {
        JsonObject info = assetId != null ? materials.get(Integer.parseInt(assetId)) : null;
        if (info == null || !user.uid.equals(str(info, "owner"))) {
            throw new HttpError(200, 404, "asset not found");
        }
        int polls = info.get("status_polls").getAsInt() + 1;
        info.addProperty("status_polls", polls);
        if (polls > MATERIAL_POLLS_BEFORE_ACTIVE) {
            info.addProperty("volc_asset_status", MATERIAL_ACTIVE);
        }
        return publicMaterial(info);
    }

    private synchronized JsonObject deleteMaterial(User user, JsonObject json) {
        int id = intOr(json, "asset_id", -1);
        JsonObject info = materials.get(id);
        if (info == null || !user.uid.equals(str(info, "owner"))) {
            throw new HttpError(200, 404, "asset not found");
        }
        materials.remove(id);
        JsonObject reply = new JsonObject();
        reply.addProperty("asset_id", id);
        return reply;
    }

    // ------------------------------------------------------------------ the effect site (PhotoEffectApi)

    private void effectUpload(HttpExchange ex, byte[] body) throws IOException {
        JsonObject parts = isMultipart(ex) ? multipartAsJson(ex, body) : new JsonObject();
        String id = parts.has("file_upload") ? str(parts, "file_upload") : null;
        if (id == null) {
            synchronized (this) {
                Upload upload = newUpload(contentTypeOf(ex), "upload.bin");
                upload.bytes = body;
                id = upload.id;
            }
        }
        byte[] text = publicUrl(ex, id).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, text.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(text);
        }
    }

    private void effectApplyCombo(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        Upload input = findUpload(q.get("images[]"));
        if (input == null || input.bytes == null) {
            throw new HttpError(400, 400, "no image");
        }
        ResultMaker.Result made = ResultMaker.fromInput(input.bytes, input.contentType);
        String url;
        synchronized (this) {
            Upload result = newUpload(made.contentType, "combo." + made.extension);
            result.bytes = made.bytes;
            url = publicUrl(ex, result.id);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("docId", q.get("docId"));
        reply.addProperty("result", url);
        sendJson(ex, 200, reply);
    }

    // ------------------------------------------------------------------ config data

    /** The data with "{server}" replaced by this server's address as the caller reached it. */
    private JsonElement withOrigin(HttpExchange ex, JsonElement element) {
        return JsonParser.parseString(gson.toJson(element).replace("{server}", origin(ex)));
    }

    /** The filters of each filter group of the editor's material library: red, green and blue gains. */
    private static final Map<String, float[][]> LIBRARY_FILTERS = Map.of(
            "film", new float[][]{{1.15f, 1.0f, 0.8f}, {0.8f, 0.95f, 1.2f}},
            "tint", new float[][]{{1.2f, 0.85f, 1.0f}, {0.85f, 1.15f, 0.95f}});

    /** A zip of one lookup image per filter, 1.png, 2.png, ..., as the editor reads them: 512x512, 64 blue
     *  slices of 64x64 (red across, green down), 8 slices a row. */
    private static byte[] lutZip(float[][] looks) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (int n = 0; n < looks.length; n++) {
                BufferedImage lut = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 512; y++) {
                    for (int x = 0; x < 512; x++) {
                        int[] rgb = {(x % 64) * 255 / 63, (y % 64) * 255 / 63, ((y / 64) * 8 + x / 64) * 255 / 63};
                        for (int c = 0; c < 3; c++) {
                            rgb[c] = Math.min(255, Math.round(rgb[c] * looks[n][c]));
                        }
                        lut.setRGB(x, y, rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
                    }
                }
                zip.putNextEntry(new java.util.zip.ZipEntry((n + 1) + ".png"));
                ImageIO.write(lut, "png", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A preview picture: its name drawn as text; a multi-face template's picture also shows a face (a skin-toned
     * oval) in each place its multi_face_list gives, so the faces the app crops from it are there.
     */
    private byte[] previewPicture(String name) throws IOException {
        byte[] png = ResultMaker.fromPrompt(name.replace('_', ' ')).bytes;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("styles").entrySet()) {
            for (JsonElement s : e.getValue().getAsJsonArray()) {
                JsonObject style = s.getAsJsonObject();
                String pic = "/" + name + ".png";
                if (!style.has("multi_face_list") || !(String.valueOf(str(style, "preview_pic")).endsWith(pic)
                        || String.valueOf(str(style, "origin_pic")).endsWith(pic))) {
                    continue;
                }
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0xE0AC8A));
                for (JsonElement face : style.getAsJsonArray("multi_face_list")) {
                    JsonObject b = face.getAsJsonObject().getAsJsonObject("bounds");
                    int left = intOr(b, "left", 0), top = intOr(b, "top", 0);
                    g.fillOval(left, top, intOr(b, "right", 0) - left, intOr(b, "bottom", 0) - top);
                }
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        }
        return png;
    }

    private JsonObject business(String businessType) {
        JsonObject config = data.getAsJsonObject("config");
        for (String key : new String[]{"main_config"}) {
            if (config.has(key) && config.get(key).isJsonArray()) {
                for (JsonElement e : config.getAsJsonArray(key)) {
                    if (businessType.equals(str(e.getAsJsonObject(), "business_type"))) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject businessForPath(String path) {
        JsonObject config = data.getAsJsonObject("config");
        if (config.has("main_config") && config.get("main_config").isJsonArray()) {
            for (JsonElement e : config.getAsJsonArray("main_config")) {
                String urlPath = str(e.getAsJsonObject(), "url_path");
                if (urlPath != null && path.equals(urlPath.replaceAll("^/+", ""))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject loadData() {
        try (InputStream in = openData()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read standin-data.json", e);
        }
    }

    private static InputStream openData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("standin-data.json");
        if (in != null) {
            return in;
        }
        String dir = System.getProperty("standin.data", "stubs/server/com/ai/photoart/standin");
        return Files.newInputStream(new File(dir, "standin-data.json").toPath());
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("data", data == null ? JsonNull.INSTANCE : data);
        return env;
    }

    private void sendOk(HttpExchange ex, JsonElement data) throws IOException {
        sendJson(ex, 200, envelope(200, "ok", data));
    }

    private void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentTypeOf(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        return type != null ? type : "";
    }

    private static boolean isMultipart(HttpExchange ex) {
        return contentTypeOf(ex).toLowerCase(Locale.ROOT).startsWith("multipart/");
    }

    private static JsonObject parseJsonOrEmpty(HttpExchange ex, byte[] body) {
        if (body.length == 0 || isMultipart(ex)) {
            return new JsonObject();
        }
        try (Reader reader = new InputStreamReader(new java.io.ByteArrayInputStream(body), StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /**
     * A multipart body as JSON: text parts by name; each file part is stored as an upload and given by its id
     * (a blank name as file_upload; a name already given takes the part's index after it, so no part is lost).
     */
    private JsonObject multipartAsJson(HttpExchange ex, byte[] body) {
        JsonObject json = new JsonObject();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentTypeOf(ex));
        if (!bm.find()) {
            return json;
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            if (startsWith(body, i, delimiter)) {
                marks.add(i);
                i += delimiter.length - 1;
            }
        }
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = marks.get(k) + delimiter.length + 2;
            int end = marks.get(k + 1) - 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                continue;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            String name = nm.find() ? nm.group(1) : "part" + k;
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) {
                Matcher tm = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(headers);
                synchronized (this) {
                    Upload upload = newUpload(tm.find() ? tm.group(1).trim() : "application/octet-stream", fm.group(1));
                    upload.bytes = content;
                    String key = name.isEmpty() ? "file_upload" : name;
                    json.addProperty(json.has(key) ? key + k : key, upload.id);
                    if (!json.has("file_upload")) {
                        json.addProperty("file_upload", upload.id);
                    }
                }
            } else {
                String text = new String(content, StandardCharsets.UTF_8);
                try {
                    JsonElement parsed = JsonParser.parseString(text);
                    json.add(name, parsed.isJsonObject() || parsed.isJsonArray() ? parsed : new JsonPrimitive(text));
                } catch (Exception e) {
                    json.addProperty(name, text);
                }
            }
        }
        return json;
    }

    private static boolean startsWith(byte[] data, int at, byte[] prefix) {
        for (int j = 0; j < prefix.length; j++) {
            if (data[at + j] != prefix[j]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        for (int i = from; i + needle.length <= data.length; i++) {
            if (startsWith(data, i, needle)) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                map.put(key, eq >= 0 ? decode(pair.substring(eq + 1)) : "");
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int parseCursor(String cursor) {
        try {
            return cursor == null || cursor.isEmpty() ? 0 : Math.max(0, Integer.parseInt(cursor));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    static String str(JsonObject json, String key) {
        JsonElement e = json != null ? json.get(key) : null;
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String firstString(JsonObject json, String... keys) {
        for (String key : keys) {
            String v = str(json, key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static int intOr(JsonObject json, String key, int fallback) {
        try {
            JsonElement e = json.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsNumber().intValue() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static float floatOr(JsonObject json, String key, float fallback) {
        try {
            JsonElement e = json.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsFloat() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Every string anywhere in the JSON, in order. */
    static List<String> allStrings(JsonElement element) {
        List<String> out = new ArrayList<>();
        collect(element, out);
        return out;
    }

    private static void collect(JsonElement e, List<String> out) {
        if (e == null || e.isJsonNull()) {
            return;
        }
        if (e.isJsonPrimitive()) {
            if (e.getAsJsonPrimitive().isString()) {
                out.add(e.getAsString());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                collect(c, out);
            }
        } else {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                collect(c.getValue(), out);
            }
        }
    }

    /** The task's prompt, else all its text. */
    private static String promptOf(JsonObject params) {
        String prompt = str(params, "prompt");
        if (prompt != null && !prompt.trim().isEmpty()) {
            return prompt.trim();
        }
        return String.join(" ", allStrings(params)).trim();
    }
}

/**
 * Stand-in for the backend's AI models: makes a task's result from the task's own input with plain image work
 * (javax.imageio): an uploaded photo comes back colour-inverted, a prompt comes back drawn as text, an upscale
 * comes back bigger, a photo with its mask comes back with the stroke painted over, and a video business gets a
 * short MP4 written here (H.264 of raw I_PCM macroblocks).
 */
final class ResultMaker {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final class Result {
        final byte[] bytes;
        final String contentType;
        final String extension;
        final String summary;

        Result(byte[] bytes, String contentType, String extension, String summary) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.extension = extension;
            this.summary = summary;
        }
    }

    private ResultMaker() {
    }

    /**
     * A photo comes back with its colours inverted; anything ImageIO can't read (a video, audio) comes back
     * as it was sent.
     */
    static Result fromInput(byte[] input, String contentType) throws IOException {
        BufferedImage image = read(input);
        if (image == null) {
            String type = contentType != null && !contentType.isEmpty() ? contentType : "application/octet-stream";
            String ext = type.contains("/") ? type.substring(type.indexOf('/') + 1).replaceAll("[^a-z0-9]", "") : "bin";
            return new Result(input, type, ext.isEmpty() ? "bin" : ext, "copy of the " + input.length + "-byte input");
        }
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                out.setRGB(x, y, ~image.getRGB(x, y) & 0xFFFFFF);
            }
        }
        return new Result(write(out, "png"), "image/png", "png",
                "inverted " + image.getWidth() + "x" + image.getHeight() + " photo");
    }

    /** The photos colour-inverted side by side at the first one's height, the caption written along their foot. */
    static Result fromPictures(List<BufferedImage> photos, String caption) throws IOException {
        int h = photos.get(0).getHeight(), w = 0;
        for (BufferedImage photo : photos) {
            w += Math.max(1, photo.getWidth() * h / photo.getHeight());
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        int x = 0;
        for (BufferedImage photo : photos) {
            g.drawImage(photo, x, 0, photo.getWidth() * h / photo.getHeight(), h, null);
            x += Math.max(1, photo.getWidth() * h / photo.getHeight());
        }
        for (int y = 0; y < h; y++) {
            for (int i = 0; i < w; i++) {
                out.setRGB(i, y, ~out.getRGB(i, y) & 0xFFFFFF);
            }
        }
        int band = caption.isEmpty() ? 0 : Math.max(12, h / 8);
        g.setColor(Color.BLACK);
        g.fillRect(0, h - band, w, band);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, band * 2 / 3));
        g.drawString(caption, band / 3, h - band / 4);
        g.dispose();
        return new Result(write(out, "png"), "image/png", "png", "inverted " + photos.size() + " photo(s)"
                + (caption.isEmpty() ? "" : ", captioned " + caption));
    }

    /**
     * A prompt-only task: the prompt drawn as text on a colour taken from the prompt.
     */
    static Result fromPrompt(String prompt) throws IOException {
        String text = prompt == null || prompt.isEmpty() ? "(empty prompt)" : prompt;
        return new Result(write(drawText(text), "png"), "image/png", "png", "picture of the prompt: " + text);
    }

    /** The text drawn on a colour taken from the text. */
    static BufferedImage drawText(String prompt) {
        String text = prompt == null || prompt.isEmpty() ? "(empty prompt)" : prompt;
        int size = 512;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x404040 | (text.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        FontMetrics fm = g.getFontMetrics();
        int y = 60;
        StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            if (fm.stringWidth(line + " " + word) > size - 60 && line.length() > 0) {
                g.drawString(line.toString(), 30, y);
                y += fm.getHeight();
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        g.drawString(line.toString(), 30, y);
        g.dispose();
        return image;
    }

    /** A picture made 2x bigger (smoothed; the longer side at most 4096 px, yet always bigger). */
    static Result upscale(BufferedImage image) throws IOException {
        double scale = Math.max(1.25, Math.min(2, 4096.0 / Math.max(image.getWidth(), image.getHeight())));
        int w = (int) Math.round(image.getWidth() * scale), h = (int) Math.round(image.getHeight() * scale);
        BufferedImage out = new BufferedImage(w, h, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return new Result(write(out, "png"), "image/png", "png",
                "upscaled " + image.getWidth() + "x" + image.getHeight() + " photo to " + w + "x" + h);
    }

    /**
     * The photo with the mask's stroke (its bright pixels, the mask scaled to the photo) painted over: each run of
     * stroked pixels on a row blended from the unstroked pixels on either side of it (a row crossed whole takes the
     * colour above it).
     */
    static Result removeObjects(BufferedImage photo, BufferedImage mask) throws IOException {
        int w = photo.getWidth(), h = photo.getHeight();
        BufferedImage stroke = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = stroke.createGraphics();
        g.drawImage(mask, 0, 0, w, h, null);
        g.dispose();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int end = x;
                while (end < w && stroke.getRaster().getSample(end, y, 0) > 127) {
                    end++;
                }
                if (end == x) {
                    out.setRGB(x, y, photo.getRGB(x, y));
                    continue;
                }
                int left = x > 0 ? out.getRGB(x - 1, y) : end < w ? photo.getRGB(end, y) : y > 0 ? out.getRGB(0, y - 1) : 0x808080;
                int right = end < w ? photo.getRGB(end, y) : left;
                for (int i = x; i < end; i++) {
                    double t = (i - x + 1) / (double) (end - x + 1);
                    int rgb = 0;
                    for (int shift = 0; shift < 24; shift += 8) {
                        rgb |= (int) Math.round(((left >> shift) & 0xFF) * (1 - t) + ((right >> shift) & 0xFF) * t) << shift;
                    }
                    out.setRGB(i, y, rgb);
                }
                x = end - 1;
            }
        }
        return new Result(write(out, "png"), "image/png", "png",
                "removed the stroked part of a " + w + "x" + h + " photo");
    }

    /** The picture in the bytes, or null when ImageIO can't read them. */
    static BufferedImage picture(byte[] input) {
        try {
            return read(input);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** "image", "video" or "audio" by the file's content (a picture ImageIO reads, or a known header), else null. */
    static String kindOf(byte[] b) {
        String brand = ascii(b, 4, 4).equals("ftyp") ? ascii(b, 8, 4) : null;
        String riff = ascii(b, 0, 4).equals("RIFF") ? ascii(b, 8, 4) : "";
        if (picture(b) != null || riff.equals("WEBP") || (brand != null && brand.matches("hei.|mif1|msf1|avif"))) {
            return "image";
        }
        if ((brand != null && brand.matches("M4[ABP] ")) || riff.equals("WAVE") || ascii(b, 0, 3).equals("ID3")
                || ascii(b, 0, 4).matches("OggS|fLaC|#!AM") || (b.length > 1 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0)) {
            return "audio";
        }
        if (brand != null || riff.equals("AVI ") || ascii(b, 0, 3).equals("FLV") || ascii(b, 0, 4).equals("\u001AE\u00DF\u00A3")) {
            return "video";
        }
        return null;
    }

    private static String ascii(byte[] b, int at, int len) {
        return b.length >= at + len ? new String(b, at, len, StandardCharsets.ISO_8859_1) : "";
    }

    // ---------------------------------------------------------------- videos

    static final int VIDEO_SIDE = 160;
    static final int VIDEO_FRAMES = 16;
    static final int VIDEO_FPS = 8;

    /** A short video of the pictures: one is slowly zoomed into; more cross-fade from each to the next. */
    static Result videoOf(List<BufferedImage> stills) throws IOException {
        int[] size = frameSize(stills.get(0));
        List<BufferedImage> frames = new ArrayList<>();
        for (int k = 0; k < VIDEO_FRAMES; k++) {
            float t = k / (float) (VIDEO_FRAMES - 1);
            float at = t * (stills.size() - 1);
            int i = Math.min((int) at, Math.max(0, stills.size() - 2));
            frames.add(stills.size() == 1 ? frame(stills.get(0), null, 0, 1 + 0.2f * t, size)
                    : frame(stills.get(i), stills.get(i + 1), at - i, 1, size));
        }
        return video(frames, stills.size() == 1 ? "a slow zoom into the picture" : "a cross-fade through " + stills.size() + " pictures");
    }

    /** The face (its skin-coloured region, else its middle) put into each frame of the template, in an oval. */
    static Result faceSwapVideo(List<BufferedImage> template, BufferedImage face) throws IOException {
        int[] size = frameSize(template.get(0));
        List<int[]> found = faceBoxes(face);
        int side = Math.min(face.getWidth(), face.getHeight());
        int[] box = found.isEmpty() ? new int[]{(face.getWidth() - side) / 2, (face.getHeight() - side) / 2, side, side} : found.get(0);
        BufferedImage faceCrop = face.getSubimage(box[0], box[1], box[2], box[3]);
        int count = template.size() > 1 ? template.size() : VIDEO_FRAMES;
        List<BufferedImage> frames = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            BufferedImage frame = template.size() > 1 ? frame(template.get(k), null, 0, 1, size)
                    : frame(template.get(0), null, 0, 1 + 0.2f * k / (count - 1), size);
            // where the template shows skin, else high in the middle
            List<int[]> skin = faceBoxes(frame);
            int w = Math.min(size[0], size[1]) * 2 / 5, h = w * 6 / 5;
            int cx = skin.isEmpty() ? size[0] / 2 : skin.get(0)[0] + skin.get(0)[2] / 2;
            int cy = skin.isEmpty() ? size[1] * 2 / 5 : skin.get(0)[1] + skin.get(0)[3] / 2;
            Graphics2D g = frame.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.clip(new java.awt.geom.Ellipse2D.Float(cx - w / 2f, cy - h / 2f, w, h));
            g.drawImage(faceCrop, cx - w / 2, cy - h / 2, w, h, null);
            g.dispose();
            frames.add(frame);
        }
        return video(frames, "the face put into " + template.size() + " template frame(s)");
    }

    /** The clip followed by as many frames again going on from its last frame towards the picture. */
    static Result extendVideo(List<BufferedImage> clip, BufferedImage toward) throws IOException {
        int[] size = frameSize(clip.get(0));
        List<BufferedImage> frames = new ArrayList<>();
        for (BufferedImage f : clip) {
            frames.add(frame(f, null, 0, 1, size));
        }
        for (int k = 1; k <= VIDEO_FRAMES; k++) {
            float t = k / (float) VIDEO_FRAMES;
            frames.add(frame(clip.get(clip.size() - 1), toward, t, 1 + 0.2f * t, size));
        }
        return video(frames, "the " + clip.size() + "-frame video extended by " + VIDEO_FRAMES + " frames");
    }

    private static Result video(List<BufferedImage> frames, String summary) {
        return new Result(mp4(frames), "video/mp4", "mp4", summary + " (" + frames.size() + " frames of "
                + frames.get(0).getWidth() + "x" + frames.get(0).getHeight() + ")");
    }

    /** The frame size for a picture: its longer side VIDEO_SIDE, both sides whole macroblocks (16 px). */
    private static int[] frameSize(BufferedImage image) {
        float scale = VIDEO_SIDE / (float) Math.max(image.getWidth(), image.getHeight());
        return new int[]{Math.max(16, Math.round(image.getWidth() * scale / 16) * 16),
                Math.max(16, Math.round(image.getHeight() * scale / 16) * 16)};
    }

    /** One frame: the picture filling it, zoomed, with the next picture blended over it by mix (0..1). */
    private static BufferedImage frame(BufferedImage a, BufferedImage b, float mix, float zoom, int[] size) {
        BufferedImage out = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        cover(g, a, size, zoom);
        if (b != null && mix > 0) {
            g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, Math.min(1, mix)));
            cover(g, b, size, zoom);
        }
        g.dispose();
        return out;
    }

    private static void cover(Graphics2D g, BufferedImage image, int[] size, float zoom) {
        float scale = zoom * Math.max(size[0] / (float) image.getWidth(), size[1] / (float) image.getHeight());
        int w = Math.round(image.getWidth() * scale), h = Math.round(image.getHeight() * scale);
        g.drawImage(image, (size[0] - w) / 2, (size[1] - h) / 2, w, h, null);
    }

    /**
     * The frames (all of one size, whole macroblocks) as an MP4 of H.264 Baseline, VIDEO_FPS a second: each frame
     * one IDR slice whose macroblocks are all I_PCM (the raw 4:2:0 samples, BT.601 video range), so no codec is
     * needed to write it. Boxes: ftyp, moov (mvhd, trak with avc1/avcC and the sample tables), mdat.
     */
    static byte[] mp4(List<BufferedImage> frames) {
        int w = frames.get(0).getWidth(), h = frames.get(0).getHeight(), n = frames.size();
        Bits sps = new Bits();
        sps.u(8, 66);
        sps.u(8, 0xC0);                       // constraint_set0/1: Constrained Baseline
        sps.u(8, 30);                         // level 3.0
        sps.ue(0);                            // seq_parameter_set_id
        sps.ue(0);                            // log2_max_frame_num_minus4
        sps.ue(2);                            // pic_order_cnt_type 2: output in decoding order
        sps.ue(1);                            // max_num_ref_frames
        sps.u(1, 0);                          // gaps_in_frame_num_value_allowed_flag
        sps.ue(w / 16 - 1);
        sps.ue(h / 16 - 1);
        sps.u(1, 1);                          // frame_mbs_only_flag
        sps.u(1, 1);                          // direct_8x8_inference_flag
        sps.u(1, 0);                          // frame_cropping_flag
        sps.u(1, 0);                          // vui_parameters_present_flag
        byte[] spsNal = nal(0x67, sps.trailing());
        Bits pps = new Bits();
        pps.ue(0);                            // pic_parameter_set_id
        pps.ue(0);                            // seq_parameter_set_id
        pps.u(2, 0);                          // CAVLC; no bottom_field_pic_order_in_frame_present
        pps.ue(0);                            // num_slice_groups_minus1
        pps.ue(0);
        pps.ue(0);                            // num_ref_idx_l0/l1_default_active_minus1
        pps.u(3, 0);                          // weighted_pred_flag, weighted_bipred_idc
        pps.se(0);
        pps.se(0);
        pps.se(0);                            // pic_init_qp/qs_minus26, chroma_qp_index_offset
        pps.u(1, 1);                          // deblocking_filter_control_present_flag
        pps.u(2, 0);                          // constrained_intra_pred, redundant_pic_cnt_present
        byte[] ppsNal = nal(0x68, pps.trailing());

        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int[] sizes = new int[n];
        int[] sync = new int[n];
        for (int i = 0; i < n; i++) {
            byte[] slice = nal(0x65, slice(frames.get(i), i));
            samples.writeBytes(ints(slice.length));
            samples.writeBytes(slice);
            sizes[i] = slice.length + 4;
            sync[i] = i + 1;
        }
        int duration = n * 1000 / VIDEO_FPS;
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] ftyp = box("ftyp", "isom", 512, "isom", "iso2", "avc1", "mp41");
        byte[] moov = null;
        for (int pass = 0; pass < 2; pass++) {
            // the chunk offset is known once the moov's size is: the moov goes before the mdat
            int offset = moov == null ? 0 : ftyp.length + moov.length + 8;
            byte[] avc1 = box("avc1", new byte[6], (short) 1, new byte[16], (short) w, (short) h, 0x480000, 0x480000, 0,
                    (short) 1, new byte[32], (short) 0x18, (short) -1,
                    box("avcC", (byte) 1, (byte) 66, (byte) 0xC0, (byte) 30, (byte) 0xFF, (byte) 0xE1,
                            (short) spsNal.length, spsNal, (byte) 1, (short) ppsNal.length, ppsNal));
            byte[] stbl = box("stbl", box("stsd", 0, 1, avc1), box("stts", 0, 1, n, 1000 / VIDEO_FPS),
                    box("stss", 0, n, ints(sync)), box("stsc", 0, 1, 1, n, 1), box("stsz", 0, 0, n, ints(sizes)),
                    box("stco", 0, 1, offset));
            byte[] minf = box("minf", box("vmhd", 1, 0, 0), box("dinf", box("dref", 0, 1, box("url ", 1))), stbl);
            byte[] mdia = box("mdia", box("mdhd", 0, 0, 0, 1000, duration, (short) 0x55C4, (short) 0),
                    box("hdlr", 0, 0, "vide", 0, 0, 0, "VideoHandler\0"), minf);
            byte[] trak = box("trak", box("tkhd", 3, 0, 0, 1, 0, duration, 0, 0, 0, 0, matrix, w << 16, h << 16), mdia);
            moov = box("moov", box("mvhd", 0, 0, 0, 1000, duration, 0x10000, (short) 0x100, new byte[10], matrix,
                    new byte[24], 2), trak);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ftyp);
        out.writeBytes(moov);
        out.writeBytes(ints(samples.size() + 8));
        out.writeBytes("mdat".getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(samples.toByteArray());
        return out.toByteArray();
    }

    /** One IDR slice (an I slice) of I_PCM macroblocks: mb_type 25, alignment, 256 Y, 64 Cb and 64 Cr samples. */
    private static byte[] slice(BufferedImage frame, int index) {
        Bits b = new Bits();
        b.ue(0);                              // first_mb_in_slice
        b.ue(7);                              // slice_type: I (all slices)
        b.ue(0);                              // pic_parameter_set_id
        b.u(4, 0);                            // frame_num
        b.ue(index & 0xFFFF);                 // idr_pic_id, different in consecutive IDRs
        b.u(2, 0);                            // no_output_of_prior_pics, long_term_reference
        b.se(0);                              // slice_qp_delta
        b.ue(1);                              // disable_deblocking_filter_idc
        for (int my = 0; my < frame.getHeight() / 16; my++) {
            for (int mx = 0; mx < frame.getWidth() / 16; mx++) {
                int[] rgb = frame.getRGB(mx * 16, my * 16, 16, 16, null, 0, 16);
                b.ue(25);
                b.align();
                for (int p : rgb) {
                    b.u(8, pcm(((66 * red(p) + 129 * green(p) + 25 * blue(p) + 128) >> 8) + 16));
                }
                for (int c = 0; c < 2; c++) {
                    for (int i = 0; i < 64; i++) {
                        int at = (i / 8) * 32 + (i % 8) * 2;
                        int r = 0, g = 0, bl = 0;
                        for (int p : new int[]{rgb[at], rgb[at + 1], rgb[at + 16], rgb[at + 17]}) {
                            r += red(p);
                            g += green(p);
                            bl += blue(p);
                        }
                        r /= 4;
                        g /= 4;
                        bl /= 4;
                        b.u(8, pcm(c == 0 ? ((-38 * r - 74 * g + 112 * bl + 128) >> 8) + 128
                                : ((112 * r - 94 * g - 18 * bl + 128) >> 8) + 128));
                    }
                }
            }
        }
        return b.trailing();
    }

    /**
     * The frames of an MP4 this stand-in wrote (see mp4), or null for any other file.
     */
    static List<BufferedImage> videoFrames(byte[] mp4) {
        try {
            int w = 0, h = 0;
            List<BufferedImage> frames = new ArrayList<>();
            for (int at = 0, len; at + 8 <= mp4.length; at += len) {
                len = int32(mp4, at);
                String type = ascii(mp4, at + 4, 4);
                if (len < 8) {
                    return null;
                }
                int c = type.equals("moov") ? indexOf(mp4, "avcC", at, at + len) : -1;
                if (c > 0) {
                    // avcC: version, profile, compatibility, level, length size, SPS count, SPS length, SPS
                    Reader sps = new Reader(unescape(mp4, c + 12, ((mp4[c + 10] & 0xFF) << 8) | (mp4[c + 11] & 0xFF)));
                    if (sps.u(8) != 0x67 || sps.u(8) != 66) {
                        return null;
                    }
                    sps.u(16);
                    sps.ue();
                    sps.ue();
                    if (sps.ue() != 2) {
                        return null;
                    }
                    sps.ue();
                    sps.u(1);
                    w = (sps.ue() + 1) * 16;
                    h = (sps.ue() + 1) * 16;
                } else if (type.equals("mdat") && w > 0) {
                    for (int s = at + 8; s + 4 <= at + len; s += 4 + int32(mp4, s)) {
                        BufferedImage frame = decodeSlice(new Reader(unescape(mp4, s + 4, int32(mp4, s))), w, h);
                        if (frame == null) {
                            return null;
                        }
                        frames.add(frame);
                    }
                }
            }
            return frames.isEmpty() ? null : frames;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BufferedImage decodeSlice(Reader r, int w, int h) {
        if (r.u(8) != 0x65) {
            return null;
        }
        r.ue();
        r.ue();
        r.ue();
        r.u(4);
        r.ue();
        r.u(2);
        r.ue();
        r.ue();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] samples = new int[384];
        for (int my = 0; my < h / 16; my++) {
            for (int mx = 0; mx < w / 16; mx++) {
                if (r.ue() != 25) {
                    return null;
                }
                r.align();
                for (int i = 0; i < 384; i++) {
                    samples[i] = r.u(8);
                }
                for (int i = 0; i < 256; i++) {
                    int chroma = (i / 32) * 8 + (i % 16) / 2;
                    int y = samples[i] - 16, u = samples[256 + chroma] - 128, v = samples[320 + chroma] - 128;
                    int red = clamp((298 * y + 409 * v + 128) >> 8);
                    int green = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                    int blue = clamp((298 * y + 516 * u + 128) >> 8);
                    out.setRGB(mx * 16 + i % 16, my * 16 + i / 16, red << 16 | green << 8 | blue);
                }
            }
        }
        return out;
    }

    private static int red(int rgb) {
        return (rgb >> 16) & 0xFF;
    }

    private static int green(int rgb) {
        return (rgb >> 8) & 0xFF;
    }

    private static int blue(int rgb) {
        return rgb & 0xFF;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** A PCM sample: 1..255 (older decoders take a 0 sample for part of a start code). */
    private static int pcm(int v) {
        return Math.max(1, Math.min(255, v));
    }

    /** A NAL unit: its header byte and the payload with emulation-prevention bytes (00 00 0x -> 00 00 03 0x). */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** A NAL unit's bytes with the emulation-prevention bytes taken out. */
    private static byte[] unescape(byte[] data, int from, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int zeros = 0;
        for (int i = from; i < from + len; i++) {
            if (zeros >= 2 && data[i] == 3) {
                zeros = 0;
                continue;
            }
            out.write(data[i]);
            zeros = data[i] == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** An MP4 box of the fields: int 4 bytes, short 2, byte 1, String its ASCII, byte[] as is (all big-endian). */
    private static byte[] box(String type, Object... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object f : fields) {
            if (f instanceof byte[]) {
                body.writeBytes((byte[]) f);
            } else if (f instanceof String) {
                body.writeBytes(((String) f).getBytes(StandardCharsets.ISO_8859_1));
            } else if (f instanceof Short) {
                body.write((Short) f >> 8);
                body.write((Short) f);
            } else if (f instanceof Byte) {
                body.write((Byte) f);
            } else {
                body.writeBytes(ints((Integer) f));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ints(body.size() + 8));
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    private static int int32(byte[] b, int at) {
        return java.nio.ByteBuffer.wrap(b, at, 4).getInt();
    }

    private static int indexOf(byte[] data, String needle, int from, int to) {
        byte[] n = needle.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = from; i + n.length <= to; i++) {
            if (java.util.Arrays.equals(data, i, i + n.length, n, 0, n.length)) {
                return i;
            }
        }
        return -1;
    }

    /** Writes bits, Exp-Golomb codes and the RBSP trailing bits. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int len = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(len - 1, 0);
            u(len, value + 1);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }

    /** Reads bits and Exp-Golomb codes. */
    private static final class Reader {
        private final byte[] data;
        private int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        int u(int bits) {
            int v = 0;
            for (int i = 0; i < bits; i++, pos++) {
                v = v << 1 | ((data[pos >> 3] >> (7 - (pos & 7))) & 1);
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + u(zeros);
        }

        void align() {
            pos = (pos + 7) & ~7;
        }
    }

    /**
     * Re-encodes a photo as "jpg"/"jpeg", "png" or "webp"-less formats ImageIO writes; unknown formats give jpg.
     */
    static Result convert(byte[] input, String format, int quality) throws IOException {
        BufferedImage image = read(input);
        if (image == null) {
            throw new IOException("not an image");
        }
        String f = format == null ? "jpg" : format.toLowerCase(Locale.ROOT).replace("jpeg", "jpg");
        if (!f.equals("png")) {
            f = "jpg";
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, Color.WHITE, null);
        g.dispose();
        return new Result(write(rgb, f), f.equals("png") ? "image/png" : "image/jpeg", f, "converted to " + f);
    }

    static int[] imageSize(byte[] input) throws IOException {
        BufferedImage image = read(input);
        return image == null ? new int[]{0, 0} : new int[]{image.getWidth(), image.getHeight()};
    }

    /**
     * Face boxes as {x, y, width, height}: the bounding box of the skin-coloured pixels, when there are enough.
     */
    static List<int[]> faceBoxes(byte[] input) throws IOException {
        return faceBoxes(read(input));
    }

    static List<int[]> faceBoxes(BufferedImage image) {
        List<int[]> boxes = new ArrayList<>();
        if (image == null) {
            return boxes;
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                if (r > 95 && gr > 40 && b > 20 && r > gr && r > b && r - Math.min(gr, b) > 15) {
                    count++;
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (count > image.getWidth() * image.getHeight() / 50) {
            boxes.add(new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1});
        }
        return boxes;
    }

    /**
     * A short reading of a photo: size, brightness and main colour.
     */
    static String describe(byte[] input) throws IOException {
        BufferedImage image = read(input);
        if (image == null) {
            return "not a photo (" + input.length + " bytes)";
        }
        long r = 0, g = 0, b = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xFF;
                g += (rgb >> 8) & 0xFF;
                b += rgb & 0xFF;
            }
        }
        int ar = (int) (r / n), ag = (int) (g / n), ab = (int) (b / n);
        int brightness = (ar * 299 + ag * 587 + ab * 114) / 2550;
        return image.getWidth() + "x" + image.getHeight() + " px, brightness " + brightness
                + "/100, main colour #" + String.format(Locale.ROOT, "%02X%02X%02X", ar, ag, ab)
                + ", " + faceBoxes(input).size() + " face region(s)";
    }

    private static BufferedImage read(byte[] input) throws IOException {
        if (input == null || input.length == 0) {
            return null;
        }
        return ImageIO.read(new ByteArrayInputStream(input));
    }

    private static byte[] write(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
