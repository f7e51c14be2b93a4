/*
 * Sends content to WeChat through the open SDK client returned by AppHub.hub.getWechatApi().
 * Images, text, web pages and mini program cards go to a chat session, and mini programs and
 * customer service chat can also be opened. Each entry point first checks that WeChat is installed
 * and that the client exists, showing a toast and stopping when either check fails. It then
 * validates its input, builds an SDK message or request and passes it to sendReq. The path
 * variants decode a file into a bitmap and delegate to the bitmap variants.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.IOException

/**
 * 微信分享类
 */
object WeChatShare {

    /**
     * Computed on first use; used only as the log tag when decoding or building a thumbnail
     * throws.
     */
    private val TAG by lazy { WeChatShare::class.java.simpleName }

    /**
     *分享图片
     */
    fun shareImage(context: Activity, bitmap: Bitmap?) {
        // The checks run in this order, so a missing app is reported before a missing client or
        // bitmap; the other share methods keep the same order.
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(StringRes.wechatNotInstalled)
            return
        }
        val wxApi = AppHub.hub.getWechatApi()
        if (wxApi == null) {
            WelderexAppUiApi.showToast(StringRes.wechatApiNotReady)
            return
        }
        // Also reached from shareImageFromPath when the file exists but decodes to null.
        if (bitmap == null) {
            //这里做了置空处理
            WelderexAppUiApi.showToast(StringRes.shareImageEmpty)
            return
        }
        //初始化一个 WXImageObject 对象，填充数据
        val imgObj = WXImageObject(bitmap)
        val msg = WXMediaMessage(imgObj)
        // Callers must not reuse the bitmap they passed in: unless the scale call returns the same
        // object, the original is recycled next. The 150 by 150 copy is compressed to PNG bytes
        // for thumbData.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        //释放原资源
        if (thumbBmp !== bitmap) bitmap.recycle()
        //将msg.thumbData设置为由bitmap生成的缩略图
        msg.thumbData = WelderexAppFileApi.getBitmapBytes(thumbBmp, Bitmap.CompressFormat.PNG, true)

        val req = SendMessageToWX.Req()
        req.transaction = createTransaction("img")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        // getUserOpenId always returns null, so this request carries no open id.
        req.userOpenId = getUserOpenId()
        wxApi.sendReq(req)
    }

    /**
     * 分享图片
     */
    fun shareImageFromPath(context: Activity, shareImagePath: String) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(StringRes.wechatNotInstalled)
            return
        }
        val wxApi = AppHub.hub.getWechatApi()
        if (wxApi == null) {
            WelderexAppUiApi.showToast(StringRes.wechatApiNotReady)
            return
        }
        if (!WelderexAppFileApi.isFileExist(shareImagePath)) {
            WelderexAppUiApi.showToast(StringRes.shareImageEmpty)
            return
        }
        // Exceptions from decoding or sharing are logged, not rethrown.
        try {
            val bmp = BitmapFactory.decodeFile(shareImagePath)
            shareImage(context, bmp)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    /**
     * 分享文字
     */
    fun shareText(context: Activity, content: String) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(StringRes.wechatNotInstalled)
            return
        }
        val wxApi = AppHub.hub.getWechatApi()
        if (wxApi == null) {
            WelderexAppUiApi.showToast(StringRes.wechatApiNotReady)
            return
        }
        // Only the empty string is rejected; whitespace-only text is sent as it is.
        if (content.isEmpty()) {
            WelderexAppUiApi.showToast(StringRes.shareContentEmpty)
            return
        }

        val textObj = WXTextObject()
        textObj.text = content

        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        // The description repeats the full text.
        msg.description = content

        val req = SendMessageToWX.Req()
        req.transaction = createTransaction("text")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        req.userOpenId = getUserOpenId()
        wxApi.sendReq(req)
    }

    /**
     * 分享网页
     */
    fun shareWebpage(context: Activity, title: String, url: String, description: String?, thumbBitmap: Bitmap?) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(StringRes.wechatNotInstalled)
            return
        }
        val wxApi = AppHub.hub.getWechatApi()
        if (wxApi == null) {
            WelderexAppUiApi.showToast(StringRes.wechatApiNotReady)
            return
        }
        // Only the title is checked; an empty url is passed on unchanged.
        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(StringRes.shareContentEmpty)
            return
        }

        //初始化 WXWebpageObject，填写url
        val webPage = WXWebpageObject()
        webPage.webpageUrl = url
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webPage)
        msg.title = title
        // A null description is sent as an empty string.
        msg.description = description ?: ""
        //未传缩略图时使用默认logo资源
        val thumbBmp: Bitmap?
        try {
            // Without a thumbnail, a resource id read through PropertyDelegate (fallback 0) is
            // decoded as the thumbnail. Only IOException is caught here, so other failures
            // propagate to the caller.
            if (thumbBitmap == null) {
                val logoResId by PropertyDelegate<Int>("0024", 0)
                thumbBmp = BitmapFactory.decodeResource(AppBaseApplication.application.resources, logoResId)
                msg.setThumbImage(thumbBmp)
            } else {
                msg.setThumbImage(thumbBitmap)
            }
        } catch (e: IOException) {
            WelderexLogApi.exception(TAG, e)
        }
        val req = SendMessageToWX.Req()
        req.transaction = createTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        // Unlike the image and text shares, no open id is set and the result of sendReq is not
        // returned.
        wxApi.sendReq(req)
    }

    /**
     *  分享网页接口
     */
    fun shareWebpageFromPath(context: Activity, title: String, url: String, description: String?, thumbPath: String?) {
        // A missing or undecodable thumbnail file leaves bmp null, so shareWebpage falls back to
        // the resource thumbnail; decode exceptions are dropped silently.
        var bmp: Bitmap? = null
        if (WelderexAppFileApi.isFileExist(thumbPath)) {
            try {
                bmp = BitmapFactory.decodeFile(thumbPath)
            } catch (e: Exception) {
            }
        }
        shareWebpage(context, title, url, description, bmp)
    }

    /**
     * 跳转小程序
     */
    fun openMiniProgram(appletId: String, path: String?, miniProgramType: String?): Boolean {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(StringRes.wechatNotInstalled)
            // Only this failure is tracked, with the applet id as the event value; a missing
            // client returns false without an event.
            EventTracker.getInstance().onEvent("app_05_",appletId)
            return false
        }
        val wxApi = AppHub.hub.getWechatApi()
        if (wxApi == null) {
            WelderexAppUiApi.showToast(StringRes.wechatApiNotReady)
            return false
        }
        // miniProgramType maps "release" to 0, "test" and "debug" to the test type, and "beta" and
        // "preview" to the preview type. Any other value, including null, gets the test type.
        val req = WXLaunchMiniProgram.Req()
        req.userName = appletId
        req.path = path
        /*0-正式版，1-测试版，2-体验版，默认为1*/
        when (miniProgramType) {
            "release" -> req.miniprogramType = 0
            "test" -> req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
            "beta" -> req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
            "debug" -> req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
            "preview" -> req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
            else -> req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
        }
        // Returns sendReq's own result to the caller.
        return wxApi.sendReq(req)
    }

    /**
     * 企业微信客服
     */
    fun openCustomerService(): Boolean {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(StringRes.wechatNotInstalled)
            // Tracked without a value, and only when WeChat is missing.
            EventTracker.getInstance().onEvent("app_06")
            return false
        }
        val wxApi = AppHub.hub.getWechatApi()
        if (wxApi == null) {
            WelderexAppUiApi.showToast(StringRes.customerServiceNotReady)
            return false
        }
        // The installed app's reported API level must reach this threshold; below it a
        // not-supported toast is shown and false is returned.
        return if (wxApi.wxAppSupportAPI >= 0x2800073A) {
            // The corp id and the customer service url are read through PropertyDelegate under
            // their keys, each with a literal fallback.
            val corpId by PropertyDelegate<String>("006780","YOUR_CORP_ID")
            val wxUrl by PropertyDelegate<String>("006781","https://work.weixin.qq.com/kfid/YOUR_KF_ID")
            val req = WXOpenCustomerServiceChat.Req()
            //拿到企业ID
            req.corpId = corpId
            //拿到客服链接地址
            req.url = wxUrl
            wxApi.sendReq(req)
        } else {
            WelderexAppUiApi.showToast(StringRes.customerServiceNotSupported)
            false
        }
    }

    fun isApiReady(): Boolean {
       // Checks only that the client exists, not that WeChat is installed.
       return AppHub.hub.getWechatApi() != null
    }

    private fun createTransaction(type: String?): String {
        // Appends the current time in milliseconds to the type: for "img" at 1234 ms the id is
        // "img1234", and for a null type it is "1234".
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     *分享小程序
     *
     * @param url       网页链接
     * @param title     分享参数的标题
     * @param description 分享参数的描述
     * @param thumbBitmap 分享icon的bitmap
     * @param appletId  小程序id
     * @param path      小程序路由地址
     * @param miniProgramType 小程序类型
     * @return 请求是否发送成功
     */
    fun shareMiniProgram(url: String?, title: String?, description: String?, thumbBitmap: Bitmap?,
                         appletId: String, path: String?, miniProgramType: String?): Boolean {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(StringRes.wechatNotInstalled)
            return false
        }
        val wxApi = AppHub.hub.getWechatApi()
        if (wxApi == null) {
            WelderexAppUiApi.showToast(StringRes.wechatApiNotReady)
            return false
        }
        // Both title and description must be non-empty; url and path may be null.
        if (title.isNullOrEmpty() || description.isNullOrEmpty()) {
            WelderexAppUiApi.showToast(StringRes.shareContentEmpty)
            return false
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = url //网页链接
        miniProgramObj.userName = appletId     //小程序原始id
        miniProgramObj.path = path            //小程序页面路径
        // Same mapping as openMiniProgram, applied to the card object rather than a launch
        // request.
        when (miniProgramType) {
            "release" -> miniProgramObj.miniprogramType = 0
            "test" -> miniProgramObj.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
            "beta" -> miniProgramObj.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
            "debug" -> miniProgramObj.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
            "preview" -> miniProgramObj.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
            else -> miniProgramObj.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
        }
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title                    // 小程序消息title
        msg.description = description               // 小程序消息desc
        // Same thumbnail fallback as shareWebpage; only IOException is caught.
        try {
            if (thumbBitmap == null) {
                val logoResId by PropertyDelegate<Int>("0024", 0)
                msg.setThumbImage(BitmapFactory.decodeResource(AppBaseApplication.application.resources, logoResId))
                // 小程序消息封面图片
            } else {
                msg.setThumbImage(thumbBitmap)
            }
        } catch (e: IOException) {
            WelderexLogApi.exception(TAG, e)
        }
        val req = SendMessageToWX.Req()
        req.transaction = createTransaction("miniProgram")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        // No open id is set; the caller gets sendReq's result.
        return wxApi.sendReq(req)
    }

    private fun getUserOpenId(): String? {
        // Always null, so the image and text shares send no open id.
        return null
    }

}
