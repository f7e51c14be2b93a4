/*
 * Horizontal settings row built in code: it reads the title from the android:text attribute and
 * adds a TextView that takes the spare width, then a SlipButton at the right end. Its setters pass
 * straight to that switch, so setChecked redraws without calling the listener.
 */
package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings row: the title (android:text) and a SlipButton switch.
 */
public class ViewSettingItemComplex extends LinearLayout {

	private SlipButton slipButton;

	public ViewSettingItemComplex(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// A one-attribute array, so the title is at index 0; without android:text the title is
		// null and the row shows no text.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence title = a.getText(0);
		a.recycle();
		TextView titleView = new TextView(context);
		titleView.setText(title);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		slipButton = new SlipButton(context);
		addView(slipButton);
	}

	public void setOnChangedListener(SlipButton.OnChangedListener listener) {
		slipButton.setOnChangedListener(listener);
	}

	public void setChecked(boolean checked) {
		slipButton.setChecked(checked);
	}
}
