package com.welderex.policy.listener

/**
 * 帐号注销完成回调
 */
fun interface OnWelderexAccountCancellationListener {
    fun onAccountCancelled()
}
