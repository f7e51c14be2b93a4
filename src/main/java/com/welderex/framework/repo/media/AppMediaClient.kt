/*
 * A process-wide singleton that drives a media browser service and relays what the session reports
 * to two PlaybackCallback listeners and one ActionCallback. MediaServiceConnectionCallback builds
 * the MediaControllerCompat from the browser's session token and registers controllerCallback.
 * From then on, state and metadata changes arrive through controllerCallback and fan out to the
 * listeners. onStartMediaPlayer either toggles the current item or stops playback, checks
 * authorization, records the new item and subscribes the browser with the item and the whole
 * playlist as extras. browser and controller start null, and every transport call goes through
 * safe calls, so nothing is sent until a connection has set them.
 */
package com.welderex.framework.repo.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.media.pojo.AppMediaInfo
import com.welderex.log.api.WelderexLogApi

import welderex.hub.MediaPlayMode
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes
import welderex.hub.isHttpUrl
import welderex.hub.toContentUri
import welderex.hub.getHashedFileName

class AppMediaClient {
    var categoryId: String? = null
        private set
    /**
     * permissions, skipAuth and allowedKcIds together decide in onStartMediaPlayer whether a new
     * item may start.
     */
    private var permissions: Array<String>? = null
    private var skipAuth: Boolean = false
    private var allowedKcIds: List<String>? = null
    /**
     * A single Bundle is reused for every subscribe call and cleared first, so keys from an
     * earlier item never carry over.
     */
    private val subscribeExtras = android.os.Bundle()
    var playMode: MediaPlayMode = MediaPlayMode.MEDIA_PLAY_MODE_BACKGROUND
        private set

    private val tag by lazy { AppMediaClient::class.java.simpleName }
    /**
     * The position in this list is matched against AppMediaInfo.mediaIndex by getNextMediaInfo and
     * getPreviousMediaInfo.
     */
    val playlist by lazy { arrayListOf<AppMediaInfo>() }

    interface PlaybackCallback {
        fun onPlay()
        fun onPause()
        fun onError(errorCode: Int?, errorMsg: CharSequence?)
        fun onLoading(loadingPercent: Int?)
        fun onProgress(during: Long?, progress: Long?)
        fun onMediaChanged(mediaInfo: AppMediaInfo)
        fun onReset()
    }

    interface ActionCallback {
        fun onMediaStart(mediaInfo: AppMediaInfo?)
        fun onMediaSwitch(mediaInfo: AppMediaInfo?)
        fun onKcChanged(categoryId: String?, kcId: String?)
        fun onPermissionRequired(grant: Array<String>?)
    }

    /**
     * duration and position are written only by the STATE_CONNECTING branch and are cleared by
     * stopPlayback.
     */
    var duration: Long? = null
    var position: Long? = null
    var currentMediaInfo: AppMediaInfo? = null
    var isPlaying: Boolean = false
    var primaryCallback: PlaybackCallback? = null
    var secondaryCallback: PlaybackCallback? = null
        private set
    var actionCallback: ActionCallback? = null
        private set

    private val controllerCallback = object : MediaControllerCompat.Callback() {

        override fun onSessionReady() {
            super.onSessionReady()
        }

        override fun onSessionDestroyed() {
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            WelderexLogApi.nLog("onPlaybackStateChanged() state=${state?.state} position=${state?.position} " +
                    "errorCode=${state?.errorCode} errorMessage=${state?.errorMessage}")

            // The flag is cleared before the when, so every state other than STATE_PLAYING leaves
            // isPlaying false.
            isPlaying = false

            when (state?.state) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    isPlaying = true
                    primaryCallback?.onPlay()
                    secondaryCallback?.onPlay()
                }
                PlaybackStateCompat.STATE_PAUSED -> {
                    state.extras?.getLong("extra_key_media_during")?.let {
                        state.extras?.putLong("extra_key_media_during", it)
                    }
                    primaryCallback?.onPause()
                    secondaryCallback?.onPause()
                }
                PlaybackStateCompat.STATE_CONNECTING -> {
                    // Bundle.getLong gives 0 when the key is absent, so duration becomes 0 rather
                    // than null unless the extras themselves are null.
                    duration = state.extras?.getLong("extra_key_media_during")
                    position = state.position
                    primaryCallback?.onProgress(duration, position)
                    secondaryCallback?.onProgress(duration, position)
                }
                PlaybackStateCompat.STATE_BUFFERING -> {
                    // In the buffering state the position field carries a load percentage,
                    // truncated to Int, and is not a time.
                    val percent = state.position.toInt()
                    primaryCallback?.onLoading(percent)
                    secondaryCallback?.onLoading(percent)
                }
                PlaybackStateCompat.STATE_STOPPED -> {
                    primaryCallback?.onReset()
                    secondaryCallback?.onReset()
                }
                PlaybackStateCompat.STATE_ERROR -> {
                    primaryCallback?.onError(state.errorCode, state.errorMessage)
                    secondaryCallback?.onError(state.errorCode, state.errorMessage)
                }
                PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                    // The skip states pick the neighbour from the local playlist and restart it
                    // through onStartMediaPlayer. Nothing happens when there is no neighbour.
                    getNextMediaInfo(showPrompts = true)?.let { onStartMediaPlayer(it) }
                }
                PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> {
                    getPreviousMediaInfo(showPrompts = true)?.let { onStartMediaPlayer(it) }
                }
                PlaybackStateCompat.STATE_NONE -> sendOpenAction()
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // The item arrives as JSON and is parsed with Moshi. A parse failure is logged and
            // leaves currentMediaInfo and the listeners unchanged.
            val json = metadata?.getString("extra_key_media_data")
            var mediaInfo: AppMediaInfo? = null
            if (!json.isNullOrEmpty()) {
                val adapter = WelderexAppJsonApi.moshi.adapter(AppMediaInfo::class.java)
                try {
                    mediaInfo = adapter.fromJson(json)
                } catch (e: Exception) {
                    WelderexLogApi.exception(WelderexAppJsonApi.TAG, e)
                }
            }
            if (mediaInfo != null) {
                currentMediaInfo = mediaInfo
                primaryCallback?.onMediaChanged(mediaInfo)
                secondaryCallback?.onMediaChanged(mediaInfo)
                actionCallback?.onMediaStart(mediaInfo)
                actionCallback?.onKcChanged(categoryId, mediaInfo.kcId)
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        override fun onShuffleModeChanged(shuffleMode: Int) {
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppMediaClient? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized stops two threads from each creating one.
         */
        fun getInstance(): AppMediaClient = instance ?: synchronized(AppMediaClient::class.java) {
            instance ?: AppMediaClient().also { instance = it }
        }
    }

    private var browser: MediaBrowserCompat? = null
    private var controller: MediaControllerCompat? = null

    fun getMediaUri(mediaInfo: AppMediaInfo): Uri? {
        // Does the same work as resolveCoverPath, including a possible download or extraction,
        // before turning the path into a content Uri.
        return resolveCoverPath(mediaInfo)?.toContentUri(AppBaseApplication.application)
    }

    fun sendPlayPauseBroadcast(context: Context) {
        // setPackage limits delivery of the broadcast to receivers in this app's own package.
        context.sendBroadcast(Intent("com.welderex.media.action.play_pause").apply {
            setPackage(AppBaseApplication.application.packageName)
        })
    }

    fun skipToNext() {
        controller?.transportControls?.skipToNext()
    }

    fun skipToPrevious() {
        controller?.transportControls?.skipToPrevious()
    }

    fun stopPlayback() {
        duration = null
        position = null
        controller?.transportControls?.stop()
    }

    fun stopAndNotify() {
        // Listeners are reset at once instead of waiting for the session to report STATE_STOPPED.
        primaryCallback?.onReset()
        secondaryCallback?.onReset()
        controller?.transportControls?.sendCustomAction("com.welderex.media.action.stop", null)
    }

    /**
     * Builds a cache name from dtype plus the cover. For example, dtype "2" with cover "a.jpg"
     * gives "2_a.jpg" in the image/ storage folder, while an HTTP cover uses its hashed name. An
     * existing file is returned as is. Otherwise a URL is downloaded, or a plain name is read from
     * the dictionary named by cikuName. It returns null when cover is empty, the download yields
     * null or the key is not found.
     */
    fun resolveCoverPath(mediaInfo: AppMediaInfo): String? {
        if (mediaInfo.cover.isNullOrEmpty()) {
            return null
        }

        val fileName = if (mediaInfo.cover!!.isHttpUrl) {
            mediaInfo.dtype + "_" + mediaInfo.cover!!.getHashedFileName()
        } else {
            mediaInfo.dtype + "_" + mediaInfo.cover
        }

        var path: String? = WelderexAppFileApi.getFileStoragePath("image/") + fileName
        if (WelderexAppFileApi.isFileExist(path)) {
            return path
        }

        if (mediaInfo.cover!!.isHttpUrl) {
            path = WelderexAppRequestApi.downloadFileRequest(mediaInfo.cover, path)
            if (path == null) {
                return null
            }
        } else {
            val mediaZip = WelderexAppLexiconApi.getADict(mediaInfo.cikuName)
            val buffer = mediaZip?.searchByKeyForBuffer(mediaInfo.cover)
            if (buffer != null) {
                path = WelderexAppFileApi.saveFile(path, buffer)
            } else {
                return null
            }
        }

        return path
    }

    fun getNextMediaInfo(showPrompts: Boolean): AppMediaInfo? {
        WelderexLogApi.error(tag, "getNextMediaInfo() showPrompts=$showPrompts")

        // With no current item or no mediaIndex the index counts as 0, so the next item is
        // playlist[1]. With mediaIndex 3 and a playlist of 4 items, index 4 gives null.
        val currentPosition = currentMediaInfo?.mediaIndex ?: 0
        val mediaInfo = playlist.getOrNull(currentPosition+1)

        if (mediaInfo == null) {
            // The toast appears only for playlists of two or more items, so a single-item list
            // stays silent.
            if (showPrompts && playlist.size >= 2) {
                WelderexAppUiApi.showToast(StringRes.no_next_media)
            }
            return null
        }
        WelderexLogApi.debug(tag, "onSkipNextVideo() mediaInfo=$mediaInfo")
        return mediaInfo
    }

    fun getPreviousMediaInfo(showPrompts: Boolean): AppMediaInfo? {
        WelderexLogApi.error(tag, "getPreviousMediaInfo() showPrompts=$showPrompts")

        val currentPosition = currentMediaInfo?.mediaIndex ?: 0
        // getOrNull handles index -1. With no current item, or at index 0, there is no previous
        // item and null is returned.
        val mediaInfo = playlist.getOrNull(currentPosition - 1)
                ?: if (showPrompts) {
                    WelderexAppUiApi.showToast(StringRes.no_previous_media)
                    return null
                } else {
                    return null
                }

        WelderexLogApi.debug(tag, "getPreviousMediaInfo() mediaInfo=$mediaInfo")
        return mediaInfo
    }

    fun onStartMediaPlayer(
        mediaInfo: AppMediaInfo,
        fromUser: Boolean = false,
        updatePlayState: Boolean = true,
        isReplay: Boolean = false
    ) {
        if (mediaInfo.mediaId.isNullOrEmpty()) {
            WelderexLogApi.eLog("startMediaPlay() params exception mediaInfo=$mediaInfo")
            return
        }

        WelderexLogApi.nLog("startMediaPlay() mediaInfo=$mediaInfo nowMediaInfo=${currentMediaInfo?.kcId} " +
                "fromUser=$fromUser updatePlayState=$updatePlayState isReplay=$isReplay")

        // The same kcId, a non-video item and no replay mean a toggle of what is already loaded.
        // This also matches when both kcIds are null, which includes the case with no current item
        // and a null kcId.
        if (currentMediaInfo?.kcId == mediaInfo.kcId && !mediaInfo.isVideo && !isReplay) {
            actionCallback?.onMediaStart(mediaInfo)
            if (!updatePlayState) {
                return
            }
            when (controller?.playbackState?.state) {
                // A user tap really pauses the session. Otherwise only the listeners are told of a
                // pause, and the session keeps its state. States other than these three do
                // nothing.
                PlaybackStateCompat.STATE_CONNECTING, PlaybackStateCompat.STATE_PLAYING -> {
                    if (fromUser) {
                        controller?.transportControls?.pause()
                    } else {
                        primaryCallback?.onPause()
                        secondaryCallback?.onPause()
                    }
                }
                PlaybackStateCompat.STATE_PAUSED -> {
                    controller?.transportControls?.play()
                }
            }
            return
        }

        // Playback is stopped before the authorization check, so an item that is refused leaves
        // nothing playing.
        stopPlayback()

        if (!skipAuth) {
            // The client is authorized if any listed permission is granted. A null or empty array
            // counts as not authorized. After that, an allowedKcIds entry equal to the kcId (null
            // treated as "0") still lets the item through. A null allowedKcIds lets nothing
            // through this way.
            val authorize = permissions.takeIf { !it.isNullOrEmpty() }?.any {
                return@any WelderexAppAuthApi.isAuthorize(it)
            } ?: false
            if (!authorize && allowedKcIds?.contains(mediaInfo.kcId ?: "0") != true) {
                actionCallback?.onPermissionRequired(permissions)
                stopAndNotify()
                return
            }
        }

        // currentMediaInfo is updated before the subscribe, so later session callbacks and
        // playlist navigation use the new item.
        currentMediaInfo = mediaInfo
        primaryCallback?.onMediaChanged(mediaInfo)
        secondaryCallback?.onMediaChanged(mediaInfo)
        actionCallback?.onMediaSwitch(mediaInfo)

        subscribeExtras.clear()
        subscribeExtras.putParcelable("extra_key_media_info", mediaInfo)
        subscribeExtras.putParcelableArrayList("extra_key_media_list_info", playlist)
        // The parent id is the kcId, or "0" when null. The extras carry the item and the full
        // playlist, and the empty SubscriptionCallback discards any children returned.
        browser?.subscribe(mediaInfo.kcId ?: "0", subscribeExtras, object : MediaBrowserCompat.SubscriptionCallback() {})

        WelderexLogApi.nLog("onSwitchPlayerState() media source update!")
    }

    fun sendOpenAction() {
        controller?.transportControls?.sendCustomAction("com.welderex.media.action.open", null)
    }

    /**
     * client and onReady are lateinit and must be assigned before the browser connects, or
     * onConnected throws. startTime only feeds the elapsed-time logs.
     */
    internal class MediaServiceConnectionCallback : MediaBrowserCompat.ConnectionCallback() {

        lateinit var client: AppMediaClient
        var startTime: Long = 0
        lateinit var onReady: () -> Unit

        override fun onConnected() {
            WelderexLogApi.dLog("MediaService onConnected()")

            // onReady runs whenever the browser reports it is connected, even if no session token
            // was available and no controller was built.
            if (client.browser?.isConnected == true) {
                client.browser?.sessionToken?.let {
                    client.controller = MediaControllerCompat(AppBaseApplication.application, it)
                    client.controller?.registerCallback(client.controllerCallback)
                }

                WelderexLogApi.dLog("[MT] media service onConnected() [${System.currentTimeMillis()-startTime}]")

                onReady()
            }
        }

        /**
         * A failed or suspended connection is only logged. controller keeps any earlier value.
         */
        override fun onConnectionFailed() {
            WelderexLogApi.eLog("[MT] media service onConnectionFailed() [${System.currentTimeMillis()-startTime}]")
        }

        override fun onConnectionSuspended() {
            WelderexLogApi.eLog("[MT] media service onConnectionSuspended() [${System.currentTimeMillis()-startTime}]")
        }
    }
}
