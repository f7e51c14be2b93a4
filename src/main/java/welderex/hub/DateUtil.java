package welderex.hub;

import org.json.JSONObject;

/**
 * Times of the notebook sync.
 */
public class DateUtil {

	/** Seconds since the epoch, as stored in the notebook tables. */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Set by parseCheckResult: the server asks for a verification round. */
	public boolean needVerify;

	/** The sync check answer: state 1 is ok; "verify" 1 asks for verification. */
	public boolean parseCheckResult(String uid, String ret) {
		JSONObject json = parse(ret);
		if (json == null || json.optInt("state") != 1) {
			return false;
		}
		needVerify = json.optInt("verify") == 1;
		return true;
	}

	public static boolean parseVerifyResult(String uid, String ret) {
		JSONObject json = parse(ret);
		return json != null && json.optInt("state") == 1;
	}

	public static boolean parseUploadResult(String ret) {
		JSONObject json = parse(ret);
		return json != null && json.optInt("state") == 1;
	}

	private static JSONObject parse(String ret) {
		try {
			return ret == null ? null : new JSONObject(ret);
		} catch (Exception e) {
			Logger2.error("DateUtil", e);
			return null;
		}
	}
}
