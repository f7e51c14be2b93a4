/*
 * Keeps one shared download.db connection, opened through DatabaseTool on first use and again
 * whenever it has been closed.
 */
package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the open connection to download.db.
 */
public class DownloadDbHelper {

	private static SQLiteDatabase database;

	public static synchronized void init() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.getDatabase("download.db");
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		init();
		return database;
	}
}
