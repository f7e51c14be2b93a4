/*
 * Holds two maps from key to page resource, each giving html with its md5, a URL prefix, rules,
 * and lists of images and other entries.
 */
package com.welderex.framework.repo.network.pojo

class AppPricePageBean : AppBaseRequestBean() {
    var notice_page_feedback: Map<String, AppPageResourceInfo>? = null

    var page_feedback: Map<String, AppPageResourceInfo>? = null

    class AppPageResourceInfo {
        var html: String? = null

        var md5: String? = null

        var url_prefix: String? = null

        var rules: String? = null

        var others: List<String>? = null

        var images: List<String>? = null
    }
}
