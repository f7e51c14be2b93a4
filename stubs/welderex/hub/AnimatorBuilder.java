// Stand-in for Android-SpinKit's SpriteAnimatorBuilder (SpinKit is not served here): builds the endless
// animator of a sprite from key frames (fractions paired with values), eased in and out inside each span.
package welderex.hub;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Only scale key frames are built here, whereas SpinKit's builder also takes key frames for
 * rotation, translation and alpha.
 */
public class AnimatorBuilder {
    private final AnimatedSprite sprite;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    private Interpolator interpolator;
    private long duration = 2000L;

    public AnimatorBuilder(AnimatedSprite sprite) {
        this.sprite = sprite;
    }

    public AnimatorBuilder scale(float[] fractions, float... values) {
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            frames[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        holders.add(PropertyValuesHolder.ofKeyframe("scale", frames));
        return this;
    }

    public AnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorBuilder easing(float... fractions) {
        interpolator = SegmentedInterpolator.ofPoints(fractions);
        return this;
    }

    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite,
                holders.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }
}
