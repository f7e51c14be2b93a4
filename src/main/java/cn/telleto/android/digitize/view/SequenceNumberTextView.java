/*
 * TextView for sequence numbers: each constructor calls applyStyle after the superclass setup.
 * That call sets pixel text size, number color and right-side padding from the shared Dimens
 * values, replacing any size, color or padding given in layout attributes.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import welderex.hub.Dimens;

public class SequenceNumberTextView extends TextView {

    private void applyStyle(){
        // COMPLEX_UNIT_PX treats Dimens.textSize as raw pixels, with no sp scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        setPadding(0,0,Dimens.itemPadding,0);
        setTextColor(Dimens.numberColor);
    }

    public SequenceNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    public SequenceNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public SequenceNumberTextView(Context context) {
        super(context);
        applyStyle();
    }
}
