// Stand-in for net.sqlcipher.Cursor of SQLCipher for Android: the same contract as android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
