// Stand-in for the app's servers (uc, grant, devices, log, datacenter ...): a local HTTP server for tests and the launcher.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Routes "/<domain-label>/<api file>?<query>" (ApiUrls with welderex.api.base set; calls as in the h3
 * API-CONTRACT.md). Bodies are the unencrypted JSON cdata; every answer is the envelope {state, msg,
 * servertime (seconds)} plus the call's fields, computed from the request and the data held here (in
 * memory, set by the test through the methods below). Nothing is granted unless a test adds it.
 */
public final class StandInServer {

    /** One request: route parts, query, JSON body (cdata; empty object when absent or not JSON). */
    public static final class Req {
        public final String label;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject cdata;
        public final String body;

        Req(String label, String path, Map<String, String> query, JsonObject cdata, String body) {
            this.label = label;
            this.path = path;
            this.query = query;
            this.cdata = cdata;
            this.body = body;
        }

        /** A value from cdata, else from the query, else null. */
        public String param(String name) {
            JsonElement e = cdata.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        /** Whose data this is: uid when sent, else the client id. */
        public String user() {
            String uid = param("uid");
            if (uid != null && !uid.isEmpty()) return uid;
            String cid = param("cid");
            return cid == null ? "" : cid;
        }
    }

    /** A grant the server holds for a user; times in seconds. */
    public static final class Order {
        public final String grant;
        public final String cert;
        public final long expire;
        public final long ettl;
        public final Boolean eperiod;
        public final long created;

        Order(String grant, String cert, long expire, long ettl, Boolean eperiod, long created) {
            this.grant = grant;
            this.cert = cert;
            this.expire = expire;
            this.ettl = ettl;
            this.eperiod = eperiod;
            this.created = created;
        }
    }

    /** A feedback message; type 1 = from the user, 2 = reply. */
    public static final class Message {
        public final long id;
        public final int type;
        public final long time;
        public final String content;

        Message(long id, int type, long time, String content) {
            this.id = id;
            this.type = type;
            this.time = time;
            this.content = content;
        }
    }

    private final HttpServer server;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    // calls answered in XML (ConfigXmlParser's format)
    private final Map<String, Function<Req, String>> xmlRoutes = new HashMap<>();
    // calls answered with raw bytes, by path prefix "<label>/<api start>"
    private final Map<String, RawHandler> rawRoutes = new LinkedHashMap<>();

    /** A call answered with raw bytes (files, Range requests ...): the handler writes the whole exchange. */
    public interface RawHandler {
        void handle(Req r, HttpExchange ex) throws IOException;
    }

    // held data
    private String appVersion = "";
    private String appUrl = "";
    private String appDesc = "";
    private final JsonArray notices = new JsonArray();
    private final JsonArray spreading = new JsonArray();
    private String dnsVersion = "";
    private String dnsPush = "";
    private final Map<String, JsonObject> dnsList = new LinkedHashMap<>();
    private final Map<String, Map<String, Order>> orders = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    private final List<Req> logs = new ArrayList<>();
    private final Map<String, List<Message>> feedback = new HashMap<>();
    private long lastMessageId;
    // user -> data tag -> record key -> "modifyTime|content" ("modifyTime|" = deleted)
    private final Map<String, Map<String, Map<String, String>>> syncData = new HashMap<>();
    // user + tag -> version; user + tag + key -> version that last changed the record
    private final Map<String, Long> syncVersion = new HashMap<>();
    private final Map<String, Long> syncChanged = new HashMap<>();
    private final Map<String, String> events = new LinkedHashMap<>();
    private String aliyunToken = "";
    private long aliyunTokenExpire;
    private final List<Req> requests = new ArrayList<>();

    /** The port of -Dwelderex.api.base when it names this machine (the build sets one for all tests), else a free one. */
    private static int port() {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)$")
                .matcher(System.getProperty("welderex.api.base", ""));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        server.createContext("/", this::handle);
        routes.put("center/dns.php", this::dns);
        routes.put("cms/update.php", this::update);
        routes.put("pay/notice.php", this::notice);
        routes.put("grant/auth.php", this::auth);
        routes.put("devices/auth.php", this::deviceAuth);
        routes.put("log/upload.php", this::uploadLog);
        routes.put("log/event.php", this::event);
        routes.put("uc/feedback.php", this::feedback);
        routes.put("datacenter/sync.php", this::sync);
        routes.put("datacenter/label.php", this::label);
        routes.put("datacenter/ascribe.php", this::ascribe);
        routes.put("asr/token.php", this::aliyunToken);
        xmlRoutes.put("capi/update.php", this::updateXml);
        SettingsRoutes.install(this);
        LookupRoutes.install(this);
        PackageRoutes.install(this);
        AccountRoutes.install(this);
        FeedbackRoutes.install(this);
        PurchaseRoutes.install(this);
        NotebookRoutes.install(this);
        MediaRoutes.install(this);
        SpeechRoutes.install(this);
    }

    /** Adds a call answered in JSON ("<label>/<api>", the envelope of ok() / fail() plus its fields). */
    public synchronized void json(String key, Function<Req, JsonObject> handler) {
        routes.put(key, handler);
    }

    /** Adds a call answered in XML. */
    public synchronized void xml(String key, Function<Req, String> handler) {
        xmlRoutes.put(key, handler);
    }

    /** Adds calls answered with raw bytes, for every path that starts with the prefix. */
    public synchronized void raw(String prefix, RawHandler handler) {
        rawRoutes.put(prefix, handler);
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    /** The server running in this JVM: a new start stops it first, so every test's server has the fixed port. */
    private static StandInServer running;

    public static synchronized StandInServer start() {
        if (running != null) {
            running.stop();
        }
        try {
            StandInServer s = new StandInServer();
            s.server.start();
            running = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public boolean isRunning() {
        return running == this;
    }

    // ------------------------------------------------------------ data a test sets or reads

    /** The app version the update call offers, with its download url and description. */
    public synchronized void setAppVersion(String version, String url, String desc) {
        appVersion = version;
        appUrl = url;
        appDesc = desc;
    }

    /** A promotion notice (AppPromotionInfo fields) the notice call lists. */
    public synchronized void addNotice(JsonObject notice) {
        notices.add(notice.deepCopy());
    }

    /** A spreading entry (AppSpreadingInfo fields) the notice call lists. */
    public synchronized void addSpreading(JsonObject entry) {
        spreading.add(entry.deepCopy());
    }

    /** One DNS entry (api = domain label) and the list's version. */
    public synchronized void putDns(String version, String api, String host, String... v4) {
        JsonObject e = new JsonObject();
        JsonArray ips = new JsonArray();
        for (String ip : v4) ips.add(ip);
        e.add("v4", ips);
        e.add("v6", new JsonArray());
        e.addProperty("host", host);
        dnsList.put(api, e);
        dnsVersion = version;
    }

    /** The list's default domain ("push"): every entry's IPs are listed for it too. */
    public synchronized void setDnsPush(String push) {
        dnsPush = push;
    }

    /** A paid grant for uid; expire in seconds since the epoch. */
    public synchronized void addOrder(String uid, String grant, String cert, long expire) {
        addOrder(uid, grant, cert, expire, 0L, null);
    }

    /** A grant with a trial (eperiod) ending at ettl (seconds). */
    public synchronized void addOrder(String uid, String grant, String cert, long expire, long ettl, Boolean eperiod) {
        orders.computeIfAbsent(uid, k -> new LinkedHashMap<>())
                .put(grant, new Order(grant, cert, expire, ettl, eperiod, nowSeconds()));
    }

    /** The grants held for user. */
    public synchronized List<Order> orders(String user) {
        return new ArrayList<>(orders.getOrDefault(user, new HashMap<>()).values());
    }

    /** The order uid holds for grant, or null. */
    public synchronized Order order(String uid, String grant) {
        return orders.getOrDefault(uid, new HashMap<>()).get(grant);
    }

    public synchronized void removeOrder(String uid, String grant) {
        Map<String, Order> m = orders.get(uid);
        if (m != null) m.remove(grant);
    }

    /** A device serial number the server knows as authorised. */
    public synchronized void addDevice(String sn) {
        devices.add(sn);
    }

    /** A reply from support to user (uid, or client id when not logged in). */
    public synchronized void addReply(String user, String content) {
        feedback.computeIfAbsent(user, k -> new ArrayList<>())
                .add(new Message(++lastMessageId, 2, nowSeconds(), content));
    }

    public synchronized List<Message> messages(String user) {
        return new ArrayList<>(feedback.getOrDefault(user, new ArrayList<>()));
    }

    public synchronized List<Req> logs() {
        return new ArrayList<>(logs);
    }

    /** The records held for user under tag (e.g. "training"): key -> "modifyTime|content". */
    public synchronized Map<String, String> syncData(String user, String tag) {
        return new LinkedHashMap<>(syncData.getOrDefault(user, new HashMap<>()).getOrDefault(tag, new HashMap<>()));
    }

    /** A record changed on the server side (as by another device of user). */
    public synchronized void putSyncRecord(String user, String tag, String key, String value) {
        String vk = user + "\n" + tag;
        long ver = syncVersion.merge(vk, 1L, Long::sum);
        syncData.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(tag, k -> new LinkedHashMap<>()).put(key, value);
        syncChanged.put(vk + "\n" + key, ver);
    }

    /** Event values received by event.php, last value per name. */
    public synchronized Map<String, String> events() {
        return new LinkedHashMap<>(events);
    }

    /** The Aliyun access token the server hands out, expire in seconds. */
    public synchronized void setAliyunToken(String token, long expire) {
        aliyunToken = token;
        aliyunTokenExpire = expire;
    }

    /** Every request received, in order. */
    public synchronized List<Req> requests() {
        return new ArrayList<>(requests);
    }

    // ------------------------------------------------------------ calls

    private JsonObject dns(Req r) {
        JsonObject data = new JsonObject();
        data.addProperty("ver", dnsVersion);
        if (!dnsPush.isEmpty()) data.addProperty("push", dnsPush);
        JsonObject list = new JsonObject();
        // the client's version is current: empty list ("up to date")
        if (!dnsVersion.equals(r.param("dns_ver"))) {
            for (Map.Entry<String, JsonObject> e : dnsList.entrySet()) list.add(e.getKey(), e.getValue().deepCopy());
        }
        data.add("list", list);
        JsonObject a = ok();
        a.add("data", data);
        return a;
    }

    private JsonObject update(Req r) {
        JsonObject a = ok();
        if (!appVersion.isEmpty() && compareVersions(appVersion, r.param("ver")) > 0) {
            JsonObject app = new JsonObject();
            app.addProperty("version", appVersion);
            app.addProperty("url", appUrl);
            app.addProperty("desc", appDesc);
            a.add("app", app);
        } else {
            a.add("app", JsonNull.INSTANCE);
        }
        return a;
    }

    /** UrlFactory.buildUpdateUrl: newversion when the held version is above the client's "version", else uptodate. */
    private String updateXml(Req r) {
        String ver = r.param("version");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><servertime>")
                .append(nowSeconds()).append("</servertime>").append(SettingsRoutes.noticeXml());
        if (!appVersion.isEmpty() && compareVersions(appVersion, ver) > 0) {
            x.append("<newversion><version>").append(xml(appVersion)).append("</version><url>").append(xml(appUrl))
                    .append("</url><desc>");
            for (String line : appDesc.split("\n")) x.append("<item>").append(xml(line)).append("</item>");
            x.append("</desc></newversion>");
        } else {
            x.append("<uptodate>").append(xml("Version " + ver + " is up to date")).append("</uptodate>");
        }
        return x.append("</config>").toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JsonObject notice(Req r) {
        JsonObject a = ok();
        a.add("notices", notices.deepCopy());
        a.add("spreading", spreading.deepCopy());
        return a;
    }

    private JsonObject auth(Req r) {
        List<String> asked = new ArrayList<>();
        JsonElement grants = r.cdata.get("grants");
        if (grants != null && grants.isJsonArray()) {
            for (JsonElement g : grants.getAsJsonArray()) asked.add(g.getAsString());
        } else if (r.param("grant") != null) {
            asked.add(r.param("grant"));
        }
        Map<String, Order> held = orders.getOrDefault(r.user(), new HashMap<>());
        JsonArray list = new JsonArray();
        for (String g : asked) {
            Order o = held.get(g);
            if (o == null) continue; // not paid: nothing to list
            JsonObject j = new JsonObject();
            j.addProperty("grant", o.grant);
            j.addProperty("cert", o.cert);
            j.addProperty("expire", o.expire);
            j.addProperty("ettl", o.ettl);
            if (o.eperiod != null) j.addProperty("eperiod", o.eperiod);
            j.addProperty("created", String.valueOf(o.created));
            list.add(j);
        }
        JsonObject a = ok();
        a.add("orders", list);
        return a;
    }

    private JsonObject deviceAuth(Req r) {
        String sn = r.param("sn");
        boolean known = sn != null && devices.contains(sn);
        JsonObject a = known ? ok() : fail("device not authorised");
        a.addProperty("deviceAuthStatus", known);
        return a;
    }

    private JsonObject uploadLog(Req r) {
        String log = r.param("log");
        if (log == null || log.isEmpty()) return fail("empty log");
        logs.add(r);
        return ok();
    }

    private JsonObject event(Req r) {
        JsonElement sent = r.cdata.get("events");
        if (sent == null || !sent.isJsonObject() || sent.getAsJsonObject().size() == 0) return fail("no events");
        for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) {
            events.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return ok();
    }

    private JsonObject label(Req r) {
        return r.param("label") == null ? fail("no label") : ok();
    }

    private JsonObject ascribe(Req r) {
        String oaid = r.param("oaid");
        String track = r.param("trackid");
        return (oaid == null || oaid.isEmpty()) && (track == null || track.isEmpty()) ? fail("no oaid or trackid") : ok();
    }

    private JsonObject feedback(Req r) {
        String user = r.user();
        List<Message> list = feedback.computeIfAbsent(user, k -> new ArrayList<>());
        String content = r.param("content");
        Message added = null;
        if ("add".equals(r.param("action"))) {
            if (content == null || content.isEmpty()) return fail("empty message");
            list.add(added = new Message(++lastMessageId, 1, nowSeconds(), content));
        }
        // messages after last_time (seconds), all when absent, and the message just added
        JsonObject a = ok();
        long since = parseLong(r.param("last_time"));
        JsonArray out = new JsonArray();
        for (Message m : list) {
            if (m.time <= since && m != added) continue;
            JsonObject j = new JsonObject();
            j.addProperty("message_id", m.id);
            j.addProperty("message_type", m.type);
            j.addProperty("message_time", m.time);
            j.addProperty("message_content", m.content);
            out.add(j);
        }
        a.add("list", out);
        return a;
    }

    /**
     * mixsync: cdata {tag: {key: "modifyTime|content", ..., "_ver": "ts|version"}}. The newer record (by
     * modifyTime) is kept; the answer lists, per tag, the records changed since the client's version and
     * were not just sent by it, with the new "_ver".
     */
    private JsonObject sync(Req r) {
        String user = r.user();
        JsonElement sent = r.cdata.get("cdata");
        if (!"mixsync".equals(r.param("action")) || sent == null || !sent.isJsonObject()) return fail("bad sync request");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> t : sent.getAsJsonObject().entrySet()) {
            if (!t.getValue().isJsonObject()) continue;
            String tag = t.getKey();
            String vk = user + "\n" + tag;
            Map<String, String> held = syncData.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(tag, k -> new LinkedHashMap<>());
            JsonObject records = t.getValue().getAsJsonObject();
            String cver = records.has("_ver") && !records.get("_ver").isJsonNull() ? records.get("_ver").getAsString() : "";
            long clientVer = parseLong(cver.substring(cver.indexOf('|') + 1));
            long ver = syncVersion.getOrDefault(vk, 0L);
            long newVer = ver + 1;
            boolean changed = false;
            for (Map.Entry<String, JsonElement> e : records.entrySet()) {
                if (e.getKey().equals("_ver") || e.getValue().isJsonNull()) continue;
                String value = e.getValue().getAsString();
                String old = held.get(e.getKey());
                if (old == null || modifyTime(value) >= modifyTime(old)) {
                    held.put(e.getKey(), value);
                    syncChanged.put(vk + "\n" + e.getKey(), newVer);
                    changed = true;
                }
            }
            if (changed) syncVersion.put(vk, ver = newVer);
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, String> e : held.entrySet()) {
                JsonElement mine = records.get(e.getKey());
                boolean own = mine != null && !mine.isJsonNull() && e.getValue().equals(mine.getAsString());
                // unseen changes, and records where the client's copy lost
                if (!own && (mine != null || syncChanged.getOrDefault(vk + "\n" + e.getKey(), 0L) > clientVer)) {
                    answer.addProperty(e.getKey(), e.getValue());
                }
            }
            answer.addProperty("_ver", nowSeconds() + "|" + ver);
            out.add(tag, answer);
        }
        JsonObject a = ok();
        a.add("cdata", out);
        return a;
    }

    private static long modifyTime(String value) {
        int bar = value.indexOf('|');
        return parseLong(bar < 0 ? value : value.substring(0, bar));
    }

    private JsonObject aliyunToken(Req r) {
        if (aliyunToken.isEmpty() || aliyunTokenExpire <= nowSeconds()) return fail("no token");
        JsonObject token = new JsonObject();
        token.addProperty("Id", aliyunToken);
        token.addProperty("ExpireTime", aliyunTokenExpire);
        JsonObject a = ok();
        a.add("token", token);
        return a;
    }

    // ------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try (java.io.InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/")) path = path.substring(1);
        int slash = path.indexOf('/');
        String label = slash < 0 ? path : path.substring(0, slash);
        String api = slash < 0 ? "" : path.substring(slash + 1);
        Req r = new Req(label, api, parseQuery(ex.getRequestURI().getRawQuery()), parseObject(body), body);
        RawHandler rawHandler = null;
        synchronized (this) {
            for (Map.Entry<String, RawHandler> e : rawRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    requests.add(r);
                    rawHandler = e.getValue();
                    break;
                }
            }
        }
        if (rawHandler != null) {
            rawHandler.handle(r, ex);
            return;
        }

        int code = 200;
        String type = "application/json; charset=UTF-8";
        JsonObject answer;
        String text = null;
        synchronized (this) {
            requests.add(r);
            Function<Req, JsonObject> h = routes.get(label + "/" + api);
            Function<Req, String> x = xmlRoutes.get(label + "/" + api);
            if ("1".equals(ex.getRequestHeaders().getFirst("header_key_encrypt"))) {
                // no key here to encrypt the answer: this type makes SoftIdInterceptor hand it on undecrypted
                type = "text/html; charset=UTF-8";
            }
            if (x != null) {
                type = "text/xml; charset=UTF-8";
                text = x.apply(r);
                answer = null;
            } else if ("1".equals(ex.getRequestHeaders().getFirst("header_key_encrypt")) && !body.isEmpty()) {
                answer = fail("encrypted body not supported");
            } else if (h == null) {
                code = 404;
                answer = fail("no such api: " + label + "/" + api);
            } else {
                answer = h.apply(r);
            }
        }
        byte[] out = (text != null ? text : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static JsonObject ok() {
        JsonObject a = new JsonObject();
        a.addProperty("state", 1);
        a.addProperty("msg", "");
        a.addProperty("servertime", String.valueOf(nowSeconds()));
        return a;
    }

    public static JsonObject fail(String msg) {
        JsonObject a = ok();
        a.addProperty("state", 0);
        a.addProperty("msg", msg);
        return a;
    }

    /** Lower-case hex of the bytes. */
    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    /** Lower-case hex of the digest (e.g. "MD5", "SHA-256") of text in UTF-8. */
    static String hexDigest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0L : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Compares dotted versions by number, e.g. "3.10" > "3.9"; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i].replaceAll("\\D", "")) : 0L;
            long q = i < y.length ? parseLong(y[i].replaceAll("\\D", "")) : 0L;
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON (e.g. a raw log report): kept in Req.body
        }
        return new JsonObject();
    }

    /** For the launcher: runs until the process ends and prints the base URL. */
    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }
}
