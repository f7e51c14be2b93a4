package welderex.hub;

/**
 * A phrase listed under an entry group: its uwid (key) and its text (title).
 */
public class PhraseItem {

	public String key;
	public String title;

	/** A phrase can be opened only with its uwid. */
	public boolean isValid() {
		return !StringUtils.isEmpty(key);
	}
}
