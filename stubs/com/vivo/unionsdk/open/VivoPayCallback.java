package com.vivo.unionsdk.open;

/** Stand-in for vivo union SDK's VivoPayCallback (SDK not on Maven Central). */
public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo info);
}
