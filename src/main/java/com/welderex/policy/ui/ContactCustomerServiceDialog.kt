package com.welderex.policy.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * 联系客服: shows the service phone number and hours.
 */
class ContactCustomerServiceDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.contact_customer_service)
            .setMessage(getString(R.string.account_phone_number) + "\n" + getString(R.string.account_server_time))
            .setPositiveButton(R.string.dialog_sure, null)
            .create()

    companion object {
        fun newInstance(): ContactCustomerServiceDialog = ContactCustomerServiceDialog()
    }
}
