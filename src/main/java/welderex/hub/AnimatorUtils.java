/*
 * Null-tolerant helpers that ask whether animations are running or started, and that start or stop
 * a group of them in one call.
 */
package welderex.hub;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Animatable;

public class AnimatorUtils {
    /**
     * Returns true at the first running handle and false for an empty array; a null element throws
     * NullPointerException.
     */
    public static boolean anyRunning(Animatable... handles) {
        for (Animatable handle : handles) {
            if (handle.isRunning()) return true;
        }

        return false;
    }

    /**
     * Starts only when not yet started, so repeated calls don't restart it; a null animator is
     * ignored.
     */
    public static void startIfNotStarted(Animator animator) {
        if ((animator != null) && !animator.isStarted()) {
            animator.start();
        }
    }

    public static void startAll(Animatable... handles) {
        for (Animatable handle : handles) {
            handle.start();
        }
    }

    public static void stopAll(Animatable... handles) {
        for (Animatable handle : handles) {
            handle.stop();
        }
    }

    /**
     * A null animator counts as not running, and as not started in isStarted below.
     */
    public static boolean isRunning(ValueAnimator animator) {
        return animator != null && animator.isRunning();
    }

    public static boolean isStarted(ValueAnimator animator) {
        return animator != null && animator.isStarted();
    }
}
