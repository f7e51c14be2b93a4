// Stand-in for com.welderex.request.repo.AppNcNativeApi, a JNI wrapper whose native library is not in the
// project. Every getter answers as the missing library leaves it: no keys, no built-in DNS data or domains,
// and no encryption (null results, which callers treat as "leave the data as it is"), so the encrypted
// paths stay closed.
package com.welderex.request.repo;

public final class AppNcNativeApi {
    private AppNcNativeApi() {
    }

    // HTTPDNS account id: absent
    public static String f(boolean isShangdii) {
        return "";
    }

    // HTTPDNS secret: absent
    public static String g(boolean isShangdii) {
        return "";
    }

    // built-in DNS data: absent
    public static String h(boolean isShangdii) {
        return null;
    }

    // default http domain: absent
    public static String i(boolean isShangdii) {
        return null;
    }

    // default https domain: absent
    public static String j(boolean isShangdii) {
        return null;
    }

    public static byte[] encrypt(byte[] data, String key, String salt) {
        return null;
    }

    public static byte[] decrypt(byte[] data, String key, String salt) {
        return null;
    }

    // word database key: absent
    public static String generateDbKey(String uid, String uwid, String uwkey, String uwkid, String rand) {
        return null;
    }

    public static byte[] encryptWordData(byte[] data, String key) {
        return null;
    }

    public static byte[] decryptWordData(byte[] data, String key) {
        return null;
    }
}
