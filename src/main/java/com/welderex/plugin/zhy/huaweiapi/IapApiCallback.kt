package com.welderex.plugin.zhy.huaweiapi

/**
 * Result of one Huawei IAP request.
 */
interface IapApiCallback<T> {
    fun onSuccess(result: T?)

    fun onFail(e: Exception?)
}
