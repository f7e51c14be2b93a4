package com.welderex.framework.repo.operation.widget

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.base.AppBaseDialogFragment
import com.welderex.framework.base.AppDispatcherActivity
import welderex.hub.OperationAdDao
import welderex.hub.PromotionManager

/**
 * Popup promotion (types 1 and 4): shows the promotion's banner image; a tap is handled as a banner's click.
 */
class AppAdDialogFragment : AppBaseDialogFragment() {
    private var promotionHandler: ((View?, com.welderex.framework.repo.db.pojo.AppPromotionInfo) -> Unit)? = null

    override fun getLayoutRes() = R.layout.app_ad_dialog
    override val windowSize: Triple<Int, Int, Float>? = null

    fun setPromotionHandler(handler: ((View?, com.welderex.framework.repo.db.pojo.AppPromotionInfo) -> Unit)?) {
        promotionHandler = handler
    }

    override fun initViews() {
        val image = rootView.findViewById<ImageView>(R.id.ivAdImage)!!
        image.setImageBitmap(BitmapFactory.decodeFile(requireArguments().getString(KEY_PATH)))
        image.setOnClickListener { view ->
            OperationAdDao.queryByNid(requireArguments().getString(KEY_NID) ?: "")?.let { info ->
                PromotionManager.handlePromotionClick(activity as? AppDispatcherActivity, view, info,
                    promotionHandler ?: PromotionManager.getPromotionHandler())
            }
            dismissAllowingStateLoss()
        }
        rootView.findViewById<View>(R.id.ivAdClose)!!.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun initData() {}

    companion object {
        private const val KEY_NID = "nid"
        private const val KEY_PATH = "path"

        fun newInstance(nid: String, bannerFilePath: String) = AppAdDialogFragment().apply {
            arguments = bundleOf(KEY_NID to nid, KEY_PATH to bannerFilePath)
        }
    }
}
