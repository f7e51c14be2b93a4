/*
 * Persists a price-page response into ModuleStorage, and only when state is 1. Notice entries and
 * page entries are handled the same way. Each entry's JSON is saved under its own name with its
 * md5, which is the record collectResourceRefs reads back. Its html is also saved, plus url_prefix
 * and rules when present. Notice html goes to "ad_detail.html" and page html to "index.html".
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.repo.network.pojo.AppPricePageBean

internal suspend fun savePricePageResources(bean: AppPricePageBean) {
    // Any other state saves nothing.
    if (bean.state == 1) {
        bean.notice_page_feedback?.let { notices ->
            if (notices.isEmpty().not()) {
                for (kname in notices.keys) {
                    val it = bean.notice_page_feedback!![kname] ?: continue
                    // An entry without html is skipped entirely, so none of its record, url_prefix
                    // or rules are written.
                    if (it.html.isNullOrEmpty()) continue
                    ModuleStorage.save(
                        kname,
                        kname,
                        WelderexAppJsonApi.toJson(bean.notice_page_feedback!![kname]), it.md5
                    )
                    ModuleStorage.save(
                        kname, "ad_detail.html", it.html
                    )
                    if (!it.url_prefix.isNullOrEmpty()) {
                        ModuleStorage.save(
                            kname, "url_prefix", it.url_prefix
                        )
                    }
                    if (!it.rules.isNullOrEmpty()) {
                        ModuleStorage.save(
                            kname, "rules", it.rules
                        )
                    }
                }
            }
        }
        // Page entries are saved after notice entries, so a name present in both maps is written
        // twice for the same keys.
        bean.page_feedback?.let { pages ->
            if (pages.isEmpty().not()) {
                for (kname in pages.keys) {
                    val it = bean.page_feedback!![kname] ?: continue
                    if (it.html.isNullOrEmpty()) continue
                    ModuleStorage.save(
                        kname,
                        kname,
                        WelderexAppJsonApi.toJson(bean.page_feedback!![kname]), it.md5
                    )
                    ModuleStorage.save(
                        kname, "index.html", it.html
                    )
                    if (!it.url_prefix.isNullOrEmpty()) {
                        ModuleStorage.save(
                            kname, "url_prefix", it.url_prefix
                        )
                    }
                    if (!it.rules.isNullOrEmpty()) {
                        ModuleStorage.save(
                            kname, "rules", it.rules
                        )
                    }
                }
            }
        }
    }
}
