/*
 * Manages offline video caching, with one Aliyun media downloader per media id. Each downloader
 * gets the shared save directory, fixed timeouts and four listeners, and is then prepared with VOD
 * play-auth credentials. Active downloaders live in a map keyed by media id, which also rejects
 * repeat requests for the same id. Completion and error callbacks go to listener objects that
 * receive this manager, while the prepared and progress callbacks do nothing. Downloaded state is
 * read back as a stored file path per media id, checked for an existing file.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import com.aliyun.downloader.AliDownloaderFactory
import com.aliyun.downloader.AliMediaDownloader
import com.aliyun.downloader.DownloaderConfig
import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.player.source.VidAuth
import com.aliyun.private_service.PrivateService
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.repo.media.pojo.AppMediaInfo
import com.welderex.framework.repo.network.pojo.AppVodInfo
import com.welderex.log.api.WelderexLogApi

/**
 * 离线缓存管理
 */
class MediaDownloadManager(private val context: Context) {

    private val tag by lazy { this.javaClass.simpleName }
    /**
     * Keyed by media id; an existing entry makes later startDownload calls for that id return
     * early.
     */
    private val downloaders by lazy { mutableMapOf<String, AliMediaDownloader>() }
    private val downloadDir by lazy { WelderexAppFileApi.getFileStoragePath("download/") }
    private val pendingItems: MutableList<Any> by lazy { ArrayList() }

    /**
     * Runs on each construction, before any downloader can be created; getInstance limits this to
     * a single construction.
     */
    init {
        val byteArray = WelderexAppFileApi.getAssetFileBytes("aliyun/release.dat")
        PrivateService.initService(context, byteArray)
    }

    /**
     * Start queuing an `MediaInfo` for download.
     */
    fun startDownload(mediaInfo: AppMediaInfo, vodInfo: AppVodInfo) {
        val mediaId = mediaInfo.mediaId
        WelderexLogApi.nLog("$tag->addDownloadTask() mediaId=$mediaId")
        // Null or empty ids are ignored, since the id serves both as the map key and as the vid.
        if (mediaId.isNullOrEmpty()) {
            return
        }
        //判断是否已经在下载中
        if (downloaders.containsKey(mediaId)) {
            WelderexLogApi.debug(tag, "addDownloadTask() mediaId=$mediaId is in the download queue")
            return
        }
        //新建下载任务，并使用统一回调处理，然后保存对应的MediaId并在后续的回调中使用。
        val downer = AliDownloaderFactory.create(context)
        downer.setSaveDir(downloadDir)
        attachPreparedListener(mediaInfo, downer)
        attachProgressListener(mediaInfo, downer)
        attachErrorListener(mediaInfo, downer)
        attachCompletionListener(mediaInfo, downer)
        //下载配置参考DownloaderConfig设置
        val downConf = DownloaderConfig()
        downConf.mConnectTimeoutS = 3; // 单位：秒；连接超时时间
        downConf.mNetworkTimeoutMs = (5 * 1000).toLong() // 单位：毫秒；网络超时时间
        //下载配置
        downer.setDownloaderConfig(downConf)

        //进入下载任务队列
        downloaders[mediaId] = downer

        //开始准备
        val vidAuth = VidAuth()
        // The downloader is already in the map here, so repeat calls for this id during
        // preparation are rejected.
        vidAuth.vid = mediaId
        vidAuth.playAuth = vodInfo.playauth
        vidAuth.region = vodInfo.region
        downer.prepare(vidAuth)
    }

    /**
     * 取到本地小文件案例路径存储
     */
    fun getMediaFilePath(mediaId: String): String {
        // Read through a DbPreference delegate keyed by the media id. Unlike isMediaDownloaded,
        // this does not check that the file exists.
        val mediaFilePath by DbPreference(1, "1205_$mediaId", "")

        WelderexLogApi.debug(
            tag,
            "isMediaDownloaded() mediaId=$mediaId mediaFilePath=$mediaFilePath"
        )
        return mediaFilePath
    }

    /**
     * 视频是否已经下载
     */
    fun isMediaDownloaded(mediaId: String?): Boolean {
        // Null or empty ids report false without any lookup.
        if (mediaId.isNullOrEmpty()) {
            return false
        }
        val mediaFilePath by DbPreference(1, "1205_$mediaId", "")

        WelderexLogApi.debug(
            tag,
            "isMediaDownloaded() mediaId=$mediaId mediaFilePath=$mediaFilePath"
        )
        // Downloaded means the stored path names an existing file, not merely that a path was
        // recorded.
        return mediaFilePath.isFileExist()
    }


    private fun attachCompletionListener(
        info: AppMediaInfo,
        downloader: AliMediaDownloader,
    ) {
        // The listener gets this manager, the media info and its own downloader, so its handling
        // can refer back to all three.
        downloader.setOnCompletionListener(CompletionListener(this, info, downloader))
    }

    private fun attachErrorListener(info: AppMediaInfo, downloader: AliMediaDownloader) {
        downloader.setOnErrorListener(ErrorListener(this, info, downloader))
    }

    private fun attachPreparedListener(
        mediaInfo: AppMediaInfo,
        downer: AliMediaDownloader,
    ) {
        downer.setOnPreparedListener(object : AliMediaDownloader.OnPreparedListener {
            override fun onPrepared(info: MediaInfo?) {
            }
        })
    }

    private fun attachProgressListener(
        info: AppMediaInfo,
        downloader: AliMediaDownloader,
    ) {
        // Both downloading and processing percentages are received and discarded.
        downloader.setOnProgressListener(object : AliMediaDownloader.OnProgressListener {
            override fun onDownloadingProgress(percent: Int) {
            }

            override fun onProcessingProgress(percent: Int) {
            }
        })
    }

    companion object {
        private val firstCode = 1
        private val secondCode = 2

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: MediaDownloadManager? = null

        /**
         * Double-checked locking: the outer check skips the lock once the instance is set, and the
         * inner check stops two racing callers from both constructing. Only the first caller's
         * context is used.
         */
        fun getInstance(context: Context): MediaDownloadManager {
            if (instance == null) {
                synchronized(MediaDownloadManager::class.java) {
                    if (instance == null) {
                        instance = MediaDownloadManager(context)
                    }
                }
            }
            // Non-null here, because either it was already set or the locked branch assigned it.
            return instance!!
        }
    }
}
