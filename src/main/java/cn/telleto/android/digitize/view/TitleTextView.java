/*
 * TextView for titles: each constructor calls applyStyle, which picks color, line spacing and top
 * padding from variant and paddingMode. Field initializers run before the constructor body, so
 * both are 0 when applyStyle runs and the variant-0 branch applies.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import welderex.hub.Dimens;

public class TitleTextView extends TextView {
    private int variant=0;

    private int paddingMode=0;

    private void applyStyle(){
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        // Variant 0 uses the title color, tightened line spacing, and a top padding of
        // Dimens.itemPadding.
        if(variant==0){
            setTextColor(Dimens.titleColor);
            // The line height is 0.8 times the font height plus Dimens.lineSpacing extra pixels.
            setLineSpacing(Dimens.lineSpacing,0.8f);
            setPadding(0,Dimens.itemPadding,0,0);
        }else if(variant==1){
            // Variant 1 changes only the color and keeps TextView's default spacing and padding.
            setTextColor(Dimens.numberColor);
        }else if(variant==2){
            setTextColor(Dimens.titleColor);
            setLineSpacing(Dimens.lineSpacing,0.8f);
            // For variant 2, paddingMode 0 gives a fixed 30-pixel top padding, -1 gives none, and
            // any other value gives Dimens.itemPadding.
            if(paddingMode==0){
                setPadding(0,30,0,0);
            }else if(paddingMode==-1){
                setPadding(0,0,0,0);
            }else{
                setPadding(0,Dimens.itemPadding,0,0);
            }
        }
    }

    public TitleTextView(Context context) {
        super(context);
        applyStyle();
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }
}
