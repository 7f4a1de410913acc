package com.quadalor;

import android.app.Activity;

import org.robolectric.Robolectric;

/** ServerTest for the screen tests, which open their screen directly. */
public abstract class ScreenTest extends ServerTest {

	protected <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}
}
