// Stand-in for the notebook sync server ("scb/sync.php" on the api host): keeps each user's categories, words
// and familiarity levels and merges what the app's sync requests send (actions syncScb, syncVerify, syncWords).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * syncScb: postdata {scb: {categoryId: {ver, name + nupdated_at | deleted_at, uwid: "time|0" added / "time|1"
 * deleted}}, memo: {ver, uwid: "level|time"}}. A category id the server does not hold (a local one, below 1) is
 * joined to the user's live category of the same name, else gets a new server id. Later times win: a rename, a
 * deletion, a word's add/delete, a level. The answer holds every category of the user with all its words
 * ({cid: the id the request sent, ver, name, deleted, updated, words}), the levels, the user's version and
 * verify 1 when the device has never synced (memo ver 0) while the server holds data for the user.
 * syncVerify: postdata {scb: {categoryId: {uwids: "a.b"}}}: answers, per category, the words the device holds
 * that the server lacks (missing: "a.b"). syncWords: postdata "a.b": answers the details the server holds.
 */
public final class NotebookRoutes {

    static final class Word {
        long time;
        boolean deleted;
    }

    static final class Cat {
        final int id;
        String name;
        long updated;
        boolean deleted;
        long ver;
        final Map<String, Word> words = new LinkedHashMap<>();

        Cat(int id) {
            this.id = id;
        }
    }

    static final class User {
        long ver;
        final Map<Integer, Cat> cats = new LinkedHashMap<>();
        final Map<String, String> memo = new LinkedHashMap<>(); // uwid -> "level|time"
    }

    private static final Map<StandInServer, NotebookRoutes> held = new HashMap<>();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String[]> details = new HashMap<>(); // uwid -> key, pron, explain
    private int lastId = 1000;

    static void install(StandInServer s) {
        NotebookRoutes n = new NotebookRoutes();
        synchronized (held) {
            held.put(s, n);
        }
        s.json("api/scb/sync.php", n::sync);
    }

    /** The notebook data of a server. */
    public static NotebookRoutes of(StandInServer s) {
        synchronized (held) {
            return held.get(s);
        }
    }

    /** A word another device of the user put into a category (made when absent); the details answer syncWords. */
    public synchronized void putWord(String uid, String category, String uwid, long time, String key, String explain) {
        User u = users.computeIfAbsent(uid, k -> new User());
        Cat c = byName(u, category);
        if (c == null) {
            c = new Cat(++lastId);
            c.name = category;
            c.updated = time;
            u.cats.put(c.id, c);
        }
        Word w = c.words.computeIfAbsent(uwid, k -> new Word());
        w.time = time;
        w.deleted = false;
        c.ver = ++u.ver;
        details.put(uwid, new String[] {key, "", explain});
    }

    /** The user's live words of a live category by name, or null when there is none. */
    public synchronized Map<String, Long> words(String uid, String category) {
        User u = users.get(uid);
        Cat c = u == null ? null : byName(u, category);
        if (c == null) return null;
        Map<String, Long> m = new LinkedHashMap<>();
        c.words.forEach((k, w) -> { if (!w.deleted) m.put(k, w.time); });
        return m;
    }

    private static Cat byName(User u, String name) {
        for (Cat c : u.cats.values()) {
            if (!c.deleted && c.name.equals(name)) return c;
        }
        return null;
    }

    private synchronized JsonObject sync(StandInServer.Req r) {
        String action = r.param("action");
        String auth = r.param("auth");
        if (auth == null || auth.isEmpty() || r.param("token") == null) return StandInServer.fail("not logged in");
        if ("syncWords".equals(action)) return syncWords(r.param("postdata"));
        String uid = r.param("uid");
        if (uid == null || uid.isEmpty() || "0".equals(uid)) return StandInServer.fail("not logged in");
        JsonObject post = JsonParser.parseString(r.param("postdata")).getAsJsonObject();
        User u = users.computeIfAbsent(uid, k -> new User());
        if ("syncVerify".equals(action)) return verify(u, post);
        if ("syncScb".equals(action)) return syncScb(u, post);
        return StandInServer.fail("unknown action");
    }

    private JsonObject syncScb(User u, JsonObject post) {
        boolean firstSync = post.getAsJsonObject("memo").get("ver").getAsString().equals("0");
        boolean held = !u.cats.isEmpty() || !u.memo.isEmpty();
        Map<Integer, String> sent = new HashMap<>(); // server id -> the id the request used
        JsonObject scb = post.has("scb") ? post.getAsJsonObject("scb") : new JsonObject();
        for (String scid : scb.keySet()) {
            JsonObject f = scb.getAsJsonObject(scid);
            int id = Integer.parseInt(scid);
            Cat c = u.cats.get(id);
            if (c == null && f.has("name")) c = byName(u, f.get("name").getAsString());
            if (c == null) {
                if (!f.has("name")) continue; // a deleted category the server never held
                c = new Cat(++lastId);
                c.name = f.get("name").getAsString();
                u.cats.put(c.id, c);
                c.ver = ++u.ver;
            }
            sent.put(c.id, scid);
            if (f.has("deleted_at") && f.get("deleted_at").getAsLong() >= c.updated) {
                c.deleted = true;
                c.updated = f.get("deleted_at").getAsLong();
                c.ver = ++u.ver;
            } else if (f.has("nupdated_at") && f.get("nupdated_at").getAsLong() >= c.updated) {
                c.deleted = false;
                c.name = f.get("name").getAsString();
                c.updated = f.get("nupdated_at").getAsLong();
                c.ver = ++u.ver;
            }
            for (String key : f.keySet()) {
                if (key.equals("ver") || key.equals("name") || key.equals("nupdated_at") || key.equals("deleted_at")) continue;
                String[] v = f.get(key).getAsString().split("\\|");
                long time = Long.parseLong(v[0]);
                Word w = c.words.get(key);
                if (w == null) c.words.put(key, w = new Word());
                else if (w.time > time) continue;
                w.time = time;
                w.deleted = "1".equals(v[1]);
                c.ver = ++u.ver;
            }
        }
        JsonObject memo = post.getAsJsonObject("memo");
        for (String uwid : memo.keySet()) {
            if (uwid.equals("ver")) continue;
            String v = memo.get(uwid).getAsString();
            String old = u.memo.get(uwid);
            if (old == null || Long.parseLong(old.split("\\|")[1]) <= Long.parseLong(v.split("\\|")[1])) {
                u.memo.put(uwid, v);
                u.ver++;
            }
        }

        JsonObject a = StandInServer.ok();
        a.addProperty("verify", firstSync && held ? 1 : 0);
        a.addProperty("ver", String.valueOf(u.ver));
        JsonObject cats = new JsonObject();
        for (Cat c : u.cats.values()) {
            if (c.deleted && !sent.containsKey(c.id)) continue;
            JsonObject o = new JsonObject();
            if (sent.containsKey(c.id)) o.addProperty("cid", sent.get(c.id));
            o.addProperty("ver", String.valueOf(c.ver));
            o.addProperty("name", c.name);
            o.addProperty("deleted", c.deleted ? 1 : 0);
            o.addProperty("updated", c.updated);
            JsonObject words = new JsonObject();
            c.words.forEach((k, w) -> words.addProperty(k, w.time + "|" + (w.deleted ? 1 : 0)));
            o.add("words", words);
            cats.add(String.valueOf(c.id), o);
        }
        a.add("scb", cats);
        JsonObject levels = new JsonObject();
        u.memo.forEach(levels::addProperty);
        a.add("memo", levels);
        return a;
    }

    private JsonObject verify(User u, JsonObject post) {
        JsonObject missing = new JsonObject();
        JsonObject scb = post.has("scb") ? post.getAsJsonObject("scb") : new JsonObject();
        for (String scid : scb.keySet()) {
            JsonObject f = scb.getAsJsonObject(scid);
            Cat c = u.cats.get(Integer.parseInt(scid));
            if (!f.has("uwids") || (c != null && c.deleted)) continue;
            StringBuilder sb = new StringBuilder();
            for (String uwid : f.get("uwids").getAsString().split("\\.")) {
                Word w = c == null ? null : c.words.get(uwid);
                if (w == null) sb.append(sb.length() > 0 ? "." : "").append(uwid);
            }
            if (sb.length() > 0) missing.addProperty(scid, sb.toString());
        }
        JsonObject a = StandInServer.ok();
        a.add("missing", missing);
        return a;
    }

    private JsonObject syncWords(String postdata) {
        JsonObject words = new JsonObject();
        for (String uwid : postdata == null ? new String[0] : postdata.split("\\.")) {
            String[] d = details.get(uwid);
            if (d == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("key", d[0]);
            o.addProperty("pron", d[1]);
            o.addProperty("explain", d[2]);
            words.add(uwid, o);
        }
        JsonObject a = StandInServer.ok();
        a.add("words", words);
        return a;
    }
}
