/*
 * Holds layout sizes as static fields that stay 0 until init fills them from the device's display
 * metrics, so init must run before any view reads them. Paddings and spacings are converted from
 * dp with density, text sizes from sp with scaledDensity, and both are rounded to the nearest
 * pixel.
 */
package welderex.hub;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Pixel sizes and colours of the word detail views, scaled for the device by {@link #init}.
 */
public class Dimens {

	public static int phrasePaddingLeft;
	public static int phrasePaddingRight;
	public static int spacing;
	public static int verticalSpacing;
	public static int itemMargin;
	public static int itemPadding;
	public static int itemPaddingTop;
	public static int numberPaddingTop;
	public static int lineSpacing;
	public static int textSize;
	public static int titleTextSize;
	public static int numberTextSize;
	public static int contentPadding;
	public static int contentPaddingLeft;
	public static int smallPadding;
	public static int sensePaddingTop;
	public static int pagerPadding;
	public static int buttonPaddingLeft;
	public static int audioPaddingTop;

	/**
	 * Colours are ARGB ints with full alpha (0xff) and are left unchanged by init.
	 */
	public static int numberColor = 0xff2e8c00;
	public static int titleColor = 0xff1c1c1c;
	public static int textColor = 0xff323232;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		phrasePaddingLeft = px(dm, 10);
		phrasePaddingRight = px(dm, 10);
		spacing = px(dm, 5);
		verticalSpacing = px(dm, 5);
		itemMargin = px(dm, 5);
		itemPadding = px(dm, 5);
		itemPaddingTop = px(dm, 8);
		numberPaddingTop = px(dm, 3);
		lineSpacing = px(dm, 4);
		textSize = sp(dm, 16);
		titleTextSize = sp(dm, 18);
		numberTextSize = sp(dm, 14);
		contentPadding = px(dm, 10);
		contentPaddingLeft = px(dm, 15);
		smallPadding = px(dm, 5);
		sensePaddingTop = px(dm, 8);
		pagerPadding = px(dm, 10);
		buttonPaddingLeft = px(dm, 15);
		audioPaddingTop = px(dm, 2);
	}

	private static int px(DisplayMetrics dm, float dp) {
		// Adding 0.5 before truncating rounds: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, so
		// 14 px.
		return (int) (dp * dm.density + 0.5f);
	}

	private static int sp(DisplayMetrics dm, float sp) {
		return (int) (sp * dm.scaledDensity + 0.5f);
	}
}
