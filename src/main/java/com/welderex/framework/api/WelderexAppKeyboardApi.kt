/*
 * Hides or shows the soft keyboard for a given view and logs each call first. If the view is null,
 * the call still logs and then returns without touching the input method.
 */
package com.welderex.framework.api

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.welderex.log.api.WelderexLogApi

/**
 * 提供框架的键盘显示隐藏相关功能
 */
class WelderexAppKeyboardApi {
    companion object {
        private val TAG by lazy { this.javaClass.simpleName }

        /**
         * 隐藏输入软键盘
         */
        fun hideKeyboard(view: View?) {
            WelderexLogApi.dLog(TAG + "->hideKeyboard() view=" + view?.id + " context=" + view?.context)
            if (view == null) return
            // Focus is cleared before the keyboard is hidden; the window token tells the input
            // method which window's keyboard to hide.
            view.clearFocus()
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * 显示输入软键盘
         */
        fun showKeyboard(view: View?) {
            WelderexLogApi.dLog(TAG + "->showKeyboard() view=" + view?.id + " context=" + view?.context)
            if (view == null) return
            // The input method shows the keyboard for a focused view, so focus is requested before
            // showSoftInput is called.
            view.requestFocus()
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0x00000001)
        }
    }
}
