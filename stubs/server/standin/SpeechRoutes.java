// Stand-in for the ASR server (asr asr.php: speech to text): test code.
package standin;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Locale;

/**
 * asr/asr.php takes 16-bit little-endian mono PCM (Base64 "audio", sample "rate") and "hears" it: silence gives
 * an empty text; otherwise the text names the tone's frequency (from its zero crossings) and the length.
 */
public final class SpeechRoutes {
    private SpeechRoutes() {}

    static void install(StandInServer s) {
        s.json("asr/asr.php", SpeechRoutes::asr);
    }

    private static JsonObject asr(StandInServer.Req r) {
        String audio = r.param("audio"), rate = r.param("rate");
        if (audio == null || rate == null) return StandInServer.fail("no audio");
        byte[] pcm = Base64.getDecoder().decode(audio);
        int n = pcm.length / 2, crossings = 0, peak = 0, first = -1, lastCrossing = 0;
        short last = 0;
        for (int i = 0; i < n; i++) {
            short v = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            peak = Math.max(peak, Math.abs(v));
            if (i > 0 && (last < 0) != (v < 0)) {
                crossings++;
                if (first < 0) first = i;
                lastCrossing = i;
            }
            last = v;
        }
        double seconds = n / Double.parseDouble(rate);
        JsonObject a = StandInServer.ok();
        // half periods between the first and the last crossing, over the time between them
        double hz = crossings < 2 ? 0 : (crossings - 1) / 2.0 * Double.parseDouble(rate) / (lastCrossing - first);
        a.addProperty("text", peak < 500 || hz == 0 ? ""
                : String.format(Locale.ROOT, "tone %d Hz %.1f s", Math.round(hz), seconds));
        return a;
    }
}
