// Stand-in for org.sqlite.database.DatabaseErrorHandler of the SQLite.org Android bindings (not served on
// Maven Central); used with the stand-in SQLiteOpenHelper, which runs on Android's own android.database.sqlite.
package org.sqlite.database;

import org.sqlite.database.sqlite.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
