/*
 * Shows a complaint screen. The close button finishes the activity, and a long press on the phone
 * or email view copies that contact string to the clipboard and shows a toast.
 */
package com.welderex.policy.ui

import android.view.View
import com.welderex.framework.api.WelderexAppClipboardApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseViewBindingActivity
import welderex.hub.StringIds
import welderex.hub.UserComplaintBinding
import cn.telleto.android.digitize.wys_modern_german.R.id as ViewIds

class UserComplaintActivity : AppBaseViewBindingActivity<UserComplaintBinding>(),
    View.OnLongClickListener {
    override fun initData() {

    }

    override fun initViews() {
        binding.closeButton.setOnClickListener(::closeOnClick)
        binding.phoneView.setOnLongClickListener(this)
        binding.emailView.setOnLongClickListener(this)
    }

    /**
     * Dispatches on the view id, and unknown ids do nothing. It always returns true, which
     * consumes the long press so no click follows it.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            ViewIds.phoneView -> {
                // Copy the phone number without its dash separators
                WelderexAppClipboardApi.copy(getString(StringIds.reportPhoneNumber).replace("–", ""))
                WelderexAppUiApi.showToast(StringIds.copiedToClipboard)
            }

            ViewIds.emailView -> {
                WelderexAppClipboardApi.copy(getString(StringIds.reportEmailAddress))
                WelderexAppUiApi.showToast(StringIds.copiedToClipboard)
            }
        }
        return true
    }

    /**
     * Bound as a method reference, so the view argument goes unused.
     */
    private fun closeOnClick(view: View) {
        finish()
    }
}
