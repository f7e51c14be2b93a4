/*
 * Horizontal, clickable settings row built in code: a title read from android:text fills the spare
 * width, and a red "NEW" label after it starts hidden. setNewTagVisible switches that label
 * between visible and gone, so a hidden tag takes no space.
 */
package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings row: the title (android:text) and a "new" tag that can be shown or hidden.
 */
public class ViewSettingItemSimple extends LinearLayout {

	/**
	 * Protected so subclasses can change the title after construction.
	 */
	protected TextView titleView;
	private TextView newTag;

	public ViewSettingItemSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The whole row takes presses, not just its text.
		setClickable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence title = a.getText(0);
		a.recycle();
		titleView = new TextView(context);
		titleView.setText(title);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		newTag = new TextView(context);
		newTag.setText("NEW");
		newTag.setTextColor(Color.RED);
		newTag.setVisibility(GONE);
		addView(newTag);
	}

	public void setNewTagVisible(boolean visible) {
		newTag.setVisibility(visible ? VISIBLE : GONE);
	}
}
