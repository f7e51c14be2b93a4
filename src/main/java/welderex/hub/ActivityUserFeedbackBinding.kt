/*
 * Binds activity_user_feedback: a back image, a title, a RecyclerView of messages, a text input
 * and a send button. All are resolved in bind and passed to the private constructor.
 */
package welderex.hub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cn.telleto.android.digitize.wys_modern_german.R

/**
 * ViewBinding for activity_user_feedback.xml
 */
class ActivityUserFeedbackBinding private constructor(
    private val rootView: View,
    val ivBack: ImageView,
    val tvTitle: TextView,
    val rvMessages: RecyclerView,
    val etContent: EditText,
    val btnSend: Button,
) : ViewBinding {
    /**
     * Returns the view bind received. After inflate with attachToParent true and a non-null
     * parent, that view is the parent, since LayoutInflater then returns its root argument.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityUserFeedbackBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityUserFeedbackBinding =
            bind(inflater.inflate(R.layout.activity_user_feedback, parent, attachToParent))

        /**
         * Lookups run in constructor order with !!, so a missing id throws a NullPointerException
         * before any binding is built. This is also the entry point for a view inflated elsewhere.
         */
        @JvmStatic
        fun bind(view: View) = ActivityUserFeedbackBinding(
            view,
            view.findViewById<ImageView>(R.id.ivBack)!!,
            view.findViewById<TextView>(R.id.tvTitle)!!,
            view.findViewById<RecyclerView>(R.id.rvMessages)!!,
            view.findViewById<EditText>(R.id.etContent)!!,
            view.findViewById<Button>(R.id.btnSend)!!,
        )
    }
}
