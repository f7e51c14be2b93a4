package cn.telleto.android.digitize.memo

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.view.MyImageView
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import start.Launcher
import java.time.Duration

/** Starts the program to Home (behind consent and guide) with a stand-in server, and looks words up there. */
class NotebookFlow {
    val server: StandInServer
    val home: HomeActivity

    init {
        server = Launcher.startAtHome()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /** Stops the server; the next test reads the preferences of its own start (the held ones are this test's). */
    fun stop() {
        StandInHost.stop(server)
        Launcher.newProcess()
    }

    fun searches() = server.requests().count { it.path == "dict/search.php" }

    /** Looks a word up on Home and returns its uwid (the add button carries it). */
    fun lookUp(word: String): String {
        home.findViewById<EditText>(R.id.searchText)!!.setText(word)
        val before = searches()
        home.findViewById<EditText>(R.id.searchText)!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        waitFor { searches() > before }
        return home.findViewById<MyImageView>(R.id.addToScb)!!.wordId
    }

    fun idle(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return true
    }

    /** Waits for a condition that background work and the stand-in bring about, then lets the main thread settle. */
    fun waitFor(cond: () -> Boolean) {
        repeat(150) { idle(); if (cond()) { repeat(15) { idle(); Thread.sleep(20) }; return }; Thread.sleep(30) }
        error("timed out")
    }

    fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity!!
        check(intent.component!!.className == type.name) { intent.toString() }
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
