package welderex.hub

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.text.inSpans

/**
 * Wraps the text appended in [builderAction] in a clickable span that runs [onClick].
 */
inline fun SpannableStringBuilder.attach(
    crossinline onClick: () -> Unit,
    builderAction: SpannableStringBuilder.() -> Unit,
): SpannableStringBuilder = inSpans(object : ClickableSpan() {
    override fun onClick(widget: View) {
        onClick()
    }
}, builderAction = builderAction)
