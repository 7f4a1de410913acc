/*
 * Walks the launch one screen at a time and prints what each screen shows. Each pass lets the main
 * looper settle alongside real time, prints the current screen, and then runs every service queued
 * since the last pass. It then builds the next started activity as the new current screen. The
 * walk ends when no activity was started, when the started one cannot be resolved, or after 20
 * passes. The server is stopped in a finally block so its port is freed even when a step throws.
 */
package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import stubs.server.KcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as its launcher and the phone would do it: the stand-in server on the port of
 * uri_and_port, then SplashActivity, then each activity and service the app starts, printing each
 * screen's name and visible texts until the app rests. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		KcServer server = new KcServer(DfineAction.new_key, "YOUR_RC4_KEY", "RC4_KEY_PLACEHOLDER");
		// A fixed port rather than 0, because nothing here writes jkey_url_port as ServerTest
		// does, so the app has to reach the server at its own configured address.
		server.start(8060);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// The cap of 20 passes stops the walk if screens keep starting one another.
			for (int step = 0; step < 20; step++) {
				rest();
				print(screen);
				Intent service;
				// Drains every queued service before looking at activities. Each service is
				// created and started with flags 0 and start id 1, then given time to run so that
				// whatever it starts is queued too.
				while ((service = shadowOf(app).getNextStartedService()) != null) {
					Class<?> cls = Class.forName(service.getComponent().getClassName());
					Robolectric.buildService(cls.asSubclass(Service.class), service).create().startCommand(0, 1);
					rest();
				}
				// Only one started activity is taken per pass; any others stay queued for later
				// passes.
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null) break;
				Class<? extends Activity> cls = target(app, next);
				if (cls == null) break;
				// The new screen replaces the old one in the variable, and the old one is neither
				// paused nor destroyed.
				screen = Robolectric.buildActivity(cls, next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Uses the intent's explicit component if it has one, otherwise resolves it through the
	 * package manager. Returns null if nothing resolves, and throws if the class is missing or is
	 * not an Activity.
	 */
	static Class<? extends Activity> target(Application app, Intent intent) throws Exception {
		ComponentName c = intent.getComponent();
		if (c == null) {
			ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
			if (r == null) return null;
			c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
		}
		return Class.forName(c.getClassName()).asSubclass(Activity.class);
	}

	/**
	 * Six rounds of 500 ms of real sleep, each followed by one second of looper time. That is
	 * about 3 s of wall time and 6 s of simulated time. The sleep lets background threads post
	 * their results before the looper is advanced.
	 */
	static void rest() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	/**
	 * Depth-first walk of the view tree. A hidden view ends its whole subtree, because isShown is
	 * false beneath a hidden parent. Empty texts are skipped, and the labels of buttons are
	 * collected too, since Button extends TextView.
	 */
	static void collect(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
