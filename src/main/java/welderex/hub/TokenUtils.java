package welderex.hub;

import com.welderex.framework.api.WelderexAppStringApi;

/**
 * Request tokens of the legacy URLs: MD5 of the input and a salt. The salts are not in the tree, so
 * placeholders stand in their place (as in ApiUrls) and the server will not accept these tokens.
 */
public class TokenUtils {

    public static String searchToken(String text) {
        return WelderexAppStringApi.Companion.getMD5String(text + "SEARCH_TOKEN_SALT_PLACEHOLDER");
    }

    public static String authToken(String auth) {
        return WelderexAppStringApi.Companion.getMD5String(auth + "AUTH_TOKEN_SALT_PLACEHOLDER");
    }
}
