package cn.telleto.android.digitize.purchase

import android.os.Looper
import com.google.gson.JsonObject
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import org.robolectric.Shadows.shadowOf
import standin.PurchaseRoutes
import standin.StandInServer
import start.Launcher
import java.time.Duration

/** The program started behind the stand-in server (consent, Home), as a new device; helpers for the purchase tests. */
object PurchaseHost {
    lateinit var server: StandInServer

    fun start() {
        server = Launcher.startAtHome()
    }

    fun stop() = StandInHost.stop(server)

    val routes: PurchaseRoutes get() = PurchaseRoutes.get()

    /** A logged-in account (the account module's own log-in is another area's job). */
    fun logIn(uid: String) = WelderexAppAccountApi.saveUserInfo(AppAccountInfo().apply {
        this.uid = uid
        auth = "auth-$uid"
        username = "user$uid"
        mobile = "13800000000"
    })

    /** A promotion of the notice call, shown all day; more condition fields from cond. */
    fun notice(nid: String, type: Int, bannerImg: String = "", cond: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("nid", nid)
        addProperty("type", type)
        addProperty("banner_img", bannerImg)
        add("condition", JsonObject().apply {
            addProperty("second_from", 0)
            addProperty("second_to", 86400)
            cond()
        })
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs the main looper (background work posts back to it) until cond holds. */
    fun waitFor(what: String, cond: () -> Boolean) {
        repeat(150) {
            idle()
            if (cond()) return
            Thread.sleep(40)
        }
        error("not reached: $what")
    }
}
