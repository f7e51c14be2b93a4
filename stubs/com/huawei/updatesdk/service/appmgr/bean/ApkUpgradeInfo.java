package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/** Stand-in for Huawei update SDK's ApkUpgradeInfo (SDK not on Maven Central). */
public class ApkUpgradeInfo implements Serializable {
}
