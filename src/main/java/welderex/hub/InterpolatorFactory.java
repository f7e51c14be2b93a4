package welderex.hub;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * 插值工厂
 */
public class InterpolatorFactory {

	
	/**
	 * 一般缓慢
	 * 
	 * @return {@link Interpolator}
	 */
	public static Interpolator easeInOut() {
		//创建自定义插值器
		return PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f);
	}
}
