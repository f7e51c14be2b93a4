package com.welderex.account.repo.network.pojo

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean

/**
 * Answer of a sign-in: state 1 = signed in; flashmob/flashticket come with a one-key login that needs a choice.
 */
class AccountLoginBean : AppBaseRequestBean() {
    var flashmob: String? = null
    var flashticket: String? = null
}
