package welderex.hub

/**
 * When a batch of downloads started; DownloadResultCallback logs the time elapsed since.
 */
internal class ElapsedTimer(val startTime: Long = System.currentTimeMillis())
