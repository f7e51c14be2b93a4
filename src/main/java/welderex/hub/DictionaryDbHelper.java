/*
 * Keeps one shared dictionary.db connection; getDatabase first reopens it through DatabaseTool
 * when it is absent or closed.
 */
package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the open connection to dictionary.db.
 */
public class DictionaryDbHelper {

	private static SQLiteDatabase database;

	public static synchronized void init() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.getDatabase("dictionary.db");
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		init();
		return database;
	}
}
