package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.quadalor.activity.sildingscreen.KcWelcomeNewMainActivity;

/** Base of the account job tests: the app from its launcher to the welcome screen, typing and screen changes. */
public abstract class AccountTest extends ServerTest {

	/** The launcher, then the welcome screen it leads to after its splash time. */
	protected KcWelcomeNewMainActivity welcome() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(KcWelcomeNewMainActivity.class);
	}

	/** Waits until the app starts an activity of this class and builds it; other started activities are skipped. */
	protected <T extends Activity> T waitNext(final Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Waits for a toast with this text. */
	protected static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
