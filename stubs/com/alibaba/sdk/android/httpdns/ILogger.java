// Stand-in for Aliyun HTTP-DNS SDK.
package com.alibaba.sdk.android.httpdns;

public interface ILogger {
    void log(String msg);
}
