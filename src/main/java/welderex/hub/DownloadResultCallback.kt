package welderex.hub

import com.welderex.log.api.WelderexLogApi
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts outcomes of a batch of totalCount downloads shared through the two atomic counters.
 */
internal class DownloadResultCallback(
    private val failedCount: AtomicInteger,
    private val completedCount: AtomicInteger,
    private val totalCount: Int,
    private val tag: String,
    private val timer: ElapsedTimer,
    private val callback: Function4<Int, Int, Int, Boolean, Unit>?
): Function2<String, ByteArray?, Unit> {
    override fun invoke(url: String, bytes: ByteArray?) {
        // A failed download only bumps failedCount: no save, log or callback happens for it.
        if (bytes == null) {
            failedCount.getAndIncrement()
        } else {
            completedCount.getAndIncrement()
            // E.g. total 3, two done, one failed gives true; the counters are read separately, not
            // atomically together.
            val isDone = (completedCount.get() + failedCount.get()) == totalCount
            ModuleStorage.saveBytes(tag, url, bytes, null)
            WelderexLogApi.error(
                HubClient.tag,
                "downloadFilesRequestAsynchronous() totalCount=$totalCount" +
                        " completedCount=$completedCount failedCount=$failedCount" +
                        " isDone=$isDone time=${System.currentTimeMillis() - timer.startTime}"
            )
            // Counts are read again, so they can differ from those used for isDone.
            callback?.invoke(completedCount.get(), failedCount.get(), totalCount, isDone)
        }
    }
}
