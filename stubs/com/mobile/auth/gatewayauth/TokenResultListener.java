// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth, not on Maven Central): token callback.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String data);

    void onTokenFailed(String data);
}
