// Stand-in for org.sqlite.database.sqlite.SQLiteException of the SQLite.org Android bindings (not served on
// Maven Central): Android's own exception type, so errors from android.database.sqlite pass through as they are.
package org.sqlite.database.sqlite;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String error) {
        super(error);
    }
}
