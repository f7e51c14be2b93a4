package welderex.hub;

import android.graphics.Bitmap;
import android.os.Build;

import com.welderex.framework.api.WelderexAppFileApi;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The dictionary's file folders (under the framework's storage path) and file helpers.
 * Folder types: 1 sound, 2 image, 3 share, 4 download, 5 cache, 6 config.
 */
public final class FileUtils {
    private FileUtils() {
    }

    private static String dir(String name) {
        String path = WelderexAppFileApi.Companion.getFileStoragePath(name + "/");
        if (path != null && !path.endsWith("/")) {
            path = path + "/";
        }
        if (path != null) {
            new File(path).mkdirs();
        }
        return path;
    }

    public static String getSoundDir() {
        return dir("sound");
    }

    public static String getImageDir() {
        return dir("image");
    }

    public static String getShareDir() {
        return dir("share");
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getCacheDir() {
        return dir("cache");
    }

    public static String getConfigDir() {
        return dir("config");
    }

    private static String getDir(int type) {
        switch (type) {
            case 1:
                return getSoundDir();
            case 2:
                return getImageDir();
            case 3:
                return getShareDir();
            case 4:
                return getDownloadDir();
            case 5:
                return getCacheDir();
            default:
                return getConfigDir();
        }
    }

    /** The path the named file has in the folder of the given type, whether it exists or not. */
    public static String getFilePath(String name, int type) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        return getDir(type) + name;
    }

    /** The path of the named file in the folder of the given type, or null when it is not there. */
    public static String getLocalPath(String name, int type) {
        String path = getFilePath(name, type);
        return path != null && exists(path) ? path : null;
    }

    /** Where a package file is downloaded: the download folder, name plus extension; a partial file ends in ".temp". */
    public static String getFilePath(CikuItem item, boolean temp) {
        return getDownloadDir() + item.fileName + item.extension + (temp ? ".temp" : "");
    }

    /** The partial file a download session writes: the file's name in the download folder plus ".temp". */
    public static String getTempFilePath(DownloadItem item) {
        return getDownloadDir() + item.fileName + ".temp";
    }

    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Writes the bitmap as PNG into dir/name; nothing to write gives false. */
    public static boolean saveFile(Bitmap bitmap, String name, String dir) {
        if (bitmap == null || dir == null) {
            return false;
        }
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger2.error("FileUtils", e);
            return false;
        }
    }

    private static void clearDir(String path) {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                WelderexAppFileApi.Companion.deleteFileOrDir(f.getPath());
            }
        }
    }

    public static void clearSoundCache() {
        clearDir(getSoundDir());
    }

    public static void clearPicCache() {
        clearDir(getImageDir());
    }

    public static void clearHistory() {
        SQLiteDatabase database = HistoryDbHelper.getDatabase();
        if (database != null) {
            database.execSQL("DELETE FROM history");
        }
    }

    public static void clearAll() {
        clearSoundCache();
        clearPicCache();
        clearDir(getCacheDir());
        clearHistory();
    }

    /** The text of a file as UTF-8, or null when it cannot be read. */
    public static String readFile(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return StringUtils.readStream(in);
        } catch (IOException e) {
            Logger2.error("FileUtils", e);
            return null;
        }
    }

    /** Writes the text as UTF-8 to the path, replacing the file; false when that fails. */
    public static boolean writeFile(String path, String data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger2.error("FileUtils", e);
            return false;
        }
    }

    /** The app's path for the named database. */
    public static String getDatabasePath(String name) {
        File file = DigitizeApplication.getInstance().getDatabasePath(name);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file.getPath();
    }

    /** The device for error reports (type: the report kind, 1 for native library failures): maker, model, Android release, SDK level and CPU ABIs. */
    public static String getSystemInfo(int type) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") "
                + java.util.Arrays.toString(Build.SUPPORTED_ABIS);
    }
}
