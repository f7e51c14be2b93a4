package com.welderex.policy.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * 联系我们: shows the service phone number.
 */
class ContactUsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.contact_us)
            .setMessage(getString(R.string.account_phone_number))
            .setPositiveButton(R.string.dialog_sure, null)
            .create()

    companion object {
        fun newInstance(): ContactUsDialog = ContactUsDialog()
    }
}
