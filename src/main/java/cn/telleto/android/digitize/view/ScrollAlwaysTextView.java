/*
 * Keeps TextView behavior that depends on focus running at all times. It does this by claiming
 * focus permanently and by passing only focus gains, never losses, to the superclass.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused.
 */
public class ScrollAlwaysTextView extends TextView {
    public ScrollAlwaysTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollAlwaysTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused(){
        return true;
    }
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // A loss of view focus is swallowed here, so TextView never runs its blur handling.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // The same applies to window focus: only gains reach TextView.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
