/*
 * Stands for the resource class of the carrier one-key-login SDK (package com.mobile.auth), which is
 * not served on Maven Central. Its string names resolve to the app's resources, as a merged build's would.
 */
package com.mobile.auth;

public final class R {
    private R() {
    }

    public static final class string extends cn.telleto.android.digitize.wys_modern_german.R.string {
    }
}
