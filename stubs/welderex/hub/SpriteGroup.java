// Stand-in for Android-SpinKit's SpriteContainer (SpinKit is not served here): a sprite made of the child
// sprites its subclass creates, laid over its bounds, drawn, started and stopped together.
package welderex.hub;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * No color is held or passed on here, unlike SpinKit's SpriteContainer, whose setColor gives its
 * color to each child sprite.
 */
public abstract class SpriteGroup extends AnimatedSprite implements Drawable.Callback {
    private final AnimatedSprite[] sprites;

    public SpriteGroup() {
        sprites = createAnimators();
        configureAnimators(sprites);
    }

    public abstract AnimatedSprite[] createAnimators();

    public void configureAnimators(AnimatedSprite... animatorList) {
        for (AnimatedSprite sprite : animatorList) {
            sprite.setCallback(this);
        }
    }

    @Override
    public ValueAnimator createAnimator() {
        return null;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (AnimatedSprite sprite : sprites) {
            sprite.setBounds(bounds);
        }
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        for (AnimatedSprite sprite : sprites) {
            sprite.draw(canvas);
        }
    }

    @Override
    public void start() {
        AnimatorUtils.startAll(sprites);
    }

    @Override
    public void stop() {
        AnimatorUtils.stopAll(sprites);
    }

    @Override
    public boolean isRunning() {
        return AnimatorUtils.anyRunning(sprites);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
