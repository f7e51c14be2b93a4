// Stand-in for the app's file host (APK downloads), the update reply's notice and the recommend list (api/recommend.php).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings-side calls: files served under "files/" (Range honoured; a test may slow them down), the notice the update
 * reply carries (ConfigXmlParser's &lt;notice&gt;&lt;text/&gt;&lt;href/&gt;&lt;/notice&gt;) and the recommended apps in RecommendParser's
 * format (an &lt;app&gt; element per app, its fields as attributes). Held data is reset when a server installs the routes.
 */
public final class SettingsRoutes {

    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static volatile long chunkDelayMs;
    private static String noticeText = "";
    private static String noticeHref = "";
    private static String recommendVer = "";
    private static final List<String[]> apps = new ArrayList<>();

    private SettingsRoutes() {
    }

    static void install(StandInServer s) {
        synchronized (SettingsRoutes.class) {
            files.clear();
            chunkDelayMs = 0;
            noticeText = "";
            noticeHref = "";
            recommendVer = "";
            apps.clear();
        }
        s.raw("files/", SettingsRoutes::file);
        s.xml("api/recommend.php", SettingsRoutes::recommend);
    }

    /** A file served at baseUrl()/files/name. */
    public static synchronized void putFile(String name, byte[] data) {
        files.put(name, data.clone());
    }

    /** A pause after each 4 KB written, so a download stays in progress long enough to be cancelled. */
    public static void setChunkDelay(long ms) {
        chunkDelayMs = ms;
    }

    /** The notice the update reply carries; empty text sends none. */
    public static synchronized void setNotice(String text, String href) {
        noticeText = text;
        noticeHref = href;
    }

    /** The recommend list's version and one app (name, summary, developer, size, detail, download url). */
    public static synchronized void addApp(String version, String name, String summary, String developer, String size,
                                           String detail, String download) {
        recommendVer = version;
        apps.add(new String[] {name, summary, developer, size, detail, download});
    }

    /** The &lt;notice&gt; element of the update reply, or "" when none is held. */
    static synchronized String noticeXml() {
        if (noticeText.isEmpty()) return "";
        return "<notice><text>" + esc(noticeText) + "</text><href>" + esc(noticeHref) + "</href></notice>";
    }

    /** The held apps, or none when the client already has this list's version ("rv"). */
    private static synchronized String recommend(StandInServer.Req r) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><recommend version=\"")
                .append(esc(recommendVer)).append("\">");
        if (!recommendVer.equals(r.param("rv"))) {
            for (String[] a : apps) {
                x.append("<app name=\"").append(esc(a[0])).append("\" summary=\"").append(esc(a[1]))
                        .append("\" developer=\"").append(esc(a[2])).append("\" size=\"").append(esc(a[3]))
                        .append("\" detail=\"").append(esc(a[4])).append("\" download=\"").append(esc(a[5]))
                        .append("\" url=\"\" icon=\"\"/>");
            }
        }
        return x.append("</recommend>").toString();
    }

    private static void file(StandInServer.Req r, HttpExchange ex) throws IOException {
        byte[] data;
        synchronized (SettingsRoutes.class) {
            data = files.get(r.path);
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = (int) Math.min(data.length, Long.parseLong(range.substring(6, range.indexOf('-'))));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(range != null ? 206 : 200, data.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            for (int i = from; i < data.length; i += 4096) {
                os.write(data, i, Math.min(4096, data.length - i));
                os.flush();
                if (chunkDelayMs > 0) {
                    try {
                        Thread.sleep(chunkDelayMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // the client went away (a cancelled download)
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
