package welderex.hub;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Parses the licence offer and keeps the last one parsed; loadLocal reads the saved trade.json.
 */
public class TradeLicenseParser {
	private static final String TAG = "TradeLicenseParser";
	private static TradeLicense license;

	/**
	 * The last offer parsed, else the saved one.
	 */
	public static synchronized TradeLicense getLicense() {
		if (license == null) {
			loadLocal();
		}
		return license;
	}

	public static synchronized TradeLicense parse(String content) {
		try {
			license = new TradeLicense(new JSONObject(content));
			return license;
		} catch (Exception e) {
			Logger2.error(TAG, e);
			return null;
		}
	}

	/**
	 * trade.json holds the whole server answer; the offer is its "content".
	 */
	public static synchronized TradeLicense loadLocal() {
		File file = new File(FileUtils.getConfigDir() + "trade.json");
		if (!file.exists()) {
			return null;
		}
		try {
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return parse(new JSONObject(json).optString("content"));
		} catch (Exception e) {
			Logger2.error(TAG, e);
			return null;
		}
	}
}
