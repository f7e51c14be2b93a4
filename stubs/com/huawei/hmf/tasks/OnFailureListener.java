package com.huawei.hmf.tasks;

/** Stand-in for Huawei HMS's com.huawei.hmf.tasks.OnFailureListener (SDK not on Maven Central). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
