/*
 * Fills each promoted-app row with its title, its summary, a network icon with a placeholder and
 * its download progress. It also shows a promotion badge that depends on a per-package flag.
 */
package welderex.hub

import android.view.View
import cn.telleto.android.digitize.wys_modern_german.R.drawable as MediaDrawables
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import com.welderex.log.api.WelderexLogApi

class AppSpreadingAdapter(data: List<AppSpreadingInfo>?) : BaseBindingAdapter<AppSpreadingInfo, BaseLayoutItemSpreadingAppBinding>(data, BaseLayoutItemSpreadingAppBinding::inflate) {

    override fun bindItem(bindingHolder: BindingViewHolder<AppSpreadingInfo, BaseLayoutItemSpreadingAppBinding>, item: AppSpreadingInfo) {
        bindingHolder.binding.apply {
            titleView.text = item.title
            summaryView.text = item.summary
            WelderexAppUiApi.loadNetImage(iconView, item.icon.toString(), MediaDrawables.placeholder)
            // The flag is read through PropertyDelegate under the key "0053_" plus the package
            // name, with 0 as the default. Only the value 1 shows the badge, so a missing key
            // gives 0 and the badge is GONE.
            val newAppPromotion: Int by PropertyDelegate("0053_${item.pkgname}", 0)
            WelderexLogApi.debug(logTag, "newAppPromotion=${newAppPromotion}")
            promotionView.visibility = if (newAppPromotion != 1) View.GONE else View.VISIBLE
            progressView.updateProgress(item.downloadProgress)
        }
    }
}
