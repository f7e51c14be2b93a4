/*
 * Opens history.db lazily and reopens it whenever the stored connection is null or closed; both
 * methods lock the class, so concurrent callers share one connection.
 */
package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the open connection to history.db.
 */
public class HistoryDbHelper {

	private static SQLiteDatabase database;

	public static synchronized void init() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.getDatabase("history.db");
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		init();
		return database;
	}
}
