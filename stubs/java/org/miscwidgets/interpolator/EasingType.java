package org.miscwidgets.interpolator;

/** Stand-in for the outside android-misc-widgets library: the easing direction. */
public class EasingType {
	public enum Type {
		OUT
	}
}
