package welderex.hub;

/**
 * One row of the suggestion list: a headword from the local package (type 0 = headword,
 * 3 = inflected form, 4 = phrase) or a group header (type 2).
 */
public class SuggestItem {

	private String text;
	private String meaning;
	private int type;

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }

	public String getMeaning() { return meaning; }
	public void setMeaning(String meaning) { this.meaning = meaning; }

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}
