package welderex.hub

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.welderex.framework.api.WelderexAppUiApi

/**
 * description: 对话框创建辅助类
 */
class DialogHelper {

    companion object {

        /**
         * 显示对话框
         * @param context 上下文
         * @param title 标题
         * @param content 内容
         * @param positiveText 确定按钮文字
         * @param positiveClickListener 确定按钮点击事件
         * @param negativeText 取消按钮文字
         * @param negativeClickListener 取消按钮点击事件
         * @param negativeTextColor 取消按钮文字颜色
         */
        fun createDialog(
            context: Context?, title: String?,
            content: String?, positiveText: String?,
            positiveClickListener: ((DialogInterface) -> Unit)?,
            negativeText: String?, negativeClickListener: ((DialogInterface) -> Unit)?,
            @ColorRes negativeTextColor: Int?,
            gravity: Int?
        ): AlertDialog? {
            // Without a context no dialog is built and the caller gets null.
            context ?: return null
            val dialogView =
                LayoutInflater.from(context).inflate(LayoutIds.dialog, null) as ViewGroup
            val alertDialogBuilder = AlertDialog.Builder(context, StyleIds.dialog)
            val dialogContainer = dialogView.findViewById<ViewGroup>(IdRes2.dialogContainer)
            val tvTitle = dialogView.findViewById<TextView>(IdRes2.dialogTitle)
            val tvContent = dialogView.findViewById<TextView>(IdRes2.dialogContent)
            val tvPositive = dialogView.findViewById<TextView>(IdRes2.dialogActionPositive)
            val tvNegative = dialogView.findViewById<TextView>(IdRes2.dialogActionNegative)
            tvTitle.let {
                if (title != null) {
                    it.apply {
                        visibility = View.VISIBLE
                        text = title
                    }
                } else {
                    it.apply {
                        visibility = View.GONE
                    }
                }
            }
            tvContent.text = content
            // A null positiveText keeps the label from the layout.
            if (positiveText != null) {
                tvPositive.text = positiveText
            }
            // Both null and empty text hide the negative button, so a one-button dialog passes
            // either.
            if (negativeText.isNullOrEmpty()) {
                hide(tvNegative)
            } else {
                show(tvNegative)
                tvNegative.text = negativeText
            }
            // This is a color resource id and is resolved here, not a color value.
            if (negativeTextColor != null) {
                tvNegative.setTextColor(ContextCompat.getColor(context, negativeTextColor))
            }
            val dialog = alertDialogBuilder.create()
            dialog.show()
            // Set after show(): AlertDialog installs its own content when first shown, so a view
            // set earlier would be replaced.
            dialog.setContentView(dialogView)
            // With a listener, the negative button does not dismiss the dialog; the listener must
            // do it.
            tvNegative.setOnClickListener { ev ->
                onNegativeClick(negativeClickListener, dialog, ev)
            }
            tvPositive.setOnClickListener { ev ->
                onPositiveClick(positiveClickListener, dialog, ev)
            }
            if (gravity != null) {
                dialog.window?.let { window ->
                    window.setGravity(gravity)
                    // A bottom dialog is drawn full width with no padding or background, so the
                    // layout reaches the screen edges.
                    if (gravity == Gravity.BOTTOM) {
                        window.decorView.setPadding(0, 0, 0, 0)
                        //设置背景透明
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val lp = window.attributes.apply {
                            //宽度设置成全屏
                            width = WindowManager.LayoutParams.MATCH_PARENT
                            horizontalMargin = 0F
                        }
                        window.attributes = lp
                    }
                }
            }
            // Overrides the container background from the layout on ink screen devices.
            if (WelderexAppUiApi.isInkScreenDevice) {
                dialogContainer.setBackgroundResource(MediaDrawables.inkScreen)
            }
            return dialog
        }

        private fun onNegativeClick(
            listener: ((DialogInterface) -> Unit)?,
            dialog: AlertDialog,
            v: View
        ) {
            if (listener == null) {
                dialog.dismiss()
            } else {
                listener(dialog)
            }
        }

        private fun onPositiveClick(
            listener: ((DialogInterface) -> Unit)?,
            dialog: AlertDialog,
            v: View
        ) {
            // A positive button with no listener does nothing and leaves the dialog open.
            listener?.invoke(dialog)
        }
    }
}
