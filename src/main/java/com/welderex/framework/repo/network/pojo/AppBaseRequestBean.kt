/*
 * Holds the envelope fields that the answer beans extend; state defaults to 0 when it is absent.
 */
package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonClass

/**
 * Common answer envelope: state 1 = ok.
 */
@JsonClass(generateAdapter = true)
open class AppBaseRequestBean {
    var msg: String? = null

    var servertime: String? = null

    var state: Int = 0
}
