package com.welderex.framework.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import welderex.hub.IdRes2
import welderex.hub.LayoutIds

/**
 * The cancelable flag is also applied to the dialog itself, so back press and outside taps follow
 * it from the start.
 */
class BaseLoadingDialog(
    context: Context,
    themeId: Int,
    cancelable: Boolean,
    message: String
) :
    AppCompatDialog(context, themeId) {
    private var messageView: TextView? = null
    private var cancelable: Boolean? = true
    private var message: String? = null

    init {
        this.message = message
        this.cancelable = cancelable
        setCancelable(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.loadingDialog)
        window?.attributes?.gravity = Gravity.CENTER
        messageView = findViewById(IdRes2.loadingMessage)
        // A null or empty message hides the text view instead of leaving an empty gap.
        messageView?.visibility =
            if (message == null || message!!.isEmpty()) View.GONE else View.VISIBLE
        messageView?.text = if (message == null || message!!.isEmpty()) "" else message
    }

    /**
     * Before onCreate the view is null, so this call does nothing. The stored message is never
     * changed here.
     */
    fun setMessage(message: String) {
        // Posting puts the text change on the view's UI thread.
        messageView?.post {
            messageView?.text = message
        }
    }
}
