// Stands in for the app's servers: its HTTP API, Qiniu form upload, Huawei OBS and Tianyi stores, file downloads.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server on 127.0.0.1 that answers from its own memory:
 * <ul>
 * <li>the app API (openApi / mpUrl): the paths in {@link #api}, answered in the envelope
 * {@code {"success":"1","message":..,"data":..}} or {@code {"success":"0","message":reason}};</li>
 * <li>Qiniu form upload: {@code POST /} (multipart {@code token}, {@code key}, {@code file});</li>
 * <li>Huawei OBS, path-style {@code /bkt/<key>} ({@link ObsStore});</li>
 * <li>Tianyi direct upload: {@code PUT /tianyi/<bucket>/<key>} with header {@code X-Upload-Token};</li>
 * <li>downloads of what was stored: {@code GET /files/<key>};</li>
 * <li>the message server, a TCP server on its own port ({@link MsgServer}), told as {@code entryPort}.</li>
 * </ul>
 */
public class StandInServer {

    /**
     * Answers the app's HTTP API, uploads and downloads from in-memory maps that the public
     * setters fill before or during a run. dispatch routes each request by path. Known API paths
     * go through answerApi, which merges query, form or JSON parameters and wraps the handler's
     * data or ApiFailure in the envelope. Upload paths store bytes in files, which ObsStore shares
     * and serveFile reads. An upload is accepted only with a token from issueToken that is
     * unexpired and of the matching yunMode. start must run before getPort, getBaseUrl or any API
     * call that reports the message server's port.
     */
    public static final int YUN_QINIU = 1;
    public static final int YUN_TIANYI = 2;
    public static final int YUN_HUAWEI = 3;

    static final String HOST = "127.0.0.1";
    static final String BUCKET = "bkt";

    /** One app-API path: gets the merged query, form and JSON-body parameters, returns the envelope's data. */
    interface ApiHandler {
        Object handle(JSONObject params) throws ApiFailure;
    }

    /** A business failure, answered as {@code {"success":"0","message":reason}}. */
    static class ApiFailure extends Exception {
        ApiFailure(String reason) {
            super(reason);
        }
    }

    /** A user the server knows. */
    static class User {
        final String appUserId;
        final String jytUserId;
        final String token;
        volatile String nickName;
        volatile String headIcon;

        User(String appUserId, String jytUserId, String token) {
            this.appUserId = appUserId;
            this.jytUserId = jytUserId;
            this.token = token;
        }
    }

    /** The newest release of the app: its version and the package served at /files/release/... */
    private volatile int releaseInnerVerNo = 222;
    private volatile String releaseVersionNo = "2.2.2";
    private volatile String releaseContent = "";
    private volatile boolean releaseForced;

    /** An upload token this server issued. */
    static class Token {
        final String value;
        final int yunMode;
        volatile long expireAt;
        /** Huawei only: the parts of the Base64 value. */
        String ak, sk, securityToken;

        Token(String value, int yunMode, long expireAt) {
            this.value = value;
            this.yunMode = yunMode;
            this.expireAt = expireAt;
        }

        boolean isValidFor(int mode) {
            return yunMode == mode && System.currentTimeMillis() < expireAt;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** App-API path -> handler. */
    private final Map<String, ApiHandler> api = new HashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** Object key -> content, for all three stores. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** SHA-1 of the image contents judged 违规. */
    private final Set<String> bannedImages = ConcurrentHashMap.newKeySet();
    private final ObsStore obs = new ObsStore(this);

    /** App id -> the app's full URL. */
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    /** App user id -> the user. */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private volatile String wxAppId = "";

    private volatile int yunMode = YUN_QINIU;
    private volatile long tokenLifetimeMillis = 60 * 60 * 1000L;
    /** Set by setEntryPort; 0 = the port of the message server. */
    private volatile int entryPort;

    /** Chat user id -> its content channels / top list / forbidden list (JSON arrays). */
    private final Map<String, JSONArray> channels = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> topLists = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> forbiddenLists = new ConcurrentHashMap<>();
    /** Chat user id -> silent mode while the PC client is logged in. */
    private final Map<String, Integer> silentModes = new ConcurrentHashMap<>();
    /** User ids that are online. */
    private final Set<String> onlineUsers = ConcurrentHashMap.newKeySet();
    /** Group ids that exist. */
    private final Set<String> groups = ConcurrentHashMap.newKeySet();

    private MsgServer msgServer;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        api.put("/sys/getSystemConfigInfo.htm", this::systemConfigInfo);
        api.put("/sys/getAppInfo.htm", this::appInfo);
        api.put("/api/getQiNiuToken.htm", params -> issueToken(yunMode));
        api.put("/api/getQiNiuRefreshToken.htm", this::refreshToken);
        api.put("/sys/getImgValidity.htm", this::imgValidity);
        api.put("/api/idaas/front/auth/app/uri", this::appUri);
        api.put("/api/user/getJytUserId.htm", this::jytUserId);
        api.put("/sys/getWxConfig.htm", params -> one("appId", wxAppId));
        api.put("/externalUser/addUser.htm", this::changeUser);
        api.put("/api/netdisk/createToken.htm", params -> issueToken(YUN_QINIU));
        api.put("/api/channel/getChannelList.htm", params -> one("channels", listOf(channels, params)));
        api.put("/api/user/getUserStates.htm", this::userStates);
        api.put("/api/group/dismissGroup.htm", this::dismissGroup);
        api.put("/api/user/getSilentMode.htm",
                params -> one("silentMode", silentModes.getOrDefault(String.valueOf(params.getString("jytUserId")), 0)));
        api.put("/api/chat/getTopList.htm", params -> one("topList", listOf(topLists, params)));
        api.put("/api/chat/getForbiddenList.htm", params -> one("forbiddenList", listOf(forbiddenLists, params)));
        putFile(releaseKey(), utf8("package " + releaseVersionNo));
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer().start();
        System.out.println(standIn.getBaseUrl());
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        msgServer = new MsgServer().start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            msgServer.stop();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + HOST + ":" + getPort();
    }

    public void setYunMode(int yunMode) {
        this.yunMode = yunMode;
    }

    public void setTokenLifetimeMillis(long tokenLifetimeMillis) {
        this.tokenLifetimeMillis = tokenLifetimeMillis;
    }

    /** Every token issued so far is expired from now on (tokens issued later are not). */
    public void expireAllTokens() {
        long now = System.currentTimeMillis();
        for (Token token : tokens.values()) {
            token.expireAt = Math.min(token.expireAt, now);
        }
    }

    /** What an upload stored under that object key, in any of the three stores; null if none. */
    public byte[] getStoredFile(String key) {
        return files.get(key);
    }

    /** That exact image content is judged 违规 from now on. */
    public void banImage(byte[] data) {
        bannedImages.add(hex(digest("SHA-1", data)));
    }

    /** The entryPort /sys/getSystemConfigInfo.htm tells instead of the message server's port (0: the message server's). */
    public void setEntryPort(int entryPort) {
        this.entryPort = entryPort;
    }

    /** The content channels of the user: a JSON array of {channelId, channelCode, channelName, channelIcon, tags:[{tagCode, tagName}]}. */
    public void setChannels(String jytUserId, String channelsJson) {
        channels.put(jytUserId, JSON.parseArray(channelsJson));
    }

    public void setUserOnline(String userId, boolean online) {
        if (online) {
            onlineUsers.add(userId);
        } else {
            onlineUsers.remove(userId);
        }
    }

    /** A group that exists (until dismissed). */
    public void addGroup(String groupId) {
        groups.add(groupId);
    }

    /** 1 = the phone is silent while the PC client is logged in. */
    public void setSilentMode(String jytUserId, int silentMode) {
        silentModes.put(jytUserId, silentMode);
    }

    /** The pinned conversations of the user: a JSON array of {chatId, categoryType, topTime}. */
    public void setTopList(String jytUserId, String json) {
        topLists.put(jytUserId, JSON.parseArray(json));
    }

    /** The muted conversations of the user: a JSON array of {chatId, categoryType}. */
    public void setForbiddenList(String jytUserId, String json) {
        forbiddenLists.put(jytUserId, JSON.parseArray(json));
    }

    /** An app the server knows: its id and the full URL it answers for it. */
    public void addApp(String appId, String url) {
        apps.put(appId, url);
    }

    /** A user the server knows: the business user id and the chat user id. */
    public void addUser(String appUserId, String jytUserId) {
        addUser(appUserId, jytUserId, null);
    }

    /** A user the server knows, logged in with that token (the app sends it with every request). */
    public void addUser(String appUserId, String jytUserId, String token) {
        users.put(appUserId, new User(appUserId, jytUserId, token));
    }

    /** The name the server holds for the user, or null. */
    public String getUserName(String appUserId) {
        User user = users.get(appUserId);
        return user == null ? null : user.nickName;
    }

    /** The newest release: the version /sys/getAppInfo.htm tells, and its package. */
    public void setRelease(int innerVerNo, String versionNo, String content, byte[] apk, boolean forced) {
        releaseInnerVerNo = innerVerNo;
        releaseVersionNo = versionNo;
        releaseContent = content;
        releaseForced = forced;
        putFile(releaseKey(), apk);
    }

    private String releaseKey() {
        return "release/app-" + releaseVersionNo + ".apk";
    }

    /** The WeChat app id answered by /sys/getWxConfig.htm. */
    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    /** A file served at /files/<key>. */
    public void putFile(String key, byte[] content) {
        files.put(key, content);
    }

    // ---- routing ----

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            ApiHandler handler = api.get(path);
            if (handler != null) {
                answerApi(ex, handler);
            } else if (path.equals("/") && method.equals("POST")) {
                qiniuUpload(ex);
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/tianyi/") && method.equals("PUT")) {
                tianyiUpload(ex, path.substring("/tianyi/".length()));
            } else if (path.startsWith("/" + BUCKET + "/")) {
                obs.handle(ex, path.substring(BUCKET.length() + 2));
            } else {
                send(ex, 404, "text/plain;charset=utf-8", utf8("not found: " + method + " " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", utf8(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void answerApi(HttpExchange ex, ApiHandler handler) throws IOException {
        JSONObject answer = new JSONObject(true);
        try {
            Object data = handler.handle(readParams(ex));
            answer.put("success", "1");
            answer.put("message", "");
            answer.put("data", data);
        } catch (ApiFailure failure) {
            answer.put("success", "0");
            answer.put("message", failure.getMessage());
        }
        send(ex, 200, "application/json;charset=utf-8", utf8(answer.toJSONString()));
    }

    /** Query parameters, then the body as a form or (for a JSON content type) a JSON object. */
    private static JSONObject readParams(HttpExchange ex) throws IOException {
        JSONObject params = new JSONObject();
        params.putAll(parseQuery(ex.getRequestURI().getRawQuery()));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (!body.isEmpty()) {
            if (type.contains("json")) {
                JSONObject json = JSON.parseObject(body);
                if (json != null) {
                    params.putAll(json);
                }
            } else {
                params.putAll(parseQuery(body));
            }
        }
        return params;
    }

    // ---- app API ----

    private Object systemConfigInfo(JSONObject params) {
        String base = getBaseUrl();
        JSONObject data = new JSONObject(true);
        data.put("jytOpenUrl", base);
        data.put("mpUrl", base);
        data.put("entryServer", HOST);
        data.put("entryPort", entryPort != 0 ? entryPort : msgServer.getPort());
        data.put("scenes", new String[] { "chat", "netdisk" });
        data.put("upyunFileDomain", base + "/files");
        data.put("classH5Domain", base + "/class");
        return data;
    }

    private Object appInfo(JSONObject params) {
        String base = getBaseUrl();
        int mode = yunMode;
        JSONObject option = new JSONObject(true);
        option.put("yunMode", mode);
        option.put("fileDomain", base + "/files");
        option.put("region", "local");
        option.put("endPoint", mode == YUN_TIANYI ? base + "/tianyi" : base);
        option.put("bucket", BUCKET);
        JSONObject data = new JSONObject(true);
        data.put("upYunOption", option);
        byte[] apk = files.get(releaseKey());
        data.put("innerVerNo", releaseInnerVerNo);
        data.put("versionNo", releaseVersionNo);
        data.put("content", releaseContent);
        data.put("md5", hex(digest("MD5", apk)));
        data.put("downloadUrl", base + "/files/" + releaseKey());
        data.put("needUpdate", releaseForced);
        return data;
    }

    /** A new token for that yunMode: data {token, expireTime}. */
    private Object issueToken(int mode) {
        long expireAt = System.currentTimeMillis() + tokenLifetimeMillis;
        Token token;
        if (mode == YUN_HUAWEI) {
            String ak = hex(randomBytes(10)).toUpperCase();
            String sk = hex(randomBytes(20));
            String securityToken = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(48));
            String value = Base64.getEncoder().encodeToString(utf8(ak + ":" + sk + ":" + securityToken));
            token = new Token(value, mode, expireAt);
            token.ak = ak;
            token.sk = sk;
            token.securityToken = securityToken;
        } else {
            // Real Qiniu upload tokens have the form access key, encoded signature and encoded put
            // policy joined by colons. This value is only random bytes that are looked up in
            // tokens.
            token = new Token(Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(24)), mode, expireAt);
        }
        tokens.put(token.value, token);
        JSONObject data = new JSONObject(true);
        data.put("token", token.value);
        data.put("expireTime", token.expireAt);
        return data;
    }

    /** A token this server issued (expired or not) is revoked and replaced by a new one. */
    private Object refreshToken(JSONObject params) throws ApiFailure {
        String old = params.getString("upToken");
        if (old == null || tokens.remove(old) == null) {
            throw new ApiFailure("token无效");
        }
        return issueToken(yunMode);
    }

    private Object appUri(JSONObject params) throws ApiFailure {
        String url = apps.get(String.valueOf(params.getString("appId")));
        if (url == null) {
            throw new ApiFailure("应用不存在");
        }
        return one("url", url);
    }

    private Object jytUserId(JSONObject params) throws ApiFailure {
        User user = users.get(String.valueOf(params.getString("appUserId")));
        if (user == null) {
            throw new ApiFailure("用户不存在");
        }
        return one("jytUserId", user.jytUserId);
    }

    /** Changes a field of the user the request's token belongs to; answers the name's pinyin and the head icon. */
    private Object changeUser(JSONObject params) throws ApiFailure {
        String token = params.getString("token");
        User user = null;
        for (User candidate : users.values()) {
            if (token != null && token.equals(candidate.token)) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new ApiFailure("请先登录");
        }
        if (!"nickName".equals(params.getString("key"))) {
            throw new ApiFailure("不支持修改该项");
        }
        user.nickName = params.getString("keyValue");
        JSONObject data = new JSONObject(true);
        data.put("pinyin", pinyin(user.nickName));
        data.put("newHeadIcon", user.headIcon);
        return data;
    }

    private static String pinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                pinyin.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }

    /** The user's list in that map, an empty array if none. */
    private static JSONArray listOf(Map<String, JSONArray> lists, JSONObject params) {
        JSONArray list = lists.get(String.valueOf(params.getString("jytUserId")));
        return list != null ? list : new JSONArray();
    }

    /** data {states:[{userId, online}]} for the comma-separated userIds. */
    private Object userStates(JSONObject params) {
        List<JSONObject> states = new ArrayList<>();
        String userIds = params.getString("userIds");
        for (String userId : userIds == null ? new String[0] : userIds.split(",")) {
            if (!userId.trim().isEmpty()) {
                JSONObject state = new JSONObject(true);
                state.put("userId", userId.trim());
                state.put("online", onlineUsers.contains(userId.trim()));
                states.add(state);
            }
        }
        return one("states", states);
    }

    private Object dismissGroup(JSONObject params) throws ApiFailure {
        if (!groups.remove(String.valueOf(params.getString("groupId")))) {
            throw new ApiFailure("群不存在");
        }
        return new JSONObject();
    }

    private static JSONObject one(String key, Object value) {
        JSONObject data = new JSONObject(true);
        data.put(key, value);
        return data;
    }

    private Object imgValidity(JSONObject params) throws ApiFailure {
        String imgData = params.getString("imgData");
        if (imgData == null || imgData.trim().isEmpty()) {
            throw new ApiFailure("图片数据为空");
        }
        boolean valid;
        try {
            byte[] image = Base64.getMimeDecoder().decode(imgData);
            valid = isImage(image) && !bannedImages.contains(hex(digest("SHA-1", image)));
        } catch (IllegalArgumentException e) {
            valid = false;
        }
        JSONObject data = new JSONObject(true);
        data.put("result", valid);
        return data;
    }

    private static boolean isImage(byte[] b) {
        boolean png = startsWith(b, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A);
        boolean jpeg = startsWith(b, 0xFF, 0xD8, 0xFF);
        boolean gif = startsWith(b, 'G', 'I', 'F', '8', '7', 'a') || startsWith(b, 'G', 'I', 'F', '8', '9', 'a');
        return png || jpeg || gif;
    }

    private static boolean startsWith(byte[] data, int... magic) {
        if (data.length < magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            if ((data[i] & 0xFF) != magic[i]) {
                return false;
            }
        }
        return true;
    }

    // ---- uploads and downloads ----

    private void qiniuUpload(HttpExchange ex) throws IOException {
        Map<String, byte[]> form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"),
                ex.getRequestBody().readAllBytes());
        byte[] token = form.get("token");
        if (token == null || !isValidToken(new String(token, StandardCharsets.UTF_8), YUN_QINIU)) {
            sendJson(ex, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        byte[] file = form.get("file");
        // Real Qiniu form upload accepts a missing key and names the object by its hash. Here a
        // missing key is refused with 400.
        if (file == null || !form.containsKey("key")) {
            sendJson(ex, 400, "{\"error\":\"key or file missing\"}");
            return;
        }
        String key = new String(form.get("key"), StandardCharsets.UTF_8);
        files.put(key, file);
        JSONObject answer = new JSONObject(true);
        answer.put("key", key);
        // Qiniu answers hash as its own URL-safe Base64 etag of the content. This answers the
        // SHA-1 as lowercase hex.
        answer.put("hash", hex(digest("SHA-1", file)));
        sendJson(ex, 200, answer.toJSONString());
    }

    /** {@code rest} = "<bucket>/<key>", already URL-decoded. */
    private void tianyiUpload(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String key = slash < 0 ? "" : rest.substring(slash + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!isValidToken(ex.getRequestHeaders().getFirst("X-Upload-Token"), YUN_TIANYI)) {
            sendJson(ex, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        if (key.isEmpty()) {
            sendJson(ex, 400, "{\"error\":\"no key\"}");
            return;
        }
        files.put(key, body);
        JSONObject answer = new JSONObject(true);
        answer.put("key", key);
        sendJson(ex, 200, answer.toJSONString());
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] file = files.get(key);
        if (file == null) {
            send(ex, 404, "text/plain;charset=utf-8", utf8("no such file: " + key));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(key);
        send(ex, 200, type != null ? type : "application/octet-stream", file);
    }

    // ---- tokens ----

    boolean isValidToken(String value, int mode) {
        Token token = value == null ? null : tokens.get(value);
        return token != null && token.isValidFor(mode);
    }

    /** The issued, unexpired Huawei token with that AK and security token, or null. */
    Token validHuaweiToken(String ak, String securityToken) {
        for (Token token : tokens.values()) {
            if (token.isValidFor(YUN_HUAWEI) && token.ak.equals(ak) && token.securityToken.equals(securityToken)) {
                return token;
            }
        }
        return null;
    }

    // ---- helpers ----

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json", utf8(json));
    }

    /** "a=1&b" -> {a:"1", b:""}, URL-decoded (UTF-8). */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
