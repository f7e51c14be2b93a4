package com.welderex.policy.listener

/**
 * 用户协议确认结果回调
 */
interface OnWelderexPolicyAuthListener {
    fun onAgreeProtocol()

    fun onDisagreeProtocol()

    fun onViewUserServicesAgreement() {}

    fun onViewUserPrivacy() {}
}
