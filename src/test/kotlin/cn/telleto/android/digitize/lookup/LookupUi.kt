package cn.telleto.android.digitize.lookup

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.telleto.android.digitize.view.ContentTextView
import cn.telleto.android.digitize.wys_modern_german.R
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** Drives a lookup screen (Home or QuickSearch: the same view ids) and waits for the stand-in server's answers. */
class LookupUi(private val screen: Activity, private val server: StandInServer) {
    val box: EditText get() = screen.findViewById(R.id.searchText)!!

    fun calls(path: String) = server.requests().count { it.path == path }

    fun searches() = calls("dict/search.php")

    /** Types a word and presses Enter; waits for the search call. */
    fun search(word: String) {
        box.setText(word)
        answered("dict/search.php") { press() }
    }

    /** Presses Enter in the search box. */
    fun press() {
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        idle()
    }

    /** Runs an action and waits until the server has seen one more call on path. */
    fun <T> answered(path: String, action: () -> T): T {
        val before = calls(path)
        val result = action()
        waitFor { calls(path) > before }
        return result
    }

    fun shown(): String = texts(screen.window.decorView).joinToString("\n")

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        /** Polls cond while the main looper runs; then lets the answer's work finish. */
        fun waitFor(cond: () -> Boolean) {
            repeat(100) {
                if (cond()) {
                    repeat(50) { idle(); Thread.sleep(30) } // the answer is parsed off the main thread: slow on a busy machine
                    return
                }
                idle(); Thread.sleep(30)
            }
        }

        /** The shown text of an entry (a word or an example) that starts with text. */
        fun content(v: View, text: String): ContentTextView? = when {
            !v.isShown -> null
            v is ContentTextView -> v.takeIf { it.text.startsWith(text) }
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { content(v.getChildAt(it), text) }
            else -> null
        }

        fun texts(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is TextView -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
