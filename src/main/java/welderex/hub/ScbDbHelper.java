package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the open connection to scb.db.
 */
public class ScbDbHelper {

	private static SQLiteDatabase database;

	private static synchronized void init() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.getDatabase("scb.db");
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		init();
		return database;
	}

	public static synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
