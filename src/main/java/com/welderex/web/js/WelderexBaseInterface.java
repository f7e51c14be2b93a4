package com.welderex.web.js;

/**
 * Base of the objects a WelderexWebView injects into its pages; the page reaches it under getJsName().
 */
public abstract class WelderexBaseInterface {

    public String getJsName() {
        return "welderex";
    }
}
