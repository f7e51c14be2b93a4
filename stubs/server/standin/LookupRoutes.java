// Stand-in for the dictionary servers: the search call and the pronunciation files, from a small dictionary held here.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * capi/dict/search.php (UrlFactory.buildSearchUrl): a German headword or uwid gets its entry in the "d" format
 * WordParser reads (categories with senses, phrases and a sound code), a Chinese word the "z" format (one word
 * group per German word or phrase that gives it, with its phrases to expand); unknown words get status "4", a
 * guest whose trial (from the client's first search) is over status "3".
 * audio/&lt;name&gt;.mp3?t=&lt;sound code&gt; (UrlFactory.buildAudioUrl): the sound of that code as a short WAV tone,
 * 404 for an unknown code. Test code only.
 */
public final class LookupRoutes {

    /** headword | uwid | phonetic | part of speech | meanings (;) | phrases (;); a phrase entry: parent uwid as pos "@id". */
    private static final String[] DICT = {
            "Abend|100001|ˈaːbn̩t|n.|晚上;傍晚|am Abend 在晚上;guten Abend 晚上好",
            "Apfel|100002|ˈap͡fl̩|n.|苹果|einen Apfel essen 吃苹果",
            "arbeiten|100003|ˈaʁbaɪ̯tn̩|v.|工作;劳动|im Büro arbeiten 在办公室工作",
            "Auto|100004|ˈaʊ̯to|n.|汽车|Auto fahren 开车",
            "Bahnhof|100005|ˈbaːnˌhoːf|n.|火车站|zum Bahnhof gehen 去火车站",
            "Baum|100006|baʊ̯m|n.|树|auf einen Baum klettern 爬树",
            "Brot|100007|bʁoːt|n.|面包|ein Stück Brot 一块面包",
            "Buch|100008|buːx|n.|书;书籍|ein Buch lesen 读书",
            "danke|100009|ˈdaŋkə|int.|谢谢|danke schön 非常感谢",
            "Deutsch|100010|dɔɪ̯t͡ʃ|n.|德语|Deutsch lernen 学德语",
            "Fenster|100011|ˈfɛnstɐ|n.|窗户|das Fenster öffnen 开窗",
            "Frau|100012|fʁaʊ̯|n.|女人;妻子;夫人|Frau Müller 穆勒女士",
            "Freund|100013|fʁɔɪ̯nt|n.|朋友|ein guter Freund 好朋友",
            "fahren|100014|ˈfaːʁən|v.|驾驶;乘（车、船等）行驶|mit dem Zug fahren 乘火车",
            "gehen|100015|ˈɡeːən|v.|走;去|nach Hause gehen 回家",
            "groß|100016|ɡʁoːs|adj.|大的;高的|eine große Stadt 一座大城市",
            "gut|100017|ɡuːt|adj.|好的|guten Tag 你好",
            "Haus|100018|haʊ̯s|n.|房子;住宅|nach Hause 回家;zu Hause 在家",
            "heute|100019|ˈhɔɪ̯tə|adv.|今天|heute Abend 今晚",
            "Hund|100020|hʊnt|n.|狗|mit dem Hund spazieren gehen 遛狗",
            "Jahr|100021|jaːɐ̯|n.|年|jedes Jahr 每年",
            "Kaffee|100022|ˈkafe|n.|咖啡|eine Tasse Kaffee 一杯咖啡",
            "Katze|100023|ˈkat͡sə|n.|猫|die Katze füttern 喂猫",
            "Kind|100024|kɪnt|n.|孩子;儿童|von Kind auf 从小",
            "klein|100025|klaɪ̯n|adj.|小的|ein kleines Kind 一个小孩",
            "kommen|100026|ˈkɔmən|v.|来|nach Hause kommen 回到家",
            "lernen|100027|ˈlɛʁnən|v.|学习|Deutsch lernen 学德语",
            "lesen|100028|ˈleːzn̩|v.|阅读;读|Zeitung lesen 看报纸",
            "Mann|100029|man|n.|男人;丈夫|ein junger Mann 一个年轻人",
            "Milch|100030|mɪlç|n.|牛奶|ein Glas Milch 一杯牛奶",
            "Morgen|100031|ˈmɔʁɡn̩|n.|早晨;上午|guten Morgen 早上好;am Morgen 在早上",
            "Mutter|100032|ˈmʊtɐ|n.|母亲|Mutter und Kind 母子",
            "Nacht|100033|naxt|n.|夜;夜晚|gute Nacht 晚安",
            "neu|100034|nɔɪ̯|adj.|新的|ein neues Jahr 新年",
            "Schule|100035|ˈʃuːlə|n.|学校|in die Schule gehen 上学",
            "schön|100036|ʃøːn|adj.|美丽的;漂亮的|schönes Wetter 好天气",
            "schreiben|100037|ˈʃʁaɪ̯bn̩|v.|写;书写|einen Brief schreiben 写信",
            "sprechen|100038|ˈʃpʁɛçn̩|v.|说;讲|Deutsch sprechen 说德语",
            "Stadt|100039|ʃtat|n.|城市|in der Stadt 在城里",
            "Straße|100040|ˈʃtʁaːsə|n.|街道;马路|auf der Straße 在街上",
            "Tag|100041|taːk|n.|白天;日，天|guten Tag 你好;jeden Tag 每天",
            "Tisch|100042|tɪʃ|n.|桌子|am Tisch sitzen 坐在桌旁",
            "Vater|100043|ˈfaːtɐ|n.|父亲|Vater und Sohn 父子",
            "Wasser|100044|ˈvasɐ|n.|水|ein Glas Wasser 一杯水",
            "Wetter|100045|ˈvɛtɐ|n.|天气|bei schönem Wetter 天气好时",
            "Zeit|100046|t͡saɪ̯t|n.|时间|keine Zeit haben 没有时间",
            "Zug|100047|t͡suːk|n.|火车;列车|mit dem Zug 乘火车",
            "guten Morgen|100048|ˌɡuːtn̩ ˈmɔʁɡn̩|@100031|早上好|",
            "guten Tag|100049|ˌɡuːtn̩ ˈtaːk|@100041|你好;日安|",
            "auf Wiedersehen|100050|aʊ̯f ˈviːdɐˌzeːən|int.|再见|",
    };

    /** Words the server does not answer for (status "4") until the test gives them back. */
    private static final Set<String> withheld = new HashSet<>();
    /** Each client's trial start (seconds): its first search, unless a test set it. */
    private static final Map<String, Long> trialStarts = new HashMap<>();
    private static final long TRIAL_SECONDS = 30L * 24 * 3600;

    private LookupRoutes() {
    }

    /** A new server holds no withheld words and no trials yet. */
    static synchronized void install(StandInServer s) {
        withheld.clear();
        trialStarts.clear();
        s.json("capi/dict/search.php", LookupRoutes::search);
        s.raw("audio/", LookupRoutes::audio);
    }

    /** A test makes the server answer "no such word" for q (true) or answer it again (false). */
    public static synchronized void withhold(String q, boolean on) {
        if (on) withheld.add(q);
        else withheld.remove(q);
    }

    private static synchronized boolean isWithheld(String q) {
        return withheld.contains(q);
    }

    /** A test sets when a client's trial began (seconds since the epoch). */
    public static synchronized void startTrial(String cid, long seconds) {
        trialStarts.put(cid, seconds);
    }

    /** A guest (no auth sent) whose trial began more than 30 days ago. */
    private static synchronized boolean trialOver(StandInServer.Req r) {
        String cid = r.param("cid");
        if (cid == null || r.param("auth") != null) return false;
        long now = System.currentTimeMillis() / 1000;
        return now - trialStarts.computeIfAbsent(cid, c -> now) > TRIAL_SECONDS;
    }

    private static String[] fields(String line) {
        return line.split("\\|", -1);
    }

    private static JsonObject search(StandInServer.Req r) {
        String q = r.param("q") == null ? "" : r.param("q").trim();
        JsonObject a = trialOver(r) ? status("3") : isWithheld(q) ? null
                : !q.isEmpty() && Character.UnicodeScript.of(q.charAt(0)) == Character.UnicodeScript.HAN ? chinese(q) : german(q);
        if (a == null) a = status("4");
        a.addProperty("sn", r.param("sn"));
        return a;
    }

    private static JsonObject status(String status) {
        JsonObject a = new JsonObject();
        a.addProperty("status", status);
        return a;
    }

    /** "d" format: q is a headword (case ignored) or a uwid. */
    private static JsonObject german(String q) {
        String[] f = null;
        for (String line : DICT) {
            String[] p = fields(line);
            if (p[0].equalsIgnoreCase(q) || p[1].equals(q)) f = p;
        }
        if (f == null) return null;
        JsonObject a = head(f[0], f[1]);
        if (f[3].startsWith("@")) {
            a.addProperty("type", "phrase");
            a.addProperty("parentID", f[3].substring(1));
        }
        // one sense item per meaning, the phrases under the first
        String pos = f[3].startsWith("@") ? "phr." : f[3];
        JsonObject categories = new JsonObject();
        String[] meanings = f[4].split(";");
        for (int i = 0; i < meanings.length; i++) {
            JsonObject category = new JsonObject();
            category.addProperty("pos", pos);
            category.add("sense", numbered(meanings[i]));
            if (i == 0) category.add("phrase", numbered(f[5]));
            categories.add(String.valueOf(i + 1), category);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("word", f[0]);
        entry.addProperty("name", f[0]);
        entry.addProperty("phonetic", f[2]);
        entry.addProperty("scode", f[1]);
        entry.addProperty("gram", pos);
        entry.add("category", categories);
        JsonObject body = new JsonObject();
        body.add("1", entry);
        return withBody(a, body);
    }

    /**
     * "z" format: one word group for each German word with q among its meanings and each German phrase that
     * translates as q; a group's phrases are its German word's phrases, keyed by their Chinese text.
     */
    private static JsonObject chinese(String q) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (String line : DICT) {
            String[] p = fields(line);
            for (String m : p[4].split(";")) {
                if (m.equals(q)) groups.putIfAbsent(p[0], group(q, p[1], p[0], p[5]));
            }
            for (String phrase : p[5].split(";")) {
                int cut = phrase.lastIndexOf(' ');
                if (cut > 0 && phrase.substring(cut + 1).equals(q)) {
                    groups.putIfAbsent(phrase.substring(0, cut), group(q, "", phrase.substring(0, cut), ""));
                }
            }
        }
        if (groups.isEmpty()) return null;
        JsonObject body = new JsonObject();
        int i = 0;
        for (JsonObject g : groups.values()) body.add(String.valueOf(++i), g);
        return withBody(head(q, q), body);
    }

    /** A group of the Chinese word: the German word that gives it, and that word's phrases. */
    private static JsonObject group(String word, String scode, String german, String phrases) {
        JsonObject sense = new JsonObject();
        sense.addProperty("def", german);
        JsonObject senses = new JsonObject();
        senses.add("1", sense);
        JsonObject phraseItems = new JsonObject();
        int i = 0;
        for (String phrase : phrases.split(";")) {
            int cut = phrase.lastIndexOf(' ');
            if (cut <= 0) continue;
            JsonObject item = new JsonObject();
            item.addProperty("uwid", phrase.substring(cut + 1));
            item.addProperty("text", phrase.substring(cut + 1) + "  " + phrase.substring(0, cut));
            phraseItems.add(String.valueOf(++i), item);
        }
        JsonObject g = new JsonObject();
        g.addProperty("word", word);
        g.addProperty("name", word);
        g.addProperty("scode", scode);
        g.add("sense", senses);
        g.add("phrase", phraseItems);
        return g;
    }

    private static JsonObject head(String key, String uwid) {
        JsonObject a = new JsonObject();
        a.addProperty("status", "0");
        a.addProperty("key", key);
        a.addProperty("uwid", uwid);
        a.addProperty("ts", String.valueOf(System.currentTimeMillis() / 1000));
        return a;
    }

    private static JsonObject withBody(JsonObject a, JsonObject body) {
        JsonObject detail = new JsonObject();
        detail.add("body", body);
        a.add("detail", detail);
        return a;
    }

    /** "a;b" -> {"1": "a", "2": "b"}. */
    private static JsonObject numbered(String list) {
        JsonObject o = new JsonObject();
        int i = 0;
        for (String s : list.split(";")) {
            if (!s.isEmpty()) o.addProperty(String.valueOf(++i), s);
        }
        return o;
    }

    /** The sound of the code t: a tone of 0.3 s whose pitch follows the headword, as 8 kHz 8-bit mono WAV. */
    private static void audio(StandInServer.Req r, HttpExchange ex) throws IOException {
        String code = r.query.get("t");
        String word = null;
        for (String line : DICT) {
            String[] p = fields(line);
            if (p[1].equals(code)) word = p[0];
        }
        byte[] out = word == null ? new byte[0] : wav(220 + Math.floorMod(word.hashCode(), 440));
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(word == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] wav(int hz) {
        int rate = 8000;
        int n = rate * 3 / 10;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes());
        le(b, 36 + n, 4);
        b.writeBytes("WAVEfmt ".getBytes());
        le(b, 16, 4);
        le(b, 1, 2); // PCM
        le(b, 1, 2); // mono
        le(b, rate, 4);
        le(b, rate, 4);
        le(b, 1, 2);
        le(b, 8, 2);
        b.writeBytes("data".getBytes());
        le(b, n, 4);
        for (int i = 0; i < n; i++) {
            b.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.toByteArray();
    }

    private static void le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.write((v >> (8 * i)) & 0xff);
    }
}
