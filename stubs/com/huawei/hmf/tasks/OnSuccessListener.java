package com.huawei.hmf.tasks;

/** Stand-in for Huawei HMS's com.huawei.hmf.tasks.OnSuccessListener (SDK not on Maven Central). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
