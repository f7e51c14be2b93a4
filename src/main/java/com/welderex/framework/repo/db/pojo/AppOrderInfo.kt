package com.welderex.framework.repo.db.pojo

/**
 * One grant (order) of a user, a row of table_order_info.
 */
class AppOrderInfo {
    var grant: String? = null
    var card: String? = null
    var mob: String? = null
    var uid: String? = null
    var order_id: String? = null
    var cert: String? = null
    var expire: Long = 0
    var modified: String? = null
    var created: String? = null
    var dest: String? = null
    var ettl: Long = 0
    var eperiod: Boolean? = null
    var status: Int = 0
}
