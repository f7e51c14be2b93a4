/*
 * Holds one row of a notebook word list as plain mutable fields. MemoWordAdapter reads only title
 * for header rows and the word fields for the others.
 */
package welderex.hub;

/**
 * A word of a notebook category (a row of the category table joined with memo_detail and its familiarity level), or a group header row.
 */
public class MemoEntry {

	private String uwid;
	private String key;
	private String pron;
	private String sound;
	private String explain;
	private long time;
	/**
	 * MemoWordAdapter multiplies this by 1000 before formatting, so it holds seconds.
	 */
	private long crtTime;
	private int stat;
	/**
	 * MemoWordAdapter picks an icon with level - 1 from five choices, so word rows need a level
	 * from 1 to 5.
	 */
	private int level;
	private String auth;
	/**
	 * Passed to the sound view as its type, in decimal text.
	 */
	private int categoryId;
	private boolean header;
	private String title;
	/**
	 * Separate from selectedPosition and markPosition in MemoWordAdapter, which highlight rows by
	 * position.
	 */
	private boolean selected;

	public String getUwid() {
		return uwid;
	}

	public void setUwid(String uwid) {
		this.uwid = uwid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPron() {
		return pron;
	}

	public void setPron(String pron) {
		this.pron = pron;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(long crtTime) {
		this.crtTime = crtTime;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
