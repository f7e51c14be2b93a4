/*
 * Sets up a WebView for JavaScript pages and sends page events to one OnWelderexWebLoadListener:
 * progress through an inner WebChromeClient, scroll through onScrollChanged, and load events
 * through a WelderexWebClient built around the same listener. Each load method first gives that
 * client a request URL (null for plain loadUrl) and only then starts the load. The callJsMethod
 * overloads turn their params into a string or null and pass them to WelderexJsBridge. Only the
 * three-argument constructor and initAttr run init; the XML constructors leave settings, clients
 * and httpClient unset.
 */
package com.welderex.web.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welderex.log.api.WelderexLogApi;
import com.welderex.web.js.WelderexBaseInterface;
import com.welderex.web.listener.OnWelderexWebLoadListener;

import welderex.hub.WelderexJsBridge;
import welderex.hub.WelderexWebClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * WebView that adds a JS interface, reports progress and scroll to a listener, and tells
 * WelderexWebClient the request URL of each load.
 */
public class WelderexWebView extends WebView {

    private static final String TAG = WelderexWebView.class.getSimpleName();
    /**
     * Read on every progress and scroll callback and handed to WelderexWebClient in init. It may
     * be null, and then this class skips those callbacks.
     */
    private OnWelderexWebLoadListener requestListener;
    /**
     * Negative, as with the default -1, means onCreateInputConnection keeps whatever imeOptions
     * the superclass set; zero or more overrides them.
     */
    public int imeOptions = -1;
    private WelderexBaseInterface baseInterface;
    /**
     * Stays null until init runs, which is why each load method checks it before setting the
     * request URL.
     */
    private WelderexWebClient httpClient;

    public WelderexWebView(Context context, WelderexBaseInterface baseInterface, OnWelderexWebLoadListener requestListener) {
        super(context);
        this.requestListener = requestListener;
        this.baseInterface = baseInterface;
        init();
    }

    /**
     * Inflation path: init does not run here, so initAttr must follow to get JavaScript, the
     * interface and the clients.
     */
    public WelderexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelderexWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init() {

        WebSettings webSettings = getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        //缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setTextZoom(100);

        // Without an interface, page script gets no object under getJsName, but the rest of the
        // setup still runs.
        if (baseInterface != null) {
            this.addJavascriptInterface(baseInterface, baseInterface.getJsName());
        } else {
            WelderexLogApi.INSTANCE.wLog("WelderexBaseInterface isEmpty!:");
        }

        // webChromeClient is a field initialiser, so it is already assigned by the time the
        // constructor body calls init.
        setWebChromeClient(webChromeClient);
        // A new client is made on every init call, so calling initAttr again replaces the client
        // and any request URL it held.
        this.httpClient = new WelderexWebClient(requestListener);
        setWebViewClient(httpClient);
    }

    /**
     * @param method jsMethod
     * @param params jsMethod's params
     */
    public void callJsMethod(String method, Map<String, String> params) {
        // A null or empty method name calls nothing. A null or empty map sends null params rather
        // than an empty object, while a map such as id=7 is sent as the JSON text {"id":"7"}.
        if (TextUtils.isEmpty(method)) return;
        String sParams = null;
        if (params != null && !params.isEmpty()) {
            sParams = new JSONObject(params).toString();
        }
        WelderexJsBridge.callJs(WelderexWebView.this, method, sParams);
    }

    /**
     * @param method jsMethod
     * @param params jsMethod's params
     */
    public void callJsMethod(String method, JSONObject params) {
        if (TextUtils.isEmpty(method)) return;
        String sParams = null;
        // length() counts keys, so an empty JSONObject is also sent as null.
        if (params != null && params.length() > 0) {
            sParams = params.toString();
        }
        WelderexJsBridge.callJs(WelderexWebView.this, method, sParams);
    }

    public void callJsMethod(String method) {
        if (TextUtils.isEmpty(method)) return;
        WelderexJsBridge.callJs(WelderexWebView.this, method, null);
    }

    public void callJsMethod(String method, String params) {
        if (TextUtils.isEmpty(method)) return;
        // The string is passed through as is, with no check that it is JSON.
        WelderexJsBridge.callJs(WelderexWebView.this, method, params);
    }

    @Deprecated
    public void initAttr(WelderexBaseInterface baseInterface, OnWelderexWebLoadListener requestListener) {
        this.requestListener = requestListener;
        this.baseInterface = baseInterface;
        init();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (requestListener != null) {
                requestListener.onProgressChanged(newProgress);
            }
        }
    };

    @Override
    public void loadUrl(String url) {
        if (httpClient != null) {
            // Clearing the request URL stops a value given to an earlier load from applying to
            // this one.
            httpClient.setRequestUrl(null);
        }
        super.loadUrl(url);
        WelderexLogApi.INSTANCE.dLog("loadUrl:" + url);
    }

    public void loadUrl(String url, String requestUrl) {
        if (httpClient != null) {
            httpClient.setRequestUrl(requestUrl);
        }
        super.loadUrl(url);
        WelderexLogApi.INSTANCE.dLog("loadUrl:" + url);
    }

    public void loadUrl(String url, String requestUrl, Map<String, String> additionalHttpHeaders) {
        if (httpClient != null) {
            httpClient.setRequestUrl(requestUrl);
        }
        super.loadUrl(url, additionalHttpHeaders);
        WelderexLogApi.INSTANCE.dLog("loadUrl:" + url);
    }

    public void loadData(String data, String requestUrl, String mimeType, String encoding) {
        if (httpClient != null) {
            httpClient.setRequestUrl(requestUrl);
        }
        super.loadData(data, mimeType, encoding);
        // The full data string goes into the log, so large pages make large log lines.
        WelderexLogApi.INSTANCE.dLog("loadData: " +
                "data" + data + " mimeType:" + mimeType + " encoding:" + encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String requestUrl, String mimeType,
                                    String encoding, String history) {
        if (httpClient != null) {
            httpClient.setRequestUrl(requestUrl);
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
        WelderexLogApi.INSTANCE.dLog("loadDataWithBaseURL: " +
                "baseUrl" + baseUrl + " data:" + data + " mimeType:" +
                mimeType + " encoding:" + encoding);
    }

    /**
     * @param isCache 是否使用缓存
     */
    public void setSupportCache(boolean isCache) {
        WebSettings webSettings = getSettings();
        // false switches to LOAD_NO_CACHE; true restores the LOAD_DEFAULT that init sets.
        if (isCache) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * @param isSupportZoom 点击放大缩小,双指捏合放大缩小
     */
    public void setSupportZoom(boolean isSupportZoom) {
        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(isSupportZoom); // 	是否支持缩放
        webSettings.setBuiltInZoomControls(isSupportZoom); // 是否使用内置缩放机制
        // Also sets the default text encoding to UTF-8 on every call, whichever way the zoom flag
        // is set.
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (requestListener != null) {
            requestListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void reload() {
        super.reload();
        WelderexLogApi.INSTANCE.dLog("reload: " + getUrl());
    }

    /**
     * Returns this view itself; the getters below read the plain View size and scroll values.
     */
    public View getWebView() {
        return this;
    }

    public int getWebWidth() {
        return super.getWidth();
    }

    public int getWebHeight() {
        return super.getHeight();
    }

    public int getWebScrollX() {
        return super.getScrollX();
    }

    public int getWebScrollY() {
        return super.getScrollY();
    }

    public void release() {
        try {
            // Goes through the overridden loadUrl, so the client's request URL is cleared as well.
            // The view is detached from its parent before destroy, and any exception is logged
            // rather than thrown.
            this.loadUrl(null);
            this.clearHistory();
            if (this.getParent() != null) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
            this.destroy();
        } catch (Exception e) {
            WelderexLogApi.INSTANCE.exception(TAG, e);
        }
    }

    // 此处可以修改输入法选项
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The super call fills outAttrs first, so writing imeOptions after it lets a value of zero
        // or more replace what WebView chose.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (imeOptions >= 0) {
            outAttrs.imeOptions = imeOptions;
        }
        return connection;
    }

    public void setImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
    }

    /**
     * Null when the view was built through an XML constructor and initAttr has not been called.
     */
    public WelderexWebClient getHttpClient() {
        return httpClient;
    }
}
