package com.welderex.framework.repo.network.pojo

/**
 * Answer of a receipt notify: state 8 = activation failed, acc_str tells the user what to do.
 */
class PayReceiptNotifyBean : AppBaseRequestBean() {
    var acc_str: String? = null
}
