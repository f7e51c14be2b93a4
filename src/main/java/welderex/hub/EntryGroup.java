package welderex.hub;

import java.util.List;

/**
 * One word group ("z" mode) of an entry: title, pronunciation, sound, senses and phrases.
 */
public class EntryGroup {

	public String title;
	public String name;
	public String pronunciation;
	public String audioName;
	public String audioUrl;
	public List<ContentHolder> contents;
	public List<PhraseItem> phrases;

	public boolean isValid() {
		return !StringUtils.isEmpty(title);
	}
}
