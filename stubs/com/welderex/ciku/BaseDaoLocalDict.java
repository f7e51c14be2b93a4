package com.welderex.ciku;

/**
 * Stand-in for the dictionary engine's JNI base class. Only the natives LexiconDict calls are
 * declared; they are implemented by the stand-in library libhdhdblib (stubs/native/hdhdblib.c).
 */
public class BaseDaoLocalDict {
    static {
        System.loadLibrary("hdhdblib");
    }

    public native int convertADict(int abroad, String srcPath, String destPath, int token);

    public native int loadADict(int type, int dictId, String destPath, int token);

    public native byte[] searchByKey(int dictId, String key);

    public native void releaseADict(int dictId);

    public static native int loadHddict(String destPath);

    public static native byte[] hddictSearchHtml(String query);

    public static native int freeHddict();

    public static native String getNormalizeKey(String query);
}
