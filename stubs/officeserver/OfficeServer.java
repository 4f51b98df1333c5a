// Stands in for the company's office server (the "oa-portal" web application the app talks to).
// Core: routing by path prefix with {param} segments, the session cookie, the JSON envelope,
// upload/download of files and the captcha image, and the helpers the areas share (rows by keys,
// companies and names, paging, time stamps, reading JSON fields). Each area's endpoints live in their
// own class (AuthApi, ...), registered in areas(). State is held in memory, seeded from seed.json
// beside this file. Start alone: mvn -B -q compile exec:java -Dexec.mainClass=officeserver.OfficeServer -Dexec.args=8080
package officeserver;

import cn.jpush.im.android.api.ImServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Serves in-memory JSON tables, loaded from a classpath seed, over a JDK HttpServer under
 * /oa-portal/. Each request is matched against the routes in registration order by method and
 * segment count, and {name} segments are copied into params after the query and form fields, so
 * path values win on a clash. Routes not marked open answer 401 unless the cookie's session has an
 * accountId, and a request without a session cookie to an open route gets a new session and a
 * Set-Cookie header. Dispatch runs under the server's lock, and the handler's JsonElement, Reply
 * or other value is then written as JSON, raw bytes or text.
 */
public class OfficeServer {

    /** Context path of the portal; the app's base is http://127.0.0.1:PORT/oa-portal/ and its API base that + "ws/". */
    public static final String CONTEXT = "/oa-portal/";
    public static final String COOKIE = "webcookie";
    private static final String JSON = "application/json;charset=utf-8";

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What a route does: returns a JsonElement (written as JSON), a {@link Reply}, or a String. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A raw reply: bytes with a content type. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        final String fileName;

        public Reply(int status, String type, byte[] bytes, String fileName) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
            this.fileName = fileName;
        }
    }

    /** One browser/app session, keyed by the session cookie "webcookie" (LoginActivity reads that name). */
    public static final class Session {
        public final String id;
        public String accountId;
        public String tenantId;
        public String captcha;
        public final Map<String, Object> attrs = new HashMap<>();

        Session(String id) {
            this.id = id;
        }
    }

    /** A stored file (upload, avatar, logo). */
    public static final class StoredFile {
        public final int id;
        public final String name;
        public final String type;
        public final byte[] bytes;

        StoredFile(int id, String name, String type, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A multipart file part. */
    public static final class Part {
        public final String fileName;
        public final String type;
        public final byte[] bytes;

        Part(String fileName, String type, byte[] bytes) {
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: path {params}, query and form fields in params, JSON body, files, session. */
    public final class Req {
        public final HttpExchange exchange;
        public final Session session;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final byte[] body;

        Req(HttpExchange exchange, Session session, byte[] body) {
            this.exchange = exchange;
            this.session = session;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body parsed as JSON (an object, or an array). */
        public JsonElement jsonBody() {
            String text = text().trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }

        public JsonObject json() {
            JsonElement e = jsonBody();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public JsonArray jsonArray() {
            JsonElement e = jsonBody();
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        public String accountId() {
            return session.accountId;
        }

        public String tenantId() {
            return session.tenantId;
        }

        /** The logged-in user's employee record in the session's company. */
        public JsonObject me() {
            return employee(session.tenantId, session.accountId);
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, StoredFile> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    private String lastCaptcha;
    private HttpServer http;

    /** The whole state: the seed's tables (JSON arrays by name), mutated in place. */
    public final JsonObject state;

    /** SMS codes "sent" by register/reset, by mobile (no SMS leaves the server). */
    public final Map<String, String> smsCodes = new HashMap<>();

    public OfficeServer() {
        this("officeserver/seed.json");
    }

    public OfficeServer(String seedResource) {
        InputStream in = OfficeServer.class.getClassLoader().getResourceAsStream(seedResource);
        if (in == null) {
            throw new IllegalStateException("seed not found: " + seedResource);
        }
        state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        areas();
        ImServer.get().setAccounts(this::imAccount);
    }

    /** The IM stand-in's accounts: tenantId_accountId of each active member, those who join later too. */
    private synchronized boolean imAccount(String user) {
        int cut = user.indexOf('_');
        JsonObject emp = cut < 0 ? null : employee(user.substring(0, cut), user.substring(cut + 1));
        return emp != null && "1".equals(str(emp, "status"));
    }

    /** Each area registers its routes here: one line per area class. */
    private void areas() {
        new AuthApi(this);
        new WorkflowApi(this);
        new AttendanceApi(this);
        new AgendaApi(this);
        new AppApi(this);
        new ContactsApi(this);
        new ProjectApi(this);
        new WeeklyApi(this);
        new WxApi(this);
        new TopicApi(this);
        get("vertifyImgCode", true, this::captchaImage);
        post("upload", false, this::upload);
        get("downLoad", false, this::download);
    }

    // ---- routes ----

    /** Registers a route; pattern is relative to the portal root, e.g. "ws/core/organ/queryOrganOfemployee/{id}". */
    public void route(String method, String pattern, boolean open, Handler handler) {
        routes.add(new Route(method, pattern, open, handler));
    }

    /** GET route; open = reachable without a logged-in session. */
    public void get(String pattern, boolean open, Handler handler) {
        route("GET", pattern, open, handler);
    }

    public void post(String pattern, boolean open, Handler handler) {
        route("POST", pattern, open, handler);
    }

    // ---- envelope helpers ----

    public static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("message", "");
        o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return o;
    }

    public static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", null);
        return o;
    }

    // ---- time ----

    /** Time patterns of the stamps the app shows. */
    public static final String SECONDS = "yyyy-MM-dd HH:mm:ss";
    public static final String MINUTES = "yyyy-MM-dd HH:mm";

    /** A time in the server's zone, as the SimpleDateFormat pattern writes it. */
    public static String time(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String now(String pattern) {
        return time(pattern, System.currentTimeMillis());
    }

    /** Stamps the row with the time now: key as milliseconds, key + "_str" as SECONDS. */
    public static void stamp(JsonObject row, String key) {
        long now = System.currentTimeMillis();
        row.addProperty(key, now);
        row.addProperty(key + "_str", time(SECONDS, now));
    }

    // ---- reading JSON ----

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The text of a field, or dflt where it is missing or null. */
    public static String str(JsonObject o, String key, String dflt) {
        String text = str(o, key);
        return text == null ? dflt : text;
    }

    /** The array of a field, or an empty one where it is missing or no array. */
    public static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Whether the row's array field holds that text (an account id in a member list). */
    public static boolean has(JsonObject row, String list, String value) {
        return row.getAsJsonArray(list).contains(new JsonPrimitive(value));
    }

    /** No text, or only white space. */
    public static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    // ---- state helpers shared by the areas ----

    /** The table (JSON array) of that name, created empty if the seed has none. */
    public JsonArray table(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** Rows of a table where each key equals its value (pairs: key, value, key, value...); a null value matches nothing. */
    public List<JsonObject> rows(String table, String... keyValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length && match; i += 2) {
                match = keyValues[i + 1] != null && keyValues[i + 1].equals(str(e.getAsJsonObject(), keyValues[i]));
            }
            if (match) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    public JsonObject row(String table, String... keyValues) {
        List<JsonObject> r = rows(table, keyValues);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The row of that id in the company, or null. */
    public JsonObject inTenant(String table, String tenantId, String id) {
        return row(table, "id", id, "tenantId", tenantId);
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** A random token of 32 hex digits (session ids, WeChat codes and tokens). */
    public static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The employee record of an account in a company (any status). */
    public JsonObject employee(String tenantId, String accountId) {
        return row("employees", "accountId", accountId, "tenantId", tenantId);
    }

    /** The name of an account's employee record in a company, or null. */
    public String userName(String tenantId, String accountId) {
        return str(employee(tenantId, accountId), "userName");
    }

    /** {tenantId, tenantName} of a company, as login answers it. */
    public static JsonObject company(JsonObject tenant) {
        JsonObject c = new JsonObject();
        c.addProperty("tenantId", str(tenant, "tenantId"));
        c.addProperty("tenantName", str(tenant, "tenantName"));
        return c;
    }

    /**
     * The company a new login opens in: the account's default (auth/defaultTenant) while it is one
     * of companies, else the first.
     */
    public static JsonObject loginCompany(JsonObject account, List<JsonObject> companies) {
        for (JsonObject c : companies) {
            if (str(c, "tenantId").equals(str(account, "defaultTenantId"))) {
                return c;
            }
        }
        return companies.get(0);
    }

    /** Companies where the account is an active member, in seed order. */
    public List<JsonObject> companiesOf(String accountId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table("tenants")) {
            JsonObject emp = employee(str(e.getAsJsonObject(), "tenantId"), accountId);
            if (emp != null && "1".equals(str(emp, "status"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Active ("1") employees of a company. */
    public List<JsonObject> activeEmployees(String tenantId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : rows("employees", "tenantId", tenantId)) {
            if ("1".equals(str(e, "status"))) {
                out.add(e);
            }
        }
        return out;
    }

    /** {list, total, pages}: page (from 1) of size rows; a page out of range is empty. */
    public static JsonObject page(List<? extends JsonElement> rows, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(rows.size(), page * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", rows.size());
        o.addProperty("pages", (rows.size() + size - 1) / size);
        return o;
    }

    // ---- files ----

    public synchronized int storeFile(String name, String type, byte[] bytes) {
        int id = ++nextId;
        files.put(id, new StoredFile(id, name, type, bytes));
        return id;
    }

    public StoredFile file(int id) {
        return files.get(id);
    }

    /** The stored file an id in text names, or null (no id, not digits, no such file). */
    public StoredFile file(String id) {
        return id != null && id.matches("\\d+") ? file(Integer.parseInt(id)) : null;
    }

    private Object upload(Req req) {
        Part part = req.files.get("file");
        if (part == null) {
            return fail("1", "没有上传文件");
        }
        String extensions = req.param("extensions");
        String name = part.fileName == null ? "file" : part.fileName;
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (extensions != null && !("," + extensions.toLowerCase() + ",").contains("," + ext + ",")) {
            return fail("1", "不支持的文件类型：" + ext);
        }
        int id = storeFile(name, part.type, part.bytes);
        JsonObject o = ok(null);
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private Object download(Req req) {
        StoredFile f = file(req.param("id"));
        if (f == null) {
            return new Reply(404, "text/plain;charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8), null);
        }
        return new Reply(200, f.type, f.bytes, f.name);
    }

    /** Reply with the stored file that a portal path such as "downLoad?id=12" names (avatars). */
    public Object servePath(String path) {
        if (path != null && path.startsWith("downLoad?id=")) {
            StoredFile f = file(path.substring("downLoad?id=".length()));
            if (f != null) {
                return new Reply(200, f.type, f.bytes, null);
            }
        }
        return new Reply(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
    }

    // ---- captcha and images ----

    /** The code of the last captcha image served (for tests). */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** The SMS code last "sent" to a mobile (for tests). */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Checks an image code against the session's captcha (case-insensitive). */
    public boolean captchaMatches(Req req, String code) {
        return req.session.captcha != null && code != null && req.session.captcha.equalsIgnoreCase(code.trim());
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private Object captchaImage(Req req) {
        String code = randomDigits(4);
        req.session.captcha = code;
        lastCaptcha = code;
        return new Reply(200, "image/png", captchaPng(code), null);
    }

    // 3x5 digit glyphs, one row of 3 bits per entry
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private byte[] captchaPng(String code) {
        int scale = 5, w = 100, h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, random.nextInt(8) == 0 ? 0xC8C8C8 : 0xF4F4F4);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] glyph = DIGITS[code.charAt(i) - '0'];
            int ox = 8 + i * 23, oy = 6 + random.nextInt(6);
            int color = 0x202080 + random.nextInt(0x60) * 0x10000;
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 3; c++) {
                    if ((glyph[r] >> (2 - c) & 1) != 0) {
                        fill(img, ox + c * scale, oy + r * scale, scale, scale, color);
                    }
                }
            }
        }
        return png(img);
    }

    /** A plain round avatar of one colour, as PNG bytes. */
    public byte[] avatarPng(String seed) {
        int size = 64, color = 0x406080 + (seed.hashCode() & 0x7F7F7F);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                int dx = x - size / 2, dy = y - size / 2;
                img.setRGB(x, y, dx * dx + dy * dy < size * size / 4 ? 0xFF000000 | color : 0);
            }
        }
        return png(img);
    }

    private static void fill(BufferedImage img, int x0, int y0, int w, int h, int color) {
        for (int x = x0; x < x0 + w && x < img.getWidth(); x++) {
            for (int y = y0; y < y0 + h && y < img.getHeight(); y++) {
                img.setRGB(x, y, color);
            }
        }
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- HTTP ----

    /** Starts listening on 127.0.0.1:port (0 = a free port). */
    public OfficeServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(CONTEXT, this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The portal base the app takes as system property gridsplus.server. */
    public String portalUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    private Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Object out;
            synchronized (this) {
                out = dispatch(ex);
            }
            write(ex, out);
        } catch (Exception e) {
            e.printStackTrace();
            write(ex, error(500, "服务器错误：" + e));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath().substring(CONTEXT.length());
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] segments = path.split("/");
        for (Route route : routes) {
            if (!route.method.equals(ex.getRequestMethod()) || route.segments.length != segments.length) {
                continue;
            }
            Map<String, String> pathParams = new LinkedHashMap<>();
            boolean match = true;
            for (int i = 0; i < segments.length && match; i++) {
                String p = route.segments[i];
                String s = URLDecoder.decode(segments[i], "UTF-8");
                if (p.startsWith("{") && p.endsWith("}")) {
                    pathParams.put(p.substring(1, p.length() - 1), s);
                } else {
                    match = p.equals(s);
                }
            }
            if (!match) {
                continue;
            }
            Session session = session(ex);
            if (!route.open && (session == null || session.accountId == null)) {
                return error(401, "未登录或登录已过期");
            }
            if (session == null) {
                session = new Session(token());
                sessions.put(session.id, session);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + "; Path=/; HttpOnly");
            }
            Req req = new Req(ex, session, ex.getRequestBody().readAllBytes());
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            parseBody(ex.getRequestHeaders().getFirst("Content-Type"), req);
            req.params.putAll(pathParams);
            return route.handler.handle(req);
        }
        return error(404, "没有此接口：" + path);
    }

    /** The JSON failure envelope as an HTTP error reply; its code is the status. */
    private static Reply error(int status, String message) {
        return new Reply(status, JSON, GSON.toJson(fail(String.valueOf(status), message)).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseBody(String type, Req req) throws IOException {
        if (type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(req.text(), req.params);
        } else if (type.startsWith("multipart/")) {
            String boundary = null;
            for (String p : type.split(";")) {
                if (p.trim().startsWith("boundary=")) {
                    boundary = p.trim().substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary != null) {
                parseMultipart(req, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static void parseMultipart(Req req, byte[] delimiter) {
        byte[] b = req.body;
        int start = indexOf(b, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2; // past CRLF
            int next = indexOf(b, delimiter, headStart);
            if (next < 0 || headStart > b.length) {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String headers = new String(b, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2); // minus CRLF
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            String contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, new Part(fileName, contentType, content));
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void write(HttpExchange ex, Object out) throws IOException {
        Reply reply;
        if (out instanceof Reply) {
            reply = (Reply) out;
        } else if (out instanceof JsonElement) {
            reply = new Reply(200, JSON, GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8), null);
        } else {
            reply = new Reply(200, "text/plain;charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8), null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(reply.fileName, "UTF-8").replace("+", "%20"));
        }
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.bytes);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        OfficeServer server = new OfficeServer().start(port);
        System.out.println("Office server stand-in at " + server.portalUrl() + " (run the app with -Dgridsplus.server=" + server.portalUrl() + ")");
    }
}
