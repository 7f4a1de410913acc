package org.miscwidgets.interpolator;

import android.view.animation.Interpolator;

/** Stand-in for the outside android-misc-widgets library: elastic easing out (overshoots, then settles). */
public class ElasticInterpolator implements Interpolator {
	private final float amplitude;
	private final float period;

	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
		this.amplitude = Math.max(1f, amplitude);
		this.period = period;
	}

	// a * 2^(-10t) * sin(2π(t - s)/p) + 1: starts at 0, overshoots 1 and settles
	public float getInterpolation(float t) {
		if (t <= 0 || t >= 1) {
			return t <= 0 ? 0 : 1;
		}
		double s = period / (2 * Math.PI) * Math.asin(1 / amplitude);
		return (float) (amplitude * Math.pow(2, -10 * t) * Math.sin((t - s) * 2 * Math.PI / period) + 1);
	}
}
