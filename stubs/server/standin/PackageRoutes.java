// Stand-in for the offline-package server (api/cikubao.php and the package files with their mirror): test code.
package standin;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * api/cikubao.php lists the packages a test adds, in CikuListParser's XML; ciku/files/&lt;file&gt; serves a
 * package with HTTP Range, ciku/mirror/&lt;slice name&gt; the same bytes as its mirror. Each list entry's dsd
 * describes the file (md5, size), its mirror and its slices; a slice's crc and md5 are computed from the
 * bytes served, by the rule DownloadManager2 checks (crc: the slice's bytes XORed into 4 bytes; md5: MD5 of
 * the slice's bytes and DownloadManager2's salt text). Slices are 64 KiB (a multiple of the client's 8 KiB
 * read), the last one ends with the file.
 */
public final class PackageRoutes {
    static final int SLICE = 64 * 1024;
    private static final String SALT = "SALT_PLACEHOLDER";

    private static final class Pkg {
        final String key, file, summary;
        final byte[] data;

        Pkg(String key, String file, String summary, byte[] data) {
            this.key = key;
            this.file = file;
            this.summary = summary;
            this.data = data;
        }
    }

    private static final Map<String, Pkg> packages = new LinkedHashMap<>();
    private static final Set<String> refused = new HashSet<>();
    private static final List<Long> starts = new ArrayList<>();
    private static String holdFile;
    private static int holdBytes;
    private static CountDownLatch held, released;

    private PackageRoutes() {
    }

    static void install(StandInServer s) {
        synchronized (PackageRoutes.class) {
            packages.clear();
            refused.clear();
            starts.clear();
            holdFile = null;
        }
        s.xml("api/cikubao.php", r -> list(s.baseUrl()));
        s.raw("ciku/", PackageRoutes::serve);
    }

    // ------------------------------------------------------------ data a test sets

    /** A package the list offers: key (CikuItem.key), file name with extension (".dict" / ".audio"). */
    public static synchronized void addPackage(String key, String file, String summary, byte[] data) {
        packages.put(file, new Pkg(key, file, summary, data.clone()));
    }

    /** Requests for this slice of the file (0 = first) are refused (403), at the file's address and its mirror. */
    public static synchronized void refuse(String file, int slice) {
        refused.add(file + "#" + slice);
    }

    /** The next request for the file sends its first bytes, then waits until release() (at most 20 s). */
    public static synchronized void holdAfter(String file, int bytes) {
        holdFile = file;
        holdBytes = bytes;
        held = new CountDownLatch(1);
        released = new CountDownLatch(1);
    }

    /** Waits until a held request has sent its first bytes. */
    public static boolean awaitHeld() throws InterruptedException {
        return held.await(20, TimeUnit.SECONDS);
    }

    public static void release() {
        released.countDown();
    }

    /** Where each request for a package file started (the Range start, 0 without one), in order. */
    public static synchronized List<Long> requestStarts() {
        return new ArrayList<>(starts);
    }

    // ------------------------------------------------------------ answers

    private static synchronized String list(String base) {
        StringBuilder items = new StringBuilder();
        int id = 0;
        for (Pkg p : packages.values()) {
            JsonArray dsd = new JsonArray();
            dsd.add("file|" + StandInServer.hex(md5(p.data, 0, p.data.length, null)) + "|" + p.data.length);
            dsd.add("mirror|" + base + "/ciku/mirror/");
            for (int off = 0, i = 0; off < p.data.length; off += SLICE, i++) {
                int len = Math.min(SLICE, p.data.length - off);
                byte[] crc = new byte[4];
                for (int j = 0; j < len; j++) crc[j % 4] ^= p.data[off + j];
                dsd.add("slice|" + p.file + "." + i + "|" + off + "|" + len + "|" + off + "|" + StandInServer.hex(crc) + "|"
                        + StandInServer.hex(md5(p.data, off, len, SALT)));
            }
            items.append("<item><package>").append(p.key).append("</package><id>").append(++id)
                    .append("</id><ver>1</ver><size>").append((p.data.length + 1023) / 1024).append(" KB</size><summary>")
                    .append(p.summary).append("</summary><dsd>").append(dsd).append("</dsd><durl>").append(base)
                    .append("/ciku/files/").append(p.file).append("</durl></item>");
        }
        byte[] b = items.toString().getBytes(StandardCharsets.UTF_8);
        String md5 = StandInServer.hex(md5(b, 0, b.length, null));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><cmd5>" + md5 + "</cmd5>" + items + "</list>";
    }

    private static void serve(StandInServer.Req r, HttpExchange ex) throws IOException {
        String path = r.path; // files/<file> or mirror/<file>.<slice>
        String name = path.substring(path.indexOf('/') + 1);
        Pkg p;
        boolean hold;
        long start, end;
        synchronized (PackageRoutes.class) {
            p = packages.get(path.startsWith("mirror/") ? name.substring(0, name.lastIndexOf('.')) : name);
            if (p == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            start = 0;
            end = p.data.length - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] a = range.substring(6).split("-", -1);
                start = Long.parseLong(a[0]);
                if (!a[1].isEmpty()) end = Math.min(end, Long.parseLong(a[1]));
            }
            starts.add(start);
            if (refused.contains(p.file + "#" + (start / SLICE)) || start > end) {
                ex.sendResponseHeaders(403, -1);
                ex.close();
                return;
            }
            hold = p.file.equals(holdFile);
            if (hold) holdFile = null;
        }
        int len = (int) (end - start + 1);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + p.data.length);
        ex.sendResponseHeaders(range(ex) ? 206 : 200, len);
        try (OutputStream os = ex.getResponseBody()) {
            int first = hold ? Math.min(holdBytes, len) : len;
            os.write(p.data, (int) start, first);
            if (hold) {
                os.flush();
                held.countDown();
                released.await(20, TimeUnit.SECONDS);
            }
            os.write(p.data, (int) start + first, len - first);
        } catch (IOException | InterruptedException e) {
            // the client went away (a paused download)
        }
    }

    private static boolean range(HttpExchange ex) {
        return ex.getRequestHeaders().getFirst("Range") != null;
    }

    private static byte[] md5(byte[] data, int off, int len, String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data, off, len);
            if (salt != null) md.update(salt.getBytes(StandardCharsets.UTF_8));
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
