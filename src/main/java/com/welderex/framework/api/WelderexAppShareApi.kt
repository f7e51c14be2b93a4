package com.welderex.framework.api

import android.app.Activity
import android.graphics.Bitmap
import welderex.hub.ShareUtils

/**
 * Static facade over ShareUtils. The install checks go through WelderexAppMarketApi instead.
 */
class WelderexAppShareApi {
    companion object {
        /**
         * 分享图片
         *
         * @param shareChannel    分享渠道
         * @param context         上下文
         * @param shareImagePath  图片文件/也可为图片链接
         */
        fun shareImage(
            shareChannel: String,
            context: Activity,
            shareImagePath: String,
        ) {
            // Overloaded on the third argument: a file path or link string here, a Bitmap in the
            // overload below.
            ShareUtils.shareImage(shareChannel, context, shareImagePath)
        }
        
        /**
         * 分享网页
         *
         * @param shareChannel    分享渠道
         * @param context         上下文
         * @param title           标题
         * @param url             网址
         * @param thumbUrl        网络图片url/本地文件/去掉封面
         * @param desc            内容
         */
        fun shareWebPage(
            shareChannel: String,
            context: Activity,
            title: String,
            url: String,
            thumbUrl: String?,
            desc: String? = null,
        ) {
            // desc defaults to null, so a call that omits the sixth argument resolves to this
            // overload.
            ShareUtils.shareWebPage(shareChannel, context, title, url, thumbUrl, desc)
        }
        
        
        /**
         * 分享图片
         *
         * @param shareChannel 分享渠道
         * @param context      上下文
         * @param bitmap       图片
         */
        fun shareImage(
            shareChannel: String,
            context: Activity,
            bitmap: Bitmap?,
        ) {
            ShareUtils.shareImage(shareChannel, context, bitmap)
        }
        
        
        /**
         * 分享网页
         *
         * @param shareChannel    分享渠道
         * @param context         上下文
         * @param title           标题
         * @param url             网址
         * @param thumbUrl        网络图片url/本地文件/去掉封面
         * @param thumbBitmap     图片/或者去掉封面
         */
        fun shareWebPage(
            shareChannel: String,
            context: Activity,
            title: String,
            url: String,
            thumbUrl: String?,
            thumbBitmap: Bitmap?,
        ) {
            // Both thumbUrl and thumbBitmap are nullable. A literal null as the sixth argument
            // matches both shareWebPage overloads and does not compile, so pass a typed value.
            ShareUtils.shareWebPage(shareChannel, context, title, url, thumbUrl, thumbBitmap)
        }
        
        /**
         * Counterpart of encodeShareTs: turns the compact string back into a Long.
         */
        fun decodeShareTs(decompStr: String): Long {
            return ShareUtils.decodeShareTs(decompStr)
        }
        
        //将10进制时间戳压缩为字符串
        fun encodeShareTs(tenHexNumber: Long): String {
            return ShareUtils.encodeShareTs(tenHexNumber)
        }
        
        /**
         * 检查QQ应用是否已安装
         */
        fun isQQInstalled(): Boolean {
            // Each install check passes a fixed package name string to
            // WelderexAppMarketApi.isOtherAppInstalled.
            return WelderexAppMarketApi.isOtherAppInstalled("com.tencent.mobileqq")
        }
        
        /**
         * 检查指定的分享渠道是否可用
         *
         * @param shareChannel 分享渠道
         */
        fun isShareChannelAvailable(shareChannel: String): Boolean {
            // Availability is decided by ShareUtils, separately from the package checks in this
            // class.
            return ShareUtils.isShareChannelAvailable(shareChannel)
        }
        
        /**
         * 检查微信应用是否已安装
         */
        fun isWechatInstalled(): Boolean {
            return WelderexAppMarketApi.isOtherAppInstalled("com.tencent.mm")
        }
        
        /**
         * 检查新浪微博应用是否已安装
         */
        fun isWeiboInstalled(): Boolean {
            return WelderexAppMarketApi.isOtherAppInstalled("com.sina.weibo")
        }
        
        /**
         * 拉起小程序
         *
         * @param appletId          用于标识进入小程序的原始id
         * @param path              拉起小程序页面的可带参路径
         * @param miniProgramType   小程序版本类型
         */
        fun openApplets(
            appletId: String,
            path: String?,
            miniProgramType: String?,
        ): Boolean {
            // Returns the Boolean from ShareUtils. path and miniProgramType may be null; appletId
            // may not.
            return ShareUtils.openApplets(appletId, path, miniProgramType)
        }
        
        /**
         * 打开客服聊天窗口
         */
        fun openCustomerSession(): Boolean {
            return ShareUtils.openCustomerSession()
        }
        
        
        /**
         * 分享文本
         *
         * @param shareChannel 分享渠道
         * @param context      上下文
         * @param content      文本内容
         */
        fun shareText(
            shareChannel: String,
            context: Activity,
            content: String,
        ) {
            ShareUtils.shareText(shareChannel, context, content)
        }
        
        /**
         * 分享至小程序
         *
         * @param shareUrl          分享链接
         * @param title             标题
         * @param description       分享描述
         * @param thumbBitmap       缩略图bitmap
         * @param appletId          用于标识进入小程序的原始id
         * @param path              拉起小程序页面的可带参路径
         * @param miniProgramType   小程序版本类型
         */
        fun shareToMiniProgram(
            shareUrl: String?,
            title: String?,
            description: String?,
            thumbBitmap: Bitmap?,
            appletId: String,
            path: String?,
            miniProgramType: String?,
        ): Boolean {
            // Every content field may be null. Only appletId is required.
            return ShareUtils.shareToMiniProgram(shareUrl, title, description, thumbBitmap, appletId, path, miniProgramType)
        }
        
        
    }
}
