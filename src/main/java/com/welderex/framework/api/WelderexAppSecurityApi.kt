/*
 * Encrypts and decrypts strings with AES by forwarding the data and the key, both nullable, to
 * AesCipher and returning its nullable result.
 */
package com.welderex.framework.api

import welderex.hub.AesCipher

class WelderexAppSecurityApi {
    companion object {
        /**
         * AES解密
         */
        fun aesDecrypt(base64Data: String?, secretKey: String?): String? {
            return AesCipher.decrypt(base64Data, secretKey)
        }
        
        /**
         * AES加密
         */
        fun aesEncrypt(data: String?, secretKey: String?): String? {
            return AesCipher.encrypt(data, secretKey)
        }
    }
}
