package org.miscwidgets.interpolator;

/** Stand-in for the outside android-misc-widgets library: the easing directions. */
public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	}
}
