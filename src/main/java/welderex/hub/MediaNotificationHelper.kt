/*
 * Builds and posts a media-control notification with collapsed and expanded custom RemoteViews
 * under the fixed id 2561. showNotification drives the flow: it cancels the old notification,
 * buildNotification recreates the channel, views, button broadcasts and Notification,
 * bindTrackInfo fills in title, artwork and button states, and then the result is posted.
 * showPlayIcon, showPauseIcon and updateProgress later edit the same views and re-post the stored
 * notification, so buildNotification must have run first or the lateinit views throw. playbackFlag
 * links showNotification and updateProgress so that only the first progress update after a new
 * track switches to the pause icon.
 */
package welderex.hub

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.media.AppMediaClient
import com.welderex.framework.repo.media.AppMediaService
import com.welderex.framework.repo.media.pojo.AppMediaInfo

class MediaNotificationHelper(
    // 上下文
    private val context: Context
) {

    // TAG //
    private val tag by lazy { MediaNotificationHelper::class.java.simpleName }

    // Notification Builder //
    private var notification: Notification? = null
    /**
     * This is a nullable cast: if the service lookup yields no NotificationManager, every create,
     * notify and cancel below is skipped silently.
     */
    private val notificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }
    /**
     * These views are assigned only in buildNotification, and each build replaces both, so
     * bindTrackInfo and the icon methods must run after it.
     */
    private lateinit var expandContentView: RemoteViews
    private lateinit var collapseContentView: RemoteViews

    // Track Art //
    private var artUri: Uri? = null
    // 播放
    private var playbackFlag = false


    /**
     * 绑定音频素材详细信息
     */
    private fun bindTrackInfo(
        appMediaInfo: AppMediaInfo,
        prev: AppMediaInfo?,
        next: AppMediaInfo?
    ) {
        // The URI is stored in the field on each bind; a null URI falls back to the
        // media_icon_test drawable in both views.
        artUri = AppMediaClient.getInstance().getMediaUri(appMediaInfo)

        collapseContentView.setTextViewText(R.id.title_tv, appMediaInfo.title)
        collapseContentView.setTextViewText(R.id.artist_tv, appMediaInfo.subTitle)

        if (artUri != null) {
            collapseContentView.setImageViewUri(R.id.icon_iv, artUri)
        } else {
            collapseContentView.setImageViewResource(R.id.icon_iv, R.drawable.media_icon_test)
        }

        // 上一曲
        if (prev != null) {
            // A neighbouring track gives the normal arrow icon and none gives the unclickable
            // icon; only the image changes, and the click PendingIntent from bindActionButtons
            // stays attached.
            collapseContentView.setImageViewResource(R.id.prev_iv, R.drawable.media_notification_prev_arc)
            collapseContentView.setImageViewResource(R.id.prev_iv, R.drawable.media_notification_prev_arc)
        } else {
            collapseContentView.setImageViewResource(
                R.id.prev_iv,
                R.drawable.media_notification_prev_unclickable_arc
            )
        }
        // 下一曲
        if (next != null) {
            collapseContentView.setImageViewResource(R.id.next_iv, R.drawable.media_notification_next_arc)
        } else {
            collapseContentView.setImageViewResource(
                R.id.next_iv,
                R.drawable.media_notification_next_unclickable_arc
            )
        }

        expandContentView.setTextViewText(R.id.expanded_title_tv, appMediaInfo.title)
        expandContentView.setTextViewText(R.id.expanded_artist_tv, appMediaInfo.subTitle)

        if (artUri != null) {
            expandContentView.setImageViewUri(R.id.expanded_icon_iv, artUri)
        } else {
            expandContentView.setImageViewResource(R.id.expanded_icon_iv, R.drawable.media_icon_test)
        }

        // 上一曲
        if (prev != null) {
            expandContentView.setImageViewResource(R.id.expanded_prev_iv, R.drawable.media_notification_prev_arc)
        } else {
            expandContentView.setImageViewResource(
                R.id.expanded_prev_iv,
                R.drawable.media_notification_prev_unclickable_arc
            )
        }
        // 下一曲
        if (next != null) {
            expandContentView.setImageViewResource(R.id.expanded_next_iv, R.drawable.media_notification_next_arc)
        } else {
            expandContentView.setImageViewResource(
                R.id.expanded_next_iv,
                R.drawable.media_notification_next_unclickable_arc
            )
        }

        // 播放状态
        if (appMediaInfo.isVideo) {
            // Both views start with a play icon, the video variant for video items, until
            // showPauseIcon or updateProgress swaps it.
            expandContentView.setImageViewResource(R.id.expanded_play_iv, R.drawable.media_notification_videoplay)
            collapseContentView.setImageViewResource(R.id.play_iv, R.drawable.media_notification_videoplay)
        } else {
            expandContentView.setImageViewResource(R.id.expanded_play_iv, R.drawable.media_notification_play)
            collapseContentView.setImageViewResource(R.id.play_iv, R.drawable.media_notification_play)
        }

    }

    /**
     * 绑定音频操作按钮
     */
    private fun bindActionButtons() {
        // 上一曲
        val prevIntent = Intent("com.welderex.media.action.previous").apply {
            // Setting the package keeps the broadcast within this app's own receivers.
            `package` = context.packageName
        }
        // All four broadcasts share request code 0 but remain distinct PendingIntents because
        // their actions differ. FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val prevPendingIntent = PendingIntent.getBroadcast(
            context, 0, prevIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        collapseContentView.setOnClickPendingIntent(R.id.prev_iv, prevPendingIntent)
        expandContentView.setOnClickPendingIntent(R.id.expanded_prev_iv, prevPendingIntent)

        // 下一曲
        val nextIntent = Intent("com.welderex.media.action.next").apply {
            `package` = context.packageName
        }
        val nextPendingIntent = PendingIntent.getBroadcast(
            context, 0, nextIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        collapseContentView.setOnClickPendingIntent(R.id.next_iv, nextPendingIntent)
        expandContentView.setOnClickPendingIntent(R.id.expanded_next_iv, nextPendingIntent)

        // 播放或暂停
        val playPauseIntent = Intent("com.welderex.media.action.play_pause").apply {
            `package` = context.packageName
        }
        val playPausePendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            playPauseIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        collapseContentView.setOnClickPendingIntent(R.id.play_iv, playPausePendingIntent)
        expandContentView.setOnClickPendingIntent(R.id.expanded_play_iv, playPausePendingIntent)

        // 关闭
        val stopIntent = Intent("com.welderex.media.action.stop").apply {
            // Here the let turns the Intent into its PendingIntent, so stopIntent holds a
            // PendingIntent rather than an Intent.
            `package` = context.packageName
        }.let {
            PendingIntent.getBroadcast(
                context,
                0,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        collapseContentView.setOnClickPendingIntent(R.id.close_iv, stopIntent)
        expandContentView.setOnClickPendingIntent(R.id.expanded_close_iv, stopIntent)

    }

    /**
     * 绑定操作按钮, 并进行通知栏的构建
     */
    fun buildNotification(): Notification? {
        // Notification channel (Android O or above) //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The group and channel are created on every build; re-creating them with the same ids
            // does not add duplicates.
            val appName = R.string.app_name
            NotificationChannelGroup("group_id_media", context.getString(appName)).let {
                notificationManager?.createNotificationChannelGroup(it)
            }

            // The user-visible name of the channel.
            val name: CharSequence = context.getString(appName)

            // The channel id must equal the one passed to the builder below, or on Android O and
            // later the notification is not shown.
            val notificationChannel = NotificationChannel(
                AppMediaService.getTagName(),
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                group = "group_id_media"
                // The notification is hidden on the lock screen and silent on each post, which
                // matters because every icon change re-posts it.
                lockscreenVisibility = Notification.VISIBILITY_SECRET
                setSound(null, null)
            }

            notificationManager?.createNotificationChannel(notificationChannel)
        }
        // Notification views //

        expandContentView = RemoteViews(
            context.packageName,
            R.layout.media_session_status_bar_notification_expanded
        )

        // Fresh views on every build drop any earlier icon state, and bindActionButtons must
        // follow so that clicks attach to these new objects.
        collapseContentView = RemoteViews(
            context.packageName,
            R.layout.media_session_status_bar_notification_collapsed
        )
        bindActionButtons()
        // Notification object //
        val intent = Intent().apply {
            // Tapping the body launches the activity handling this action in the app's package.
            // NEW_TASK is needed to start an activity from a non-activity context, and the extra
            // marks the notification as the origin.
            `package` = AppBaseApplication.application.packageName
            action = "action.dict.lesson.media.play"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("extra_from_media_notify", true)
        }
        val pi = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Ongoing means the user cannot swipe the notification away.
        val notificationBuilder = NotificationCompat.Builder(context, AppMediaService.getTagName())
            .setSmallIcon(R.drawable.media_notification_small_icon)
            .setContentIntent(pi)
            .setOngoing(true)
            .setGroupSummary(false)
            .setGroup("group_key_media")

         // The notification is kept in the field so the icon methods can re-post it without
         // rebuilding.
         notification = notificationBuilder
            .setCustomContentView(collapseContentView)
            .setCustomBigContentView(expandContentView)
            .build()

        return notification
    }

    /**
     * 通知播放信息
     */
    fun showNotification(
        appMediaInfo: AppMediaInfo?,
        prev: AppMediaInfo?,
        next: AppMediaInfo?
    ) {
        // The old notification is cancelled first, so a null item simply removes it and returns.
        notificationManager?.cancel(2561)
        if (appMediaInfo == null) {
            return
        }
        // Order matters here: buildNotification creates the views that bindTrackInfo writes into.
        buildNotification()
        bindTrackInfo(appMediaInfo, prev, next)
        // It is posted under 2561, the same id the icon methods and cancel use. The flag reset
        // after this lets the next updateProgress switch to the pause icon.
        notificationManager?.notify(2561, notification)
        // 播放信息
        playbackFlag = false
    }


    /**
     * 显示播放图标
     */
    fun showPlayIcon() {
        // 播放状态
        expandContentView.setImageViewResource(R.id.expanded_play_iv, R.drawable.media_notification_play)
        collapseContentView.setImageViewResource(R.id.play_iv, R.drawable.media_notification_play)
        // Re-posting with the same id makes the edited views replace the shown ones; this does not
        // reset playbackFlag.
        notificationManager?.notify(2561, notification)
    }

    /**
     * 显示暂停图标
     */
    fun showPauseIcon() {
        // 播放状态
        expandContentView.setImageViewResource(R.id.expanded_play_iv, R.drawable.media_notification_pause)
        collapseContentView.setImageViewResource(R.id.play_iv, R.drawable.media_notification_pause)
        // As with the play icon, the edited views are re-posted under the same id.
        notificationManager?.notify(2561, notification)
    }

    /**
     * 进度更新时，首次切换为暂停图标
     */
    fun updateProgress(during: Long?, progress: Long?) {
        // The during and progress values are not read. For example, after showNotification,
        // updateProgress(0, 100) shows the pause icon and sets the flag. Later calls change
        // nothing, even after showPlayIcon, until the next showNotification.
        if (!playbackFlag) {
            // 播放状态
            showPauseIcon()
            playbackFlag = true
        }
    }

}
