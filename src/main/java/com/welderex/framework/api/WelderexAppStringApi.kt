/*
 * Gathers string helpers as static calls that mostly forward unchanged to TextUtils2: Base64
 * encoding and decoding of strings and byte arrays, MD5 and HMAC-SHA1 digests, character-class
 * tests, half-width conversion, and HTML and SVG text cleanup. Two members do work of their own.
 * trimSpace uses the Kotlin standard trim, and inputSecureLog encrypts a message with a key from
 * AppNativeApi before passing it to the log API.
 */
package com.welderex.framework.api

import android.text.Html
import android.text.Spanned
import com.welderex.framework.repo.config.AppNativeApi
import com.welderex.log.api.WelderexLogApi
import welderex.hub.TextUtils2
import java.io.UnsupportedEncodingException

class WelderexAppStringApi {
    companion object {
        /**
         * ByteArray解密
         */
        @Throws(UnsupportedEncodingException::class)
        fun getDecodeString(keyBuffer: ByteArray?): String {
            // getDecodeString and getEncodeString are each overloaded for ByteArray? and String?,
            // so a bare null argument is ambiguous in Kotlin and needs a typed value such as null
            // as String?.
            return TextUtils2.decodeBase64Bytes(keyBuffer)
        }
        
        /**
         * 字符串加密
         */
        fun getEncodeString(key: String?): String {
            return TextUtils2.encodeBase64(key)
        }
        
        /**
         * 获取字符串的MD5编码值
         */
        fun getMD5String(text: String): String? {
            return TextUtils2.md5Hex(text)
        }
        
        /**
         * 字符串解密
         */
        @Throws(UnsupportedEncodingException::class)
        fun getDecodeString(value: String?): String {
            return TextUtils2.decodeBase64(value)
        }
        
        /**
         * ByteArray加密
         */
        fun getEncodeString(keyBuffer: ByteArray?): String {
            return TextUtils2.encodeBase64Bytes(keyBuffer)
        }
        
        /**
         * 获取ByteArray的MD5编码值
         */
        fun getMD5String(bytes: ByteArray): String? {
            return TextUtils2.md5Hex(bytes)
        }
        
        
        /**
         * 是否为英文字符串
         */
        fun isEnglish(str: String?, containsSpace: Boolean = true, containsNumber: Boolean = true, containsPunctuation: Boolean = true): Boolean {
            // All three flags default to true, so isEnglish(str) passes true, true, true to the
            // matcher.
            return TextUtils2.matchesCharacterClasses(str, containsSpace, containsNumber, containsPunctuation)
        }
        
        /**
         * 文本转为Html
         */
        fun text2Html(text: String?, imageGetter: Html.ImageGetter? = null, tagHandler: Html.TagHandler? = null): Spanned {
            // Both Html callbacks default to null, so a plain call passes no image getter and no
            // tag handler.
            return TextUtils2.fromHtml(text, imageGetter, tagHandler)
        }
        
        /**
         * 获取字符串编码安全的字符串值
         */
        fun getSafeString(buffer: ByteArray?): String? {
            return TextUtils2.bytesToString(buffer)
        }
        
        
        /**
         * 使用HMAC-SHA1加密字符串
         *
         * @param data 字符串
         * @param key  密钥字符串
         *
         * @return 加密后的字符串
         */
        fun hmacSha1Encrypt(data: String, key: String): String? {
            return TextUtils2.hmacSha1(data, key)
        }
        
        /**
         * 加密后输出日志
         *
         * @param s 日志内容
         */
        fun inputSecureLog(s: String?) {
            // A null message is dropped silently, with nothing logged, before any encryption is
            // attempted.
            if (s == null) return
            // The message is encrypted first, and only the encrypted text reaches nLog. The key is
            // read from AppNativeApi.e() on each call.
            WelderexLogApi.nLog(WelderexLogApi.encrypt(s, AppNativeApi.e()))
        }
        
        /**
         * 是否为中文标点
         */
        fun isChinesePunctuation(str: Char?, filterLineStart: Boolean): Boolean {
            return TextUtils2.matchesFullWidthPunctuation(str, filterLineStart)
        }
        
        
        /**
         * 是否为英文字符
         */
        fun isEnglishLetter(ch: Char): Boolean {
            return TextUtils2.isAsciiLetter(ch)
        }
        
        /**
         * 是否为数字
         */
        fun isNumber(str: String?): Boolean {
            return TextUtils2.isNumeric(str)
        }
        
        /**
         * 是否包含标点符号
         */
        fun isPunctuation(str: String?): Boolean {
            return TextUtils2.isPunctuation(str)
        }
        
        /**
         * 转为半角字符串 (全角空格为12288，半角空格为32)
         */
        fun toDBC(input: String): String {
            return TextUtils2.toHalfWidth(input)
        }
        
        /**
         * 清除HTML Tag
         */
        fun trimHtmlTag(str: String?): String? {
            return TextUtils2.stripHtmlTags(str)
        }
        
        /**
         * 去除首尾空格
         */
        fun trimSpace(str: String): String {
            // Uses Kotlin's trim, which strips all leading and trailing whitespace, not just
            // spaces. For example, "\t a \n" becomes "a", while inner spaces stay.
            return str.trim()
        }
        
        /**
         * 去除 SVG 图片中的颜色
         */
        fun trimSvgColor(str: String?): String? {
            return TextUtils2.recolorSvgPaths(str)
        }
        
        
    }
}
