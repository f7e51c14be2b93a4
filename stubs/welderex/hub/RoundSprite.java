// Stand-in for Android-SpinKit's CircleSprite (SpinKit is not served here): a filled circle in the sprite's
// bounds, drawn with the sprite's alpha.
package welderex.hub;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class RoundSprite extends AnimatedSprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawSelf(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setAlpha(getAlpha());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }
}
