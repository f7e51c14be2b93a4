// Stand-in for welderex.hub.CikuSettings, the holder of the expected dictionary-package md5, whose source
// (hidden key material) is not in the project. The key answers as absent (empty), so no stored md5 matches it
// and no .dict package is marked installed by the check; the check itself stays enabled.
package welderex.hub;

public final class CikuSettings {
    private CikuSettings() {
    }

    // expected package md5: absent
    public static String getCikuKey() {
        return "";
    }

    // md5 check of .dict packages: on
    public static boolean isCikuEnabled() {
        return true;
    }
}
