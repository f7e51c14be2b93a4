// Stand-in for Aliyun HTTP-DNS SDK (com.alibaba.sdk.android.httpdns), not served on Maven Central:
// answers through the system resolver.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
    private static HttpDnsService service;

    public static synchronized HttpDnsService getService(Context context, String accountId, String secretKey) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}
