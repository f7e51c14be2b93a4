package com.huawei.hms.iap.entity;

/** Stand-in for Huawei IAP's IsSandboxActivatedReq (SDK not on Maven Central). */
public class IsSandboxActivatedReq {
}
