package com.welderex.policy.ui

import androidx.viewpager.widget.ViewPager
import com.welderex.framework.base.AppBaseActivity
import com.welderex.viewpagerindicator.CirclePageIndicator
import welderex.hub.GuideImageAdapter
import welderex.hub.LayoutIds
import welderex.hub.ViewIds

class WebImageShowActivity : AppBaseActivity() {

    override fun getLayoutId(): Int {
        return LayoutIds.activityWebImageShow
    }

    private var viewPager: ViewPager? = null
    private var indicator: CirclePageIndicator? = null
    private var adapter: GuideImageAdapter? = null

    override fun initData() {
        // Both keys must be spelled exactly as here, including "extra_postion"; a missing image
        // list is null.
        val array = intent.getStringArrayListExtra("extra_images")
        val pos = intent.getIntExtra("extra_postion", 0)
        adapter = GuideImageAdapter(this, array)
        viewPager?.adapter = adapter

        // A negative position is ignored and the pager keeps its first page.
        if (pos >= 0) {
            viewPager?.currentItem = pos
        }
        // These calls rely on initViews having run; otherwise the null-safe calls silently do
        // nothing.
        indicator?.setViewPager(viewPager)
    }

    override fun initViews() {
        viewPager = findViewById(ViewIds.viewPager)
        indicator = findViewById(ViewIds.indicator)
    }

    companion object
}
