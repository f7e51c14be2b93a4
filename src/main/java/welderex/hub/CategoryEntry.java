package welderex.hub;

import java.util.List;

/**
 * One category ("d" mode) of an entry: headword, name, pronunciation, grammar, sound and senses.
 */
public class CategoryEntry {

	public String word;
	public String name;
	public String pronunciation;
	public String hp;
	public String grammar;
	public String audioName;
	public String audioUrl;
	public List<SenseItem> senses;

	public String getTitle() {
		return word;
	}

	public boolean isValid() {
		return !StringUtils.isEmpty(word);
	}
}
