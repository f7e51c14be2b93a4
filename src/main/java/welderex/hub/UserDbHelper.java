package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the open connection to user.db.
 */
public class UserDbHelper {

	private static SQLiteDatabase database;

	public static synchronized void init() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.getDatabase("user.db");
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		init();
		return database;
	}
}
