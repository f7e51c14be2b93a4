package com.welderex.framework.ui.fragment

import com.welderex.framework.base.AppBaseViewBindingFragment

/**
 * Both lifecycle hooks are empty, so this fragment sets up no views of its own.
 */
class AppAsrPanelFragment : AppBaseViewBindingFragment<Any>() {
    override fun initViews() {}
    override fun onViewReady() {}
}
