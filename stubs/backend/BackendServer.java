package backend;

import backend.SampleData.AlarmType;
import backend.SampleData.Article;
import backend.SampleData.Company;
import backend.SampleData.District;
import backend.SampleData.Key;
import backend.SampleData.Lock;
import backend.SampleData.LockLog;
import backend.SampleData.Task;
import backend.SampleData.TaskLock;
import backend.SampleData.User;
import backend.SampleData.Video;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A stand-in for the app's backend (com.garteto.cow.config.Urls, "http://api.example:8890/ptw-app"),
 * which can't be had. It answers the routes the app calls, under /ptw-app, with the shapes of the
 * app's beans, from in-memory state seeded from sample-data.json ({@link SampleData}).
 *
 * <p>Listens on 127.0.0.1. Every reply to a route is HTTP 200, application/json, with a String
 * {@code code} ("0" = success). All routes except login and getVersion need a token that login
 * issued (header {@code token}). Files (uploads, seeded pictures, the update package) are served
 * under /upload/ without a token. Bodies may be JSON, url-encoded or multipart; GET and POST alike.
 */
public final class BackendServer {
    public static final String PREFIX = "/ptw-app";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String[] STATUS_NAMES = {"未受理", "处理中", "已完成"};

    private final SampleData data = SampleData.load();
    private final Map<String, String> tokens = new HashMap<>();            // token → user id
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();   // "/upload/…" → bytes
    private final Map<String, String> uploads = new HashMap<>();           // fileId → "{base}/upload/…"
    private final List<Map<String, Object>> techSupports = new ArrayList<>();
    private final List<Map<String, Object>> alarms = new ArrayList<>();
    private int logSeq;
    private HttpServer http;
    private ExecutorService pool;

    private BackendServer() {
        files.putAll(data.files);
        logSeq = data.lockLogs.size();
        for (LockLog g : data.lockLogs) {  // seed logs name only task, lock, user
            Task t = task(g.taskId);
            Lock l = data.lock(g.lockId);
            Key k = data.key(t.keyId);
            if (g.lockCode == null) g.lockCode = l.lockCode;
            if (g.keyId == null) g.keyId = t.keyId;
            if (g.keyCode == null && k != null) g.keyCode = k.keyCode;
            if (g.userName == null) g.userName = user(g.userId).realName;
        }
    }

    /** Starts a server with fresh sample data on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT"; the app's URLs are this + {@link #PREFIX} + route. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The live data, for tests that change it before a screen asks. */
    public SampleData data() {
        return data;
    }

    /** The technical support requests and repair reports received so far. */
    public synchronized List<Map<String, Object>> techSupports() {
        return new ArrayList<>(techSupports);
    }

    public synchronized List<Map<String, Object>> alarms() {
        return new ArrayList<>(alarms);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8890);
        System.out.println("Backend stand-in at " + s.baseUrl() + PREFIX);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                byte[] body = files.get(path);
                if (body == null) send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), body);
                return;
            }
            Object reply = null;
            if (path.startsWith(PREFIX + "/")) {
                Req r = new Req(ex);
                synchronized (this) {
                    reply = route(path.substring(PREFIX.length()), r);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? baseUrl() : "http://" + host;
            String json = GSON.toJson(reply != null ? reply : fail("404", "接口不存在")).replace("{base}", base);
            send(ex, reply != null ? 200 : 404, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            String json = GSON.toJson(fail("500", "服务器错误: " + e));
            send(ex, 500, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (path.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    /** A request: its token, its parameters (query + JSON/form/multipart text) and the first file part. */
    private static final class Req {
        final String token;
        final JsonObject p = new JsonObject();
        byte[] file;
        String fileName, fileType;

        Req(HttpExchange ex) throws IOException {
            token = ex.getRequestHeaders().getFirst("token");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = type == null ? null : Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
            if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1));
            else text(new String(body, StandardCharsets.UTF_8));
        }

        private void text(String s) {
            s = s.trim();
            if (s.startsWith("{")) JsonParser.parseString(s).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            else form(s);
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.addProperty(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;  // past the delimiter and its CRLF
                int next = indexOf(body, delim, start);
                int he = indexOf(body, blank, start);
                if (next < 0 || he < 0 || he > next) break;
                String headers = new String(body, start, he - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
                String name = attr(headers, "name"), fileName = attr(headers, "filename");
                if (fileName != null) {
                    if (file == null) {
                        file = content;
                        this.fileName = fileName;
                        Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                        fileType = t.find() ? t.group(1) : null;
                    }
                } else {
                    String text = new String(content, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) text(text);
                    else if (name != null) p.addProperty(name, text);
                }
                pos = next;
            }
        }

        private static String attr(String headers, String name) {
            Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** The parameter as text; absent, null and "" all give null. */
        String s(String k) {
            JsonElement e = p.get(k);
            if (e == null || e.isJsonNull()) return null;
            String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return v.isEmpty() ? null : v;
        }

        int i(String k, int def) {
            try {
                String v = s(k);
                return v == null ? def : new BigDecimal(v).intValueExact();
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    // -------------------------------------------------------------------------------- routes

    private Object route(String route, Req r) {
        if (route.equals("/sys/user/login")) return login(r);
        if (route.equals("/sys/version/getVersion")) return ok("data", version());
        User u = r.token == null ? null : user(tokens.get(r.token));
        if (u == null) return fail("100097", "登录已过期，请重新登录");
        if (route.startsWith("/bus/task/getTask/")) return getTask(route.substring("/bus/task/getTask/".length()));
        if (route.startsWith("/bus/lock/getLockLog/")) return lockKey(route.substring("/bus/lock/getLockLog/".length()));
        switch (route) {
            case "/sys/user/getUser": return ok("data", map("realName", u.realName, "mobile", u.mobile));
            case "/bus/task/getTaskPage": return ok("data", taskPage(r, u));
            case "/bus/task/update": return updateTask(r, u);
            case "/bus/tasklock/saveTaskLock": return saveTaskLock(r);
            case "/bus/locklog/saveLockLog": return saveLockLog(r, u);
            case "/app/upload/upload": return upload(r);
            case "/bus/task/getLockRank": return ok("data", page(rank(), r, 20));
            case "/bus/task/getTodayTaskChart": return ok("data", todayChart());
            case "/bus/task/getUseLockPage": return ok("data", useLockPage(r));
            case "/sys/district/selectLockCountByDistrict": return ok("data", lockCountByDistrict());
            case "/sys/article/list": return ok("page", articles(r));
            case "/sys/video/list": return ok("data", videos(r));
            case "/sys/company/getAllCompany": return ok("data", data.companies.stream().map(this::companyOut).collect(Collectors.toList()));
            case "/sys/tech/saveTechSupport": return saveTechSupport(r, u);
            case "/sys/alarmtype/getAlarmTypeList": return ok("data", alarmTypes(r));
            case "/bus/alarm/saveAlarm": return saveAlarm(r, u);
            default: return null;
        }
    }

    private Object login(Req r) {
        String name = r.s("userName") != null ? r.s("userName") : r.s("username");
        User u = data.users.stream().filter(x -> x.userName.equals(name)).findFirst().orElse(null);
        if (u == null || !u.password.equals(r.s("password"))) return fail("1", "用户名或密码错误");
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        return ok("msg", "登录成功", "token", token, "id", u.id,
                "data", map("id", u.id, "username", u.userName, "realname", u.realName, "mobile", u.mobile, "token", token));
    }

    private Map<String, Object> version() {
        SampleData.Version v = data.version;
        return map("version", v.version, "versionName", v.versionName, "remark", v.remark, "packageUrl", v.packageUrl);
    }

    private Map<String, Object> taskPage(Req r, User u) {
        String status = r.s("status"), districtId = r.s("districtId");
        boolean all = "1".equals(r.s("isAll"));
        LocalDate day = r.s("searchDate") == null ? null : day(r.s("searchDate"));
        Predicate<Task> keep = t -> (all || t.userId.equals(u.id))
                && (status == null || status.equals(String.valueOf(t.status)))
                && (districtId == null || districtId.equals(t.districtId))
                && (day == null || isOfDay(t, day));
        return page(tasks(keep, Comparator.comparing((Task t) -> t.createTime).reversed()), r, 10);
    }

    private Object getTask(String id) {
        Task t = task(id);
        return t == null ? fail("1", "任务不存在") : ok("task", taskOut(t));
    }

    private Object updateTask(Req r, User u) {
        Task t = task(r.s("id"));
        if (t == null) return fail("1", "任务不存在");
        int status = r.i("status", -1);
        if (status != 1 && status != 2) return fail("1", "任务状态错误");
        if (!t.userId.equals(u.id)) return fail("1", "该任务不属于当前用户");
        if (status == 1 && t.status == 2) return fail("1", "任务已完成");
        if (status == 2 && t.status == 0) return fail("1", "请先接收任务");
        t.status = status;
        t.updateTime = now();
        return ok("msg", "操作成功");
    }

    private Object saveTaskLock(Req r) {
        int done = r.i("isCompleted", -1);
        if (done != 0 && done != 1) return fail("1", "参数错误");
        for (Task t : data.tasks) {
            for (TaskLock tl : t.locks) {
                if (tl.id.equals(r.s("id"))) {
                    tl.isCompleted = done;
                    t.updateTime = now();
                    return ok("msg", "操作成功");
                }
            }
        }
        return fail("1", "任务锁不存在");
    }

    private Object saveLockLog(Req r, User u) {
        Task t = task(r.s("taskId"));
        Lock l = data.lock(r.s("lockId"));
        int op = r.i("operType", -1);
        if (t == null) return fail("1", "任务不存在");
        if (l == null) return fail("1", "锁不存在");
        if (op != 0 && op != 1) return fail("1", "操作类型错误");
        Key k = data.key(t.keyId);
        LockLog g = new LockLog();
        g.id = String.format("LG%04d", ++logSeq);
        g.taskId = t.id;
        g.lockId = l.id;
        g.lockCode = or(r.s("lockCode"), l.lockCode);
        g.keyId = or(r.s("keyId"), t.keyId);
        g.keyCode = or(r.s("keyCode"), k == null ? null : k.keyCode);
        g.userId = or(r.s("userId"), u.id);
        g.userName = or(r.s("userName"), u.realName);
        g.operType = op;
        g.taskPhotoUrl = r.s("taskPhotoUrl");
        g.terminal = r.s("terminal");
        g.createTime = now();
        data.lockLogs.add(g);
        t.updateTime = g.createTime;
        return ok("msg", "操作成功");
    }

    private Object upload(Req r) {
        if (r.file == null) return fail("1", "请选择文件");
        String fileId = UUID.randomUUID().toString().replace("-", "");
        String name = r.fileName == null ? "" : r.fileName;
        String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
        String path = "/upload/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/" + fileId + ext;
        files.put(path, r.file);
        String url = "{base}" + path;
        uploads.put(fileId, url);
        return ok("msg", "上传成功", "fileId", fileId, "url", url, "data", map("fileId", fileId, "url", url));
    }

    /** Users ranked by number of lock operations (lock logs), most first. */
    private List<Object> rank() {
        Map<String, Integer> counts = new HashMap<>();
        for (LockLog g : data.lockLogs) counts.merge(g.userId, 1, Integer::sum);
        List<User> users = new ArrayList<>(data.users);
        users.sort(Comparator.comparing((User x) -> -counts.getOrDefault(x.id, 0)));
        List<Object> out = new ArrayList<>();
        for (User x : users) out.add(map("rank", out.size() + 1, "name", x.realName, "count", counts.getOrDefault(x.id, 0)));
        return out;
    }

    /** Today's tasks of all users, counted per status: always three entries, 0, 1, 2. */
    private List<Object> todayChart() {
        LocalDate today = LocalDate.now();
        List<Object> out = new ArrayList<>();
        for (int s = 0; s < 3; s++) {
            int status = s;
            long n = data.tasks.stream().filter(t -> t.status == status && isOfDay(t, today)).count();
            out.add(map("status", s, "name", STATUS_NAMES[s], "value", n, "count", n));
        }
        return out;
    }

    /** Tasks in hand (status 1) of all users, by district when asked. */
    private Map<String, Object> useLockPage(Req r) {
        Comparator<Task> newest = Comparator.comparing((Task t) -> t.createTime).reversed();
        Comparator<Task> order = "1".equals(r.s("isOrderByDistrict"))
                ? Comparator.comparing((Task t) -> districtName(t.districtId)).thenComparing(newest) : newest;
        return page(tasks(t -> t.status == 1, order), r, 10);
    }

    /** Per district: the number of distinct locks held by tasks in hand (status 1). */
    private List<Object> lockCountByDistrict() {
        List<Object> out = new ArrayList<>();
        for (District d : data.districts) {
            long n = data.tasks.stream().filter(t -> t.status == 1).flatMap(t -> t.locks.stream())
                    .map(tl -> data.lock(tl.lockId)).filter(l -> d.id.equals(l.districtId)).distinct().count();
            out.add(map("status", 0, "name", d.name, "value", n, "count", n));
        }
        return out;
    }

    private Object lockKey(String mac) {
        String want = mac.replaceAll("[:\\-]", "").toUpperCase();
        for (Lock l : data.locks) {
            if (l.mac != null && l.mac.replace(":", "").toUpperCase().equals(want)) return ok("data", map("lockPassword", l.lockPassword));
        }
        return fail("1", "未找到该锁");
    }

    private Map<String, Object> articles(Req r) {
        String q = lower(r.s("articleTitle"));
        List<Object> rows = data.articles.stream()
                .filter(a -> q == null || a.articleTitle.toLowerCase().contains(q))
                .sorted(Comparator.comparing((Article a) -> a.createTime).reversed())
                .map(a -> map("id", a.id, "articleTitle", a.articleTitle, "createTime", iso(a.createTime), "articleContent", a.articleContent))
                .collect(Collectors.toList());
        return page(rows, r, 20);
    }

    private Map<String, Object> videos(Req r) {
        String q = lower(r.s("videoName"));
        List<Object> rows = data.videos.stream()
                .filter(v -> q == null || v.videoName.toLowerCase().contains(q))
                .sorted(Comparator.comparing((Video v) -> v.createTime).reversed())
                .map(v -> map("id", v.id, "videoName", v.videoName, "sysOssVideoUrl", v.sysOssVideoUrl,
                        "sysOssImgUrl", v.sysOssImgUrl, "createTime", iso(v.createTime)))
                .collect(Collectors.toList());
        return page(rows, r, 20);
    }

    private Map<String, Object> companyOut(Company c) {
        return map("id", c.id, "companyName", c.companyName, "companyPhotoUrl", c.companyPhotoUrl, "createTime", iso(c.createTime));
    }

    private Object saveTechSupport(Req r, User u) {
        Company c = data.companies.stream().filter(x -> x.id.equals(r.s("companyId"))).findFirst().orElse(null);
        if (c == null) return fail("1", "请选择公司");
        if (r.s("tel") == null) return fail("1", "请输入联系电话");
        if (r.s("questionDesc") == null) return fail("1", "请输入问题描述");
        techSupports.add(map("companyId", c.id, "companyName", c.companyName, "tel", r.s("tel"),
                "questionDesc", r.s("questionDesc"), "userId", u.id, "createTime", now()));
        return ok("msg", "操作成功");
    }

    private List<Object> alarmTypes(Req r) {
        String q = lower(r.s("alarmTypeName"));
        return data.alarmTypes.stream().filter(a -> q == null || a.alarmTypeName.toLowerCase().contains(q))
                .map(a -> map("id", a.id, "alarmTypeName", a.alarmTypeName)).collect(Collectors.toList());
    }

    private Object saveAlarm(Req r, User u) {
        AlarmType type = data.alarmTypes.stream().filter(a -> a.id.equals(r.s("alarmTypeId"))).findFirst().orElse(null);
        if (type == null) return fail("1", "请选择报警类型");
        if (r.s("questionDesc") == null) return fail("1", "请输入问题描述");
        List<String> photos = new ArrayList<>();
        JsonElement ids = r.p.get("photosIds");
        if (ids != null && ids.isJsonArray()) ids.getAsJsonArray().forEach(e -> photos.add(e.getAsString()));
        for (String id : photos) if (!uploads.containsKey(id)) return fail("1", "图片不存在: " + id);
        alarms.add(map("alarmTypeId", type.id, "alarmTypeName", type.alarmTypeName, "questionDesc", r.s("questionDesc"),
                "photosIds", photos, "userId", u.id, "createTime", now()));
        return ok("msg", "操作成功");
    }

    // ------------------------------------------------------------------------- bean shapes

    /** TaskInfoBean. */
    private Map<String, Object> taskOut(Task t) {
        User u = user(t.userId);
        Key k = data.key(t.keyId);
        List<Object> locks = t.locks.stream().map(tl -> taskLockOut(t, tl)).collect(Collectors.toList());
        List<Object> logs = data.lockLogs.stream().filter(g -> g.taskId.equals(t.id))
                .sorted(Comparator.comparing((LockLog g) -> g.createTime)).map(g -> logOut(t, g)).collect(Collectors.toList());
        return map("id", t.id, "quotationNumber", t.quotationNumber, "workOrder", t.workOrder, "site", t.site,
                "remark", t.remark, "realname", u == null ? null : u.realName, "userId", t.userId,
                "doorNumber", t.doorNumber, "deviceDescription", t.deviceDescription,
                "keyId", t.keyId, "keyName", k == null ? null : k.keyName, "keyCode", k == null ? null : k.keyCode,
                "districtName", districtName(t.districtId), "status", t.status, "createTime", t.createTime,
                "lockList", locks, "tasklockListVoList", locks, "lockLogList", logs);
    }

    /** LockInfoBean as a lock of a task. */
    private Map<String, Object> taskLockOut(Task t, TaskLock tl) {
        Lock l = data.lock(tl.lockId);
        String photo = data.lockLogs.stream()
                .filter(g -> g.taskId.equals(t.id) && g.lockId.equals(tl.lockId) && g.operType == tl.operType && g.taskPhotoUrl != null)
                .max(Comparator.comparing((LockLog g) -> g.createTime)).map(g -> g.taskPhotoUrl).orElse(null);
        return map("id", tl.id, "lockId", l.id, "lockCode", l.lockCode, "lockName", l.lockName, "lockType", l.lockType,
                "lockPassword", l.lockPassword, "operType", tl.operType, "isCompleted", tl.isCompleted,
                "startTime", iso(tl.startTime), "endTime", iso(tl.endTime), "quotationNumber", t.quotationNumber,
                "districtName", districtName(l.districtId), "taskPhotoUrl", photo,
                "taskPhoto", photo == null ? List.of() : List.of(map("url", photo)), "createTime", t.createTime);
    }

    /** LockInfoBean as a lock log row. */
    private Map<String, Object> logOut(Task t, LockLog g) {
        Lock l = data.lock(g.lockId);
        return map("id", g.id, "lockId", g.lockId, "lockCode", g.lockCode, "lockName", l.lockName, "lockType", l.lockType,
                "quotationNumber", t.quotationNumber, "districtName", districtName(l.districtId), "operType", g.operType,
                "taskPhotoUrl", g.taskPhotoUrl, "createTime", g.createTime);
    }

    // ------------------------------------------------------------------------------- helpers

    private List<Object> tasks(Predicate<Task> keep, Comparator<Task> order) {
        return data.tasks.stream().filter(keep).sorted(order.thenComparing(t -> t.id)).map(this::taskOut).collect(Collectors.toList());
    }

    /** One page: total, pages, size (= limit), current (= page), records. page is 1-based. */
    private static Map<String, Object> page(List<Object> all, Req r, int defLimit) {
        int limit = r.i("limit", defLimit);
        if (limit <= 0) limit = defLimit;
        int page = Math.max(1, r.i("page", 1));
        int from = (int) Math.min(all.size(), (long) (page - 1) * limit);
        List<Object> records = new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
        return map("total", all.size(), "pages", (all.size() + limit - 1) / limit, "size", limit, "current", page, "records", records);
    }

    /** A task "of day D": created on D, or changed on D. */
    private static boolean isOfDay(Task t, LocalDate d) {
        String day = d.toString();
        return t.createTime.startsWith(day) || t.updateTime != null && t.updateTime.startsWith(day);
    }

    /** searchDate, leniently: yyyy-MM-dd[ …], yyyy/MM/dd, yyyyMMdd, epoch millis; else today. */
    private static LocalDate day(String s) {
        Matcher m = Pattern.compile("^(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})").matcher(s);
        try {
            if (m.find()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            if (s.matches("\\d{8}")) return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE);
            if (s.matches("\\d{10,13}")) {
                long v = Long.parseLong(s);
                return java.time.Instant.ofEpochMilli(s.length() == 10 ? v * 1000 : v).atZone(ZoneId.systemDefault()).toLocalDate();
            }
        } catch (RuntimeException ignored) {
            // fall through to today
        }
        return LocalDate.now();
    }

    /** "yyyy-MM-dd HH:mm:ss" (local) → ISO-8601 with offset, for the beans' Date fields. */
    private static String iso(String time) {
        return time == null ? null : LocalDateTime.parse(time, SampleData.TIME).atZone(ZoneId.systemDefault()).format(ISO);
    }

    private static String now() {
        return LocalDateTime.now().format(SampleData.TIME);
    }

    private Task task(String id) {
        return data.tasks.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    private User user(String id) {
        return data.users.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
    }

    private String districtName(String id) {
        return data.districts.stream().filter(d -> d.id.equals(id)).map(d -> d.name).findFirst().orElse("");
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static String or(String a, String b) {
        return a != null ? a : b;
    }

    /** Ordered map from key/value pairs; null values are left out of the JSON. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", "0", "msg", "");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(String code, String msg) {
        return map("code", code, "msg", msg);
    }
}
