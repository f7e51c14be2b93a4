// Stand-in for the lesson-media server (svideo vod.php: a lesson video's play auth): test code.
package standin;

import com.google.gson.JsonObject;

/**
 * svideo/vod.php answers a media id with its play auth only for a user holding an unexpired order (or running
 * trial) for the grant asked; the auth is a digest of the order's cert, the media id and the time, so each
 * answer is new. Without the order it fails with a message, as an unpaid user is answered.
 */
public final class MediaRoutes {
    private MediaRoutes() {}

    static void install(StandInServer s) {
        s.json("svideo/vod.php", r -> vod(s, r));
    }

    private static JsonObject vod(StandInServer s, StandInServer.Req r) {
        String grant = r.param("grant"), media = r.param("mediaid");
        long now = System.currentTimeMillis() / 1000;
        StandInServer.Order o = grant == null ? null : s.order(r.user(), grant);
        boolean held = o != null && (o.expire > now || (Boolean.TRUE.equals(o.eperiod) && o.ettl > now));
        if (!held) return StandInServer.fail("not purchased: " + grant);
        if (media == null || media.isEmpty()) return StandInServer.fail("no media id");
        JsonObject meta = new JsonObject();
        meta.addProperty("VideoId", media);
        meta.addProperty("Title", "lesson " + r.param("kcid") + " media " + media);
        JsonObject a = StandInServer.ok();
        a.addProperty("region", "cn-shanghai");
        a.addProperty("playauth", StandInServer.hexDigest("SHA-256", o.cert + ":" + media + ":" + now));
        a.add("videometa", meta);
        return a;
    }
}
