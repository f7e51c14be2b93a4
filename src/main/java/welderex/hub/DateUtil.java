package welderex.hub;

import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Times of the notebook sync, and its answers, applied to scb.db.
 */
public class DateUtil {

	/** Seconds since the epoch, as stored in the notebook tables. */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Set by parseCheckResult: the server asks for a verification round. */
	public boolean needVerify;

	/**
	 * The sync check answer: state 1 is ok; "verify" 1 asks for verification. "scb" holds the account's
	 * categories by server id ({cid: the id sent, ver, name, deleted, updated, words: {uwid: "time|0" kept /
	 * "time|1" deleted}}), "memo" the levels ({uwid: "level|time"}) and "ver" the account's version; they
	 * replace what the device holds and leave every sent change marked as synced (stat 0).
	 */
	public boolean parseCheckResult(String uid, String ret) {
		JSONObject json = parse(ret);
		if (json == null || json.optInt("state") != 1) {
			return false;
		}
		needVerify = json.optInt("verify") == 1;
		synchronized ("scbdb_lock") {
			SQLiteDatabase db = MemoDatabase.getDatabase();
			db.beginTransaction();
			try {
				JSONObject scb = json.optJSONObject("scb");
				if (scb != null) {
					for (Iterator<String> it = scb.keys(); it.hasNext();) {
						String sid = it.next();
						applyCategory(db, uid, sid, scb.getJSONObject(sid));
					}
				}
				JSONObject memo = json.optJSONObject("memo");
				if (memo != null) {
					for (Iterator<String> it = memo.keys(); it.hasNext();) {
						String uwid = it.next();
						applyLevel(db, uid, uwid, memo.getString(uwid).split("\\|"));
					}
				}
				MemoDatabase.updateSyncTime(uid);
				db.execSQL("update syncTime set version=? where auth=?", new Object[] { json.optString("ver", "0"), uid });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger2.error("DateUtil", e);
				return false;
			} finally {
				db.endTransaction();
			}
		}
		return true;
	}

	private static void applyCategory(SQLiteDatabase db, String uid, String sid, JSONObject o) throws Exception {
		Cursor c = db.rawQuery("select num,tableName from categoery where auth=? and categoryId=?", new String[] { uid, o.optString("cid", sid) });
		int num = -1;
		String table = null;
		if (DatabaseTool.hasRows(c)) {
			c.moveToFirst();
			num = c.getInt(0);
			table = c.getString(1);
		}
		DatabaseTool.closeCursor(c);
		if (o.optInt("deleted") == 1) {
			if (num >= 0) {
				db.execSQL("delete from categoery where num=?", new Object[] { num });
				db.execSQL("drop table " + table + ";");
			}
			return;
		}
		if (num < 0) {
			c = db.rawQuery("select max(num) from categoery", null);
			num = DatabaseTool.hasRows(c) && c.moveToFirst() ? c.getInt(0) + 1 : 1;
			DatabaseTool.closeCursor(c);
			table = "scb" + sid;
			db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",
					new Object[] { num, sid, o.getString("name"), uid, o.optString("ver"), o.optLong("updated"), 0, 0, 0, table });
			db.execSQL("CREATE TABLE " + table + "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");
		} else {
			db.execSQL("update categoery set categoryId=?,name=?,version=?,time=?,stat=? where num=?",
					new Object[] { sid, o.getString("name"), o.optString("ver"), o.optLong("updated"), 0, num });
		}
		JSONObject words = o.optJSONObject("words");
		if (words != null) {
			for (Iterator<String> it = words.keys(); it.hasNext();) {
				String uwid = it.next();
				String[] v = words.getString(uwid).split("\\|");
				if ("1".equals(v[1])) {
					db.execSQL("delete from " + table + " where uwid=?", new Object[] { uwid });
					continue;
				}
				c = db.rawQuery("select stat from " + table + " where uwid=?", new String[] { uwid });
				if (DatabaseTool.hasRows(c)) {
					db.execSQL("update " + table + " set time=?,stat=? where uwid=?", new Object[] { v[0], 0, uwid });
				} else {
					db.execSQL("insert into " + table + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);", new Object[] { uwid, v[0], 0, v[0] });
				}
				DatabaseTool.closeCursor(c);
				// A word from another device has no detail yet: an empty one is filled by the syncWords answer.
				c = db.rawQuery("select uwid from memo_detail where uwid=?", new String[] { uwid });
				if (!DatabaseTool.hasRows(c)) {
					db.execSQL("INSERT INTO memo_detail(uwid,key,pron,sound,explain) VALUES(?,?,?,?,?);", new Object[] { uwid, "", "", "", "" });
				}
				DatabaseTool.closeCursor(c);
			}
		}
		db.execSQL("update categoery set count=(select count(uwid) from " + table + " where stat!=?) where num=?", new Object[] { 2, num });
	}

	private static void applyLevel(SQLiteDatabase db, String uid, String uwid, String[] v) {
		Cursor c = db.rawQuery("select num from familiar where auth=? and uwid=?", new String[] { uid, uwid });
		if (DatabaseTool.hasRows(c)) {
			db.execSQL("update familiar set level=?,time=?,stat=? where auth=? and uwid=?", new Object[] { v[0], v[1], 0, uid, uwid });
		} else {
			DatabaseTool.closeCursor(c);
			c = db.rawQuery("select max(num) from familiar", null);
			int num = DatabaseTool.hasRows(c) && c.moveToFirst() ? c.getInt(0) + 1 : 1;
			db.execSQL("INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);", new Object[] { num, uid, uwid, v[1], v[0], 0 });
		}
		DatabaseTool.closeCursor(c);
	}

	/**
	 * The verification answer: "missing" lists, per category id, the words ("a.b") the server lacks; they are
	 * marked as added again (stat 1) so the next check sends them.
	 */
	public static boolean parseVerifyResult(String uid, String ret) {
		JSONObject json = parse(ret);
		if (json == null || json.optInt("state") != 1) {
			return false;
		}
		JSONObject missing = json.optJSONObject("missing");
		if (missing != null) {
			for (Iterator<String> it = missing.keys(); it.hasNext();) {
				String scid = it.next();
				CategoryItem item = MemoDatabase.getCategory(uid, scid);
				if (item == null) {
					continue;
				}
				synchronized ("scbdb_lock") {
					for (String uwid : missing.optString(scid).split("\\.")) {
						MemoDatabase.getDatabase().execSQL("update " + item.getTableName() + " set stat=? where uwid=? and stat=?", new Object[] { 1, uwid, 0 });
					}
				}
			}
		}
		return true;
	}

	/** The upload answer: "words" holds the details ({uwid: {key, pron, explain}}) of the words sent. */
	public static boolean parseUploadResult(String ret) {
		JSONObject json = parse(ret);
		if (json == null || json.optInt("state") != 1) {
			return false;
		}
		JSONObject words = json.optJSONObject("words");
		if (words != null) {
			synchronized ("scbdb_lock") {
				for (Iterator<String> it = words.keys(); it.hasNext();) {
					String uwid = it.next();
					JSONObject w = words.optJSONObject(uwid);
					MemoDatabase.getDatabase().execSQL("update memo_detail set key=?,pron=?,explain=? where uwid=?",
							new Object[] { w.optString("key"), w.optString("pron"), w.optString("explain"), uwid });
				}
			}
		}
		return true;
	}

	private static JSONObject parse(String ret) {
		try {
			return ret == null ? null : new JSONObject(ret);
		} catch (Exception e) {
			Logger2.error("DateUtil", e);
			return null;
		}
	}
}
