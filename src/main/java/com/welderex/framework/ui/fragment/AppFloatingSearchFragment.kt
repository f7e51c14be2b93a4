/*
 * Runs a floating search panel over a search field that the host provides. Typed text is debounced
 * into a suggestion page, or into a reset when the text goes blank, and a content container slides
 * up or down to show the chosen page. A SearchHost supplies the layout and each page fragment, and
 * receives submit and panel-visibility calls. Page fragments are cached and are recreated only
 * when they are not added. Three jobs hold the delayed work, each replacing its earlier one, and
 * all three are cancelled in onDestroyView.
 */
package com.welderex.framework.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.welderex.framework.base.AppBaseFragment
import com.welderex.framework.base.AppBaseViewBindingFragment
import com.welderex.framework.constant.AppInputType
import com.welderex.log.api.WelderexLogApi

import welderex.hub.FloatingSearchBinding
import cn.telleto.android.digitize.wys_modern_german.R.id as IdRes2
import welderex.hub.isVisible as isViewVisible
import welderex.hub.onSingleClick as setDebouncedClick
import welderex.hub.setVisible as setViewVisible

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppFloatingSearchFragment : AppBaseViewBindingFragment<FloatingSearchBinding>(),
    TextWatcher, TextView.OnEditorActionListener,
    View.OnFocusChangeListener {
    /**
     * ACTIVITY starts on the history page and returns to it when the text goes blank. FRAGMENT
     * embeds the host's search layout and hides the content when the text goes blank.
     */
    enum class SearchMode {
        ACTIVITY,
        FRAGMENT
    }

    /**
     * Every view and page fragment comes from these calls. A null result from a create method is
     * passed on to addFragment or showPage as it is.
     */
    interface SearchHost {
        fun isSearchVisible(): Boolean
        fun canSearch(): Boolean
        fun submitSearch()
        fun getSearchLayout(): ViewGroup?
        fun getInputType(): AppInputType?
        fun setPanelVisible(visible: Boolean)
        fun createInputFragment(): AppBaseFragment?
        fun createIndexFragment(): AppBaseFragment?
        fun createResultFragment(): AppBaseFragment?
        fun createHistoryFragment(): AppBaseFragment?
        fun createFallbackFragment(): AppBaseFragment?
        fun createSuggestionsFragment(input: CharSequence): AppBaseFragment?
        fun updateSuggestions(suggestionsFragment: AppBaseFragment?, input: CharSequence)
    }

    private var searchView: EditText? = null
    private var clearButton: View? = null
    private var indexButton: View? = null
    private var inputFragment: AppBaseFragment? = null
    private var indexFragment: AppBaseFragment? = null
    private var suggestionsFragment: AppBaseFragment? = null
    private var historyFragment: AppBaseFragment? = null
    /**
     * Holds the last non-blank text handled by onTextChanged, so repeated text and stale
     * suggestion jobs are dropped. The reset job sets it back to "".
     */
    private var lastInput: String = ""

    /**
     * Each job holds at most one pending delayed action of its kind, because a new launch first
     * cancels the one stored here.
     */
    private var suggestJob: Job? = null
    private var selectJob: Job? = null
    private var resetJob: Job? = null

    /**
     * Both mode and host must be assigned before initViews or onViewReady run, or the access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mode: SearchMode
    private lateinit var host: SearchHost

    /**
     * A cached fragment is reused only when it is non-null and currently added. A removed one is
     * created again by the show methods.
     */
    private fun isFragmentAvailable(fragment: AppBaseFragment?): Boolean {
        val result = null != fragment && fragment.isAdded
        WelderexLogApi.debug(logTag, "isFragmentAvailable($fragment) isFragmentAvailable=$result")
        return result
    }

    /**
     * Only an AppInputPanelFragment gets the search field and host attached. Any other fragment is
     * added without them.
     */
    private fun showInputPage(searchView: EditText) {
        if (!isFragmentAvailable(inputFragment)) {
            inputFragment = host.createInputFragment()
        }
        WelderexLogApi.nLog("$logTag->action->input inputFragment=${inputFragment?.logTag}")
        val fragment = inputFragment as? AppInputPanelFragment
        fragment?.attachSearchView(searchView, host)
        addFragment(IdRes2.fragmentContainer, inputFragment)
    }

    private fun showHistoryPage() {
        setContentVisible(true)
        if (!isFragmentAvailable(historyFragment)) {
            historyFragment = host.createHistoryFragment()
        }
        WelderexLogApi.nLog("$logTag->action->history historyWordsPageFragment=${historyFragment?.logTag}")
        showPage(IdRes2.pageContainer, historyFragment, false)
    }

    private fun showIndexPage() {
        val fragment = inputFragment as? AppInputPanelFragment
        fragment?.hideInputPanel()
        setContentVisible(true)
        if (!isFragmentAvailable(indexFragment)) {
            indexFragment = host.createIndexFragment()
        }
        WelderexLogApi.nLog("$logTag->action->index indexWordsPageFragment=${indexFragment?.logTag}")
        showPage(IdRes2.pageContainer, indexFragment, false)
    }

    /**
     * The host is told first, whatever the container's current state. On slide-in from hidden, a
     * 600 px tall container starts at translationY 600 and moves to 0 over 300 ms.
     */
    private fun setContentVisible(visible: Boolean) {
        val contentContainer = binding.floatingSearchContentContainer
        host.setPanelVisible(visible)
        if (visible) {
            if (!contentContainer.isViewVisible()) {
                contentContainer.translationY = contentContainer.height.toFloat()
                contentContainer.visibility = View.VISIBLE
                contentContainer.animate()
                    .translationY(0f)
                    .setDuration(300)
                    .start()
            } else {
                // A slide-down still running is cancelled, so its GONE end action never runs, and
                // the container slides back from where it is.
                contentContainer.animate().cancel()
                contentContainer.animate()
                    .translationY(0f)
                    .setDuration(300)
                    .start()
            }
        } else {
            // Hide input panel
            val fragment = inputFragment as? AppInputPanelFragment
            fragment?.hideInputPanel()
            if (contentContainer.isViewVisible()) {
                // Resetting to 0 makes the slide-out always start from the resting position. The
                // GONE end action is what makes isViewVisible report false afterwards.
                contentContainer.translationY = 0f
                contentContainer.animate()
                    .translationY(contentContainer.height.toFloat())
                    .setDuration(300)
                    .withEndAction {
                        contentContainer.visibility = View.GONE
                    }
                    .start()
            }
        }
    }

    /**
     * The first call creates the fragment with the text. Later calls, while that fragment is
     * added, push the new text through updateSuggestions.
     */
    private fun showSuggestionPage(textChars: CharSequence) {
        setContentVisible(true)
        if (!isFragmentAvailable(suggestionsFragment)) {
            suggestionsFragment = host.createSuggestionsFragment(textChars)
        } else {
            host.updateSuggestions(suggestionsFragment, textChars)
        }
        WelderexLogApi.nLog("$logTag->action->suggestion suggestionsPageFragment=${suggestionsFragment?.logTag}")
        showPage(IdRes2.pageContainer, suggestionsFragment, false)
    }

    /**
     * Returns true when the container was visible and a slide-out started, and false when nothing
     * was done.
     */
    fun hideIfShown(): Boolean {
        val contentContainer = binding.floatingSearchContentContainer
        val shown = contentContainer.isViewVisible()
        if (shown) {
            setContentVisible(false)
        }
        return shown
    }

    /**
     * Only FRAGMENT mode shows the input page here, and only when searchView has already been set.
     */
    override fun initViews() {
        if (searchView != null) {
            if (mode == SearchMode.FRAGMENT) {
                showInputPage(searchView!!)
            }
        }
    }

    override fun onViewReady() {
        when (mode) {
            SearchMode.ACTIVITY -> {
                showHistoryPage()
            }

            SearchMode.FRAGMENT -> {
                val searchLayout = host.getSearchLayout()
                if (searchLayout != null) {
                    // Any earlier layout is replaced. If the host layout lacks one of the three
                    // ids, that field stays null and the ?. calls below skip it.
                    binding.searchContainer.removeAllViews()
                    binding.searchContainer.addView(searchLayout)
                    searchView = searchLayout.findViewById(IdRes2.searchEditText)
                    indexButton = searchLayout.findViewById(IdRes2.indexButton)
                    clearButton = searchLayout.findViewById(IdRes2.clearButton)
                }
                indexButton?.apply {
                    setViewVisible(true)
                    setDebouncedClick {
                        showIndexPage()
                    }
                }
                searchView?.apply {
                    imeOptions = EditorInfo.IME_ACTION_SEARCH
                    // With horizontal scrolling off and up to nine lines, a long query wraps
                    // instead of scrolling sideways.
                    setHorizontallyScrolling(false)
                    maxLines = 9
                    addTextChangedListener(this@AppFloatingSearchFragment)
                    setOnEditorActionListener(this@AppFloatingSearchFragment)
                    onFocusChangeListener = this@AppFloatingSearchFragment
                }
                clearButton?.apply {
                    setDebouncedClick {
                        // Clearing the text calls onTextChanged with empty input, which schedules
                        // the reset path.
                        searchView?.text = null
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending jobs are cancelled so that no delayed action touches the views once they are
        // destroyed.
        resetJob?.cancel()
        selectJob?.cancel()
        suggestJob?.cancel()
        searchView?.onFocusChangeListener = null
        searchView?.removeTextChangedListener(this@AppFloatingSearchFragment)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        WelderexLogApi.debug(logTag, "onEditorAction() actionId=$actionId")
        // Search and send both submit. Returning true consumes the action, while false leaves any
        // other action to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
            host.submitSearch()
            return true
        }
        return false
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val searchView = searchView ?: return
        val textChars = searchView.text
        // With empty text, focus changes do nothing.
        if (textChars.isNullOrEmpty()) {
            return
        }
        if (hasFocus) {
            showSuggestionPage(textChars)
        }
        // On both gaining and losing focus, the whole text is selected after 500 ms. Any failure
        // is logged instead of thrown.
        selectJob?.cancel()
        selectJob = launch(Dispatchers.Main) {
            // selects the whole text
            delay(500L)
            try {
                searchView.setSelection(0, searchView.length())
            } catch (e1: Throwable) {
                WelderexLogApi.exception(logTag, e1)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Blank text such as "   " counts as empty. After 300 ms, lastInput is cleared, the
        // mode-specific reset runs, and the clear button is hidden.
        if (s.isNullOrEmpty() || s.isBlank()) {
            resetJob?.cancel()
            resetJob = launch(Dispatchers.Main) {
                delay(300)
                lastInput = ""
                when (mode) {
                    SearchMode.ACTIVITY -> {
                        showHistoryPage()
                    }

                    SearchMode.FRAGMENT -> {
                        hideIfShown()
                    }
                }
                clearButton?.setViewVisible(false)
            }
            return
        }

        // Typing again cancels a pending reset, so text cleared and retyped within 300 ms is never
        // reset.
        if (resetJob?.isActive == true) {
            resetJob?.cancel()
        }

        val searchText = s.toString()
        WelderexLogApi.debug(logTag, "onTextChanged() searchText=$searchText lastInputStr=$lastInput")

        clearButton?.setViewVisible(true)
        // The same text arriving twice, for example from setting identical text, does not start a
        // new suggestion job.
        if (searchText != lastInput) {
            lastInput = searchText
            suggestJob?.cancel()
            suggestJob = launch(Dispatchers.Main) {
                // When before is 0, nothing was replaced: typing "b" after "a" shows suggestions
                // at once. A backspace from "abc" to "ab" has before 1 and waits 300 ms, so rapid
                // deletions collapse into one update.
                delay(if (before == 0) 0L else 300L)
                // The text is checked against lastInput again, so a job whose text has since been
                // superseded shows nothing.
                if (searchText != lastInput) {
                    return@launch // skip current suggestions
                }
                showSuggestionPage(searchText)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
