/*
 * Hosts AppInputPanelFragment inside AppFloatingSearchFragment in an AppDispatcherActivity and
 * checks its panel buttons. It looks at which button is selected, whether the content area shows,
 * which child fragment is added and what the search EditText's inputType becomes. start() builds
 * the activity, injects the search mode and host by reflection before the fragment is added, then
 * idles the main looper so the child fragments get created. Time passes only through idle, so each
 * click is followed by idle before any assertion.
 */
package com.welderex.framework.input

import android.Manifest
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.base.AppBaseFragment
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.constant.AppInputType
import com.welderex.framework.ui.fragment.AppAsrPanelFragment
import com.welderex.framework.ui.fragment.AppFloatingSearchFragment
import com.welderex.framework.ui.fragment.AppHwrPanelFragment
import com.welderex.framework.ui.fragment.AppInputPanelFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** F14: the input panel, hosted by the floating search in an activity, switches panels, keeps the keyboard and types wildcards. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class InputPanelTest {
    /**
     * Supplies a search layout holding an EditText, index and clear views with the ids the panel
     * works with. It maps the result and fallback factories to the handwriting and voice panels
     * that the tests later find as child fragments.
     */
    private class Host(val activity: AppDispatcherActivity) : AppFloatingSearchFragment.SearchHost {
        val searchLayout = LinearLayout(activity).apply {
            addView(EditText(activity).apply { id = R.id.searchEditText; inputType = InputType.TYPE_CLASS_TEXT })
            addView(View(activity).apply { id = R.id.indexButton })
            addView(View(activity).apply { id = R.id.clearButton })
        }
        override fun isSearchVisible() = false
        override fun canSearch() = true
        override fun submitSearch() {}
        override fun getSearchLayout(): ViewGroup = searchLayout
        override fun getInputType(): AppInputType? = null
        override fun setPanelVisible(visible: Boolean) {}
        override fun createInputFragment(): AppBaseFragment = AppInputPanelFragment()
        override fun createIndexFragment(): AppBaseFragment? = null
        override fun createResultFragment(): AppBaseFragment = AppHwrPanelFragment()
        override fun createHistoryFragment(): AppBaseFragment? = null
        override fun createFallbackFragment(): AppBaseFragment = AppAsrPanelFragment()
        override fun createSuggestionsFragment(input: CharSequence): AppBaseFragment? = null
        override fun updateSuggestions(suggestionsFragment: AppBaseFragment?, input: CharSequence) {}
    }

    /**
     * Advances the paused main looper by simulated time so posted and delayed work runs; 600 ms is
     * the default step.
     */
    private fun idle(ms: Long = 600) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /** Starts the activity with the floating search in FRAGMENT mode (mode and host have no setter: set as the host would). */
    private fun start(): Pair<Host, AppInputPanelFragment> {
        // setup() takes the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        // A fresh container with a generated id becomes the content. It is found again below as
        // the first child of android.R.id.content.
        activity.setContentView(FrameLayout(activity).apply { id = View.generateViewId() })
        val host = Host(activity)
        val search = AppFloatingSearchFragment()
        // Both fields are set before commitNow so the fragment already has them when it is
        // created.
        AppFloatingSearchFragment::class.java.getDeclaredField("mode").apply { isAccessible = true }
            .set(search, AppFloatingSearchFragment.SearchMode.FRAGMENT)
        AppFloatingSearchFragment::class.java.getDeclaredField("host").apply { isAccessible = true }.set(search, host)
        // Lets work posted during activity setup finish before the transaction.
        idle(1000)
        // commitNow adds the fragment synchronously instead of queueing the transaction.
        activity.supportFragmentManager.beginTransaction()
            .add((activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0)).id, search).commitNow()
        idle()
        // single() requires exactly one AppInputPanelFragment among the search fragment's
        // children.
        val panel = search.childFragmentManager.fragments.filterIsInstance<AppInputPanelFragment>().single()
        return host to panel
    }

    @Test
    fun panelsSwitchAndWildcardKeysTypeAtTheCursor() {
        val (host, panel) = start()
        val edit = host.searchLayout.requireViewById<EditText>(R.id.searchEditText)
        val b = panel.binding
        // the host allows searching and asks for no input type: the keyboard is chosen
        assertTrue(b.ivInputKeyboard.isSelected)
        assertEquals(View.GONE, b.contentInputPanel.visibility)

        // Offering every AppInputType is what makes the wildcard row and the help button visible.
        panel.setInputPanelMenus(AppInputType.values())
        assertEquals(View.VISIBLE, b.contentWildcard.visibility)
        assertEquals(View.VISIBLE, b.ivInputHelp.visibility)

        edit.setText("ab")
        // The cursor sits after "a". Each wildcard key inserts at the cursor and moves past its
        // character, so star then mark give "a*?b".
        edit.setSelection(1)
        b.ivInputStar.performClick()
        b.ivInputMark.performClick()
        assertEquals("a*?b", edit.text.toString())

        b.ivInputHwr.performClick()
        idle()
        assertTrue(b.ivInputHwr.isSelected)
        assertFalse(b.ivInputKeyboard.isSelected)
        // inputType 0 is TYPE_NULL, which keeps the soft keyboard away while handwriting is
        // chosen.
        assertEquals(0, edit.inputType)
        assertEquals(View.VISIBLE, b.contentInputPanel.visibility)
        assertTrue(panel.childFragmentManager.fragments.any { it is AppHwrPanelFragment })

        // The voice panel opens only once RECORD_AUDIO is granted; the second test covers the case
        // without it.
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        b.ivInputAsr.performClick()
        idle()
        assertTrue(b.ivInputAsr.isSelected)
        assertFalse(b.ivInputHwr.isSelected)
        assertTrue(panel.childFragmentManager.fragments.any { it is AppAsrPanelFragment })

        b.ivInputKeyboard.performClick()
        idle()
        assertTrue(b.ivInputKeyboard.isSelected)
        assertEquals(View.GONE, b.contentInputPanel.visibility)
        // Returning to the keyboard restores the TYPE_CLASS_TEXT that Host gave the EditText.
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.inputType)

        // help collapses the panel: nothing stays selected
        b.ivInputHelp.performClick()
        idle()
        assertFalse(b.ivInputKeyboard.isSelected || b.ivInputHwr.isSelected || b.ivInputAsr.isSelected)
    }

    @Test
    fun voiceWithoutMicrophoneOnlyAsksAndTappingASelectedPanelCollapsesIt() {
        val (host, panel) = start()
        val b = panel.binding
        // Only handwriting and voice are offered, and no permission is granted in this test.
        panel.setInputPanelMenus(arrayOf(AppInputType.TYPE_HWR, AppInputType.TYPE_ASR))
        b.ivInputAsr.performClick()
        idle()
        // Without the permission the voice button stays unselected, and the only effect is a
        // request for RECORD_AUDIO.
        assertFalse(b.ivInputAsr.isSelected)
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(host.activity).lastRequestedPermission.requestedPermissions.single())

        b.ivInputHwr.performClick()
        idle()
        assertTrue(b.ivInputHwr.isSelected)
        // A second tap on the selected button collapses the panel and clears its selection.
        b.ivInputHwr.performClick()
        idle()
        assertFalse(b.ivInputHwr.isSelected)
        assertEquals(View.GONE, b.contentInputPanel.visibility)
    }
}
