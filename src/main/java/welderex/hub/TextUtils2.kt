package welderex.hub

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.Base64
import com.welderex.log.api.WelderexLogApi
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class TextUtils2 {
    companion object {
        /**
         * Evaluated once, on the first logTag() call, and then reused.
         */
        private val tagName = lazy {
            TextUtils2::class.java.simpleName
        }

        /**
         * Base64 Decode 인코딩된 문자열을 UTF-8로 디코딩
         *
         * @param value 문자열
         * @return Decoded 된 문자열
         */
        fun decodeBase64(value: String?): String {
            // Malformed input throws IllegalArgumentException, which is not caught here. Null or
            // empty input gives "".
            return if (value.isNullOrEmpty()) {
                ""
            } else String(Base64.decode(value, Base64.NO_PADDING or Base64.NO_WRAP), Charset.forName("UTF-8"))
        }

        /**
         * Base64 Decode 인코딩된 문자열을 UTF-8로 디코딩
         *
         * @param keyBuffer 버퍼
         * @return Decoded 된 문자열
         */
        fun decodeBase64Bytes(keyBuffer: ByteArray?): String {
            return if (keyBuffer == null || keyBuffer.isEmpty()) {
                ""
            }
            else {
                // Bytes are decoded as UTF-8 text. Invalid sequences become replacement
                // characters, not an error.
                String(Base64.decode(keyBuffer, Base64.NO_PADDING or Base64.NO_WRAP), Charset.forName("UTF-8"))
            }
        }

        /**
         * UTF-8로 인코딩 후 Base64 Encode
         *
         * @param key Key문자열
         * @return Encoding 된 문자열
         */
        fun encodeBase64(key: String?): String {
            // The output has no '=' padding and no line breaks. For example, "ab" gives "YWI"
            // rather than "YWI=". Keep these flags matched with the decoders above.
            return if (key.isNullOrEmpty()) {
                ""
            } else String(
                Base64.encode(
                    key.toByteArray(),
                    Base64.NO_PADDING or Base64.NO_WRAP
                )
            )
        }

        /**
         * Base64로 Encoding
         *
         * @param keyBuffer 버퍼
         * @return Encoding 된 문자열
         */
        fun encodeBase64Bytes(keyBuffer: ByteArray?): String {
            return if (keyBuffer == null || keyBuffer.isEmpty()) {
                ""
            } else String(
                Base64.encode(
                    keyBuffer,
                    Base64.NO_PADDING or Base64.NO_WRAP
                ), Charsets.UTF_8
            )
        }

        /**
         * MD5 Hex Encoding
         *
         * @param str string
         * @return hex encoded string
         */
        fun md5Hex(str: String?): String? {
            // Empty input returns null, not the digest of an empty string.
            if (str.isNullOrEmpty()) return null

            return md5Hex(str.toByteArray())
        }

        /**
         * MD5 Hex Encoding
         *
         * @param bytes bytes
         * @return hex encoded string
         */
        fun md5Hex(bytes: ByteArray): String? {
            return try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(bytes)
                // MD5 always produces 16 bytes, so the result is 32 lowercase hex characters.
                val buffer = digest.digest()
                toHexString(buffer)
            } catch (e: NoSuchAlgorithmException) {
                WelderexLogApi.exception(logTag(), e)
                null
            }
        }

        fun bytesToString(buffer: ByteArray?): String? {
            // Null is returned only for null input. The bytes are read as UTF-8.
            return if (buffer == null) {
                null
            } else try {
                String(buffer)
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag(), e)
                null
            }
        }

        private fun logTag(): String {
            return tagName.value
        }

        /**
         * HMAC-SHA1 with base64 return
         *
         * @param data      original data
         * @param key       secret key
         * @return hmac sha1 with base64 encoded data
         */

        fun hmacSha1(data: String, key: String): String? {
            return try {
                val hmacSha1: String = "HmacSHA1"
                val mac: Mac = Mac.getInstance(hmacSha1)
                // An empty key makes SecretKeySpec throw IllegalArgumentException, which neither
                // catch handles.
                mac.init(
                    SecretKeySpec(
                        key.toByteArray(Charsets.UTF_8),
                        hmacSha1
                    )
                )
                // Only NO_WRAP is set, so padding is kept. The 20-byte MAC becomes 28 characters
                // ending in '='.
                String(
                    Base64.encode(
                        mac.doFinal(
                            data.toByteArray(Charsets.UTF_8)
                        ),
                        Base64.NO_WRAP
                    )
                )
            } catch (e: NoSuchAlgorithmException) {
                WelderexLogApi.exception(logTag(), e)
                null
            } catch (e: InvalidKeyException) {
                WelderexLogApi.exception(logTag(), e)
                null
            }
        }

        /**
         * 전각 문자에 매칭합니다.
         *
         * @param str               매칭할 문자.
         * @param filterLineStart   문장 시작에 나오지 않아야하는 전각 문자만 매치할지 입니다.
         * @return 매치인지 아닌지 결과를 반환합니다.
         */
        fun matchesFullWidthPunctuation(str: Char?, filterLineStart: Boolean): Boolean {
            if (str == null) {
                return false
            }

            // The single character is matched against the whole set. filterLineStart selects the
            // smaller set.
            val regex: String =
                if (filterLineStart) {
                    // 문장의 시작에 나오면 안되는 전각 문자들을 매치합니다. (여는 태그를 제외한 나머지)
                    "^[\uff09\u3009\u300b\u300d\u300f\ufe43\ufe44\u3015\u2026\u2014\uff5e\ufe4f\u3001\u3011\uff0c\u3002\uff1f\uff01\uff1a\uff1b\u201d\u2019]*$"
                } else {
                    "^[\uff08\uff09\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\ufe43\ufe44\u3014\u3015\u2026\u2014\uff5e\ufe4f\uffe5\u3001\u3010\u3011\uff0c\u3002\uff1f\uff01\uff1a\uff1b\u201c\u201d\u2018\u2019]*$"
                }
            var result: Boolean
            try {
                result = Pattern.compile(regex).matcher(str.toString()).matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag(), e)
                result = false
            }

            return result
        }

        /**
         * 문자에 매칭합니다.
         *
         * @param str                   매칭할 문자.
         * @param containsSpace         스페이스 포함 여부입니다.
         * @param containsNumber        숫자 포함 여부입니다.
         * @param containsPunctuation   구두점 포함 여부입니다.
         * @return 매치인지 아닌지 결과를 반환합니다.
         */
        fun matchesCharacterClasses(
            str: String?,
            containsSpace: Boolean,
            containsNumber: Boolean,
            containsPunctuation: Boolean
        ): Boolean {
            if (str == null) {
                return false
            }

            // The order matters: the three-flag case must be tested before the two-flag cases, or
            // a pair branch would take it. Because of '+', an empty string never matches.
            val regex: String
            if (containsSpace && containsNumber && containsPunctuation) {
                regex = "^[a-zA-Z\\d-/.!@#$%^&*)(+={}\\[\\]\",'<>~·`?:;|… ]+$"
            } else if (containsNumber && containsPunctuation) {
                regex = "^[a-zA-Z\\d-/.!@#$%^&*)(+={}\\[\\]\",'<>~·`?:;|…]+$"
            } else if (containsSpace && containsPunctuation) {
                regex = "^[a-zA-Z-/.!@#$%^&*)(+={}\\[\\]\",'<>~·`?:;|… ]+$"
            } else if (containsSpace && containsNumber) {
                regex = "^[\\da-zA-Z ]+$"
            } else if (containsSpace) {
                regex = "^[a-zA-Z ]+$"
            } else if (containsNumber) {
                regex = "^[\\da-zA-Z]+$"
            } else if (containsPunctuation) {
                regex = "^[a-zA-Z-/.!@#$%^&*)(+={}\\[\\]\",'<>~·`?:;|…]+$"
            } else {
                regex = "^[a-zA-Z]+$"
            }

            return Pattern.compile(regex).matcher(str).matches()
        }

        /**
         * 영문 체크
         *
         * @param ch Char
         * @return true : 영문 맞음. false : 영문 아님.
         */
        fun isAsciiLetter(ch: Char): Boolean {
            // '[' is one past 'Z' and '{' is one past 'z', so both upper bounds are exclusive.
            return 'A' <= ch && ch < '[' || 'a' <= ch && ch < '{'
        }

        /**
         * 숫자 체크
         *
         * @param str string
         * @return true : 숫자 맞음. false : 숫자 아님.
         */
        fun isNumeric(str: String?): Boolean {
            if (str == null) return false
            // The whole string must be one or more digits or '-' characters, in any order.
            return Pattern.compile("[-\\d]+").matcher(str).matches()
        }

        /**
         * 입력된 문자열이 특수 문자인지 확인합니다.
         * @param str 문자열입니다.
         * @return true이면 특수 문자입니다.
         */
        fun isPunctuation(str: String?): Boolean {
            if (str == null) {
                return false
            }

            var result: Boolean
            try {
                // matches() needs the entire string to be exactly one punctuation character, so
                // "!!" gives false.
                result = Pattern.compile("\\p{P}").matcher(str).matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag(), e)
                result = false
            }

            return result
        }

        /**
         * 복수의 [android.text.Html.fromHtml] 시그니처를 [android.os.Build.VERSION.SDK_INT]에 맞게 호출합니다.
         */
        fun fromHtml(text: String?, imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?): Spanned {
            if (text.isNullOrEmpty()) {
                return SpannableString("")
            }

            // FROM_HTML_MODE_LEGACY keeps N+ output the same as the older overload.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text, imageGetter, tagHandler)
            }
        }

        /**
         * 전각 문자열을 반각 문자열로 변경합니다.
         *
         * @param input 변경할 문자열입니다.
         */
        fun toHalfWidth(input: String): String {
            val c = input.toCharArray()
            for (i in c.indices) {
                // The full-width space lies outside the offset range, so it is mapped separately.
                if (c[i].code == 0x3000) {
                    c[i] = ' '
                } else if (c[i].code in 0xFF01..0xFF5E) {
                    // For example, 0xFF21 - 0xFEE0 = 0x41. Characters outside 0xFF01..0xFF5E are
                    // left unchanged.
                    c[i] = (c[i].code - 0xfee0).toChar()
                }
            }
            return String(c)
        }

        /**
         * bytes 데이터를 continuous hex string으로 출력
         *
         * @param byteArray bytes
         * @return continuous hex string
         */
        fun toHexString(byteArray: ByteArray): String {
            val sb = StringBuilder()
            for (v in byteArray) {
                // Masking stops sign extension: byte -1 gives "ff", not "ffffffff".
                val intV = v.toInt() and 0xff
                val hexString = Integer.toHexString(intV)
                // The pad keeps two characters per byte. For example, 0x0A gives "0a".
                if (hexString.length == 1) {
                    sb.append('0').append(hexString)
                } else {
                    sb.append(hexString)
                }
            }
            return sb.toString()
        }

        /**
         * 정규표현식을 사용해서 모든 html tags를 제거합니다.
         *
         * @param str html tag들을 가진 문자열
         * @return 공백 문자열을 제외한 html tag가 제거된 문자열
         */
        fun stripHtmlTags(str: String?): String? {
            if (str.isNullOrEmpty()) {
                return str
            }

            // Whitespace left at the ends is trimmed. For example, "<b> hi </b>" gives "hi".
            return Pattern.compile("<[^>]+>").matcher(str).replaceAll("").trim()
        }

        /**
         * 이미지 테마 색 변경을 위해 SVG의 path 채우기 색을 바꾸고 rect, line 태그를 삭제합니다.
         *
         * @param key SVG 문자열
         * @return 변경된 SVG 문자열
         */
        fun recolorSvgPaths(key: String?): String? {
            if (key.isNullOrEmpty()) {
                return key
            }
            val buffer = StringBuffer()
            // Group 1 keeps everything up to '#'. Only the colour value up to the next quote is
            // replaced. '.' does not cross line breaks.
            val matcher = Pattern.compile("(<path.+?fill=\"#).+?\"").matcher(key)
            while (matcher.find()) {
                matcher.appendReplacement(buffer, (matcher.group(1) ?: "") + "E4504F\"")
            }
            // This must follow the loop to copy the text after the last match.
            matcher.appendTail(buffer)

            // rect and line elements are removed after recolouring, on the rewritten text.
            return Regex("""<((rect)|(line))\b.+?>""").replace(buffer.toString(), "")
        }
    }
}
