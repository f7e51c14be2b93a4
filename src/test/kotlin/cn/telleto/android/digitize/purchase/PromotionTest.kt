package cn.telleto.android.digitize.purchase

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import cn.telleto.android.digitize.activity.HomeActivity
import cn.telleto.android.digitize.purchase.PurchaseHost.server
import cn.telleto.android.digitize.purchase.PurchaseHost.waitFor
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.repo.operation.widget.AppAdDialogFragment
import com.welderex.framework.repo.operation.widget.AppPromotionPageDialog
import com.welderex.framework.ui.view.AppBannerPromotionView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import welderex.hub.PromotionManager

/** F5: promotions of the notice call show as a popup (type 1) and a notification-bar banner (type 2) on Home; a tap on either opens what its notice says. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PromotionTest {
    @Before fun start() = PurchaseHost.start()
    @After fun stop() = PurchaseHost.stop()

    @Test
    fun popupAndBannerShowAndOpenTheirPages() {
        // a tap opens the promotion's notice page in a dialog (clickType 1, browserMode 2)
        for ((nid, type) in listOf("7001" to 1, "7002" to 2)) server.addNotice(
            PurchaseHost.notice(nid, type, server.baseUrl() + "/capi/banner/${type - 1}.png").apply {
                // These go on the notice's top level, not into its condition object, because apply
                // runs on the object that notice returns.
                addProperty("clickType", 1)
                addProperty("browserMode", 2)
            })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // An extra frame gives the banner a parent inside Home's content; -1 and -2 are
        // MATCH_PARENT width and WRAP_CONTENT height.
        val bar = FrameLayout(home)
        home.addContentView(bar, FrameLayout.LayoutParams(-1, -2))
        // The frame is passed under its parameter name, as the container for the type-2 banner.
        PromotionManager.showPromotionRelatedViews(home, notificationBarPromotionContainer = bar)

        // The popup shows only after the notices are fetched, and exactly one such fragment must
        // exist.
        waitFor("popup") { home.supportFragmentManager.fragments.filterIsInstance<AppAdDialogFragment>().singleOrNull()?.dialog?.isShowing == true }
        val popup = home.supportFragmentManager.fragments.filterIsInstance<AppAdDialogFragment>().single()
        // A non-null drawable shows the image was set on the popup.
        assertNotNull(popup.dialog!!.findViewById<ImageView>(R.id.ivAdImage)!!.drawable)
        val banner = bar.getChildAt(0) as AppBannerPromotionView
        // Only one notice reaches the banner, so its adapter holds a single page.
        assertEquals(1, banner.adapter!!.count)

        // Matches any page dialog by the ending of the web view's last URL. A dialog whose web
        // view is missing counts as no match instead of throwing, through return@any false.
        fun pageOpened(nid: String) = waitFor("page of $nid") { home.supportFragmentManager.fragments
            .filterIsInstance<AppPromotionPageDialog>().any { shadowOf(it.dialog?.findViewById<WebView>(R.id.wvPromotionPage) ?: return@any false)
                .lastLoadedUrl?.endsWith("action=notice_data&nid=$nid") == true } }
        (banner.getChildAt(0) as ImageView).performClick()
        // The banner is tapped first and the popup second. Earlier page dialogs may still exist,
        // so each check looks for its own nid rather than the latest dialog.
        pageOpened("7002")
        popup.dialog!!.findViewById<ImageView>(R.id.ivAdImage)!!.performClick()
        // The popup's image tap must open the page of 7001, the type-1 notice.
        pageOpened("7001")
    }
}
