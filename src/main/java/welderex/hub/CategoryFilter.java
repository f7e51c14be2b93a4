/*
 * A plain holder with a getter and setter for each field and no logic. Nothing links the values,
 * so callers must keep sort and currentSort, and descending and currentDescending, in step
 * themselves. Serializable lets the whole object travel as one value.
 */
package welderex.hub;

import java.io.Serializable;

/**
 * Sort and bookmark state of a category's word list (a row of category_filter_new) with the category it belongs to.
 */
public class CategoryFilter implements Serializable {

	/**
	 * Java serialization checks this fixed id rather than one computed from the class shape.
	 * Earlier serialized copies therefore stay readable after fields are added, and the new fields
	 * come back as 0, false or null.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private String auth;
	private int categoryId;
	private String name;
	private String tableName;
	/**
	 * The stored pair sort/descending sits beside the pair currentSort/currentDescending. No
	 * setter copies one pair into the other.
	 */
	private int sort;
	private boolean descending;
	/**
	 * No range check is made here, so any int, including a negative one, is kept as given.
	 */
	private int selectIndex;
	private int currentSort;
	private boolean currentDescending;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public boolean isDescending() {
		return descending;
	}

	public void setDescending(boolean descending) {
		this.descending = descending;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public int getCurrentSort() {
		return currentSort;
	}

	public void setCurrentSort(int currentSort) {
		this.currentSort = currentSort;
	}

	public boolean isCurrentDescending() {
		return currentDescending;
	}

	public void setCurrentDescending(boolean currentDescending) {
		this.currentDescending = currentDescending;
	}
}
