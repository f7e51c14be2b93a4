package welderex.hub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * Reads values from server answers: JSON fields and XML element text.
 */
public class HtmlFormatter {

	/** The field as a string, or null when the object or the field is missing. */
	public static String getString(JSONObject jo, String key) {
		if (jo == null || key == null || !jo.has(key) || jo.isNull(key)) {
			return null;
		}
		return jo.optString(key);
	}

	/** The field as an int; 0 when missing or not a number. */
	public static int getInt(JSONObject jo, String key) {
		return jo == null ? 0 : jo.optInt(key);
	}

	public static JSONObject getJsonObject(JSONObject jo, String key) {
		return jo == null ? null : jo.optJSONObject(key);
	}

	public static JSONArray names(JSONObject jo) {
		return jo == null ? null : jo.names();
	}

	/** A field of a JSON answer given as text, or null when the text is not a JSON object. */
	public static String readString(String data, String key) {
		try {
			return getString(new JSONObject(data), key);
		} catch (Exception e) {
			return null;
		}
	}

	/** The text inside an XML element, or null for no element. */
	public static String getText(Node node) {
		return node == null ? null : node.getTextContent();
	}
}
