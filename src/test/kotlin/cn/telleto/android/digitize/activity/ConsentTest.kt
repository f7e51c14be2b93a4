/*
 * Drives the splash screen's consent dialog under Robolectric, with a test server host started
 * before each test and stopped after it. splash builds a StartActivity, drains the main looper and
 * picks out the consent dialog fragment if one is shown. next then waits for the splash to start
 * its next screen. One test checks that declining keeps the splash and stores no consent, that
 * agreeing stores it and lets the splash go on, and that a later launch skips the dialog. The
 * other taps each link in the agreement text.
 */
package cn.telleto.android.digitize.activity

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.policy.ui.UserPolicyAgreeDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.StandInServer
import welderex.hub.PromptRequest
import java.time.Duration

/** M15: the splash's consent dialog; rejecting leaves the splash, agreeing is remembered, the links open the policy pages. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ConsentTest {
    private lateinit var server: StandInServer

    @Before fun host() { server = StandInHost.start() }

    @After fun stop() = StandInHost.stop(server)

    private fun splash(): Pair<StartActivity, UserPolicyAgreeDialog?> {
        val a = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // singleOrNull gives null when no consent dialog is showing, which is how the third launch
        // proves it was not asked again.
        return a to a.supportFragmentManager.fragments.filterIsInstance<UserPolicyAgreeDialog>().singleOrNull()
    }

    private fun UserPolicyAgreeDialog.click(id: Int) = requireDialog().findViewById<View>(id)!!.performClick()

    /** Lets the splash's init thread and its 1 s delay run out; returns what it started. */
    private fun next(a: StartActivity): Intent? {
        // The loop runs up to 100 rounds. Each round advances the main looper by 100 ms and sleeps
        // 20 ms of real time, so the splash gets about 10 s of looper time. The result is null if
        // nothing was started.
        repeat(100) {
            shadowOf(a).nextStartedActivity?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep lets the splash's init thread make progress, because idleFor only
            // runs the main looper.
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun rejectingLeavesTheSplashAndAgreeingIsRemembered() {
        val (a, d) = splash()
        d!!.click(R.id.disagreeButton)
        assertNull(next(a))
        assertFalse(a.isFinishing)
        assertFalse(WelderexAppEnvApi.isAgreeWelderexProtocol())

        val (b, d2) = splash() // asked again
        d2!!.click(R.id.agreeButton)
        assertTrue(WelderexAppEnvApi.isAgreeWelderexProtocol())
        assertNotNull(next(b))

        val (c, d3) = splash() // not asked again
        assertNull(d3)
        assertNotNull(next(c))
    }

    @Test
    fun policyLinksOpenThePolicyPages() {
        val (a, d) = splash()
        val text = d!!.requireDialog().findViewById<TextView>(R.id.agreementText)!!
        val spanned = text.text as Spanned
        // The spans are sorted by start offset so the opened pages can be compared in text order:
        // services agreement first, then privacy policy.
        val links = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        val pages = links.map { link ->
            link.onClick(text)
            // nextStartedActivity removes the intent it returns, so each link's click is read on
            // its own.
            shadowOf(a).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.data.toString()
        }
        assertEquals(listOf(PromptRequest.getServicesAgreementUrl("8009"), PromptRequest.getPrivacyPolicyUrl("8009")), pages)
        assertTrue(d.requireDialog().isShowing) // the dialog waits for an answer
    }
}
