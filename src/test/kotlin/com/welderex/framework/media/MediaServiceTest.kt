/*
 * Runs the media service under Robolectric against a local order server. Each test first seeds an
 * order for the device's client id, then builds the service from an Intent and feeds it items
 * through onLoadChildren, with the current item and the whole list in a Bundle. The playback test
 * then polls for the foreground notification, the player's state and the session's playback state
 * as play/pause and stop broadcasts arrive, idling the main looper between checks. The refusal
 * test expects a toast and no notification. setUp must start the server and initialise the
 * framework before any service is built, and tearDown stops that same server.
 */
package com.welderex.framework.media

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.media.AppMediaService
import com.welderex.framework.repo.media.pojo.AppMediaInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import welderex.hub.AliyunVodController

/** F6: the media service, started by Intent, loads an item behind the vod licence check, plays it through the stand-in player with its notification, and pauses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class MediaServiceTest {
    /**
     * Assigned in setUp and handed back to StandInHost.stop in tearDown, so each test has its own
     * server.
     */
    private lateinit var server: StandInServer
    /**
     * A getter, so it reads the application that is current at each use.
     */
    private val app get() = AppBaseApplication.application
    /**
     * Re-evaluated on each access, so assertions shadow the notification manager of the
     * application current at that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        server = StandInHost.start()
        StandInHost.initFramework()
    }

    @After
    fun tearDown() = StandInHost.stop(server)

    /**
     * Calls onLoadChildren directly, as a browser client would. The first item supplies the parent
     * id (its kcId, which must be non-null) and the current-item extra, and every item goes into
     * the list extra. With one item, that item is both the current item and the whole list; with
     * none, items[0] throws.
     */
    private fun load(service: AppMediaService, vararg items: AppMediaInfo) {
        // Result's constructor is not public, so it is fetched by reflection and made accessible.
        // The string only fills its single Any parameter.
        val result = MediaBrowserServiceCompat.Result::class.java.getDeclaredConstructor(Any::class.java)
            .apply { isAccessible = true }.newInstance("test")
        // newInstance yields a raw Result, so the cast to the typed Result that onLoadChildren
        // takes is unchecked.
        @Suppress("UNCHECKED_CAST")
        service.onLoadChildren(items[0].kcId!!, result as MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>,
            Bundle().apply {
                putParcelable("extra_key_media_info", items[0])
                putParcelableArrayList("extra_key_media_list_info", arrayListOf(*items))
            })
    }

    /**
     * Polls up to 200 times, idling the main looper before each check and sleeping 25 ms after
     * each miss, so about 5 s of sleep in all before it fails naming what it waited for. Work
     * posted to the main thread runs only when the looper is idled here.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(25)
        }
        error("timed out waiting for $what")
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway FrameLayout and reads the title
     * TextView, so the title is checked as the content view shows it.
     */
    private fun title(n: android.app.Notification) =
        n.contentView.apply(app, FrameLayout(app)).requireViewById<TextView>(R.id.title_tv).text.toString()

    @Test
    fun paidItemPlaysWithItsNotificationAndPauses() {
        // vod.php carries no uid: the order is the device's (its client id)
        server.addOrder(WelderexAppRequestApi.getCid()!!, "8009", "cert-1", System.currentTimeMillis() / 1000 + 86400)
        // create() runs onCreate, which must leave a session token for the controller below;
        // onStartCommand is never called.
        val service = Robolectric.buildService(AppMediaService::class.java, Intent(app, AppMediaService::class.java)).create().get()
        // Playback states are observed through this controller, which reads them from the
        // service's session.
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        load(service, AppMediaInfo("m1", "k1", "8009", "8009", mediaIndex = 0, title = "Lesson one"),
            AppMediaInfo("m2", "k2", "8009", "8009", mediaIndex = 1, title = "Lesson two"))

        // startForeground posts the bare notification first; the item's title follows
        waitFor("the notification") { notifications.getNotification(2561)?.let { title(it) } == "Lesson one" }
        // The service entered the foreground under the same id the notification was posted with.
        assertEquals(2561, shadowOf(service).lastForegroundNotificationId)
        // A recorded focus request shows that playback asked the audio manager for focus.
        assertNotNull(shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager).lastAudioFocusRequest)

        // the stand-in player was bound to the item's auth, prepared and auto-started; the notification's
        // play/pause button (a system broadcast, as its PendingIntent sends) pauses it and plays it again
        val playPause = Intent("com.welderex.media.action.play_pause").setPackage(app.packageName)
        // Reads the player fresh from the service's private field on every poll.
        waitFor("start") { player(service).isPlaying() }
        service.sendBroadcast(playPause)
        waitFor("pause") { controller.playbackState?.state == PlaybackStateCompat.STATE_PAUSED }
        assertFalse(player(service).isPlaying())
        assertEquals(PlaybackStateCompat.ACTION_PLAY, controller.playbackState!!.actions) // a paused item offers play
        service.sendBroadcast(playPause)
        waitFor("play again") { controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertTrue(player(service).isPlaying())
        assertEquals(PlaybackStateCompat.ACTION_PAUSE, controller.playbackState!!.actions)

        // the notification's stop leaves the foreground; the next item played in the background returns to it
        service.sendBroadcast(Intent("com.welderex.media.action.stop").setPackage(app.packageName))
        // Polled from the service's shadow, because the stop arrives as a broadcast handled on the
        // main looper.
        waitFor("stop") { shadowOf(service).isForegroundStopped }
        // A single item, given alone, is enough to bring the service back to the foreground.
        load(service, AppMediaInfo("m2", "k2", "8009", "8009", mediaIndex = 1, title = "Lesson two"))
        waitFor("the foreground again") { !shadowOf(service).isForegroundStopped }
    }

    /**
     * Reads the private mediaPlayer field by reflection on each call; the cast throws if the field
     * holds any other type.
     */
    private fun player(service: AppMediaService) =
        AppMediaService::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(service) as AliyunVodController

    @Test
    fun unpaidAudioItemIsRefusedWithTheServersMessage() {
        // the device holds the app's grant 8009; the lesson is of grant 8044, which it never bought
        server.addOrder(WelderexAppRequestApi.getCid()!!, "8009", "cert-1", System.currentTimeMillis() / 1000 + 86400)
        // Only onCreate runs here as well, so the refusal has to come from loading the item.
        val service = Robolectric.buildService(AppMediaService::class.java, Intent(app, AppMediaService::class.java)).create().get()
        // The fourth argument names grant 8044, while the order above covers only 8009.
        load(service, AppMediaInfo("m1", "k1", "8009", "8044", mediaIndex = 0, title = "Lesson one"))
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        // The toast carries the refusal text exactly as the server answered it.
        assertEquals("not purchased: 8044", ShadowToast.getTextOfLatestToast())
        // Nothing is posted under the id the playing test saw in the foreground.
        assertNull(notifications.getNotification(2561))
    }
}
