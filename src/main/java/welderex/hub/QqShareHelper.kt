/*
 * Shares images, web links and text to QQ through the hub's QQ API, showing toast feedback at each
 * step. Each public share method first checks that QQ is installed and that AppHub supplies an API
 * object, then validates its input; the first failed check shows a toast and returns. Bitmaps and
 * fallback logos are written to one shared file, share_picture.png, under the image storage path.
 * That path is then placed in a Bundle for shareToQQ. Every request uses the single shareListener,
 * which logs the outcome and shows a toast.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import java.io.File

object QqShareHelper {
    private val tag by lazy { QqShareHelper::class.java.simpleName }
    /**
     * One listener object is shared by all requests; error, complete and cancel each log at error
     * level and show a toast, while a warning is only logged.
     */
    private val shareListener: IUiListener = object : IUiListener {
        override fun onError(error: UiError?) {
            WelderexLogApi.error(tag, "onError() errorCode=${error?.errorCode} errorMessage=${error?.errorMessage}")
            WelderexAppUiApi.showToast(StringRes.shareFailed)
        }

        override fun onComplete(response: Any?) {
            WelderexLogApi.error(tag, "onComplete() $response")
            WelderexAppUiApi.showToast(StringRes.shareSucceeded)
        }

        override fun onCancel() {
            WelderexLogApi.error(tag, "onCancel()")
            WelderexAppUiApi.showToast(StringRes.shareCancelled)
        }

        override fun onWarning(code: Int) {
            WelderexLogApi.error(tag, "onWarning() $code")
        }
    }

    fun shareBitmap(context: Activity, bitmap: Bitmap?) {
        if (bitmap == null) {
            WelderexAppUiApi.showToast(StringRes.imageNotFound)
            return
        }

        // shareBitmap and shareWebLink both write to the same share_picture.png, so each share
        // overwrites the file from the previous one.
        val cacheDir = WelderexAppFileApi.getFileStoragePath("image/")
        val cacheFilePath = cacheDir + "share_picture.png"
        ImageUtils.saveBitmap(bitmap, cacheFilePath)
        shareImage(context, cacheFilePath)
    }

    fun shareImage(context: Activity, shareImagePath: String) {
        // Checks run in order: QQ installed, API present, file exists, size under limit; any
        // failure shows a toast and returns before a request is built.
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(StringRes.qqNotInstalled)
            return
        }

        val qqApi = AppHub.hub.getQQApi()

        if (qqApi == null) {
            WelderexAppUiApi.showToast(StringRes.shareFailed)
            return
        }

        val imageFile = File(shareImagePath)
        if (!imageFile.exists()) {
            WelderexAppUiApi.showToast(StringRes.imageNotFound)
            return
        }
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, so a file of exactly that size is
        // already rejected.
        if (imageFile.length() >= 5 * 1024 * 1024) { //大于5M
            WelderexLogApi.error(tag, "SHARE_IMAGE_TOO_LARGE_ERROR")
            WelderexAppUiApi.showToast(StringRes.shareFailed)
            return
        }

        // The Bundle carries the local image path and the app name, and its keys and numeric
        // values go to shareToQQ unchanged.
        val params = Bundle()
        params.putString("imageLocalUrl", shareImagePath)
        params.putString("appName", AppBaseApplication.application.getString(StringRes.appName))
        params.putInt("req_type", 5)
        params.putInt("cflag", 2)
        qqApi.shareToQQ(context, params, shareListener)
    }

    /**
     * Checks QQ availability and content, then only shows a toast
     */
    fun shareText(context: Activity, content: String) {
        // Runs the same installed and API checks as the other share methods, even though no
        // request is sent afterwards.
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(StringRes.qqNotInstalled)
            return
        }

        val qqApi = AppHub.hub.getQQApi()
        if (qqApi == null) {
            WelderexAppUiApi.showToast(StringRes.shareFailed)
            return
        }

        // An empty string stops here with the emptyContent toast; otherwise the method ends with
        // the shareTextSent toast.
        if (content.isEmpty()) {
            WelderexAppUiApi.showToast(StringRes.emptyContent)
            return
        }
        WelderexAppUiApi.showToast(StringRes.shareTextSent)
    }

    /**
     * Share web link to QQ friends
     */
    fun shareWebLink(context: Activity, title: String, url: String, summary: String?, thumbnail: Bitmap?) {
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(StringRes.qqNotInstalled)
            return
        }

        val qqApi = AppHub.hub.getQQApi()
        if (qqApi == null) {
            WelderexAppUiApi.showToast(StringRes.shareFailed)
            return
        }

        // An empty title is rejected before any thumbnail is decoded or written.
        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(StringRes.emptyContent)
            return
        }

        // Without a caller thumbnail, the method decodes a bitmap from the resource id that
        // PropertyDelegate returns for key "0024", which defaults to 0.
        val finalThumbnail = thumbnail ?: run {
            val logoResId: Int by PropertyDelegate("0024", 0)
            BitmapFactory.decodeResource(AppBaseApplication.application.resources, logoResId)
        }
        val cacheDir = WelderexAppFileApi.getFileStoragePath("image/")
        val cacheFilePath = cacheDir + "share_picture.png"
        // If no bitmap is available, nothing is written, but the same cache path is still passed
        // on to the next method.
        if (finalThumbnail != null) {
            ImageUtils.saveBitmap(finalThumbnail, cacheFilePath)
        }
        // Hands over the file path rather than the bitmap, so the checks for QQ, the API and an
        // empty title run a second time in shareWebLinkWithImagePath.
        shareWebLinkWithImagePath(context, title, url, summary, cacheFilePath)
    }

    /**
     * Share web link to QQ friends
     */
    fun shareWebLinkWithImagePath(context: Activity, title: String, url: String, summary: String?, thumbnail: String?) {
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(StringRes.qqNotInstalled)
            return
        }

        val qqApi = AppHub.hub.getQQApi()
        if (qqApi == null) {
            WelderexAppUiApi.showToast(StringRes.shareFailed)
            return
        }

        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(StringRes.emptyContent)
            return
        }

        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", title)
        // A null summary is sent as an empty string.
        params.putString("summary", summary ?: "")
        params.putString("targetUrl", url)
        val finalThumbnail = thumbnail
        // A null or empty path, or one containing android_asset, is replaced by the decoded logo
        // saved to the shared cache file; any other path is sent unchanged.
        if (finalThumbnail == null || finalThumbnail.isEmpty() || finalThumbnail.contains("android_asset")) {
            val logoResId: Int by PropertyDelegate("0024", 0)
            val bitmap = BitmapFactory.decodeResource(AppBaseApplication.application.resources, logoResId)
            val cacheDir = WelderexAppFileApi.getFileStoragePath("image/")
            val cacheFilePath = cacheDir + "share_picture.png"
            ImageUtils.saveBitmap(bitmap, cacheFilePath)
            params.putString("imageUrl", cacheFilePath)
        } else {
            params.putString("imageUrl", finalThumbnail)
        }
        params.putString("appName", AppBaseApplication.application.getString(StringRes.appName))
        params.putInt("cflag", 2)

        qqApi.shareToQQ(context, params, shareListener)
    }

    /**
     * Only reports whether the hub currently returns a QQ API object.
     */
    fun isLoggedIn(): Boolean {
        val qqApi = AppHub.hub.getQQApi()
        return qqApi != null
    }
}
