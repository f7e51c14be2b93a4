// Stand-in for net.sqlcipher.database.SQLiteDatabaseHook of SQLCipher for Android.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
