// Stand-in for Aliyun HTTP-DNS SDK: resolves through the system resolver.
package com.alibaba.sdk.android.httpdns;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class HttpDnsService {
    private DegradationFilter degradationFilter;

    /**
     * The body is empty here, so hosts are never re-resolved after a network change, which the SDK
     * does when this is enabled.
     */
    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    public void setAuthCurrentTime(long time) {
    }

    public void setDegradationFilter(DegradationFilter filter) {
        degradationFilter = filter;
    }

    public HTTPDNSResult getHttpDnsResultForHostSync(String host, RequestIpType type) {
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        if (degradationFilter == null || !degradationFilter.shouldDegradeHttpDNS(host)) {
            try {
                for (InetAddress a : InetAddress.getAllByName(host)) {
                    if (a instanceof Inet6Address) {
                        v6.add(a.getHostAddress());
                    } else {
                        v4.add(a.getHostAddress());
                    }
                }
            } catch (Exception e) {
                // unresolved: empty result
            }
        }
        return new HTTPDNSResult(host,
                type == RequestIpType.v6 ? new String[0] : v4.toArray(new String[0]),
                type == RequestIpType.v4 ? new String[0] : v6.toArray(new String[0]));
    }
}
