/*
 * Builds a two-sprite pulse. Each round sprite grows from scale 0 to 1 and back to 0 over 2000 ms,
 * and the second sprite is given a 1000 ms delay relative to the first.
 */
package welderex.hub;

import android.animation.ValueAnimator;
import android.os.Build;

public class PulseAnimatorSet extends SpriteGroup {
    @Override
    public void configureAnimators(AnimatedSprite... animatorList) {
        super.configureAnimators(animatorList);

        // The sign of the delay depends on the API level: N and later get 1000, earlier versions
        // get -1000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            animatorList[1].setDelay(1000);
        } else {
            animatorList[1].setDelay(-1000);
        }
    }

    @Override
    public AnimatedSprite[] createAnimators() {
        return new AnimatedSprite[] { new PulseAnimator(), new PulseAnimator() };
    }

    private class PulseAnimator extends RoundSprite {

        PulseAnimator() {
            setAlpha(153);
            setScale(0f);
        }

        @Override
        public ValueAnimator createAnimator() {
            // The same array serves as both keyframe fractions and easing points: scale is 0 at
            // fraction 0, 1 at fraction 0.5 and 0 again at fraction 1.
            float[] keyvalues = {0f, 0.5f, 1f};
            return new AnimatorBuilder(this).scale(keyvalues, 0f, 1f, 0f).duration(2000L).easing(keyvalues).build();
        }
    }
}
