/*
 * Tests callNumberCommadUtil, which starts a call from a host activity according to userDialValue
 * and returns whether the call went straight through. Each dial sets the mode and then calls it.
 * The outcome is read from the latest dialog, toast or started intent: KcCallScreenActivity for
 * callback, IncallActivity for direct.
 */
package com.quadalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gl.softphone.IncallActivity;
import com.quadalor.ServerTest;
import com.quadalor.activity.callBack.KcCallScreenActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** callNumberCommadUtil: the dial modes ("userDialValue") and the checks before a call. */
public class KcCommStaticFunctionTest extends ServerTest {
	private Activity host;

	@Before
	public void setUp() {
		// A plain activity hosts the dialogs and starts the call screens.
		host = Robolectric.setupActivity(Activity.class);
		// A logged-in account is required; mistakesStopTheCall clears its id to reach the login
		// prompt.
		login("13800138000", "123456");
	}

	private boolean dial(String mode, String number) {
		KcUserConfig.setData(app, "userDialValue", mode);
		return KcCommStaticFunction.callNumberCommadUtil("王五", number, "上海", host);
	}

	private void network(int type) {
		// A negative type clears the active network; any other type sets a connected network of
		// that type.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void dialModes() {
		// 0 callback: the first calls show the hint with its "don't remind" box
		assertFalse(dial("0", "13900139000"));
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.call_dialog_message_info_1), dialog());
		assertEquals(View.VISIBLE, hint.findViewById(R.id.layout_no_check).getVisibility());
		((CheckBox) hint.findViewById(R.id.img_show_check)).setChecked(true);
		pressInDialog(R.id.positiveButton);
		assertEquals(KcCallScreenActivity.class.getName(), screen(started()));
		assertTrue(dial("0", "13900139000"));
		assertEquals(KcCallScreenActivity.class.getName(), screen(started()));
		// 1 asks: callback, direct, cancel
		dial("1", "13900139000");
		assertEquals("回拨", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_1)).getText().toString());
		// Button 2 chooses direct, button 1 callback, and button 3 cancels with nothing started.
		pressInDialog(R.id.alert_dialog_btn_2);
		assertEquals(IncallActivity.class.getName(), screen(started()));
		dial("1", "13900139000");
		pressInDialog(R.id.alert_dialog_btn_1);
		assertEquals(KcCallScreenActivity.class.getName(), screen(started()));
		dial("1", "13900139000");
		pressInDialog(R.id.alert_dialog_btn_3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started());
		// 2 direct on Wi-Fi, else callback; 3 direct
		dial("2", "13900139000");
		assertEquals(KcCallScreenActivity.class.getName(), screen(started()));
		network(ConnectivityManager.TYPE_WIFI);
		dial("2", "13900139000");
		assertEquals(IncallActivity.class.getName(), screen(started()));
		network(ConnectivityManager.TYPE_MOBILE);
		dial("3", "13900139000");
		assertEquals(IncallActivity.class.getName(), screen(started()));
	}

	@Test
	public void mistakesStopTheCall() {
		// Both numbers are rejected with the invalide_phone toast, and no screen is started.
		for (String number : new String[] { "4001234567", "12-34" }) {
			assertFalse(number, dial("3", number));
			assertEquals(app.getString(R.string.invalide_phone), toast());
			assertNull(started());
		}
		// With no active network, the call stops at a dialog whose positive button opens the
		// wireless settings.
		network(-1);
		assertFalse(dial("3", "13900139000"));
		pressInDialog(R.id.positiveButton);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
		network(ConnectivityManager.TYPE_MOBILE);
		// An empty PREFS_ID_OF_KC counts as logged out, and the prompt's button leads to the login
		// screen.
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", "");
		assertFalse(dial("3", "13900139000"));
		assertEquals(app.getString(R.string.dial_layout_login_prompt), dialog());
		pressInDialog(R.id.positiveButton);
		assertEquals(KcWelcomeLoginActivity.class.getName(), screen(started()));
	}
}
