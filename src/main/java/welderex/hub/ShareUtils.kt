package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.log.api.WelderexLogApi

/**
 * Dispatches a share by channel to WeChatShare (friends), WeChatShare2 (moments) or QqShareHelper.
 */
object ShareUtils {
    private const val WECHAT_FRIENDS = "wechat_friends"
    private const val WECHAT_MOMENTS = "wechat_moments"
    private const val QQ = "qq"

    fun shareImage(shareChannel: String, context: Activity, shareImagePath: String) {
        when (shareChannel) {
            WECHAT_FRIENDS -> WeChatShare.shareImageFromPath(context, shareImagePath)
            WECHAT_MOMENTS -> WeChatShare2.shareImageFile(context, shareImagePath)
            QQ -> QqShareHelper.shareImage(context, shareImagePath)
            else -> WelderexLogApi.wLog("shareImage() unknown channel $shareChannel")
        }
    }

    fun shareImage(shareChannel: String, context: Activity, bitmap: Bitmap?) {
        when (shareChannel) {
            WECHAT_FRIENDS -> WeChatShare.shareImage(context, bitmap)
            WECHAT_MOMENTS -> WeChatShare2.shareImage(context, bitmap)
            QQ -> QqShareHelper.shareBitmap(context, bitmap)
            else -> WelderexLogApi.wLog("shareImage() unknown channel $shareChannel")
        }
    }

    fun shareWebPage(shareChannel: String, context: Activity, title: String, url: String, thumbUrl: String?, desc: String?) {
        when (shareChannel) {
            WECHAT_FRIENDS -> WeChatShare.shareWebpageFromPath(context, title, url, desc, thumbUrl)
            WECHAT_MOMENTS -> WeChatShare2.shareWebpageFromFile(context, title, url, desc, thumbUrl)
            QQ -> QqShareHelper.shareWebLinkWithImagePath(context, title, url, desc, thumbUrl)
            else -> WelderexLogApi.wLog("shareWebPage() unknown channel $shareChannel")
        }
    }

    // A given bitmap is the thumbnail; without one, thumbUrl is read as a local file.
    fun shareWebPage(shareChannel: String, context: Activity, title: String, url: String, thumbUrl: String?, thumbBitmap: Bitmap?) {
        if (thumbBitmap == null) {
            shareWebPage(shareChannel, context, title, url, thumbUrl, null as String?)
            return
        }
        when (shareChannel) {
            WECHAT_FRIENDS -> WeChatShare.shareWebpage(context, title, url, null, thumbBitmap)
            WECHAT_MOMENTS -> WeChatShare2.shareWebpage(context, title, url, null, thumbBitmap)
            QQ -> QqShareHelper.shareWebLink(context, title, url, null, thumbBitmap)
            else -> WelderexLogApi.wLog("shareWebPage() unknown channel $shareChannel")
        }
    }

    fun shareText(shareChannel: String, context: Activity, content: String) {
        when (shareChannel) {
            WECHAT_FRIENDS -> WeChatShare.shareText(context, content)
            WECHAT_MOMENTS -> WeChatShare2.shareText(context, content)
            QQ -> QqShareHelper.shareText(context, content)
            else -> WelderexLogApi.wLog("shareText() unknown channel $shareChannel")
        }
    }

    fun shareToMiniProgram(shareUrl: String?, title: String?, description: String?, thumbBitmap: Bitmap?,
                           appletId: String, path: String?, miniProgramType: String?): Boolean {
        return WeChatShare.shareMiniProgram(shareUrl, title, description, thumbBitmap, appletId, path, miniProgramType)
    }

    fun openApplets(appletId: String, path: String?, miniProgramType: String?): Boolean {
        return WeChatShare.openMiniProgram(appletId, path, miniProgramType)
    }

    fun openCustomerSession(): Boolean {
        return WeChatShare.openCustomerService()
    }

    fun isShareChannelAvailable(shareChannel: String): Boolean {
        return when (shareChannel) {
            WECHAT_FRIENDS, WECHAT_MOMENTS -> WelderexAppShareApi.isWechatInstalled() && WeChatShare.isApiReady()
            QQ -> WelderexAppShareApi.isQQInstalled() && QqShareHelper.isLoggedIn()
            else -> false
        }
    }

    // The timestamp written in base 36, e.g. 1700000000 -> "s44we8"
    fun encodeShareTs(tenHexNumber: Long): String {
        return tenHexNumber.toString(36)
    }

    fun decodeShareTs(decompStr: String): Long {
        return decompStr.toLong(36)
    }
}
