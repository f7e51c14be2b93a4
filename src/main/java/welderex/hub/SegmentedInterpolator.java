/*
 * Applies an easing curve piecewise between breakpoints instead of once across the whole range.
 * ofPoints uses an ease-in-out curve and ofCubicBezier a Bezier path, and both then install the
 * breakpoints.
 */
package welderex.hub;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class SegmentedInterpolator implements Interpolator {

    private float[] breakpoints;
    private TimeInterpolator interpolator;

    public SegmentedInterpolator(TimeInterpolator interpolator, float... breakpoints) {
        this.interpolator = interpolator;
        this.breakpoints = breakpoints;
    }

    public static SegmentedInterpolator ofPoints(float... breakpoints) {
        SegmentedInterpolator instance = new SegmentedInterpolator(InterpolatorFactory.easeInOut());
        instance.setBreakpoints(breakpoints);
        return instance;
    }

    public static SegmentedInterpolator ofCubicBezier(float x1, float y1, float x2, float y2, float... breakpoints) {
        SegmentedInterpolator instance = new SegmentedInterpolator(PathInterpolatorCompat.create(x1, y1, x2, y2));
        instance.setBreakpoints(breakpoints);
        return instance;
    }

    @Override 
    public float getInterpolation(float input) {
        if (breakpoints.length > 1) {
            // Segments are neighbour pairs, [b0,b1], [b1,b2] and so on, because i advances by one
            // per pass. An input on a shared point takes the earlier segment. With 0, 0.5, 1 and
            // input 0.25, the fraction is 0.5 and the result is 0.5 times the curve at 0.5.
            for (int i = 0; i < breakpoints.length - 1; ) {
                float start = breakpoints[i++];
                float end = breakpoints[i];
                float distance = end - start;
                if ((input >= start) && (input <= end)) {
                    return start + interpolator.getInterpolation((input - start) / distance) * distance;
                }
            }
        }
        // With fewer than two breakpoints, or an input outside every segment, the curve is applied
        // to the raw input.
        return interpolator.getInterpolation(input);
    }

    public void setBreakpoints(float... breakpoints) {
        this.breakpoints = breakpoints;
    }

}
