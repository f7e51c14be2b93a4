package com.welderex.account.repo.network.pojo

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean

/** Answer of AccountApi.wxLogin: the WeChat user's nickname and avatar. */
class AccountWxUserBean : AppBaseRequestBean() {
    var nickname: String? = null
    var headimgurl: String? = null
}
