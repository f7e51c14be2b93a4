package com.welderex.account.repo.network.pojo

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean

/** Answer of a third-party bind: state -9999 with org_acc, the account that already holds the identity. */
class AccountBindBean : AppBaseRequestBean() {
    var org_acc: String? = null
}
