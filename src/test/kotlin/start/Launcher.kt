package start

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.welderex.framework.StandInHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.w3c.dom.Element
import standin.StandInServer
import welderex.hub.AppPreferences2
import java.io.File
import java.time.Duration
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Starts the program as a launcher would: the stand-in server as its host, then the manifest's MAIN/LAUNCHER
 * activity under the manifest's Application; agrees to the consent dialog, follows each started activity and, per
 * screen, prints the visible texts and saves target/screens/NN-Name.png. Then launches once more (same process).
 * Run: mvn -B -ntp -o test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the Application starts only after the host is up
class Launcher {
    private var shot = 0

    @Test
    fun start() {
        newProcess()
        val server = StandInHost.start()
        try {
            println("== first launch")
            run()
            println("== second launch")
            run()
        } finally {
            StandInHost.stop(server)
        }
    }

    /** Launches the launcher activity and follows the screens until none starts another; returns the screens seen. */
    fun run(): List<String> {
        val seen = ArrayList<String>()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, // the device is online
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(RuntimeEnvironment.getApplication(), launcherActivity()))
        while (intent != null) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            seen.add(activity.javaClass.simpleName)
            intent = follow(activity, seen)
        }
        return seen
    }

    /** Shows one screen; agrees to a consent dialog, pages a guide to its end and taps it; returns the next intent. */
    private fun follow(activity: Activity, seen: MutableList<String>): Intent? {
        idle()
        capture(activity.javaClass.simpleName, activity.window.decorView)
        dialog(activity)?.let { d ->
            seen.add(d.javaClass.simpleName)
            capture(d.javaClass.simpleName, d.dialog!!.window!!.decorView)
            d.dialog!!.window!!.decorView.findViewById<View>(cn.telleto.android.digitize.wys_modern_german.R.id.agreeButton)!!
                .performClick()
        }
        activity.window.decorView.findViewOfType(ViewPager::class.java)?.let { pager ->
            pager.currentItem = pager.adapter!!.count - 1
            idle()
            capture(activity.javaClass.simpleName + "-last", activity.window.decorView)
            (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.hasOnClickListeners() }.performClick()
        }
        repeat(100) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // past the splash's 1 s delay
            Thread.sleep(20) // the splash initialises on a thread of its own
        }
        return null
    }

    private fun dialog(activity: Activity): DialogFragment? = (activity as? FragmentActivity)?.supportFragmentManager
        ?.fragments?.filterIsInstance<DialogFragment>()?.firstOrNull { it.dialog?.isShowing == true }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun capture(name: String, root: View) {
        println("-- screen ${++shot}: $name")
        texts(root).forEach { println("   $it") }
        if (root.width == 0 || root.height == 0) return println("   (not laid out, no PNG)")
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screens/%02d-%s.png".format(shot, name))
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   PNG: $out")
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString().trim()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> View.findViewOfType(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewOfType(type) }
        else -> null
    }

    companion object {
        /** A new process on a new device: the app's preference cache (static, kept by Robolectric between tests) is empty. */
        fun newProcess() {
            AppPreferences2::class.java.getDeclaredField("prefs").run { isAccessible = true; set(null, null) }
            // nor a signed-in account in memory, nor an open database, nor receivers in the (static) LocalBroadcastManager
            welderex.hub.AppHub.hub.setAccountInfo(null)
            welderex.hub.MemoDatabase.close()
            for (helper in listOf("History", "Dictionary", "User", "Download", "Statistics", "Scb"))
                Class.forName("welderex.hub.${helper}DbHelper").getDeclaredField("database").run { isAccessible = true; set(null, null) }
            androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance")
                .run { isAccessible = true; set(null, null) }
        }

        /** A new process against a new stand-in server (started first: the app keeps the base it reads first), run to Home. */
        fun startAtHome(): StandInServer {
            newProcess()
            return StandInHost.start().also { Launcher().run() }
        }

        /** The activity of src/main/AndroidManifest.xml whose intent filter has MAIN and LAUNCHER. */
        fun launcherActivity(): String {
            val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
                .parse(File("src/main/AndroidManifest.xml"))
            val ns = "http://schemas.android.com/apk/res/android"
            val activities = doc.getElementsByTagName("activity")
            for (i in 0 until activities.length) {
                val a = activities.item(i) as Element
                val names = a.getElementsByTagName("*").let { l -> (0 until l.length).map { (l.item(it) as Element).getAttributeNS(ns, "name") } }
                if (Intent.ACTION_MAIN in names && Intent.CATEGORY_LAUNCHER in names) return a.getAttributeNS(ns, "name")
            }
            error("no MAIN/LAUNCHER activity in the manifest")
        }
    }
}
