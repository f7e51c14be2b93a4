/*
 * Holds one dictionary entry as a plain bean. Both kinds of entry share the same fields, so only
 * the fields a given source sets are filled and the rest stay null or false. The server text is
 * kept as bytes and decoded to a string only when read, and isValid decides whether the entry may
 * be stored.
 */
package welderex.hub;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One dictionary entry: a local package record (word, id, pronunciation, meaning) or a parsed
 * server answer (status, links, type, groups or categories, raw text).
 */
public class WordEntry {

	private String word;
	private String wordId;
	private String status;
	private String pronunciation;
	private String meaning;
	private String prev;
	private String next;
	private String type;
	private String parentId;
	private String mode;
	private String ts;
	private String highlight;
	private String favId;
	/**
	 * Defaults to false.
	 */
	private boolean outDate;
	/**
	 * Decoded as UTF-8 on every getData call, so each call returns a new String, and a null array
	 * gives null.
	 */
	private byte[] raw;
	/**
	 * Filled only for parsed server answers. Entries read from a local package leave it null.
	 */
	private List<EntryGroup> groups;
	private List<CategoryEntry> categories;

	public String getWord() { return word; }
	public void setWord(String word) { this.word = word; }

	public String getWordId() { return wordId; }
	public void setWordId(String wordId) { this.wordId = wordId; }

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }

	public String getPronunciation() { return pronunciation; }
	public void setPronunciation(String pronunciation) { this.pronunciation = pronunciation; }

	public String getMeaning() { return meaning; }
	public void setMeaning(String meaning) { this.meaning = meaning; }

	public String getPrev() { return prev; }
	public void setPrev(String prev) { this.prev = prev; }

	public String getNext() { return next; }
	public void setNext(String next) { this.next = next; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	public String getParentId() { return parentId; }
	public void setParentId(String parentId) { this.parentId = parentId; }

	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }

	public void setTs(String ts) { this.ts = ts; }

	public String getHighlight() { return highlight; }

	public String getFavId() { return favId; }

	public boolean isOutDate() { return outDate; }

	/**
	 * The array is kept as given, not copied, so later changes by the caller show in getData.
	 */
	public void setRaw(byte[] raw) { this.raw = raw; }

	/** The raw server text the entry was parsed from. */
	public String getData() { return raw == null ? null : new String(raw, StandardCharsets.UTF_8); }

	public List<EntryGroup> getGroups() { return groups; }
	public void setGroups(List<EntryGroup> groups) { this.groups = groups; }

	public List<CategoryEntry> getCategories() { return categories; }
	public void setCategories(List<CategoryEntry> categories) { this.categories = categories; }

	/** An entry can be stored once it has an id and a word. */
	public boolean isValid() {
		// Both fields must be non-empty. An entry with wordId "100031" and an empty or null word
		// fails, whatever the other fields hold.
		return !StringUtils.isEmpty(wordId) && !StringUtils.isEmpty(word);
	}
}
