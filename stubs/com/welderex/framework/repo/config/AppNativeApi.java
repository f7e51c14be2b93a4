// Stand-in for com.welderex.framework.repo.config.AppNativeApi, a JNI wrapper whose native library is not in
// the project. Every getter answers as the missing library leaves it: no key (empty), no SDK info, and a token
// check that never passes, so the paths behind these keys stay closed.
package com.welderex.framework.repo.config;

public final class AppNativeApi {
    private AppNativeApi() {
    }

    // log encryption key: absent
    public static String e() {
        return "";
    }

    // hub database key: absent
    public static String d() {
        return "";
    }

    // signature token check: not verifiable without the library
    public static boolean i(String token) {
        return false;
    }

    // auth SDK info for an app type: absent
    public static String a(int atypeId) {
        return "";
    }
}
