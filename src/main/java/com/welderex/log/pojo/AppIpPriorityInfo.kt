package com.welderex.log.pojo

/**
 * One row of the DNS ip priority table (table_framework_aus_0004).
 */
data class AppIpPriorityInfo(
    var api: String? = null,
    var domain: String? = null,
    var host: String? = null,
    var ip: String? = null,
    var ipv6: Int = 0,
    var priority: Int = 0
)
