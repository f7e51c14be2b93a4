/*
 * Wraps the system DownloadManager so that callers refer to downloads by their web URL rather than
 * by id. Every public method queries the whole download list and scans the rows for a matching
 * COLUMN_URI. startDownload reuses a live task or enqueues a new one, isInDownloadQueue and
 * cancelDownload inspect or remove tasks, and a Timer started by startProgressTimer polls the list
 * to report percentages. Whenever a scan meets a failed task it removes it, and it also removes a
 * finished task whose local file can no longer be opened, so the next startDownload enqueues a
 * fresh request. All state lives in the companion: the lazily fetched service, the single progress
 * timer and currentUrl.
 */
package welderex.hub

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import com.welderex.request.api.WelderexRequestClient
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi.debug
import com.welderex.log.api.WelderexLogApi.eLog
import com.welderex.log.api.WelderexLogApi.exception
import com.welderex.log.api.WelderexLogApi.nLog
import welderex.hub.DbHelper.Companion.useCursor
import java.io.FileNotFoundException
import java.util.Timer
import java.util.TimerTask

/**
 * Holds no instance state; every member sits in the companion and is called on the class itself.
 */
class DownloadTaskManager {

    companion object {
        /**
         * Computed once, on first use, from javaClass.simpleName.
         */
        private val tagLazy = lazy { javaClass.simpleName }
        private val tag get() = tagLazy.value

        /**
         * The safe cast gives null when the service is unavailable. Every caller goes through ?.,
         * so each operation then does nothing, and the scan lambdas guard with it?.let.
         */
        private val downloadManagerLazy = lazy {
            AppBaseApplication.application.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
        }
        private val downloadManager get() = downloadManagerLazy.value

        /**
         * Only one progress timer is kept; startProgressTimer cancels the previous one and
         * stopProgressTimer clears it.
         */
        private var downloadTimer: Timer? = null
        /**
         * Holds a URI only while installAction runs for it inside the timer callback, and is reset
         * to null right after.
         */
        private var currentUrl: String? = null

        /**
         * 获取下载进度
         * 下载状态值含义
         * DownloadManager.STATUS_PAUSED=1<<2;//下载暂停
         * DownloadManager.STATUS_PENDING=1<<0;//等待下载
         * DownloadManager.STATUS_RUNNING=1<<1;//正在下载
         * DownloadManager.STATUS_SUCCESSFUL=1<<3;//下载完成
         * DownloadManager.STATUS_FAILED=1<<4;//下载失败
         */
        private fun reportDownloadProgress(
            downloadProgressCallback: (downloadUri: String, downloadProgress: Int) -> Unit,
            specifyUri: String?
        ) {
            // Turns each row's status into a percentage. If specifyUri is set, only the first row
            // whose URI equals it reaches the callback and the scan stops; if specifyUri is null
            // or empty, every row is reported. One try wraps the whole loop, so an error on any
            // row is logged and ends the scan.
            downloadManager?.query(DownloadManager.Query())
                .useCursor {
                    try {
                        it?.let {
                            it.moveToFirst()
                            while (!it.isAfterLast) {
                                val downloadUri =
                                    it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                                val downloadState =
                                    it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                val downloadProgress = when (downloadState) {
                                    DownloadManager.STATUS_SUCCESSFUL -> {
                                        // Finished tasks report 100, which startProgressTimer
                                        // treats as the signal to call installAction.
                                        100
                                    }
                                    DownloadManager.STATUS_FAILED -> {
                                        val downloadId =
                                            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                                        eLog("$tag->registerDownloadProgressUpdate() download failed remove task id=$downloadId")
                                        // A failed task is removed at once and reported as 0, so
                                        // later scans no longer see it.
                                        removeDownloadTask(downloadId)
                                        0
                                    }
                                    else -> {
                                        val downloadBytesSoFar =
                                            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                        val downloadBytesTotal =
                                            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                        // Integer percentage: for example, 2,500 of 10,000 bytes
                                        // gives 250,000 / 10,000 = 25. A total that is not
                                        // positive, as when the size is not yet known, gives 0
                                        // instead of dividing.
                                        if (downloadBytesTotal > 0) ((downloadBytesSoFar * 100) / downloadBytesTotal).toInt() else 0
                                    }
                                }
                                // Logged for every row, including rows that the URI filter below
                                // skips.
                                debug(
                                    tag,
                                    "getDownloadProgress() downloadUri=$downloadUri downloadProgress=$downloadProgress"
                                )
                                if (!specifyUri.isNullOrEmpty()) {
                                    if (specifyUri == downloadUri) {
                                        downloadProgressCallback.invoke(
                                            downloadUri,
                                            downloadProgress
                                        )
                                        break
                                    }
                                } else {
                                    downloadProgressCallback.invoke(downloadUri, downloadProgress)
                                }
                                it.moveToNext()
                            }
                        }
                    } catch (e: Exception) {
                        exception(tag, e)
                    }
                }
        }

        /**
         * 移除下载任务
         */
        private fun removeDownloadTask(downloadId: Long) {
            nLog("$tag->removeDownloadTask() downloadId=$downloadId")
            // Negative ids, such as the -1 placeholder used in startDownload, are ignored, so
            // passing the placeholder has no effect.
            if (downloadId >= 0L) {
                downloadManager?.remove(downloadId)
            }
        }
        /**
         * 记录新加入的下载任务
         */
        private fun insertDownloadTask(downloadId: Long) {
            // Only logs the new id; nothing is stored.
            nLog("$tag->insertDownloadTask() downloadId=$downloadId")
        }


        /**
         * 开始下载
         */
        fun startDownload(
            url: String?,
            fileName: String?,
            onlyWifi: Boolean,
            notificationVisiable: Boolean,
            notificationTitle: String?,
            notificationDescription: String?
        ): Boolean {
            // The result is true for every non-empty url, whatever id the scan or the enqueue
            // produces, so it does not show whether a task really exists.
            var startDownloadSuccess = false
            if (url.isNullOrEmpty()) {
                nLog("$tag->startDownload() failed url=$url is null!")
                return startDownloadSuccess
            }
            // This only shows a toast; the method carries on either way, and the request below waits
            // for Wi-Fi.
            if (onlyWifi && !WelderexRequestClient.isWifiAvailable(AppBaseApplication.application)) {
                WelderexAppUiApi.showToast(R.string.not_available_network_while_downloading)
            }
            // -1 means there is no reusable task. The scan sets it to an existing id only when the
            // first row with this exact URL is still usable.
            var downloadId = -1L
            downloadManager?.query(DownloadManager.Query()).useCursor {
                it?.let {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        // The try sits inside the loop, so a row that fails to read is logged and
                        // skipped rather than ending the scan.
                        try {
                            var currentDownloadId =
                                it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                            val downloadLocalUri =
                                it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            val downloadWebUri =
                                it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                            val downloadTitle =
                                it.getString(it.getColumnIndex(DownloadManager.COLUMN_TITLE))
                            val downloadState =
                                it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            debug(
                                tag,
                                "startDownload() download queue downloadUri=$downloadWebUri downloadId=$currentDownloadId downloadState=$downloadState"
                            )
                            // Exact string match on the web URL; the first matching row decides,
                            // and each branch breaks.
                            if (url == downloadWebUri) {
                                when (downloadState) {
                                    DownloadManager.STATUS_SUCCESSFUL -> {
                                        // Opening and closing the local file checks that the
                                        // finished download still exists. If the file is gone, the
                                        // task is removed and -1 makes the code below enqueue it
                                        // again.
                                        try {
                                            AppBaseApplication.application.contentResolver
                                                .openFileDescriptor(
                                                    Uri.parse(downloadLocalUri),
                                                    "r"
                                                )
                                                ?.close()
                                            nLog("$tag->startDownload() has finished downloadUri=$downloadWebUri localUri=$downloadLocalUri")
                                        } catch (fnf: FileNotFoundException) {
                                            exception(tag, fnf)
                                            removeDownloadTask(currentDownloadId)
                                            currentDownloadId = -1L
                                        }
                                        downloadId = currentDownloadId
                                        break
                                    }
                                    DownloadManager.STATUS_FAILED -> {
                                        // A failed task is discarded, and a fresh request is
                                        // enqueued below.
                                        removeDownloadTask(currentDownloadId)
                                        downloadId = -1L
                                        break
                                    }
                                    else -> {
                                        // Pending, running and paused tasks are reused, so a
                                        // repeated call does not start a duplicate.
                                        downloadId = currentDownloadId
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            exception(tag, e)
                        }
                        it.moveToNext()
                    }
                }
            }
            if (downloadId < 0L) {
                // Reached when no row matched, or when the match had failed or had lost its file.
                val webUriInstance = Uri.parse(url);
                val downloadRequest: DownloadManager.Request =
                    DownloadManager.Request(webUriInstance).also {
                        /**
                         * 设置允许使用的网络类型，默认全部，仅Wi-Fi时只用Wi-Fi
                         */
                        it.setAllowedNetworkTypes(
                            if (onlyWifi) DownloadManager.Request.NETWORK_WIFI
                            else DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
                        )
                        /**
                         * 设置漫游状态下是否可以下载（默认允许）
                         */
                        it.setAllowedOverRoaming(true)
                        /**
                         * 下载到App专属外部目录的Download文件夹下，未指定文件名时从url中取
                         */
                        it.setDestinationInExternalFilesDir(
                            AppBaseApplication.application,
                            Environment.DIRECTORY_DOWNLOADS,
                            (fileName ?: url.getFileName()).toString()
                        )
                        // The type comes from the URL's extension: a URL ending in .pdf maps to
                        // application/pdf, and an unknown extension gives null.
                        it.setMimeType(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
                        )
                        /**
                         * 设置是否在系统的下载管理界面中可见
                         */
                        it.setVisibleInDownloadsUi(false)
                        /**
                         * 设置是否在通知栏显示下载进度
                         */
                        if (!notificationVisiable) {
                            it.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        } else {
                            // Title and description are set only when the notification is shown.
                            it.setTitle(notificationTitle)
                            it.setDescription(notificationDescription)
                            it.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        }

                    }
                // Gives -1 when the service is unavailable; insertDownloadTask below only logs the
                // value.
                downloadId = downloadManager?.enqueue(downloadRequest) ?: -1
                insertDownloadTask(downloadId)
            }
            startDownloadSuccess = true
            return startDownloadSuccess
        }

        /**
         * 取消下载
         */
        fun cancelDownload(specifyUri: String?) {
            // Ids are collected during the scan and removed in one call afterwards. With
            // specifyUri set, only the first row with that URI is collected; with it null or
            // empty, every task in the list is collected, so cancelDownload(null) removes them
            // all.
            val downloadIdList = arrayListOf<Long>()
            downloadManager?.query(DownloadManager.Query()).useCursor {
                try {
                    it?.let {
                        it.moveToFirst()
                        while (!it.isAfterLast) {
                            val currentDownloadId =
                                it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                            val downloadWebUri =
                                it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                            if (!specifyUri.isNullOrEmpty()) {
                                if (specifyUri == downloadWebUri) {
                                    nLog("$tag->cancleDownload() downloadUri=$downloadWebUri downloadId=$currentDownloadId")
                                    downloadIdList.add(currentDownloadId)
                                    break
                                }
                            } else {
                                nLog("$tag->cancleDownload() downloadUri=$downloadWebUri downloadId=$currentDownloadId")
                                downloadIdList.add(currentDownloadId)
                            }
                            it.moveToNext()
                        }
                    }
                } catch (e: Exception) {
                    exception(tag, e)
                }
            }
            if (downloadIdList.isNotEmpty()) {
                // The spread operator passes the ids as the vararg of DownloadManager.remove.
                downloadManager?.remove(*downloadIdList.toLongArray())
            }
        }

        /**
         * 当前url是否在下载列表中
         */
        fun isInDownloadQueue(specifyUri: String?): Boolean {
            var isInDownloadQueue = false
            // A null or empty URI returns false without querying.
            if (specifyUri.isNullOrEmpty()) return isInDownloadQueue
            downloadManager?.query(DownloadManager.Query()).useCursor {
                try {
                    it?.let {
                        it.moveToFirst()
                        while (!it.isAfterLast) {
                            val downloadWebUri =
                                it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                            val downloadState =
                                it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            val localUri =
                                it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            val downloadId =
                                it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                            // The first matching row decides. A finished task with a readable
                            // file, or a pending, running or paused task, gives true. A finished
                            // task with a missing file, or a failed task, is removed and gives
                            // false. With no match the result stays false.
                            if (!specifyUri.isNullOrEmpty() && specifyUri == downloadWebUri) {
                                when (downloadState) {
                                    DownloadManager.STATUS_SUCCESSFUL -> {
                                        isInDownloadQueue = try {
                                            AppBaseApplication.application.contentResolver.openFileDescriptor(
                                                Uri.parse(localUri),
                                                "r"
                                            )
                                                ?.close()
                                            nLog("$tag->isInDownloadQueue() has finished downloadUri=$downloadWebUri localUri=$localUri")
                                            true
                                        } catch (fnf: FileNotFoundException) {
                                            exception(tag, fnf)
                                            removeDownloadTask(downloadId)
                                            false
                                        }
                                        break
                                    }
                                    // Failed tasks count as absent and are removed, so a later
                                    // startDownload enqueues a new one.
                                    DownloadManager.STATUS_FAILED -> {
                                        isInDownloadQueue = false
                                        removeDownloadTask(downloadId)
                                        break
                                    }
                                    else -> {
                                        isInDownloadQueue = true
                                        break
                                    }
                                }
                            }
                            it.moveToNext()
                        }
                    }
                } catch (e: Exception) {
                    exception(tag, e)
                }
            }
            debug(tag, "isInDownloadQueue() specifyUri=$specifyUri isDownloading=$isInDownloadQueue")
            return isInDownloadQueue
        }

        /**
         * 开始下载进度的Timer
         */
        fun startProgressTimer(
            duration: Long,
            delay: Long,
            specifyUri: String?,
            downloadProgressCallback: (downloadUri: String, downloadProgress: Int) -> Unit,
            installAction: (downloadUri: String) -> Boolean
        ) {
            try {
                // An earlier timer is cancelled first, so this class runs at most one polling
                // timer.
                downloadTimer?.let {
                    it.purge()
                    it.cancel()
                }
                // Non-daemon timer thread: the first poll runs after delay ms and then every
                // duration ms at a fixed rate.
                downloadTimer = Timer("download_progress_timer", false).also {
                    it.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            // The callbacks below run on the timer thread, not on the main thread.
                            reportDownloadProgress({ downloadUri, downloadProgress ->
                                val updateDownloadProgress = downloadUri != currentUrl
                                if (updateDownloadProgress) {
                                    downloadProgressCallback.invoke(downloadUri, downloadProgress)
                                    // At 100, installAction receives the URI. If it returns true,
                                    // the task is cancelled and later ticks no longer report it.
                                    // If it returns false, the task stays, so every later tick
                                    // reports 100 again and calls installAction again.
                                    if (downloadProgress == 100) {
                                        currentUrl = downloadUri
                                        if (installAction.invoke(downloadUri)) {
                                            cancelDownload(downloadUri)
                                        }
                                        currentUrl = null
                                    }
                                }
                            }, specifyUri)
                        }
                    }, delay, duration)
                }
            } catch (e: Exception) {
                // Scheduling errors, such as a duration that is not positive, are logged instead
                // of thrown.
                exception(tag, e)
            }
        }

        /**
         * 停止下载进度的Timer
         */
        fun stopProgressTimer() {
            // Does nothing when no timer exists. Afterwards no progress callbacks arrive until
            // startProgressTimer is called again.
            downloadTimer?.purge()
            downloadTimer?.cancel()
            downloadTimer = null
        }

    }

}
