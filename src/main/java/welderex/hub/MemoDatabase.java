/*
 * Stores and reads word-list data in an SQLCipher database, opened lazily by getDatabase:
 * categories in the categoery table, one word table per category named by its tableName, word
 * details in memo_detail, familiarity levels in familiar, sync records per account in syncTime and
 * sort settings in category_filter_new. Most methods use the one shared handle inside synchronized
 * on the "scbdb_lock" literal; string literals are interned, so these methods share one monitor.
 * Removal is soft for rows whose stat is not 1: words are marked 2 and categories 3, and most
 * readers skip those marks. Changes to several rows run in a transaction, and its end in finally
 * rolls it back unless setTransactionSuccessful was reached. loadSortedWords joins the word,
 * detail and familiarity tables, sorts the result with SortComparator and can insert header
 * entries through the groupBy methods.
 */
package welderex.hub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MemoDatabase {

	/**
	 * Passed to Logger2.error with each caught exception, so every failure in this class is logged
	 * under one tag.
	 */
	private static String TAG = "DaoMemo";

	/**
	 * The one handle shared by all methods; it is null before the first getDatabase call and again
	 * after close.
	 */
	private static SQLiteDatabase database = null;

	/**
	 * Reopens "scb.db" through DatabaseTool whenever the handle is null or has been closed, so a
	 * call made after close gets a fresh handle instead of a dead one.
	 */
	public static SQLiteDatabase getDatabase(){
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.openDatabase("scb.db");
		}
		return database;
	}

	/**
	 * Sets the field to null after closing, which makes the next getDatabase call reopen the
	 * database.
	 */
	public static synchronized void close(){
		if (database != null) {
			database.close();
		}
		database = null;
	}

	/**
	 * Returns the categories (id to name) of the given account whose word table holds the word.
	 */
	public static HashMap<Integer,String> getCategoryNames(String uwid, String sid) {
		// Both queries run under the shared lock, so no other method here can change the
		// categories or word tables between them.
		synchronized ("scbdb_lock") {
			HashMap<Integer,String> keys = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				// Reads the account's categories, skipping those marked 3 (removed), newest
				// categoryId first; the columns are then read by position 0 to 9, so the table
				// must keep this column order.
				cursor = db.rawQuery("select * from categoery where auth=? and stat!=? order by categoryId desc", new String[] { sid, "3" });
				CategoryItem item = null;
				List<CategoryItem> items = null;
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						item = new CategoryItem();
						item.setNum(cursor.getInt(0));
						item.setCategoryId(cursor.getInt(1));
						item.setName(cursor.getString(2));
						item.setAuth(cursor.getString(3));
						item.setVersion(cursor.getString(4));
						item.setTime(cursor.getLong(5));
						item.setCount(cursor.getInt(6));
						item.setAddCount(cursor.getInt(7));
						item.setStat(cursor.getInt(8));
						item.setTableName(cursor.getString(9));
						if (items == null) {
							items = new ArrayList<CategoryItem>();
						}
						items.add(item);
						cursor.moveToNext();
					}
				}
				// The category cursor is closed before the loop puts each word-table cursor into
				// the same variable.
				DatabaseTool.closeCursor(cursor);
				if (items != null && items.size() > 0) {
					CategoryItem citem = null;
					for (int i = 0; i < items.size(); i++) {
						citem = items.get(i);
						// Looks for the word in each category's own table, ignoring rows marked 2.
						// For example, if only the table of category 7 "Verbs" holds the word, the
						// result is {7: "Verbs"}.
						cursor = db.rawQuery("select * from "  +citem.getTableName() + " where uwid = ? and stat != ?", new String[]{uwid,"2"});
						if ((cursor != null && cursor.getCount() > 0)) {
							if (keys == null) {
								keys = new HashMap<Integer, String>();
							}
							keys.put(citem.getCategoryId(), citem.getName());
						}
						DatabaseTool.closeCursor(cursor);
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				// Any exception discards a partly filled map, so callers see null just as when no
				// category matched.
				keys = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			// Returns null, not an empty map, when no category holds the word or the query fails.
			// hasCategoryNames relies on this.
			return keys;
		}
	}


	/**
	 * Type 1 settings are kept per account and category, so only that row is removed; for any
	 * other type every row of that type goes. Returns false only on null input or an exception.
	 */
	public static boolean clearMark(CategoryFilter item) {
		if (item == null) {
			return false;
		}
		synchronized ("scbdb_lock") {
			try {
				SQLiteDatabase db = getDatabase();
				if (item.getType() == 1) {
					db.execSQL("delete from category_filter_new where type=? and auth=? and categoryId=?", new Object[] { item.getType(), item.getAuth(), item.getCategoryId() });
				} else {
					db.execSQL("delete from category_filter_new where type=?", new Object[] { item.getType() });
				}

			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			}
			return true;
		}
	}

	/**
	 * Works as an upsert: it selects first and then updates the matching row or inserts a new one.
	 * Returns false on null input or any database error.
	 */
	public static boolean saveCategoryFilter(CategoryFilter item) {
		if (item == null) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				if (item.getType() == 1) {
					cursor = db.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?",
							new String[] { String.valueOf(item.getType()), String.valueOf(item.getAuth()), String.valueOf(item.getCategoryId()) });
					if (DatabaseTool.hasRows(cursor)) {
						// The desc column is stored inverted: isDescending true is written as 0
						// and false as 1, and getCategoryFilter reads 0 back as descending.
						db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=? and auth=? and categoryId=?",
								new Object[] { item.getSort(), item.isDescending() ? 0 : 1, item.getSelectIndex(), item.getType(), item.getAuth(), item.getCategoryId() });
					} else {
						db.execSQL(
								"insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);",
								new Object[] { item.getAuth(), item.getCategoryId(), item.getSort(), item.isDescending() ? 0 : 1, item.getSelectIndex(), item.getType() });
					}
				} else {
					cursor = db.rawQuery("select * from category_filter_new where type=?", new String[] { String.valueOf(item.getType()) });
					if (DatabaseTool.hasRows(cursor)) {
						db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=?",
								new Object[] { item.getSort(), item.isDescending() ? 0 : 1, item.getSelectIndex(), item.getType() });
					} else {
						// Non-type-1 rows are written with empty auth and categoryId, because such
						// settings are looked up by type alone and so apply to every account.
						db.execSQL(
								"insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);",
								new Object[] { "", "", item.getSort(), item.isDescending() ? 0 : 1, item.getSelectIndex(), item.getType() });
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return true;
		}
	}

	/**
	 * All categories in the list are removed in one transaction; if any step throws, the database
	 * changes are rolled back and the method returns false.
	 */
	public static boolean deleteCategories(List<CategoryItem> items) {
		if (items == null || items.size() == 0) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				db.beginTransaction();
				CategoryItem item = null;
				int num = 0;
				// When a category being removed is the stored default, the preference is replaced
				// with -999999. This preference write is separate from the database transaction.
				num = AppPreferences2.getInstance().getDefaultCategoryId();
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					if (item.getCategoryId() == num) {
						AppPreferences2.getInstance().setDefaultCategoryId(-999999);
					}

					// A category with stat 1 is removed outright together with its word table. Any
					// other category is kept, marked 3 with the current time, and its words are
					// handled one by one below.
					if (item.getStat() == 1) {
						db.execSQL("delete from categoery where num=?;", new Object[] { item.getNum() });
						db.execSQL("drop table " + item.getTableName() + ";");
					} else {
						db.execSQL("UPDATE categoery SET time=?,stat=? where num=?;", new Object[] { StringUtils.now(), "3", item.getNum() });
						// Words already marked 2 are skipped. Of the rest, words with stat 1 are
						// deleted and all others are marked 2 with the current time.
						cursor = db.rawQuery("select uwid,stat from " + item.getTableName() + " where stat !=?", new String[] { "2" });
						if (DatabaseTool.hasRows(cursor)) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								String s = cursor.getString(0);
								if (cursor.getInt(1) == 1) {
									db.execSQL("delete from " + item.getTableName() + " where uwid=?;", new Object[] { s });
								} else {
									db.execSQL("UPDATE " + item.getTableName() + " SET time=?,stat=? where uwid=?;", new Object[] { StringUtils.now(), "2", s });
								}
								cursor.moveToNext();
							}
						}
						DatabaseTool.closeCursor(cursor);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return true;
		}
	}

	/**
	 * Removes words from one word table in a single transaction. For each word it also lowers the
	 * count of the category found by the word's own auth and categoryId, so those must describe
	 * the category that owns tableName.
	 */
	public static boolean deleteWords(List<MemoEntry> items, String tableName) {
		if (items == null || items.size() == 0) {
			return false;
		}
		if (tableName == null || tableName.length() == 0) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				db.beginTransaction();
				MemoEntry item = null;
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					// A word with stat 1 is deleted; any other word is kept and marked 2 with the
					// current time, like the soft removal used for categories.
					if (item.getStat() == 1) {
						db.execSQL("delete from " + tableName + " where uwid=?;", new Object[] { item.getUwid() });
					} else {
						db.execSQL("UPDATE " + tableName + " SET time=?,stat=? where uwid=?;", new Object[] { StringUtils.now(), "2", item.getUwid() });
					}


					cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?", new String[] { item.getAuth(), "" + item.getCategoryId() });
					if (DatabaseTool.hasRows(cursor)) {
						cursor.moveToFirst();
						int count = cursor.getInt(0);
						// The count never goes below 0: a count of 1 becomes 0, and a count of 0
						// stays 0.
						if (count > 0) {
							count--;
						}
						db.execSQL("update categoery set count=? where auth=? and categoryId=?", new Object[] { count, item.getAuth(), item.getCategoryId() });
					}
					DatabaseTool.closeCursor(cursor);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return true;
		}
	}

	/**
	 * Adds one word to a category table and raises the category's addCount and count by one each,
	 * all in one transaction. Returns false for an empty table name, a null item, an empty uwid or
	 * any error.
	 */
	public static boolean addWord(MemoEntry item, String tableName) {
		if (StringUtils.isEmpty(tableName)) {
			return false;
		}
		if (item == null) {
			return false;
		}
		if (StringUtils.isEmpty(item.getUwid())) {
			return false;
		}
		synchronized ("scbdb_lock") {

			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				db.beginTransaction();
				// A row marked 2 (removed) is brought back by setting its stat to 0, not by
				// inserting a second row.
				cursor = db.rawQuery("select * from " + tableName + " where uwid = ? and stat = ?", new String[]{item.getUwid(),"2"});
				if(DatabaseTool.hasRows(cursor)){
					db.execSQL("update " + tableName + " set stat=? where uwid = ?", new Object[]{"0", item.getUwid()});
				}else{
					// Closed early because the variable is reused for the memo_detail query below.
					DatabaseTool.closeCursor(cursor);
					// Word tables made by insertCategory use uwid as primary key, so inserting a
					// uwid that is still present with a stat other than 2 throws, rolls the
					// transaction back and returns false.
					db.execSQL("INSERT INTO " + tableName+"(uwid,time,stat,crt_time) VALUES(?,?,?,?);", new Object[] { item.getUwid(), item.getTime(), item.getStat(), item.getCrtTime() });

					// memo_detail holds one row per uwid shared by all categories, so details are
					// inserted only when the word has none yet.
					cursor = db.rawQuery("select * from memo_detail where uwid = ?", new String[]{item.getUwid()});
					if(!DatabaseTool.hasRows(cursor)){
						db.execSQL("INSERT INTO memo_detail(uwid,key,pron,sound,explain) VALUES(?,?,?,?,?);", new Object[] { item.getUwid(), item.getKey(), item.getPron(), item.getSound(), item.getExplain() });
					}
					DatabaseTool.closeCursor(cursor);
				}

				DatabaseTool.closeCursor(cursor);

				int addCount, count;
				// Runs in both branches above, so reviving a removed word raises addCount and
				// count just as a new insert does; for example 4 and 3 become 5 and 4.
				cursor = db.rawQuery("select addCount,count from categoery where auth=? and categoryId=?", new String[] { item.getAuth(), "" + item.getCategoryId() });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					addCount = cursor.getInt(0);
					count = cursor.getInt(1);
					addCount++;
					count++;
					db.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?", new Object[] { addCount, count, item.getAuth(), item.getCategoryId() });
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return true;
		}
	}



	/**
	 * True only when the account has a category of that name not marked 3; empty arguments and
	 * errors give false.
	 */
	public static boolean categoryExists(String auth, String categoryName) {
		if (StringUtils.isEmpty(auth)) {
			return false;
		}
		if (StringUtils.isEmpty(categoryName)) {
			return false;
		}
		Cursor cursor = null;
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select * from categoery where auth=? and name = ? and stat !=?", new String[] { auth, categoryName, "3" });
				boolean result = DatabaseTool.hasRows(cursor);
				if (result) {
					return true;
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return false;
		}
	}

	/**
	 * True when the table holds the uwid in a row not marked 2; empty arguments, no row or an
	 * error give false.
	 */
	public static boolean containsWord(String tableName, String uwid) {
		if (StringUtils.isEmpty(tableName)) {
			return false;
		}
		if (StringUtils.isEmpty(uwid)) {
			return false;
		}
		Cursor cursor = null;
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select * from " + tableName + " where uwid = ? and stat != ?", new String[] { uwid, "2" });
				if (cursor == null) {
					return false;
				}
				int count = cursor.getCount();
				if (count <= 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				Logger2.error(TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return false;
		}
	}

	/**
	 * Restores a deleted category with the same name, or inserts a new one and creates its word table.
	 */
	public static boolean insertCategory(CategoryItem item) {
		// A null item or an empty name is refused before the lock is taken.
		if (item == null) {
			return false;
		}
		if (StringUtils.isEmpty(item.getName())) {
			return false;
		}
		synchronized ("scbdb_lock") {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				db.beginTransaction();
				// A removed (stat 3) category with the same name for this account is revived by
				// setting its stat to 0. Its existing word table is kept, and no new row or table
				// is made.
				cursor = db.rawQuery("select * from categoery where auth=? and name = ? and stat =?", new String[] { item.getAuth(), item.getName(), "3" });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					int categoryId = cursor.getInt(1);
					db.execSQL("update categoery set stat=? where auth=? and categoryId=?", new Object[] { 0, item.getAuth(), categoryId });
				} else {
					DatabaseTool.closeCursor(cursor);
					// The new num is the highest stored num plus one; for example a max of 12
					// gives 13. On an empty table max returns NULL, which getInt reads as 0, so
					// the first category gets num 1.
					cursor = db.rawQuery("select max(num) from categoery", null);
					int num = 0;
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToNext();
						num = cursor.getInt(0);
					}
					num++;
					// The categoryId, tableName and other values come from the item as given; only
					// num is computed here.
					db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",
							new Object[] { num, item.getCategoryId(), item.getName(), item.getAuth(), item.getVersion(), item.getTime(), item.getCount(), item.getAddCount(), item.getStat(), item.getTableName() });
					// The new table has columns uwid, time, stat and crt_time in this order. Other
					// methods read these columns by position 0 to 3, so the order must not change.
					db.execSQL("CREATE TABLE " + item.getTableName() + "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return true;
		}
	}

	/**
	 * The categoryId argument is matched against the num column, so callers must pass a category's
	 * num. Ids of 0 or below and a negative addCount are refused.
	 */
	public static boolean updateCategoryAddCount(int categoryId, int addCount) {
		if (categoryId <= 0 || addCount < 0) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				db.execSQL("UPDATE categoery SET addCount=? where num=?;", new Object[] { addCount, categoryId });
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			}
			return true;
		}
	}

	/**
	 * Also matches num, not categoryId. Sets the name and stat and stamps the current time; an
	 * empty name or an id of 0 or below is refused.
	 */
	public static boolean updateCategory(int categoryId, int stat, String categoryName) {
		if (categoryId <= 0 || StringUtils.isEmpty(categoryName)) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				db.execSQL("UPDATE categoery SET name=?,stat=?,time=? where num=?;", new Object[] { categoryName, stat, StringUtils.now(), categoryId });
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			}
			return true;
		}
	}

	/**
	 * Levels outside 1 to 5 and empty arguments are refused. Each account and word pair has at
	 * most one familiar row, and a missing row means level 1.
	 */
	public static boolean saveFamiliar(String auth, String uwid, int level) {
		if (StringUtils.isEmpty(auth)) {
			return false;
		}
		if (StringUtils.isEmpty(uwid)) {
			return false;
		}
		if (level < 1 || level > 5) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select * from familiar where auth=? and uwid = ?", new String[] { auth, uwid });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					// Column 5 is stat. A row with stat 1 is only adjusted: level 1 deletes it,
					// and any other level updates it. A row with any other stat is updated and
					// marked 2.
					String value = cursor.getString(5);
					if ("1".equals(value)) {
						if (level == 1) {
							db.execSQL("delete from familiar where uwid=? and auth=?;", new Object[] { uwid, auth });
						} else {
							db.execSQL("UPDATE familiar SET time=?,level=? where uwid=? and auth=?;", new Object[] { StringUtils.now(), level, uwid, auth });
						}
					} else {
						db.execSQL("UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;", new Object[] { StringUtils.now(), level, 2, uwid, auth });
					}
				} else {
					DatabaseTool.closeCursor(cursor);
					// Level 1 is the value loadSortedWords assumes when no row exists, so nothing
					// is inserted. The return inside the lock still runs finally, which closes the
					// cursor.
					if(level==1){
						return true;
					}
					// The new num is the highest num plus one, which is 1 on an empty table, and
					// the new row is stored with stat 1.
					cursor = db.rawQuery("select max(num) from familiar", null);
					int num = 0;
					if (DatabaseTool.hasRows(cursor)) {
						cursor.moveToNext();
						num = cursor.getInt(0);
					}
					num++;
					db.execSQL("INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);", new Object[] { num, auth, uwid, StringUtils.now(), level, 1 });
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return true;
		}
	}

	/**
	 * Moves the familiarity rows stored under auth "0" to the given account, merging with existing rows.
	 */
	public static boolean transferFamiliar(String auth) {
		// An empty account id is refused before any database work.
		if (StringUtils.isEmpty(auth)) {
			return false;
		}
		synchronized ("scbdb_lock") {
			Cursor cursor = null;
			Cursor mCursor = null;
			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				// Rows stored under auth "0" are the source. Having none returns false, which
				// callers cannot tell apart from a failure.
				cursor = db.rawQuery("select num,uwid,level from familiar where auth=?", new String[] { "0" });
				if (!DatabaseTool.hasRows(cursor)) {
					return false;
				}
				// The transaction starts only after the check above, so that early return leaves
				// no transaction open.
				db.beginTransaction();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int num = cursor.getInt(0);
					String uwid = cursor.getString(1);
					int localLevel = cursor.getInt(2);
					mCursor = db.rawQuery("select num,level,stat from familiar where auth=? and uwid=?", new String[] { auth, uwid });
					if (DatabaseTool.hasRows(mCursor)) {
						mCursor.moveToFirst();
						int mNum = mCursor.getInt(0);
						int mLevel = mCursor.getInt(1);
						int mStat = mCursor.getInt(2);
						// If the account already has the word, its row takes the level from the
						// "0" row when the levels differ. Its stat stays 1 if it was 1 and
						// otherwise becomes 2. For example, a local level 4 against account level
						// 2 with stat 0 gives level 4 and stat 2.
						int stat = 2;
						if (localLevel != mLevel) {
							if (mStat == 1) {
								stat = 1;
							}
							db.execSQL("update familiar set level=?,stat=?,time=? where num=?", new Object[] { localLevel, stat, StringUtils.now(), mNum });
						}
						// After merging, the "0" row is deleted, so each uwid ends with a single
						// row under the account.
						db.execSQL("delete from familiar where num=?", new Object[] { num });
					} else {
						// With no matching account row, the "0" row is handed over unchanged
						// except for its auth.
						db.execSQL("update familiar set auth=? where num=?", new Object[] { auth, num });
					}
					DatabaseTool.closeCursor(mCursor);
					cursor.moveToNext();
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
				DatabaseTool.closeCursor(mCursor);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return true;
		}
	}

	/**
	 * Moves the categories stored under auth "0" to the given account; categories with the same
	 * name are merged into the account's category and their word tables dropped.
	 */
	public static boolean mergeCategories(String auth) {
		// An empty account id is refused before any database work.
		if (StringUtils.isEmpty(auth)) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Cursor lCursor = null;
			Cursor dCursor = null;
			try {
				db = getDatabase();
				// Categories stored under auth "0" are the source. Having none returns false
				// before the transaction starts.
				cursor = db.rawQuery("select num,name,tableName,addCount from categoery where auth=?", new String[] { "0" });
				if (!DatabaseTool.hasRows(cursor)) {
					return false;
				}
				db.beginTransaction();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int num = cursor.getInt(0);
					String name = cursor.getString(1);
					String tableName = cursor.getString(2);
					int addCount = cursor.getInt(3);
					lCursor = db.rawQuery("select num,tableName,stat,addCount from categoery where auth=? and name=?", new String[] { auth, name });
					// If the account has no category with the same name, the "0" category, with
					// its word table, simply changes owner.
					if (!DatabaseTool.hasRows(lCursor)) {
						db.execSQL("update categoery set auth=? where num=?", new Object[] { auth, num });
					} else {
						lCursor.moveToFirst();
						int lNum = lCursor.getInt(0);
						String lTableName = lCursor.getString(1);
						int lStat = lCursor.getInt(2);
						int lAddCount = lCursor.getInt(3);
						// The addCounts of the two categories are added together; for example 3
						// local plus 5 on the account gives 8. An account category marked 3 is
						// revived with stat 2.
						lAddCount = lAddCount + addCount;
						if (lStat == 3) {
							db.execSQL("update categoery set stat=?,time=?,addCount=? where num=?", new Object[] { 2, StringUtils.now(), lAddCount, lNum });
						} else {
							db.execSQL("update categoery set addCount=? where num=?", new Object[] { lAddCount, lNum });
						}
						DatabaseTool.closeCursor(lCursor);
						// Every row of the local table is copied, rows marked 2 included; columns
						// are read by position, so 0 is uwid, 1 time, 2 stat and 3 crt_time.
						lCursor = db.rawQuery("select * from " + tableName, null);
						if (DatabaseTool.hasRows(lCursor)) {
							lCursor.moveToFirst();
							String uwid = null;
							long time = 0;
							long crtTime = 0;
							int stat = 0;
							while (!lCursor.isAfterLast()) {
								uwid = lCursor.getString(0);
								time = lCursor.getLong(1);
								crtTime = lCursor.getLong(3);
								stat = lCursor.getInt(2);
								// When the account table already holds the uwid, the account row
								// takes the local time and crt_time and keeps its own stat, except
								// that 2 becomes 0. A uwid it does not hold is inserted with the
								// local stat.
								dCursor = db.rawQuery("select stat from " + lTableName + " where uwid=?", new String[] { uwid });
								if (DatabaseTool.hasRows(dCursor)) {
									dCursor.moveToFirst();
									stat = dCursor.getInt(0);
									if (stat == 2) {
										stat = 0;
									}
									db.execSQL("update " + lTableName + " set time=?,crt_time=?,stat=? where uwid=?", new Object[] { time, crtTime, stat, uwid });
								} else {
									db.execSQL("insert into " + lTableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);", new Object[] { uwid, time, stat, crtTime });
								}
								DatabaseTool.closeCursor(dCursor);
								lCursor.moveToNext();
							}
						}
						// Once its words are copied, the local category row is deleted and its
						// table dropped, all inside the same transaction.
						db.execSQL("delete from categoery where num=?", new Object[] { num });
						db.execSQL("drop table " + tableName + ";");

						DatabaseTool.closeCursor(lCursor);
						// The count is rebuilt from the merged table instead of being added up.
						// For example, local words a and b merged into account words b (stat 2)
						// and c give b stat 0 and a count of 3, provided a is not marked 2.
						lCursor = db.rawQuery("select count(uwid) from " + lTableName + " where stat !=?", new String[] { "2" });
						if (DatabaseTool.hasRows(lCursor)) {
							lCursor.moveToFirst();
							int lCount = lCursor.getInt(0);
							if (lCount >= 0) {
								db.execSQL("update categoery set count=? where num=?", new Object[] { lCount, lNum });
							}
						}
					}
					DatabaseTool.closeCursor(lCursor);
					cursor.moveToNext();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
				DatabaseTool.closeCursor(lCursor);
				DatabaseTool.closeCursor(dCursor);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return true;
		}
	}

	/**
	 * Upserts the account's sync record with the current time. A new row starts at version 0,
	 * which getSyncVersion then returns.
	 */
	public static boolean updateSyncTime(String auth) {
		synchronized ("scbdb_lock") {
			// This local variable hides the static field of the same name; it holds the handle
			// returned by getDatabase.
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try {
				database = getDatabase();
				cursor = database.rawQuery("select * from syncTime where auth=?", new String[] { auth });
				if (DatabaseTool.hasRows(cursor)) {
					database.execSQL("update syncTime set time=? where auth = ? ", new Object[] { DateUtil.getCurrentTime(), auth });
				} else {
					database.execSQL("insert into syncTime(auth,time,version) values(?,?,?);", new Object[] { auth, DateUtil.getCurrentTime(), 0 });
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return true;
		}
	}

	public static boolean hasCategoryNames(String uwid, String sid) {
		return getCategoryNames(uwid, sid) != null;
	}

	/**
	 * Moves the words from the category of oldFilter into newFilter, keeping both counts in step.
	 */
	public static boolean updateWordsBatch(List<MemoEntry> words, CategoryFilter oldFilter, CategoryItem newFilter) {
		// An empty word list or a null filter is refused. All moves run in one transaction, so a
		// failure on any word undoes every earlier move.
		if (words == null || words.size() == 0) {
			return false;
		}
		if (oldFilter == null || newFilter == null) {
			return false;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				db.beginTransaction();
				MemoEntry item = null;
				for (int i = 0; i < words.size(); i++) {
					item = words.get(i);
					// Closes the cursor left over from the previous word before the variable is
					// reused.
					DatabaseTool.closeCursor(cursor);
					cursor = db.rawQuery("select * from " + newFilter.getTableName() + " where uwid = ?", new String[] { item.getUwid() });
					if (DatabaseTool.hasRows(cursor)) {
						cursor.moveToFirst();
						// Column 2 is stat. A word marked 2 in the target is revived to 0 and the
						// target count rises by one; a word already active there is left alone and
						// the count is not changed.
						int stat = cursor.getInt(2);
						if (stat == 2) {
							db.execSQL("update " + newFilter.getTableName() + " SET time=?,stat=? where uwid=?;", new Object[] { StringUtils.now(), 0, item.getUwid() });
							DatabaseTool.closeCursor(cursor);
							cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?", new String[] { newFilter.getAuth(), "" + newFilter.getCategoryId() });
							if (DatabaseTool.hasRows(cursor)) {
								cursor.moveToFirst();
								int count = cursor.getInt(0);
								count++;
								db.execSQL("update categoery set count=? where auth=? and categoryId=?", new Object[] { count, newFilter.getAuth(), newFilter.getCategoryId() });
							}
						}
					} else {
						DatabaseTool.closeCursor(cursor);
						// A word not in the target table at all is inserted with stat 1 and the
						// current time as both time and crt_time, and the target count rises by
						// one.
						db.execSQL("INSERT INTO " + newFilter.getTableName() + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
								new Object[] { item.getUwid(), StringUtils.now(), 1, StringUtils.now() });
						cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?", new String[] { newFilter.getAuth(), "" + newFilter.getCategoryId() });
						if (DatabaseTool.hasRows(cursor)) {
							cursor.moveToFirst();
							int count = cursor.getInt(0);
							count++;
							db.execSQL("update categoery set count=? where auth=? and categoryId=?", new Object[] { count, newFilter.getAuth(), newFilter.getCategoryId() });
						}
					}
					DatabaseTool.closeCursor(cursor);
					// delete from old category
					if (item.getStat() == 1) {
						db.execSQL("delete from " + oldFilter.getTableName() + " where uwid=?;", new Object[] { item.getUwid() });
					} else {
						db.execSQL("UPDATE " + oldFilter.getTableName() + " SET time=?,stat=? where uwid=?;", new Object[] { StringUtils.now(), 2, item.getUwid() });
					}
					cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?", new String[] { oldFilter.getAuth(), "" + oldFilter.getCategoryId() });
					if (DatabaseTool.hasRows(cursor)) {
						cursor.moveToFirst();
						int count = cursor.getInt(0);
						// Like deleteWords, the source count stops at 0 and never becomes
						// negative.
						if (count > 0) {
							count--;
						}
						db.execSQL("update categoery set count=? where auth=? and categoryId=?", new Object[] { count, oldFilter.getAuth(), oldFilter.getCategoryId() });
						cursor.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error(TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			return true;
		}
	}

	/**
	 * With includeDefault every familiar row of the account is returned; without it, rows with
	 * stat 0 are left out. No rows or an error give null, never an empty list.
	 */
	public static List<FamiliarEntry> getFamiliars(String sid, boolean includeDefault) {
		if (StringUtils.isEmpty(sid)) {
			return null;
		}
		synchronized ("scbdb_lock") {
			List<FamiliarEntry> items = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				if (includeDefault) {
					cursor = db.rawQuery("select * from familiar where auth = ?", new String[] { sid });
				} else {
					cursor = db.rawQuery("select * from familiar where auth = ? and stat != ?", new String[] { sid, "0" });
				}
				FamiliarEntry item = null;
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						item = new FamiliarEntry();
						// Columns are read by position: num, auth, uwid, time, level and stat.
						item.setNum(cursor.getInt(0));
						item.setAuth(cursor.getString(1));
						item.setUwid(cursor.getString(2));
						item.setTime(cursor.getLong(3));
						item.setLevel(cursor.getInt(4));
						item.setStat(cursor.getInt(5));
						if (items == null) {
							items = new ArrayList<FamiliarEntry>();
						}
						items.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				items = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return items;

		}
	}

	/**
	 * With includeDefault all categories of the account come back, including those marked 3, in
	 * table order. Otherwise removed ones are skipped and the newest categoryId comes first.
	 */
	public static List<CategoryItem> getCategories(String sid, boolean includeDefault) {
		if (StringUtils.isEmpty(sid)) {
			return null;
		}
		synchronized ("scbdb_lock") {
			List<CategoryItem> items = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				if (includeDefault) {
					cursor = db.rawQuery("select * from categoery where auth=?", new String[] { sid });
				} else {
					cursor = db.rawQuery("select * from categoery where auth=? and stat!=? order by categoryId desc", new String[] { sid, "3" });
				}
				CategoryItem item = null;
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						item = new CategoryItem();
						item.setNum(cursor.getInt(0));
						item.setCategoryId(cursor.getInt(1));
						item.setName(cursor.getString(2));
						item.setAuth(cursor.getString(3));
						item.setVersion(cursor.getString(4));
						item.setTime(cursor.getLong(5));
						item.setCount(cursor.getInt(6));
						item.setAddCount(cursor.getInt(7));
						item.setStat(cursor.getInt(8));
						item.setTableName(cursor.getString(9));
						if (items == null) {
							items = new ArrayList<CategoryItem>();
						}
						items.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				items = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return items;

		}
	}

	/**
	 * Returns every row, including those marked 2. Only uwid, time and stat are filled; details
	 * and level stay unset.
	 */
	public static List<MemoEntry> getWordsOfTable(String tableName) {
		if (StringUtils.isEmpty(tableName)) {
			return null;
		}
		synchronized ("scbdb_lock") {
			List<MemoEntry> items = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select * from " + tableName, null);
				MemoEntry item = null;
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						item = new MemoEntry();
						item.setUwid(cursor.getString(0));
						item.setTime(cursor.getLong(1));
						item.setStat(cursor.getInt(2));
						if (items == null) {
							items = new ArrayList<MemoEntry>();
						}
						items.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				items = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return items;
		}
	}


	/**
	 * Lists the categories stored under auth "0", the owner that mergeCategories moves onto an
	 * account; marked rows are not skipped.
	 */
	public static List<CategoryItem> getLocalCategories() {
		synchronized ("scbdb_lock") {
			List<CategoryItem> items = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select * from categoery where auth=? order by categoryId desc", new String[] { "0" });
				CategoryItem item = null;
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						item = new CategoryItem();
						item.setNum(cursor.getInt(0));
						item.setCategoryId(cursor.getInt(1));
						item.setName(cursor.getString(2));
						item.setAuth(cursor.getString(3));
						item.setVersion(cursor.getString(4));
						item.setTime(cursor.getLong(5));
						item.setCount(cursor.getInt(6));
						item.setAddCount(cursor.getInt(7));
						item.setStat(cursor.getInt(8));
						item.setTableName(cursor.getString(9));
						if (items == null) {
							items = new ArrayList<CategoryItem>();
						}
						items.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				items = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return items;

		}
	}

	/**
	 * Groups by the upper-cased first letter of the key in order of first appearance and keeps
	 * input order inside each group, so a sorted list stays sorted. For example, apple, Ant, bee
	 * gives "A ( 2 )", apple, Ant, "B ( 1 )", bee. An empty key makes substring throw.
	 */
	public static List<MemoEntry> groupByInitial(List<MemoEntry> data) throws Exception {
		HashMap<String, List<MemoEntry>> group = new HashMap<String, List<MemoEntry>>();
		List<String> keys = new ArrayList<String>();
		String initial = null;
		List<MemoEntry> items = null;
		MemoEntry record = null;
		for (int i = 0; i < data.size(); i++) {
			record = data.get(i);
			initial = record.getKey().substring(0, 1).toUpperCase();
			items = group.get(initial);
			if (items == null) {
				items = new ArrayList<MemoEntry>();
				items.add(record);
				group.put(initial, items);
				keys.add(initial);
			} else {
				items.add(record);
			}
		}
		List<MemoEntry> results = new ArrayList<MemoEntry>();
		for(String mKey:keys){
			items = group.get(mKey);
			if(items!=null&&items.size()>0){
				record = new MemoEntry();
				record.setHeader(true);
				record.setTitle(mKey + " ( " + items.size() + " )");
				results.add(record);
				results.addAll(items);
			}
		}
		return results;
	}

	/**
	 * Same grouping as groupByInitial, but keyed on the level as text; levels 3, 3, 1 give "3 ( 2
	 * )", the two words, then "1 ( 1 )" and the last word.
	 */
	public static List<MemoEntry> groupById(List<MemoEntry> data) throws Exception {
		HashMap<String, List<MemoEntry>> group = new HashMap<String, List<MemoEntry>>();
		List<String> keys = new ArrayList<String>();
		String initial = null;
		List<MemoEntry> items = null;
		MemoEntry record = null;
		for (int i = 0; i < data.size(); i++) {
			record = data.get(i);
			initial = String.valueOf(record.getLevel());
			items = group.get(initial);
			if (items == null) {
				items = new ArrayList<MemoEntry>();
				items.add(record);
				group.put(initial, items);
				keys.add(initial);
			} else {
				items.add(record);
			}
		}
		List<MemoEntry> results = new ArrayList<MemoEntry>();
		for(String mKey:keys){
			items = group.get(mKey);
			if(items!=null&&items.size()>0){
				record = new MemoEntry();
				record.setHeader(true);
				record.setTitle(mKey + " ( " + items.size() + " )");
				results.add(record);
				results.addAll(items);
			}
		}
		return results;
	}

	/**
	 * crtTime is multiplied by 1000 before formatting, so it is treated as seconds and converted
	 * to milliseconds. Entries whose formatted strings are equal share one header.
	 */
	public static List<MemoEntry> groupByDate(List<MemoEntry> data) throws Exception {
		HashMap<String, List<MemoEntry>> group = new HashMap<String, List<MemoEntry>>();
		List<String> keys = new ArrayList<String>();
		String initial = null;
		List<MemoEntry> items = null;
		MemoEntry record = null;
		for (int i = 0; i < data.size(); i++) {
			record = data.get(i);
			initial = DateFormatter.format(record.getCrtTime()*1000L, null);
			items = group.get(initial);
			if (items == null) {
				items = new ArrayList<MemoEntry>();
				items.add(record);
				group.put(initial, items);
				keys.add(initial);
			} else {
				items.add(record);
			}
		}
		List<MemoEntry> results = new ArrayList<MemoEntry>();
		for(String mKey:keys){
			items = group.get(mKey);
			if(items!=null && items.size()>0){
				record = new MemoEntry();
				record.setHeader(true);
				record.setTitle(mKey + " ( " + items.size() + " )");
				results.add(record);
				results.addAll(items);
			}
		}
		return results;
	}

	/**
	 * Loads the words of a category table with their details and familiarity levels, sorted by
	 * sortType (1 creation time, 2 key, 3 level, 4 random) and optionally grouped under headers.
	 */
	public static List<MemoEntry> loadSortedWords(String tableName, String sid, int categoryId, int sortType, boolean descing, boolean groupByInitial) {
		// An empty table name or account id gives null before the lock is taken.
		if (tableName == null || tableName.length() == 0) {
			return null;
		}
		if (sid == null || sid.length() == 0) {
			return null;
		}
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				MemoEntry entry = null;
				List<MemoEntry> items = null;
				db = getDatabase();
				String uwid = null;
				String[] values = null;
				HashMap<String, String> values2 = null;
				values2 = new HashMap<String, String>();
				// Packs each active row into one string, "time-stat-crt_time", which is split on
				// "-" further down; for example 1700, 0 and 1690 become "1700-0-1690" and come
				// back as three parts.
				cursor = db.rawQuery("select uwid,time,stat,crt_time from " + tableName + " where stat!=?", new String[] { "2" });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						uwid = cursor.getString(0);
						values2.put(uwid, cursor.getString(1) + "-" + cursor.getString(2) + "-" + cursor.getString(3));
						cursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(cursor);
				// With no active words the method returns null, not an empty list.
				if (values2.isEmpty()) {
					return null;
				}
				// This subquery is placed into both lookups below. Its placeholder is bound to "2"
				// after the other arguments, so both lookups cover only the table's active words.
				String uwidQuery = "select uwid from " + tableName + " where stat!=?";

				HashMap<String, Integer> keyMap1 = new HashMap<String, Integer>();
				// Parameters bind in placeholder order: sid for auth, then "2" for the subquery's
				// stat.
				cursor = db.rawQuery("select uwid,level from familiar where auth=? and uwid in(" + uwidQuery + ");", new String[] { sid, "2" });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						keyMap1.put(cursor.getString(0), cursor.getInt(1));
						cursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(cursor);

				HashMap<String, String[]> keyMap = new HashMap<String, String[]>();
				String wKey = null;
				String pron = null;
				String sound = null;
				String wExplain = null;
				cursor = db.rawQuery("select uwid,key,pron,sound,explain from memo_detail where uwid in(" + uwidQuery + ");", new String[] { "2" });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						uwid = cursor.getString(0);
						wKey = cursor.getString(1);
						// An empty key is stored as "" so the check below drops the word. The
						// other empty fields become a single space.
						if (wKey == null || wKey.length() == 0) {
							wKey = "";
						}
						pron = cursor.getString(2);
						if (pron == null || pron.length() == 0) {
							pron = " ";
						}
						sound = cursor.getString(3);
						if (sound == null || sound.length() == 0) {
							sound = " ";
						}
						wExplain = cursor.getString(4);
						if (wExplain == null || wExplain.length() == 0) {
							wExplain = " ";
						}
						if (wKey.length() > 0) {
							// Empty pron, sound and explain were padded to one space above. The
							// four fields are kept apart, so any text they contain is preserved.
							keyMap.put(uwid, new String[] { wKey, pron, sound, wExplain });
						}
						cursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(cursor);
				// HashMap key order is arbitrary, which is why the list is sorted afterwards.
				Object uwids2[] = values2.keySet().toArray();
				for (int i = 0, count = uwids2.length; i < count; i++) {
					uwid = (String) uwids2[i];
					values = values2.get(uwid).split("-");
					long itime = Long.parseLong(values[0]);
					int istat = Integer.parseInt(values[1]);
					long iTime2 = Long.parseLong(values[2]);
					// A word with no familiar row is given level 1, the same default that
					// saveFamiliar relies on when it stores nothing for level 1.
					int level = keyMap1.get(uwid) == null ? 1 : keyMap1.get(uwid);
					String[] details = keyMap.get(uwid);
					// Words without a memo_detail row or with an empty key are left out of the
					// result.
					if (details == null) {
						continue;
					}
					wKey = details[0];
					pron = details[1];
					sound = details[2];
					wExplain = details[3];
					if (wKey == null || wKey.length() <= 0) {
						continue;
					}
					entry = new MemoEntry();
					entry.setUwid(uwid);
					entry.setTime(itime);
					entry.setCrtTime(iTime2);
					entry.setStat(istat);
					entry.setKey(wKey);
					entry.setPron(pron);
					entry.setSound(sound);
					entry.setExplain(wExplain);
					entry.setLevel(level);
					entry.setAuth(sid);
					entry.setCategoryId(categoryId);

					if (items == null) {
						items = new ArrayList<MemoEntry>();
					}
					items.add(entry);
				}
				if (items != null) {
					// The sort always runs; when grouping is on, the groupBy methods keep this
					// order inside and across groups.
					Collections.sort(items, new SortComparator(sortType, descing));
				}
				if (items != null && groupByInitial) {
					// Each sort type is grouped by the field it sorted on, which is why the
					// headers come out in sorted order.
					switch (sortType) {
						case 1:
							items = groupByDate(items);
							break;
						case 2:
							items = groupByInitial(items);
							break;
						case 3:
							items = groupById(items);
							break;
						case 4:
							// random order is returned without headers
							break;
						// For any sortType outside 1 to 4, a grouped request returns null.
						default:
							items = null;
							break;
					}
				}

				// Returning from inside the try still runs finally, which closes the last cursor.
				return items;
			} catch (Exception e) {
				Logger2.error(TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return null;
		}
	}

	/**
	 * Lists uwids whose memo_detail row has a null or empty key or explain; only uwid is filled.
	 * No such rows or an error give null.
	 */
	public static List<MemoEntry> getWordsMissingDetail() {
		synchronized ("scbdb_lock") {
			List<MemoEntry> items = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				String key = null;
				String explain = null;
				boolean checkOut = false;
				db = getDatabase();
				cursor = db.rawQuery("select uwid,key,explain from memo_detail", null);
				MemoEntry item = null;
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						checkOut = false;
						key = cursor.getString(1);
						explain = cursor.getString(2);
						if (key == null || key.length() == 0) {
							checkOut = true;
						}
						if (explain == null || explain.length() == 0) {
							checkOut = true;
						}
						if (checkOut) {
							item = new MemoEntry();
							item.setUwid(cursor.getString(0));
							if (items == null) {
								items = new ArrayList<MemoEntry>();
							}
							items.add(item);
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				items = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return items;

		}
	}

	/**
	 * Gives null for an empty account id, a missing syncTime row or an error.
	 */
	public static String getSyncTime(String sid) {
		if (StringUtils.isEmpty(sid)) {
			return null;
		}
		synchronized ("scbdb_lock") {
			String mTime = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select time from syncTime where auth = ?", new String[] { sid });
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					mTime = cursor.getString(0);
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return mTime;
		}
	}

	/**
	 * The id is bound as a string, and categories marked 3 are skipped. Only the first matching
	 * row is read.
	 */
	public static CategoryItem getCategory(String sid, String categoryId) {
		if (StringUtils.isEmpty(sid)) {
			return null;
		}
		if (StringUtils.isEmpty(categoryId)) {
			return null;
		}
		synchronized ("scbdb_lock") {
			CategoryItem item = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select * from categoery where auth=? and categoryId=? and stat !=?", new String[] { sid, categoryId, "3" });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					item = new CategoryItem();
					item.setNum(cursor.getInt(0));
					item.setCategoryId(cursor.getInt(1));
					item.setName(cursor.getString(2));
					item.setAuth(cursor.getString(3));
					item.setVersion(cursor.getString(4));
					item.setTime(cursor.getLong(5));
					item.setCount(cursor.getInt(6));
					item.setAddCount(cursor.getInt(7));
					item.setStat(cursor.getInt(8));
					item.setTableName(cursor.getString(9));
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				item = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return item;
		}
	}

	/**
	 * Returns rows whose stat is not 0, which includes rows marked 2 as well as 1. Only uwid, time
	 * and stat are filled, and null stands for no rows or an error.
	 */
	public static List<MemoEntry> getNonZeroWords(String tableName) {
		if (StringUtils.isEmpty(tableName)) {
			return null;
		}
		Cursor c = null;
		List<MemoEntry> words = null;
		MemoEntry word = null;
		try {
			c = getDatabase().rawQuery("select * from " + tableName + " where stat !=?", new String[] { "0" });
			if (DatabaseTool.hasRows(c)) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					word = new MemoEntry();
					word.setUwid(c.getString(0));
					word.setTime(c.getLong(1));
					word.setStat(c.getInt(2));
					if (words == null) {
						words = new ArrayList<MemoEntry>();
					}
					words.add(word);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			Logger2.error(TAG, e);
			words = null;
		} finally {
			DatabaseTool.closeCursor(c);
		}
		return words;
	}

	/**
	 * Type 1 settings are looked up per account and category; any other type reads the first row
	 * of that type.
	 */
	public static CategoryFilter getCategoryFilter(int type, String sid, int categoryId) {
		if (StringUtils.isEmpty(sid)) {
			return null;
		}
		synchronized ("scbdb_lock") {
			CategoryFilter filter = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				if (type == 1) {
					cursor = db.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?",
							new String[] { String.valueOf(type), sid, String.valueOf(categoryId) });
				} else {
					cursor = db.rawQuery("select * from category_filter_new where type=?", new String[] { String.valueOf(type) });
				}
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					filter = new CategoryFilter();
					// auth and categoryId are taken from the arguments, not from the row, so the
					// shared non-type-1 row comes back with the caller's values.
					filter.setAuth(sid);
					filter.setCategoryId(categoryId);
					filter.setType(type);
					// Reads by position (2 sort, 3 desc, 4 selectIndex), so the table's column
					// layout must keep these positions.
					filter.setSort(cursor.getInt(2));
					filter.setSelectIndex(cursor.getInt(4));
					filter.setDescending(cursor.getInt(3) == 0);
					// The current sort and direction start out equal to the saved ones.
					filter.setCurrentSort(filter.getSort());
					filter.setCurrentDescending(filter.isDescending());
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
				filter = null;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			return filter;

		}
	}

	/**
	 * Never returns null or empty: a missing id, a missing row, an empty version or an error all
	 * give "0".
	 */
	public static String getSyncVersion(String sid) {
		if (StringUtils.isEmpty(sid)) {
			return "0";
		}
		synchronized ("scbdb_lock") {
			String version = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = getDatabase();
				cursor = db.rawQuery("select version from syncTime where auth = ?", new String[] { sid });
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					version = cursor.getString(0);
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
			if (StringUtils.isEmpty(version)) {
				version = "0";
			}
			return version;

		}
	}

	/**
	 * Adds up addCount over all of the account's categories, including those marked 3. On an empty
	 * match sum is NULL and reads as 0, and a negative sum is clamped to 0.
	 */
	public static int getTotalAddCount(String sid) {
		if (StringUtils.isEmpty(sid)) {
			return 0;
		}
		Cursor c = null;
		int total = 0;
		synchronized ("scbdb_lock") {
			try {
				c = getDatabase().rawQuery("select sum(addCount) from categoery where auth=?", new String[] { sid });
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					total = c.getInt(0);
				}
			} catch (Exception e) {
				Logger2.error(TAG, e);
			} finally {
				DatabaseTool.closeCursor(c);
			}
			if (total < 0) {
				total = 0;
			}

			return total;
		}
	}

	/**
	 * Orders words by sortType (1 creation time, 2 key, 3 level, 4 random key or uwid with random direction).
	 */
	public static class SortComparator implements Comparator<MemoEntry> {
		/**
		 * Used only in the constructor, to draw flip and the direction for sortType 4.
		 */
		public Random random = null;
		/**
		 * 0 compares keys, 1 compares uwids; it is drawn only for sortType 4.
		 */
		public int flip = 0;
		public int sortType;
		public boolean descending;

		public SortComparator(int sortType, boolean descending) {
			this.sortType = sortType;
			this.descending = descending;
			random = new Random();
			// nextInt(1000) % 2 is 0 or 1 with exactly even odds, so the field and the direction
			// are each a fair coin flip, drawn once for this comparator.
			if (sortType == 4) {
				flip = random.nextInt(1000) % 2;
				if (random.nextInt(1000) % 2 == 0) {
					this.descending = !descending;
				}
			}
		}

		/**
		 * Types 1 and 3 compare numbers as decimal text, so 10 sorts before 9. Levels 1 to 5 are
		 * single digits and so sort as numbers, and times of equal length also sort as numbers.
		 */
		@Override
		public int compare(MemoEntry item1, MemoEntry item2) {
			String value1 = null;
			String value2 = null;
			switch (sortType) {
				case 1:
					value1 = "" + item1.getCrtTime();
					value2 = "" + item2.getCrtTime();
					break;
				case 2:
					value1 = item1.getKey();
					value2 = item2.getKey();
					break;
				case 3:
					value1 = "" + item1.getLevel();
					value2 = "" + item2.getLevel();
					break;
				case 4:
					// The choice of key or uwid and the direction are drawn once in the
					// constructor, so every comparison of one sort uses the same order.
					switch (flip) {
						case 0:
							value1 = item1.getKey();
							value2 = item2.getKey();
							break;
						case 1:
							value1 = item1.getUwid();
							value2 = item2.getUwid();
							break;
					}
					break;
				default:
					break;
			}
			// Ignores case, so "apple" and "Apple" tie. The result is then reduced to -1, 0 or 1,
			// and its sign is reversed for descending order.
			int rs = value1.compareToIgnoreCase(value2);
			if (descending) {
				return rs > 0 ? -1 : (rs < 0 ? 1 : rs);
			}
			return rs > 0 ? 1 : (rs < 0 ? -1 : rs);
		}

	}
}
