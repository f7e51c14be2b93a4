// Stand-in for Aliyun HTTP-DNS SDK.
package com.alibaba.sdk.android.httpdns;

public enum RequestIpType {
    v4, v6, both
}
