package welderex.hub;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QZone share through the QQ Open SDK (the QQ friends share is QqShareHelper's).
 */
public final class QqShareUtils {
    private static final String TAG = "QqShareUtils";

    private QqShareUtils() {
    }

    /** Shares a web page to QZone as image and text; nothing is sent when the QQ API is not available. */
    public static void shareToQzone(Activity activity, String title, String summary, String url, String imageUrl) {
        Tencent qqApi = AppHub.Companion.getHub().getQQApi();
        if (qqApi == null) {
            Logger2.info(TAG, "shareToQzone() no QQ API");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        ArrayList<String> images = new ArrayList<String>();
        if (!StringUtils.isEmpty(imageUrl)) {
            images.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", images);
        qqApi.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Logger2.info(TAG, "shareToQzone() complete");
            }

            @Override
            public void onError(UiError error) {
                Logger2.info(TAG, "shareToQzone() error " + error.errorCode + " " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                Logger2.info(TAG, "shareToQzone() cancelled");
            }

            @Override
            public void onWarning(int code) {
                Logger2.info(TAG, "shareToQzone() warning " + code);
            }
        });
    }
}
