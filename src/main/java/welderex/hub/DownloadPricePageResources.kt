/*
 * Fetches every queued "name####address" entry concurrently and stores its bytes in ModuleStorage
 * under that name. Each well-formed entry gets its own child coroutine. That coroutine downloads
 * only when no bytes are stored yet for the address. A failed download is logged and nothing is
 * saved. The function returns only after every launched job has finished.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.log.api.WelderexLogApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.downloadPricePageResources(dt: PickerHolder<MutableList<String>?>) {
    dt.value?.takeIf {
        it.isNotEmpty()
    }?.let {
        val jobs = arrayListOf<Job>()
        for (url in it) {
            WelderexLogApi.debug(HubClient.tag, "getPricePageResource() url=${url}")
            try {
                // 每项格式为 "模块名####资源地址"
                val groups = url.split("####")
                // Entries with no separator, or with "####" inside the address (giving three or
                // more parts), are skipped without a log.
                if (groups.size == 2) {
                    val kname = groups[0]
                    val realUrl = groups[1]
                    // The try covers only splitting and launching; an exception thrown inside this
                    // job is not caught by it.
                    val job = launch() {
                        // Already cached addresses are never fetched again.
                        if (ModuleStorage.getBytes(kname, realUrl) == null) {
                            val dat = WelderexAppRequestApi.downloadFileRequest(realUrl)
                            if (dat != null) {
                                WelderexLogApi.debug(
                                    HubClient.tag, "getPricePageResource() url=${realUrl} download success",
                                )
                                ModuleStorage.saveBytes(kname, realUrl, dat)
                            } else {
                                WelderexLogApi.error(
                                    HubClient.tag, "getPricePageResource() url=${realUrl} download failed",
                                )
                            }
                        }
                    }
                    jobs.add(job)
                }
            } catch (tr: Throwable) {
                WelderexLogApi.exception(HubClient.tag, tr)
            }
        }
        jobs.joinAll()
    }
}
