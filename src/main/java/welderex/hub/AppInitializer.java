package welderex.hub;

import android.content.Context;

/**
 * Start-up work of the dictionary, run off the main thread: the file folders, the database
 * connections and, on the first run of a start, the tables.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Context context, boolean firstTime) {
        FileUtils.getSoundDir();
        FileUtils.getImageDir();
        FileUtils.getCacheDir();
        FileUtils.getConfigDir();
        DatabaseTool.initDatabases();
        if (firstTime) {
            DatabaseTool.createAllTables();
        }
    }
}
