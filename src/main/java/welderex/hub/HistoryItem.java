package welderex.hub;

/**
 * One row of the search history, or the "delete all" marker row.
 */
public class HistoryItem {

	private String word;
	private String summary;
	private boolean deleteAllItem;

	public String getWord() { return word; }
	public void setWord(String word) { this.word = word; }

	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }

	public boolean isDeleteAllItem() { return deleteAllItem; }
	public void setDeleteAllItem(boolean deleteAllItem) { this.deleteAllItem = deleteAllItem; }
}
