// Stand-in for Aliyun HTTP-DNS SDK logging.
package com.alibaba.sdk.android.httpdns.log;

import com.alibaba.sdk.android.httpdns.ILogger;

public class HttpDnsLog {
    private static boolean enabled;
    private static ILogger logger;

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static void setLogger(ILogger l) {
        logger = l;
    }

    static void log(String msg) {
        if (enabled && logger != null) {
            logger.log(msg);
        }
    }
}
