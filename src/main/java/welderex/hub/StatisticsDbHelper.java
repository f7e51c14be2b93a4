package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the open connection to statistics.db.
 */
public class StatisticsDbHelper {

	private static SQLiteDatabase database;

	private static synchronized void init() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.getDatabase("statistics.db");
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		init();
		return database;
	}
}
