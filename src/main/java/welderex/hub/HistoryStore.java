/*
 * Keeps the search history as rows of the history table ordered by addtime. add and delete check
 * presence through exists before changing rows so they can report whether the word was there, and
 * getAll reads word and define newest first. All database work takes the connection from
 * HistoryDbHelper, runs under the class lock, and turns failures into 0, false or an empty list.
 */
package welderex.hub;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history in history.db, table history(uwid, word, define, addtime), newest first.
 */
public class HistoryStore {

	private static final String TAG = "HistoryStore";

	/**
	 * Adds a looked-up entry or moves it to the top. Returns 1 for a new word, 2 for a word
	 * already in the history, 0 when nothing was stored.
	 */
	public static synchronized int add(WordEntry entry) {
		SQLiteDatabase db = HistoryDbHelper.getDatabase();
		if (db == null || entry == null || StringUtils.isEmpty(entry.getWord())
				|| StringUtils.isEmpty(entry.getWordId())) {
			return 0;
		}
		try {
			// Presence is read before the delete so the return value reflects the state before
			// this call; the nested call to exists reenters the class lock already held here.
			boolean known = containsKey(entry.getWord());
			// Deleting then inserting gives the word a fresh addtime, so getAll lists it first.
			db.execSQL("DELETE FROM history WHERE word=?", new Object[]{entry.getWord()});
			db.execSQL("INSERT OR REPLACE INTO history(uwid,word,define,addtime) VALUES(?,?,?,?)",
					new Object[]{entry.getWordId(), entry.getWord(), entry.getMeaning(),
							System.currentTimeMillis()});
			return known ? 2 : 1;
		} catch (Exception e) {
			Logger2.error(TAG, e);
			return 0;
		}
	}

	public static boolean containsKey(String word) {
		return exists("word=?", word);
	}

	public static boolean containsUwid(String uwid) {
		return exists("uwid=?", uwid);
	}

	public static synchronized List<HistoryItem> getAll() {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		SQLiteDatabase db = HistoryDbHelper.getDatabase();
		if (db == null) {
			return items;
		}
		Cursor cursor = null;
		try {
			// A failure keeps whatever items were already read; an empty table gives an empty
			// list.
			cursor = db.query("history", new String[]{"word", "define"}, null, null, null, null,
					"addtime DESC");
			while (cursor.moveToNext()) {
				HistoryItem item = new HistoryItem();
				item.setWord(cursor.getString(0));
				item.setSummary(cursor.getString(1));
				items.add(item);
			}
		} catch (Exception e) {
			Logger2.error(TAG, e);
		} finally {
			DatabaseTool.closeCursor(cursor);
		}
		return items;
	}

	public static synchronized boolean delete(String word) {
		SQLiteDatabase db = HistoryDbHelper.getDatabase();
		if (db == null || StringUtils.isEmpty(word)) {
			return false;
		}
		try {
			// True only when the word was present before the delete.
			boolean known = containsKey(word);
			db.execSQL("DELETE FROM history WHERE word=?", new Object[]{word});
			return known;
		} catch (Exception e) {
			Logger2.error(TAG, e);
			return false;
		}
	}

	public static synchronized void clear() {
		SQLiteDatabase db = HistoryDbHelper.getDatabase();
		if (db == null) {
			return;
		}
		try {
			db.execSQL("DELETE FROM history");
		} catch (Exception e) {
			Logger2.error(TAG, e);
		}
	}

	private static synchronized boolean exists(String where, String value) {
		SQLiteDatabase db = HistoryDbHelper.getDatabase();
		// An empty value answers false without querying.
		if (db == null || StringUtils.isEmpty(value)) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = db.query("history", new String[]{"uwid"}, where, new String[]{value}, null,
					null, null);
			return DatabaseTool.hasRows(cursor);
		} catch (Exception e) {
			Logger2.error(TAG, e);
			return false;
		} finally {
			DatabaseTool.closeCursor(cursor);
		}
	}
}
