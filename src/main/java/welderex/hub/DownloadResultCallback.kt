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
        // A failed download only bumps failedCount: no save or log happens for it, and the
        // callback is invoked only when it ends the batch.
        if (bytes == null) {
            val isDone = synchronized(completedCount) {
                (failedCount.incrementAndGet() + completedCount.get()) == totalCount
            }
            if (isDone) callback?.invoke(completedCount.get(), failedCount.get(), totalCount, true)
        } else {
            // E.g. total 3, two done, one failed gives true; the counters are updated and read
            // together under one lock.
            val isDone = synchronized(completedCount) {
                (completedCount.incrementAndGet() + failedCount.get()) == totalCount
            }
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
