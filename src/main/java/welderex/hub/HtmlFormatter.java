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

	/** An example sentence: the part before its translation (the first Chinese character) in one colour, the rest in the other. */
	public static String colorize(String content, String sentenceColor, String translationColor) {
		if (content == null) {
			return "";
		}
		int i = 0;
		while (i < content.length() && !StringUtils.isChinese(content.charAt(i))) {
			i++;
		}
		return "<font color=\"" + sentenceColor + "\">" + android.text.TextUtils.htmlEncode(content.substring(0, i))
				+ "</font><font color=\"" + translationColor + "\">" + android.text.TextUtils.htmlEncode(content.substring(i)) + "</font>";
	}

	public static String formatTitle(String title) {
		return title == null ? "" : android.text.TextUtils.htmlEncode(title);
	}

	public static String applyFontSize(String text, int size) {
		return text == null ? "" : "<font size=\"" + size + "\">" + text + "</font>";
	}

	public static String concat(String first, String second) {
		return (first == null ? "" : first) + (second == null ? "" : second);
	}
}
