// Stand-in for Aliyun HTTP-DNS SDK: the settings are kept but the system resolver ignores them.
package com.alibaba.sdk.android.httpdns;

import java.util.List;

public class InitConfig {
    public static class Builder {
        public Builder setEnableHttps(boolean enable) {
            return this;
        }

        public Builder setEnableCacheIp(boolean enable) {
            return this;
        }

        public Builder setEnableExpiredIp(boolean enable) {
            return this;
        }

        public Builder setTimeout(int timeout) {
            return this;
        }

        public Builder configCacheTtlChanger(CacheTtlChanger changer) {
            return this;
        }

        public Builder configHostWithFixedIp(List<String> hosts) {
            return this;
        }

        /**
         * Returns an empty InitConfig; the setters above drop their values, which the SDK's
         * builder keeps.
         */
        public InitConfig buildFor(String accountId) {
            return new InitConfig();
        }
    }
}
