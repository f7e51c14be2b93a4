package welderex.hub;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * The varargs helpers do not skip null entries, so a null handle throws NullPointerException. The
 * Animator helpers treat null as not running and not started.
 */
public class AnimatorUtils {
    public static boolean anyRunning(AnimationHandle... handles) {
        for (AnimationHandle handle : handles) {
            if (handle.isRunning()) return true;
        }

        return false;
    }

    public static void startIfNotStarted(Animator animator) {
        if ((animator != null) && !animator.isStarted()) {
            animator.start();
        }
    }

    public static void startAll(AnimationHandle... handles) {
        for (AnimationHandle handle : handles) {
            handle.start();
        }
    }

    public static void stopAll(AnimationHandle... handles) {
        for (AnimationHandle handle : handles) {
            handle.stop();
        }
    }

    public static boolean isRunning(ValueAnimator animator) {
        return animator != null && animator.isRunning();
    }

    public static boolean isStarted(ValueAnimator animator) {
        return animator != null && animator.isStarted();
    }
}
