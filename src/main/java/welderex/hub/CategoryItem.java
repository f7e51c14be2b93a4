/*
 * A mutable bean with one field per categoery column plus a selected flag, with no logic of its
 * own. The sync code fills and changes these rows, and reads tableName back to address the
 * category's word table.
 */
package welderex.hub;

/**
 * A row of the categoery table of scb.db; tableName names the category's own word table.
 */
public class CategoryItem {

	/**
	 * In DateUtil a new row gets num = max(num) + 1, or 1 for an empty table. num is therefore the
	 * local key, while categoryId holds the id from the server.
	 */
	private int num;
	private int categoryId;
	private String name;
	private String auth;
	private String version;
	private long time;
	/**
	 * The sync recomputes this as the number of rows in the category's own table whose stat is not
	 * 2.
	 */
	private int count;
	private int addCount;
	private int stat;
	/**
	 * DateUtil splices this value straight into SQL text, so it must hold the bare table name
	 * exactly as created, such as "scb" followed by the server id.
	 */
	private String tableName;
	/**
	 * No categoery insert shown has a column for this, so the value lives only in this object.
	 */
	private boolean selected;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAddCount() {
		return addCount;
	}

	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
