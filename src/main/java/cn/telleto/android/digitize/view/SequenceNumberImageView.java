/*
 * ImageView that shows one of thirty numbered drawables, chosen when the view is built. Only the
 * constructor that takes a number calls showNumber. The two attribute constructors leave the image
 * to whatever the layout attributes supply. Numbers outside 1 to 30 leave the view without an
 * image or padding.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.telleto.android.digitize.wys_modern_german.R;

import welderex.hub.Dimens;

public class SequenceNumberImageView extends ImageView {
    /**
     * Layout-inflation constructor; it does not call showNumber, so no numbered drawable or
     * padding is applied.
     */
    public SequenceNumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showNumber(int number){
        // -1 marks that no case matched; the check below relies on this.
        int imageRes=-1;
        // Maps the number straight to its drawable, for example 7 to word_detail_num_7 and 30 to
        // word_detail_num_30; 0, negatives and values above 30 match no case.
        switch (number){
            case 1:
                imageRes=R.drawable.word_detail_num_1;
                break;
            case 2:
                imageRes=R.drawable.word_detail_num_2;
                break;
            case 3:
                imageRes=R.drawable.word_detail_num_3;
                break;
            case 4:
                imageRes=R.drawable.word_detail_num_4;
                break;
            case 5:
                imageRes=R.drawable.word_detail_num_5;
                break;
            case 6:
                imageRes=R.drawable.word_detail_num_6;
                break;
            case 7:
                imageRes=R.drawable.word_detail_num_7;
                break;
            case 8:
                imageRes=R.drawable.word_detail_num_8;
                break;
            case 9:
                imageRes=R.drawable.word_detail_num_9;
                break;
            case 10:
                imageRes=R.drawable.word_detail_num_10;
                break;
            case 11:
                imageRes=R.drawable.word_detail_num_11;
                break;
            case 12:
                imageRes=R.drawable.word_detail_num_12;
                break;
            case 13:
                imageRes=R.drawable.word_detail_num_13;
                break;
            case 14:
                imageRes=R.drawable.word_detail_num_14;
                break;
            case 15:
                imageRes=R.drawable.word_detail_num_15;
                break;
            case 16:
                imageRes=R.drawable.word_detail_num_16;
                break;
            case 17:
                imageRes=R.drawable.word_detail_num_17;
                break;
            case 18:
                imageRes=R.drawable.word_detail_num_18;
                break;
            case 19:
                imageRes=R.drawable.word_detail_num_19;
                break;
            case 20:
                imageRes=R.drawable.word_detail_num_20;
                break;
            case 21:
                imageRes=R.drawable.word_detail_num_21;
                break;
            case 22:
                imageRes=R.drawable.word_detail_num_22;
                break;
            case 23:
                imageRes=R.drawable.word_detail_num_23;
                break;
            case 24:
                imageRes=R.drawable.word_detail_num_24;
                break;
            case 25:
                imageRes=R.drawable.word_detail_num_25;
                break;
            case 26:
                imageRes=R.drawable.word_detail_num_26;
                break;
            case 27:
                imageRes=R.drawable.word_detail_num_27;
                break;
            case 28:
                imageRes=R.drawable.word_detail_num_28;
                break;
            case 29:
                imageRes=R.drawable.word_detail_num_29;
                break;
            case 30:
                imageRes=R.drawable.word_detail_num_30;
                break;
        }
        // Image and padding are set only on a match, so an unmatched number leaves a bare
        // ImageView with its default padding.
        if(imageRes!=-1){
            setImageResource(imageRes);
            // Top padding comes from Dimens.numberPaddingTop and right padding from
            // Dimens.itemPadding; left and bottom stay 0.
            setPadding(0,Dimens.numberPaddingTop,Dimens.itemPadding,0);
        }
    }

    public SequenceNumberImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only entry point that displays a number, for example passing 3 shows word_detail_num_3 with
     * the padding above.
     */
    public SequenceNumberImageView(Context context, int number) {
        super(context);
        showNumber(number);
    }
}
