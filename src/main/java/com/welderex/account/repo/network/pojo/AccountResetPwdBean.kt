package com.welderex.account.repo.network.pojo

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean

/**
 * Answer of the reset-code check: the token that lets the new password be set.
 */
class AccountResetPwdBean : AppBaseRequestBean() {
    var token: String? = null
}
