/*
 * Reads each name's saved resource-info JSON from ModuleStorage and appends its "others" and
 * "images" addresses to the holder as "name####address". The list is created only when the first
 * address is found, so it stays null if nothing matches. A failure on one name is logged and the
 * loop moves on to the next.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.repo.network.pojo.AppPricePageBean
import com.welderex.log.api.WelderexLogApi

/**
 * 从已保存的资源信息中收集图片及其他资源地址
 */
internal suspend fun collectResourceRefs(list: List<String>, dt: PickerHolder<MutableList<String>?>) {
    for (kname in list) {
        try {
            val json = ModuleStorage.getString(kname, kname) ?: continue
            if (json.isEmpty()) continue
            WelderexAppJsonApi.fromJson<AppPricePageBean.AppPageResourceInfo>(json)?.let { ins ->
                if (!ins.others.isNullOrEmpty()) {
                    for (otherUrl in ins.others!!) {
                        if (dt.value == null)
                            dt.value = arrayListOf<String>()
                        // "####" is the separator that downloadPricePageResources splits on.
                        dt.value!!.add("$kname####${otherUrl}")
                    }
                }
                if (!ins.images.isNullOrEmpty()) {
                    for (imageUrl in ins.images!!) {
                        if (dt.value == null)
                            dt.value = arrayListOf<String>()
                        dt.value!!.add("$kname####${imageUrl}")
                    }
                }
            }
        } catch (tr: Throwable) {
            WelderexLogApi.exception(HubClient.tag, tr)
        }
    }
}
