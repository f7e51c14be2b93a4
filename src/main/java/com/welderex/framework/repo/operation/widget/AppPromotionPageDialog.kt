package com.welderex.framework.repo.operation.widget

import android.webkit.WebView
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.base.AppBaseDialogFragment
import welderex.hub.ApiUrls

/**
 * Promotion page (browserMode 2): a web page in a dialog, from a URL or from a promotion's notice.
 */
class AppPromotionPageDialog : AppBaseDialogFragment() {
    private var url: String? = null

    override fun getLayoutRes() = R.layout.app_promotion_page_dialog
    override val windowSize: Triple<Int, Int, Float>? = null

    fun loadUrl(url: String?, cancelable: Boolean) {
        this.url = url
        isCancelable = cancelable
    }

    fun loadNotice(action: String?, nid: String?, cancelable: Boolean) =
        loadUrl(ApiUrls.buildBaseUrl("pay.", "", "notice.php?") + "action=$action&nid=$nid", cancelable)

    override fun initViews() {
        url?.let { rootView.findViewById<WebView>(R.id.wvPromotionPage)!!.loadUrl(it) }
    }

    override fun initData() {}

    companion object {
        fun newInstance() = AppPromotionPageDialog()
    }
}
