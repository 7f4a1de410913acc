package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.taldara.R;

/** ServerTest plus what the screen tests read: the last toast, the last dialog, the last started intent. */
public abstract class ScreenTest extends ServerTest {

	protected <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the dialog on screen, or null. */
	protected static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return t == null ? null : t.getText().toString();
	}

	/** Presses the OK (or cancel) button of the dialog on screen. */
	protected static void press(boolean ok) {
		ShadowDialog.getLatestDialog().findViewById(ok ? R.id.positiveButton : R.id.negativeButton).performClick();
		idle();
	}

	protected Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}
}
