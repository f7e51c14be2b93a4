/*
 * Shares an image, text or webpage to WeChat Moments through the API object from AppHub.hub. Each
 * public share method checks in turn that WeChat is installed, that the API exists and that its
 * content is present, showing a toast and returning at the first failure. It then wraps a
 * WXMediaMessage in a SendMessageToWX.Req tagged with a type-plus-timestamp transaction and sends
 * it. The file variants decode a bitmap first and hand it to shareImage or shareWebpage, which
 * repeat the checks.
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.IOException

/**
 * 微信分享接口。
 */
object WeChatShare2 {
    private val loggerTag by lazy { WeChatShare2::class.java.simpleName }


    /**
     * The passed bitmap is recycled whenever the scaled thumbnail is a different object, so
     * callers must not use it after this returns.
     */
    fun shareImage(context: Activity, bitmap: Bitmap?) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(R.string.c_share_install_application)
            return
        }
        val api = AppHub.hub.getWechatApi()
        if (api == null) {
            WelderexAppUiApi.showToast(R.string.c_share_weChat_no_main)
            return
        }
        if (bitmap == null) {
            WelderexAppUiApi.showToast(R.string.c_share_weChat_file_missing)
            return
        }

        // 初始化一个WXImageObject对象
        val imageObject = WXImageObject(bitmap)

        // 初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(imageObject)
        // 图片缩放
        val target =
            Bitmap.createScaledBitmap(bitmap, Constant.MAIN_NUMBER_150, Constant.MAIN_NUMBER_150, true)
        // 显式回收原始bitmap
        if (target !== bitmap) bitmap.recycle()
        // thumbData comes from the scaled copy, a square Constant.MAIN_NUMBER_150 on each side;
        // the original was recycled just before only when createScaledBitmap made a new bitmap,
        // since it returns the source itself when the size already matches.
        msg.thumbData = WelderexAppFileApi.getBitmapBytes(target, Bitmap.CompressFormat.PNG, true)

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        // WXSceneTimeline posts to Moments, as in every share method here.
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        req.userOpenId = userOpenId

        // 调用api接口，发送数据到微信
        api.sendReq(req)
    }

    fun shareImageFile(context: Activity, shareImagePath: String) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(R.string.c_share_install_application)
            return
        }
        val api = AppHub.hub.getWechatApi()
        if (api == null) {
            WelderexAppUiApi.showToast(R.string.c_share_weChat_no_main)
            return
        }

        if (!WelderexAppFileApi.isFileExist(shareImagePath)) {
            WelderexAppUiApi.showToast(R.string.c_share_weChat_file_missing)
            return
        }
        try {
            val image = BitmapFactory.decodeFile(shareImagePath)
            // decodeFile returns null rather than throwing for an unreadable image, and shareImage
            // turns that null into the file-missing toast.
            shareImage(context, image)
        } catch (e: Exception) {
            WelderexLogApi.exception(loggerTag, e)
        }
    }

    fun shareText(context: Activity, content: String) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(R.string.c_share_install_application)
            return
        }
        val api = AppHub.hub.getWechatApi()
        if (api == null) {
            WelderexAppUiApi.showToast(R.string.c_share_weChat_no_main)
            return
        }
        if (content.isEmpty()) {
            WelderexAppUiApi.showToast(R.string.c_share_weChat_content_missing)
            return
        }

        // 初始化一个WXTextObject对象，填写分享的文本
        val textObject = WXTextObject()
        textObject.text = content

        // 初始化一个WXMediaMessage对象，用 WXTextObject 填充
        val msg = WXMediaMessage()
        msg.mediaObject = textObject
        msg.description = content

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text") //transaction字段用于唯一标识一个请求
        req.message = msg
        //SendMessageToWX.Req.WXSceneTimeline：分享到朋友圈，
        //SendMessageToWX.Req.WXSceneSession：分享给好友，
        //SendMessageToWX.Req.WXSceneFavorite：添加到微信收藏夹
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        req.userOpenId = userOpenId
        // 调用api接口，发送数据到微信
        api.sendReq(req)
    }

    fun shareWebpage(
        context: Activity,
        title: String,
        url: String,
        description: String?,
        thumb: Bitmap?
    ) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(R.string.c_share_install_application)
            return
        }
        val api = AppHub.hub.getWechatApi()
        if (api == null) {
            WelderexAppUiApi.showToast(R.string.c_share_weChat_no_main)
            return
        }
        // Only an empty title stops the share; a null description falls back to an empty string
        // below.
        if(title.isEmpty()){
            WelderexAppUiApi.showToast(R.string.c_share_weChat_content_missing)
            return
        }
        // 初始化一个WXWebPageObject对象
        val webpageObject = WXWebpageObject()
        webpageObject.webpageUrl = url

        // 用webpageObject指初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpageObject)
        msg.title = title
        msg.description = description ?: ""
        // 设置缩略图
        try {
            if (thumb == null) {
                // With no thumb given, the logo resource id comes from PropertyDelegate with
                // default 0, and its decoded bitmap becomes the thumbnail.
                val logoResId by PropertyDelegate("0024", 0)
                msg.setThumbImage(BitmapFactory.decodeResource(AppBaseApplication.application.resources, logoResId))
            } else {
                msg.setThumbImage(thumb)
            }
        } catch (e: IOException) {
            WelderexLogApi.exception(loggerTag, e)
        }

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline

        // 调用api接口，发送数据到微信
        api.sendReq(req)
    }

    fun shareWebpageFromFile(
        context: Activity,
        title: String,
        url: String,
        description: String?,
        defaultImagePath: String?
    ) {
        var defaultImage: Bitmap? = null
        // Any decode failure is swallowed and leaves defaultImage null, so shareWebpage falls back
        // to the logo thumbnail.
        if (WelderexAppFileApi.isFileExist(defaultImagePath)) {
            try {
                defaultImage = BitmapFactory.decodeFile(defaultImagePath)
            } catch (e: Exception) {
            }

        }
        shareWebpage(context, title, url, description, defaultImage)
    }

    /**
     * 微信API是否可用
     */
    fun isApiReady(): Boolean{
        // Checks only that the API object exists, not that WeChat is installed.
        return AppHub.hub.getWechatApi() != null
    }

    /**
     * 生成请求的transaction：类型加当前时间戳
     */
    private fun buildTransaction(type: String? = null): String {
        // Gives the type followed by the current time in milliseconds, such as "webpage" plus the
        // millis, or the bare time when type is null.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * 不设置用户OpenId
     */
    private val userOpenId: String?
        get() {
            // Always null, so each request that sets userOpenId sends it as null.
            return null
        }

}
