/*
 * Activity base that builds its content from a ViewBinding instead of a layout id. It inflates the
 * binding, sets its root as the content view, and then calls initViews and initData in that order.
 */
package com.welderex.framework.base

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.welderex.log.api.WelderexLogApi
import welderex.hub.ViewDebounce

abstract class AppBaseViewBindingActivity<VB : ViewBinding> : AppBaseActivity() {

    // ** fun getLayoutId(): Int 在基类中替换成 lateinit var binding: VB 中的 binding

    lateinit var binding: VB

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base activity already sees it during its own onCreate.
        supportViewBinding = true

        super.onCreate(savedInstanceState)

        // If inflation yields null, the activity logs, finishes and returns, so setContentView,
        // initViews and initData never run.
        this.binding = ViewDebounce.inflateViewBinding(this, layoutInflater) as VB? ?: run {
            WelderexLogApi.eLog("${getTag()}->getViewBinding() failed binding=null!")
            finish()
            return
        }
        setContentView(binding.root)

        initViews()

        initData()
    }

    override fun getLayoutId(): Int = -1
}
