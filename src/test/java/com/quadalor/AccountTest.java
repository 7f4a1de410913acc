package com.quadalor;

import android.app.Activity;
import android.widget.EditText;

/** Base of the account job tests: typing and pressing on a screen. */
public abstract class AccountTest extends ServerTest {

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}
}
