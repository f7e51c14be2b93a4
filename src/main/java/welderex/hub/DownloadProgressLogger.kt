/*
 * Logs each progress report for a download URL at debug level under HubClient's tag.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi

internal object DownloadProgressLogger: Function2<String, Int, Unit> {
    override fun invoke(url: String, progress: Int) {
        WelderexLogApi.debug(HubClient.tag, "combineUpdate() downloadProgressCallback url=$url progress=$progress")
    }
}
