package welderex.hub;

/**
 * Tells entry ids from headwords: a uwid is a number, an inflected form's uwid carries a suffix
 * after "_" (e.g. 100001_w).
 */
public class WordTypeChecker {

	public static boolean isUwid(String key) {
		return key != null && key.matches("\\d+(_\\w+)?");
	}
}
