package com.welderex.web.listener;

import java.io.InputStream;

/**
 * Load events of a WelderexWebView; onRequest may answer a request with local data.
 */
public interface OnWelderexWebLoadListener {

    InputStream onRequest(String url);

    void onProgressChanged(int newProgress);

    void onScrollChanged(int left, int top, int oldLeft, int oldTop);

    void onScaleChanged(float oldScale, float newScale);

    void onPageStarted(String url);

    void onPageFinished(String url);
}
