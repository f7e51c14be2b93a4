/*
 * Reads the installed app's version code, version name and label through
 * AppBaseApplication.application's package manager. Both version getters share packageInfo, which
 * logs and returns null when the package is not found. They then return 0 or "" instead of
 * throwing.
 */
package welderex.hub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welderex.framework.base.AppBaseApplication;

/**
 * Name and version of the installed app, read from the package manager.
 */
public final class AppInfo {
    private AppInfo() {
    }

    private static PackageInfo packageInfo() {
        Context context = AppBaseApplication.application;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("AppInfo", e);
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getAppName() {
        Context context = AppBaseApplication.application;
        // The label is whatever the application info resolves to, a resource string or a literal.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
