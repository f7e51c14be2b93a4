package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AliyunAccessTokenRequestBean : AppBaseRequestBean() {
    var token: AliyunAccessTokenInfo? = null

    /** Id = the token, ExpireTime = its end in seconds. */
    class AliyunAccessTokenInfo {
        var Id: String? = null

        var ExpireTime: Long = 0
    }
}
