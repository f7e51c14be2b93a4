// Stand-in for Android-SpinKit's Sprite (SpinKit is not served here): a drawable that scales and fades
// itself through the animator its subclass builds, started after its delay (a negative delay starts it
// that far into the animation).
package welderex.hub;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Only scaling about the bounds' centre and alpha are kept here, whereas SpinKit's Sprite also
 * rotates and translates what it draws and carries a color.
 */
public abstract class AnimatedSprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private float scale = 1f;
    private int alpha = 255;
    private int delay;
    private ValueAnimator animator;

    public abstract ValueAnimator createAnimator();

    protected void drawSelf(Canvas canvas) {
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int count = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        drawSelf(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = createAnimator();
            if (animator == null) {
                return;
            }
            animator.addUpdateListener(this);
            animator.setStartDelay(Math.max(delay, 0));
        }
        if (!animator.isStarted()) {
            animator.start();
            if (delay < 0) {
                animator.setCurrentPlayTime(-delay);
            }
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
