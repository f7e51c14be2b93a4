/*
 * Converts UTF-8 strings to and from AES ciphertext in ECB mode with PKCS5 padding, carried as
 * Base64 without padding or line breaks. Both directions return null for null or empty input, and
 * log any exception and return null instead of throwing.
 */
package welderex.hub

import android.util.Base64
import com.welderex.log.api.WelderexLogApi
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesCipher {
    private val logTag by lazy { AesCipher::class.java.simpleName }
    private val charset = Charsets.UTF_8

    fun encrypt(data: String?, secretKey: String?): String? {
        if (data.isNullOrEmpty()) {
            return null
        }
        if (secretKey.isNullOrEmpty()) {
            return null
        }
        try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            // The key is the raw UTF-8 bytes of secretKey, so it must encode to 16, 24 or 32
            // bytes; a 10-character ASCII key fails in init and yields null.
            val key = SecretKeySpec(secretKey.toByteArray(charset), "AES")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val cipherText = cipher.doFinal(data.toByteArray(charset))
            return Base64.encodeToString(cipherText, Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (ex: Exception) {
            WelderexLogApi.exception(logTag, ex)
        }
        return null
    }

    fun decrypt(base64Data: String?, secretKey: String?): String? {
        if (base64Data.isNullOrEmpty()) {
            return null
        }
        if (secretKey.isNullOrEmpty()) {
            return null
        }
        try {
            // The decode flags match encrypt's output. A wrong key usually shows up as a padding
            // failure in doFinal, which also returns null.
            val cipherText = Base64.decode(base64Data, Base64.NO_PADDING or Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            val key = SecretKeySpec(secretKey.toByteArray(charset), "AES")
            cipher.init(Cipher.DECRYPT_MODE, key)
            val data = cipher.doFinal(cipherText)
            return String(data, charset)
        } catch (ex: Exception) {
            WelderexLogApi.exception(logTag, ex)
        }
        return null
    }
}
