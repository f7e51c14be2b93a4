package com.welderex.framework.repo.network.pojo

import com.squareup.moshi.JsonClass

/**
 * The class Hcr request data, gen JSON adapter
 */
@JsonClass(generateAdapter = true)
data class AppHcrRequestData(
    val chars: List<String>?
) : AppBaseRequestBean()
