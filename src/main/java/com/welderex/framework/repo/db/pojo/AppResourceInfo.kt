package com.welderex.framework.repo.db.pojo

import java.security.MessageDigest

/**
 * A resource of a group (dtype), a row of table_app_resource_info keyed by the MD5 of its key.
 */
class AppResourceInfo() {
    var dtype: String? = null
    var resKey: String? = null
    var resValueMd5: String? = null
    var resValue: ByteArray? = null

    constructor(dtype: String?, resKey: String?, resValueMd5: String?, resValue: ByteArray?) : this() {
        this.dtype = dtype
        this.resKey = resKey
        this.resValueMd5 = resValueMd5
        this.resValue = resValue
    }

    companion object {
        fun getMD5(key: String?): String =
            MessageDigest.getInstance("MD5").digest((key ?: "").toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
