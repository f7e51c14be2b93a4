/*
 * Toggle switch view that listens to its own clicks: a tap flips the state, redraws and reports
 * the new state to the listener, while setChecked only redraws. It asks for 52 by 28 dp and draws
 * a rounded track, green when on and light grey when off, with a white thumb at the matching end.
 */
package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a track with a round thumb. A tap flips it and tells the listener.
 */
public class SlipButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void onChanged(boolean checkState);
	}

	private boolean checked = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being its own click listener is what makes taps toggle; setting another click listener
		// replaces this one.
		setOnClickListener(this);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onClick(View v) {
		setChecked(!checked);
		if (listener != null) {
			listener.onChanged(checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Example: at density 2 the wish is 104 by 56 px, which resolveSize keeps unless the
		// parent's spec sets or caps the size.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(checked ? Color.rgb(0x4c, 0xaf, 0x50) : Color.LTGRAY);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The thumb's centre sits one radius in from the left when off and from the right when on;
		// a radius of r - 2 leaves a 2 px rim of track around it.
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
	}
}
