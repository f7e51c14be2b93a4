package welderex.hub

import com.aliyun.downloader.AliMediaDownloader
import com.aliyun.player.bean.ErrorInfo
import com.welderex.framework.repo.media.pojo.AppMediaInfo
import com.welderex.log.api.WelderexLogApi

// Listeners MediaDownloadManager puts on a media download: a finished file's path is kept under the key
// getMediaFilePath / isMediaDownloaded read ("1205_<mediaId>"); the downloader is released either way.

internal class CompletionListener(
    private val manager: MediaDownloadManager,
    private val info: AppMediaInfo,
    private val downloader: AliMediaDownloader,
) : AliMediaDownloader.OnCompletionListener {
    override fun onCompletion() {
        WelderexLogApi.nLog("MediaDownloadManager->onCompletion() mediaId=${info.mediaId} path=${downloader.filePath}")
        DbPreference.savePreference(1, "1205_${info.mediaId}", downloader.filePath ?: "")
        downloader.release()
    }
}

internal class ErrorListener(
    private val manager: MediaDownloadManager,
    private val info: AppMediaInfo,
    private val downloader: AliMediaDownloader,
) : AliMediaDownloader.OnErrorListener {
    override fun onError(errorInfo: ErrorInfo) {
        WelderexLogApi.eLog("MediaDownloadManager->onError() mediaId=${info.mediaId} error=$errorInfo")
        downloader.release()
    }
}
