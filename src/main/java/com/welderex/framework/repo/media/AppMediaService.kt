/*
 * Runs media playback as a browsable service: a media session receives transport commands from
 * controllers, media buttons, the notification and in-app broadcasts, and sends them to an
 * AliyunVodController player. A client subscribes with an options bundle holding the current item
 * and its list. onLoadChildren then either binds a downloaded local file or fetches VOD auth info
 * and binds that, publishing one metadata item back. Every state change goes through
 * setPlaybackState, which checks vodInfo and the download state to choose the published state and
 * actions, and then refreshes or cancels notification 2561. Audio focus, the foreground
 * notification and the coroutine scope all follow the service lifecycle from onCreate to
 * onDestroy.
 */
package com.welderex.framework.repo.media

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationManagerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.media.pojo.AppMediaInfo
import com.welderex.framework.repo.network.pojo.AppVodInfo
import com.welderex.log.api.WelderexLogApi

import welderex.hub.AliyunVodController
import welderex.hub.MediaDownloadManager
import welderex.hub.MediaNotificationHelper
import welderex.hub.MediaPlayMode
import welderex.hub.PropertyDelegate
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppMediaService : MediaBrowserServiceCompat() {
    companion object {
        private val TAG = "media_${WelderexAppEnvApi.atypeId}"

        /**
         * Gives callers the log tag built from the app type id when the companion is first used.
         */
        fun getTagName(): String {
            return TAG
        }
    }

    /**
     * Turns in-app media broadcasts and the noisy-audio system broadcast into the same session
     * callback calls that media controllers use. It is created and registered in onCreate and
     * unregistered in onDestroy.
     */
    inner class MediaPlayerReceiver : BroadcastReceiver() {
        fun register() {
            try {
                val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                filter.addAction("com.welderex.media.action.previous")
                filter.addAction("com.welderex.media.action.next")
                filter.addAction("com.welderex.media.action.play_pause")
                filter.addAction("com.welderex.media.action.pause")
                filter.addAction("com.welderex.media.action.stop")
                filter.addAction("com.welderex.media.action.open")
                // On O and later the receiver is registered as not exported. Older releases use
                // the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    @Suppress("UnspecifiedRegisterReceiverFlag")
                    registerReceiver(this, filter)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception("MediaPlayerReceiver", e)
            }
        }

        fun unregister() {
            try {
                unregisterReceiver(this)
            } catch (e: Exception) {
                WelderexLogApi.exception("MediaPlayerReceiver", e)
            }
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            WelderexLogApi.error(
                "MediaPlayerReceiver",
                "onReceive() action=${intent?.action}"
            )
            when (intent?.action) {
                // Audio becoming noisy, for example headphones unplugged, is handled the same way
                // as an explicit pause.
                AudioManager.ACTION_AUDIO_BECOMING_NOISY,
                "com.welderex.media.action.pause" -> {
                    sessionCallback.onPause()
                }

                "com.welderex.media.action.previous" -> {
                    sessionCallback.onSkipToPrevious()
                }

                "com.welderex.media.action.next" -> {
                    sessionCallback.onSkipToNext()
                }

                "com.welderex.media.action.stop" -> {
                    // Stop and open go through onCustomAction rather than onStop, so the
                    // notification, foreground state and cached media data are cleared as well.
                    sessionCallback.onCustomAction(
                        "com.welderex.media.action.stop",
                        null
                    )
                }

                "com.welderex.media.action.open" -> {
                    sessionCallback.onCustomAction(
                        "com.welderex.media.action.open",
                        null
                    )
                }

                "com.welderex.media.action.play_pause" -> {
                    // While a video is shown on the play page, this toggle is ignored here.
                    if (isMediaPlayPage()) return
                    // A null player counts as not playing, so the toggle then calls onPlay.
                    val isPlaying = mediaPlayer?.isPlaying() == true
                    sessionCallback.apply {
                        if (isPlaying) onPause() else onPlay()
                    }
                }
            }
        }
    }

    /**
     * Using SupervisorJob means one failed load or download coroutine does not cancel the others.
     * onDestroy cancels the whole scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Playback speed is delegated to PropertyDelegate with a default of 1.0f. Its value is the
     * speed reported in every published playback state.
     */
    private var playbackSpeed: Float by PropertyDelegate("00676", 1.0f)
    private val tag by lazy { AppMediaService::class.java.simpleName }
    private val extrasBundle by lazy { Bundle() }
    private val api: MediaDownloadManager by lazy {
        MediaDownloadManager.getInstance(AppBaseApplication.application)
    }

    /**
     * The session stays null until onCreate. Every use goes through a safe call.
     */
    private var mediaSession: MediaSessionCompat? = null
    /**
     * The controller is set only if onCreate got a session token. updateNotification catches the
     * access error if it was never set.
     */
    private lateinit var mediaController: MediaControllerCompat
    private var mediaPlayer: AliyunVodController? = null
    private lateinit var notificationBuilder: MediaNotificationHelper
    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var mediaPlayerReceiver: MediaPlayerReceiver
    private var audioManager: AudioManager? = null
    private var notification: Notification? = null
    /**
     * The list comes from the subscription options. Prev/next lookups index into it with
     * currentMediaInfo.mediaIndex.
     */
    private var mediaList: List<AppMediaInfo>? = null
    private var currentMediaInfo: AppMediaInfo? = null

    // 播放状态
    private var vodInfo: AppVodInfo? = null
    /**
     * This is set when focus is lost during playback, so that regaining focus resumes only what
     * was actually playing.
     */
    private var resumeOnFocus = false

    private val playerListener: AliyunVodController.PlaybackListener =
        object : AliyunVodController.PlaybackListener {

        }

    // 音频焦点监听器
    private val afChangeListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // 重新获得焦点，恢复播放
                // 需要检查是否应该恢复播放
                if (resumeOnFocus) {
                    // Resuming goes through onPlay, so the state is republished and focus is
                    // requested again.
                    sessionCallback.onPlay()
                }
                // The flag is cleared on every gain, so a later gain after a user pause does not
                // resume playback.
                resumeOnFocus = false
            } else {
                // 失去焦点 (AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 均在此处理)
                // 检查当前是否在播放，如果在播放，标记需要恢复
                if (mediaPlayer?.isPlaying() == true) {
                    // Setting the flag before onPause matters, because after the pause isPlaying
                    // would report false.
                    resumeOnFocus = true
                }
                // 暂停播放
                sessionCallback.onPause()
            }
        }

    /**
     * Holds the single handler for all transport commands. Receiver broadcasts, media buttons and
     * the focus listener all call into this same object.
     */
    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            WelderexLogApi.dLog(tag + "->sessionCallback onPlay()")
            mediaPlayer?.resume()
            setPlaybackState(PlaybackStateCompat.STATE_PLAYING)
            // Focus is requested after the player resumes and the state is published. Any focus
            // loss is then handled by afChangeListener.
            requestAudioFocus()
        }

        override fun onPause() {
            WelderexLogApi.dLog(tag + "->sessionCallback onPause()")
            mediaPlayer?.pause()
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onStop() {
            WelderexLogApi.dLog(tag + "->sessionCallback onStop()")
            // STOPPED is published before the player is stopped and reset. With valid media it is
            // published with no actions, because setPlaybackState gives STOPPED none.
            setPlaybackState(PlaybackStateCompat.STATE_STOPPED)
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            abandonAudioFocus()
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            WelderexLogApi.dLog(tag + "->sessionCallback onCustomAction() action=" + action)
            when (action) {
                "com.welderex.media.action.open" -> {
                    // 点击通知打开界面
                    setPlaybackState(PlaybackStateCompat.STATE_NONE)
                }

                "com.welderex.media.action.stop" -> {
                    // Stop runs onStop first. It then removes the notification and the foreground
                    // state and clears the cached media, both here and in AppMediaClient.
                    onStop()
                    // 取消通知
                    notificationManager.cancel(2561)
                    // 停止前台服务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // STOP_FOREGROUND_REMOVE, or true on older releases, also takes down the
                        // foreground notification.
                        this@AppMediaService.stopForeground(STOP_FOREGROUND_REMOVE)
                    } else {
                        @Suppress("DEPRECATION")
                        this@AppMediaService.stopForeground(true)
                    }
                    // Clearing this makes the next background load in onLoadChildren build a new
                    // notification and call startForeground again.
                    notification = null
                    // 清除数据
                    currentMediaInfo = null
                    vodInfo = null
                    mediaList = null
                    AppMediaClient.getInstance().apply {
                        duration = null
                        position = null
                        currentMediaInfo = null
                    }
                }

                "com.welderex.media.action.download" -> {
                    // TIRAMISU and later use the type-safe getParcelable. Older releases cast the
                    // untyped result, which yields null on a type mismatch.
                    val extraInfo: AppMediaInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras?.getParcelable(
                            "extra_key_media_info",
                            AppMediaInfo::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        extras?.getParcelable<Parcelable>("extra_key_media_info") as? AppMediaInfo
                    }
                    extraInfo?.let { mediaInfo ->
                        val id = mediaInfo.mediaId
                        // If the requested media id matches the video id of the loaded vodInfo,
                        // the cached auth info is reused and no new request is made.
                        if (id == vodInfo?.videometa?.VideoId) {
                            playMedia(mediaInfo, vodInfo!!)
                        } else {
                            // Otherwise the VOD info is fetched on IO and the result is handled on
                            // Main.
                            scope.launch(Dispatchers.Main) {
                                val info = withContext(Dispatchers.IO) {
                                    WelderexAppRequestApi.vodInfo(
                                        mediaInfo.dtype,
                                        mediaInfo.grant,
                                        mediaInfo.kcId,
                                        mediaInfo.mediaId
                                    )
                                }
                                // Invalid info is dropped without any state change or message.
                                if (info.isVideoValid()) {
                                    playMedia(mediaInfo, info)
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onSkipToNext() {
            WelderexLogApi.dLog(tag + "->sessionCallback onSkipToNext()")
            // Skip commands only publish a SKIPPING state. In both branches of setPlaybackState
            // that state is kept as it is, so observers of the session see it.
            setPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT)
        }

        override fun onSkipToPrevious() {
            WelderexLogApi.dLog(tag + "->sessionCallback onSkipToPrevious()")
            setPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS)
        }

        override fun onSeekTo(pos: Long) {
            WelderexLogApi.info(tag, "sessionCallback onSeekTo() pos=$pos")
            // The seek position is passed to the player unchanged. No state is published here.
            mediaPlayer?.seekTo(pos)
        }

        override fun onSetPlaybackSpeed(speed: Float) {
            WelderexLogApi.dLog(
                tag + "->sessionCallback onSetPlaybackSpeed()"
            )
            // The new speed is stored before it is applied, so later published states report it
            // even when the player is null.
            playbackSpeed = speed
            mediaPlayer?.setSpeed(speed)
        }
    }

    override fun onCreate() {
        // The session must exist before sessionToken is assigned below. The browser framework
        // needs the token to connect clients.
        super.onCreate()
        val mediaButtonReceiver =
            ComponentName(
                applicationContext,
                MediaButtonReceiver::class.java
            )
        @Suppress("DEPRECATION")
        mediaSession =
            MediaSessionCompat(
                applicationContext,
                "SampleMediaService",
                mediaButtonReceiver,
                null
            ).apply {
                // Every transport command from controllers and media buttons reaches
                // sessionCallback through this call.
                setCallback(sessionCallback)
                setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                            MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                )
                // 设置媒体按钮广播
                val mediaButtonIntent =
                    Intent(Intent.ACTION_MEDIA_BUTTON)
                mediaButtonIntent.setClass(
                    this@AppMediaService,
                    MediaButtonReceiver::class.java
                )
                // An immutable broadcast PendingIntent with request code 0 points media buttons at
                // the library MediaButtonReceiver, which forwards them to this service.
                val mediaButtonPendingIntent =
                    PendingIntent.getBroadcast(
                        this@AppMediaService,
                        0,
                        mediaButtonIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                setMediaButtonReceiver(mediaButtonPendingIntent)
            }
        // 设置 SessionToken
        sessionToken = mediaSession?.sessionToken
        // 初始化播放器
        mediaPlayer = AliyunVodController().apply {
            // Looping is turned on, so the bound source replays when it ends.
            setListener(playerListener)
            setLoop(true)
        }
        // 初始化通知
        notificationBuilder =
            MediaNotificationHelper(AppBaseApplication.application)
        notificationManager =
            NotificationManagerCompat.from(AppBaseApplication.application)
        // The controller is bound to this service's own session. updateNotification reads the
        // just-published state back through it.
        sessionToken?.let { token ->
            mediaController = MediaControllerCompat(
                this,
                token
            )
        }
        // 注册广播接收器
        mediaPlayerReceiver =
            MediaPlayerReceiver()
        mediaPlayerReceiver.register()

        // The safe cast leaves audioManager null on failure. The focus helpers try again with a
        // hard cast inside try.
        audioManager =
            getSystemService(AUDIO_SERVICE) as? AudioManager
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the session, cancels pending loads, unregisters the receiver, releases the
        // player and gives up focus, in that order. Coroutines still queued on Main are cancelled
        // and do not run against the released player.
        mediaSession?.release()
        job.cancel()
        mediaPlayerReceiver.unregister()
        mediaPlayer?.release()
        audioManager?.abandonAudioFocus(afChangeListener)
    }

    override fun onGetRoot(
        clientPackageName: String, clientUid: Int, rootHints: Bundle?
    ): BrowserRoot? {
        WelderexLogApi.info(
            tag,
            "onGetRoot() clientPackageName=$clientPackageName clientUid=$clientUid"
        )
        // Only callers from this app's own package get a root, whose id is the app type id as a
        // string. Any other package gets null, which refuses the connection.
        return if (this@AppMediaService.packageName == clientPackageName)
            BrowserRoot(WelderexAppEnvApi.atypeId.toString(), null)
        else null
    }

    override fun onLoadChildren(
        parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Subscriptions made with an options bundle go to the overload below, which does the
        // loading.
        WelderexLogApi.info(
            tag,
            "onLoadChildren() parentId=$parentId no options"
        )
    }

    override fun onStartCommand(
        intent: Intent?, flags: Int, startId: Int
    ): Int {
        // Media button intents that reach the service are dispatched by the library into
        // sessionCallback as key events.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    @Suppress("DEPRECATION")
    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>,
        options: Bundle
    ) {
        WelderexLogApi.info(
            tag,
            "onLoadChildren() parentId=$parentId has options"
        )
        // 加载播放媒体
        result.detach()
        // vodInfo is reset first, so setPlaybackState calls made during the load treat the item as
        // invalid unless it is downloaded. Such calls are published as PAUSED and cancel the
        // notification.
        vodInfo = null
        scope.launch(Dispatchers.Main) {
            // Reading options, checking downloads and requesting VOD info all run on IO. Binding
            // the auth source runs afterwards on Main.
            withContext(Dispatchers.IO) {
                // 获取当前播放媒体信息
                currentMediaInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    options.getParcelable(
                        "extra_key_media_info",
                        AppMediaInfo::class.java
                    )
                } else {
                    // On older releases a value that is not AppMediaInfo becomes null, and then
                    // nothing is loaded or sent.
                    options.getParcelable<Parcelable>("extra_key_media_info") as? AppMediaInfo
                }
                mediaList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    options.getParcelableArrayList(
                        "extra_key_media_list_info", AppMediaInfo::class.java
                    )
                } else {
                    options.getParcelableArrayList<AppMediaInfo>("extra_key_media_list_info")
                }
                currentMediaInfo?.let { mediaInfo ->
                    if (api.isMediaDownloaded(mediaInfo.mediaId)) {
                        // 已下载的媒体直接播放本地文件
                        requestAudioFocus()
                        // isMediaDownloaded returned true for this id, so the path lookup asserts
                        // it is non-null. The second argument is true only for audio items.
                        mediaPlayer?.bindUrlSource(
                            api.getMediaFilePath(mediaInfo.mediaId!!),
                            currentMediaInfo?.isAudio() == true
                        )
                    } else {
                        vodInfo = WelderexAppRequestApi.vodInfo(
                            mediaInfo.dtype,
                            mediaInfo.grant,
                            mediaInfo.kcId,
                            mediaInfo.mediaId
                        )
                        // Only a non-video item with invalid info shows the message and stops
                        // here, without sending a result. A video item with invalid info still
                        // publishes its metadata, and the Main block below reports the error.
                        if (vodInfo?.isVideoValid() != true && !mediaInfo.isVideo) {
                            WelderexAppUiApi.showToast(vodInfo!!.msg)
                            return@withContext
                        }
                    }
                    val builder = MediaMetadataCompat.Builder()
                    // The whole AppMediaInfo is serialized to JSON and placed in metadata, so
                    // clients can rebuild the item. A null result is stored as an empty string.
                    val json = WelderexAppJsonApi.toJson(
                        WelderexAppJsonApi.moshi.adapter(AppMediaInfo::class.java), mediaInfo, ""
                    )
                    // The media id key holds kcId, not mediaId.
                    val metadata = builder.putString(
                        "extra_key_media_data", json ?: ""
                    ).putString(
                        MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaInfo.kcId
                    ).build()
                    val item = MediaBrowserCompat.MediaItem(
                        metadata.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                    )
                    val mediaItems: MutableList<MediaBrowserCompat.MediaItem> =
                        ArrayList<MediaBrowserCompat.MediaItem>()
                    mediaItems.add(item)
                    mediaSession?.setMetadata(metadata)
                    // The result always holds exactly one playable item, built from the current
                    // media.
                    result.sendResult(mediaItems)
                    // Only background play mode gets a notification. startForeground runs once per
                    // stop cycle, while later loads only refresh the content.
                    if (AppMediaClient.getInstance().playMode == MediaPlayMode.MEDIA_PLAY_MODE_BACKGROUND) {
                        if (notification == null) {
                            notification = notificationBuilder.buildNotification()
                            this@AppMediaService.startForeground(
                                2561, notification
                            )
                        }
                        // The notification receives the neighbour items, with prompts disabled, so
                        // no toast is shown when there is no neighbour.
                        notificationBuilder.showNotification(
                            mediaInfo, getPreviousMediaInfo(false), getNextMediaInfo(false)
                        )
                    }
                }
            }
            // This runs back on Main after the IO block. vodInfo is null here for downloaded
            // items, and for those the local source was already bound.
            vodInfo?.let { info ->
                if (api.isMediaDownloaded(currentMediaInfo?.mediaId)) {
                    return@launch
                }
                if (info.isVideoValid()) {
                    requestAudioFocus()
                    // 检查当前Activity是否为播放界面
                    val currentActivity = AppBaseApplication.application.currentActivity
                    // The last bindAuthSource argument is the item's own isAudio() when the top
                    // activity carries the media play action, and true otherwise.
                    val isMediaPlayPage =
                        currentActivity?.intent?.action == "action.dict.lesson.media.play"
                    WelderexLogApi.iLog(
                        "onLoadChildren() currentActivity=" + currentActivity?.javaClass?.simpleName +
                                " isMediaPlayPage=" + isMediaPlayPage
                    )
                    mediaPlayer?.bindAuthSource(
                        info.videometa!!.VideoId!!,
                        info.playauth!!,
                        info.region,
                        if (isMediaPlayPage) currentMediaInfo?.isAudio() == true else true
                    )
                } else {
                    // The state code and message from vodInfo are attached as the error. Because
                    // the info is invalid, setPlaybackState publishes PAUSED with this error and
                    // cancels the notification.
                    setPlaybackState(
                        PlaybackStateCompat.STATE_ERROR,
                        null,
                        null,
                        info.state,
                        info.msg
                    )
                }
            }
        }
    }

    override fun onCustomAction(
        action: String, extras: Bundle?, result: Result<Bundle>
    ) {
        WelderexLogApi.info(
            tag,
            "onCustomAction() action=$action"
        )
    }

    /**
     * 请求音频焦点
     */
    private fun requestAudioFocus() {
        try {
            if (audioManager == null) {
                audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            }
            // The request uses STREAM_MUSIC with AUDIOFOCUS_GAIN_TRANSIENT through the
            // listener-based API. Focus changes then come back to afChangeListener.
            audioManager?.requestAudioFocus(
                afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    /**
     * 释放音频焦点
     */
    private fun abandonAudioFocus() {
        try {
            if (audioManager == null) {
                // If the safe cast in onCreate left this null, it is tried again here. A failure
                // is caught and logged.
                audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            }
            audioManager?.abandonAudioFocus(afChangeListener)
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    private fun setPlaybackState(
        state: Int,
        position: Long? = null,
        extras: Bundle? = null,
        errorCode: Int? = null,
        errorMessage: CharSequence? = null,
    ) {
        WelderexLogApi.info(
            tag,
            "setMediaPlaybackState() state=$state"
        )
        val stateBuilder = PlaybackStateCompat.Builder()
        // The item counts as playable when the fetched VOD info is valid or the current media is
        // downloaded. Only then are the real state and its actions published.
        if (vodInfo?.isVideoValid() == true || api.isMediaDownloaded(
                currentMediaInfo?.mediaId
            )
        ) {
            when (state) {
                PlaybackStateCompat.STATE_NONE -> {
                    // 打开媒体播放页面
                    openMediaPlayPage()
                    return
                }

                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_ERROR -> {
                    // Paused and error states offer play. Playing and connecting offer pause. Any
                    // other state, such as STOPPED, is published with no actions.
                    stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY)
                }

                PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_CONNECTING -> {
                    stateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE)
                }
            }
            // When no position is given it defaults to 0. Speed and the elapsed-realtime stamp let
            // observers extrapolate the position while playing.
            stateBuilder.setState(
                state, position ?: 0L, playbackSpeed,
                SystemClock.elapsedRealtime()
            )
        } else {
            when (state) {
                // For media that cannot be played, skip states are still published as they are, so
                // skip requests remain visible.
                PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                    stateBuilder.setState(
                        state, position ?: 0L, playbackSpeed,
                        SystemClock.elapsedRealtime()
                    )
                }
                else -> {
                    // Every other state for unplayable media is published as PAUSED with
                    // ACTION_PAUSE. For example, onPlay before the VOD info arrives publishes
                    // PAUSED, not PLAYING.
                    stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, position ?: 0L, playbackSpeed, SystemClock.elapsedRealtime())
                    stateBuilder.setActions(
                        PlaybackStateCompat.ACTION_PAUSE
                    )
                }
            }
        }

        extras?.let { stateBuilder.setExtras(it) }
        // The error message is attached only when a code is given. The message may be null.
        errorCode?.let { stateBuilder.setErrorMessage(it, errorMessage) }

        // 设置播放状态
        mediaSession?.setPlaybackState(stateBuilder.build())

        // Playable media in background mode updates the notification. Unplayable media always
        // cancels notification 2561, whatever the play mode.
        if (vodInfo?.isVideoValid() == true || api.isMediaDownloaded(
                currentMediaInfo?.mediaId
            )
        ) {
            // 后台播放时更新通知
            if (AppMediaClient.getInstance().playMode == MediaPlayMode.MEDIA_PLAY_MODE_BACKGROUND) {
                updateNotification()
            }
        } else {
            // 取消通知
            notificationManager.cancel(2561)
        }
    }

    private fun updateNotification() {
        try {
            // Reads back the state that setPlaybackState has just published. An uninitialized
            // controller or any helper failure is caught and logged.
            val playbackState = mediaController.playbackState
            WelderexLogApi.info(
                tag,
                "updateNotification() state=${playbackState?.state}"
            )
            when (playbackState?.state){
                PlaybackStateCompat.STATE_CONNECTING -> {
                    // On CONNECTING, the duration comes from the extras key and the position from
                    // the state, and both update the notification progress. The duration is null
                    // when there are no extras.
                    val duration = playbackState.extras
                        ?.getLong("extra_key_media_during")
                    notificationBuilder.updateProgress(duration, playbackState.position)
                }
                PlaybackStateCompat.STATE_PLAYING -> {
                    notificationBuilder.showPauseIcon()
                }
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_ERROR -> {
                    notificationBuilder.showPlayIcon()
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    private fun isMediaPlayPage(): Boolean {
        // Returns true only when the current item is a video and the top activity was started with
        // the media play action. Audio items always return false.
        if (currentMediaInfo?.isVideo == true) {
            val activity = AppBaseApplication.application.currentActivity
            if (activity?.intent?.action == "action.dict.lesson.media.play") {
                return true
            }
        }
        return false
    }

    /**
     * For example, mediaIndex 2 looks up mediaList[3]. If the list has three items, getOrNull
     * returns null and this returns null. A null mediaIndex counts as 0.
     */
    fun getNextMediaInfo(showPrompts: Boolean): AppMediaInfo? {
        WelderexLogApi.error(
            tag,
            "getNextMediaInfo() showPrompts=$showPrompts"
        )
        val index: Int = (currentMediaInfo?.mediaIndex ?: 0) + 1
        mediaList?.getOrNull(index)?.let({
            WelderexLogApi.debug(
                tag,
                "onSkipNextVideo() mediaInfo=$it"
            )
            return it
        })
        if (showPrompts) {
            // The "no next" toast needs showPrompts and a list of at least two items, so a
            // single-item list stays silent.
            if ((mediaList?.size ?: 0) >= 2) {
                WelderexAppUiApi.showToast(StringRes.no_next_media)
            }
        }
        return null
    }

    fun getPreviousMediaInfo(showPrompts: Boolean): AppMediaInfo? {
        WelderexLogApi.error(
            tag,
            "getPreviousMediaInfo() showPrompts=$showPrompts"
        )
        // With mediaIndex 0 the index is -1, which getOrNull turns into null. Unlike next, the
        // toast appears whenever showPrompts is set.
        val index: Int = (currentMediaInfo?.mediaIndex ?: 0) - 1
        mediaList?.getOrNull(index)?.let({
            WelderexLogApi.debug(
                tag,
                "getPreviousMediaInfo() mediaInfo=$it"
            )
            return it
        })
        if (showPrompts) {
            WelderexAppUiApi.showToast(StringRes.no_previous_media)
        }
        return null
    }

    private fun openMediaPlayPage() {
        WelderexLogApi.uLog(
            "openMediaPlayPage() kcId=" + (currentMediaInfo?.kcId)
        )
        // isEmpty() != false is true for both a null and an empty kcId. In that case no play page
        // is opened; the app is brought forward instead.
        if (currentMediaInfo?.kcId?.isEmpty() != false) {
            val currentActivity = AppBaseApplication.application.currentActivity
            // With no live activity, the package launch intent starts the app. Otherwise the
            // current activity's class is started again in a new task.
            if (currentActivity == null || currentActivity.isFinishing) {
                AppBaseApplication.application.packageManager.getLaunchIntentForPackage(
                    AppBaseApplication.application.packageName
                )?.let {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    AppBaseApplication.application.startActivity(it)
                }
            } else {
                val intent = Intent(
                    AppBaseApplication.application,
                    AppBaseApplication.application.currentActivity!!.javaClass
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                AppBaseApplication.application.startActivity(intent)
            }
        } else {
            // With a kcId, an implicit intent limited to this package opens the play page. The
            // extra marks that it came from the notification.
            Intent().apply {
                setPackage(AppBaseApplication.application.packageName)
                action = "action.dict.lesson.media.play"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("extra_from_media_notify", true)
            }.let {
                AppBaseApplication.application.startActivity(it)
            }
        }
    }

    private fun playMedia(mediaInfo: AppMediaInfo?, vodInfo: AppVodInfo) {
        // A null mediaInfo does nothing. Otherwise the item and its VOD info are handed to
        // MediaDownloadManager.startDownload.
        mediaInfo?.let {
            api.startDownload(it, vodInfo)
        }
    }
}
