package welderex.hub;

/**
 * Whether database files written by an older SQLCipher are migrated when opened.
 */
public class CipherSettings {

    public static boolean isMigrationEnabled() {
        return AppPreferences2.getInstance().getBoolean("cipher_migrate", true);
    }
}
