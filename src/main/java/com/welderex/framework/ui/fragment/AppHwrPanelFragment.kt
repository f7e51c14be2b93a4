/*
 * Defines a fragment whose layout id is -1 and whose setup hooks do nothing.
 */
package com.welderex.framework.ui.fragment

import com.welderex.framework.base.AppBaseFragment

class AppHwrPanelFragment : AppBaseFragment() {
    override fun getLayoutId() = -1
    override fun initViews() {}
    override fun onViewReady() {}

}
