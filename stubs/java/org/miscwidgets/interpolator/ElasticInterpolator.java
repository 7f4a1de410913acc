package org.miscwidgets.interpolator;

import android.view.animation.Interpolator;

/** Stand-in for the outside android-misc-widgets library: elastic easing (overshoots, then settles). */
public class ElasticInterpolator implements Interpolator {
	private final EasingType.Type type;
	private final float amplitude;
	private final float period;

	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = Math.max(1f, amplitude);
		this.period = period;
	}

	public float getInterpolation(float t) {
		if (t <= 0 || t >= 1) {
			return t <= 0 ? 0 : 1;
		}
		switch (type) {
		case IN:
			return 1 - out(1 - t);
		case OUT:
			return out(t);
		default:
			return t < 0.5f ? (1 - out(1 - 2 * t)) / 2 : (1 + out(2 * t - 1)) / 2;
		}
	}

	// a * 2^(-10t) * sin(2π(t - s)/p) + 1: starts at 0, overshoots 1 and settles
	private float out(float t) {
		double s = period / (2 * Math.PI) * Math.asin(1 / amplitude);
		return (float) (amplitude * Math.pow(2, -10 * t) * Math.sin((t - s) * 2 * Math.PI / period) + 1);
	}
}
