/*
 * Covers the settings screen and the screens it opens: the keypad-tone and auto-answer switches,
 * entries that start other screens, caller-ID display, clearing the default dialler, contact
 * backup and restore, the upgrade check, and logging out. Screens are opened through ScreenTest
 * helpers. Results are read from KcUserConfig, the server stub's account, the package manager, the
 * contacts provider or the reports the server received.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quadalor.DfineAction;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.ScreenTest;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.taldara.R;

import stubs.server.KcServer;

public class KcSettingActivityTest extends ScreenTest {

	/**
	 * Returns the resource id the view's drawable was loaded from, which is how open and closed
	 * switch images are told apart.
	 */
	private static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchesAreStoredAndShown() {
		KcSettingActivity s = open(KcSettingActivity.class);
		ImageView tone = s.findViewById(R.id.set_keypad_tone_id), auto = s.findViewById(R.id.image_call_auto);
		// By default keypad tone is off and auto answer is on; one click on each flips it.
		assertEquals(R.drawable.kc_set_center_btn_close, icon(tone));
		assertEquals(R.drawable.kc_set_center_btn_open, icon(auto));
		tone.performClick();
		auto.performClick();
		assertTrue(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false));
		assertFalse(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true));
		// A fresh screen must read the flipped values back from KcUserConfig.
		s = open(KcSettingActivity.class);
		assertEquals(R.drawable.kc_set_center_btn_open, icon((ImageView) s.findViewById(R.id.set_keypad_tone_id)));
		assertEquals(R.drawable.kc_set_center_btn_close, icon((ImageView) s.findViewById(R.id.image_call_auto)));
	}

	@Test
	public void entriesOpenTheirScreens() {
		KcSettingActivity s = open(KcSettingActivity.class);
		s.findViewById(R.id.relative_app_about).performClick();
		assertEquals(KcAboutActivity.class.getName(), screen(started()));
		s.findViewById(R.id.relative_defaut_dial).performClick();
		assertEquals(KcCanclDefDialActivity.class.getName(), screen(started()));
		// binding a phone asks to log in first
		s.findViewById(R.id.relative_change_p).performClick();
		assertNull(started());
		// With no account logged in, the press only shows a dialog; its positive button then leads
		// to the log-in screen.
		pressInDialog(R.id.positiveButton);
		assertEquals(KcWelcomeLoginActivity.class.getName(), screen(started()));
	}

	@Test
	public void callerIdDisplay() throws Exception {
		final KcServer.Account a = login("13800138000", "123456");
		open(KcSettingActivity.class).findViewById(R.id.relative_qudianxianhao_settings).performClick();
		final KcCallDisplayActivity d = next(KcCallDisplayActivity.class);
		final TextView state = d.findViewById(R.id.call_display_state);
		// The state comes from the server, so the label is waited for. The switch then turns the
		// feature on at the server and changes its own icon.
		waitFor(() -> state.getText().toString().equals("未开通"));
		d.findViewById(R.id.call_display_switch).performClick();
		waitFor(() -> state.getText().toString().equals("已开通"));
		assertTrue(a.callDisplay);
		assertEquals(R.drawable.kc_set_center_btn_open, icon((ImageView) d.findViewById(R.id.call_display_switch)));
	}

	@Test
	public void defaultDialerIsCleared() {
		IntentFilter f = new IntentFilter(Intent.ACTION_CALL);
		ComponentName me = new ComponentName(app, "com.quadalor.MainActivity");
		// A preferred ACTION_CALL handler is registered for the app's package so that the cancel
		// button has something to clear.
		app.getPackageManager().addPreferredActivity(f, IntentFilter.MATCH_CATEGORY_EMPTY, null, me);
		open(KcCanclDefDialActivity.class).findViewById(R.id.btn_cancle).performClick();
		List<ComponentName> left = new ArrayList<ComponentName>();
		app.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(), left, app.getPackageName());
		// No preferred activity may remain for the package after the cancel.
		assertTrue(left.isEmpty());
	}

	private static KcContactItem contact(String name, String phone) {
		KcContactItem c = new KcContactItem();
		c.mContactName = name;
		c.phoneNumList.add(phone);
		return c;
	}

	@Test
	public void contactBackupAndRestore() throws Exception {
		final KcServer.Account a = login("13800138000", "123456");
		// The contacts authority is served by PhoneContacts, so restored rows can be queried back
		// through ContactsContract.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// CONTACTLIST is the app's list of the phone's contacts; both entries are backed up.
		KcCoreService.CONTACTLIST = new ArrayList<KcContactItem>(Arrays.asList(contact("张三", "13700000001"),
				contact("李四", "13700000002")));
		open(KcSettingActivity.class).findViewById(R.id.relative_contact_store).performClick();
		final KcContactBackUpActivity b = next(KcContactBackUpActivity.class);
		final TextView net = b.findViewById(R.id.backup_phone_servernum);
		// The server count starts at 0 and reads 2 after the confirmed backup. The account then
		// holds 李四 and a backup time.
		waitFor(() -> net.getText().toString().equals("网络联系人：0个"));
		b.findViewById(R.id.manual_backup_id).performClick();
		pressInDialog(R.id.positiveButton);
		waitFor(() -> net.getText().toString().equals("网络联系人：2个"));
		assertTrue(a.contacts.contains("李四") && a.backupTime.length() > 0);
		// a phone that keeps only 张三 gets 李四 back
		KcCoreService.CONTACTLIST.remove(1);
		// The restore is expected to add just the one contact missing from CONTACTLIST.
		b.findViewById(R.id.renew_backup_id).performClick();
		pressInDialog(R.id.positiveButton);
		waitToast("成功恢复1个联系人");
		List<String> rows = new ArrayList<String>();
		// Only rows with data1 set are read. The expected result is the restored name followed by
		// its number, so the provider must hold nothing else.
		Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" }, "data1 IS NOT NULL", null, null);
		while (c.moveToNext()) rows.add(c.getString(0));
		c.close();
		assertEquals(Arrays.asList("李四", "13700000002"), rows);
	}

	@Test
	public void upgradeCheck() throws Exception {
		// an offer no newer than the app is none
		server.setUpgrade(DfineAction.v, "http://127.0.0.1/new.apk", "新版本修复了若干问题", "manual");
		// The access point runs before each check so the app has fetched the current offer.
		new KcTestAccessPoint(app).run();
		KcSettingActivity s = open(KcSettingActivity.class);
		s.findViewById(R.id.relative_app_update).performClick();
		// The check answers only after one second of main-looper time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("您的" + DfineAction.product + "版本已是最新版本，无需升级！", toast());
		server.setUpgrade("1.0.10", "http://127.0.0.1/new.apk", "新版本修复了若干问题", "manual");
		new KcTestAccessPoint(app).run();
		s.findViewById(R.id.relative_app_update).performClick();
		// With a newer offer, idling alone shows no dialog yet; the offer's note appears only once
		// the looper has advanced by a second.
		idle();
		assertNull(dialog());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("新版本修复了若干问题", dialog());
	}

	@Test
	public void logOut() throws Exception {
		String uid = login("13800138000", "123456").uid;
		// A call count of 3 is stored so the log-out has something to report.
		KcUserConfig.setData(app, KcUserConfig.JKEY_CALL_COUNT, 3);
		KcSettingActivity s = open(KcSettingActivity.class);
		assertTrue(s.findViewById(R.id.setting_exit_btn).isShown());
		s.findViewById(R.id.setting_exit_btn).performClick();
		synchronized (Class.forName("android.app.ContextImpl")) { // the preferences' lock: the report's thread waits until the log-out is done
			pressInDialog(R.id.positiveButton);
		}
		// Confirming starts the log-in screen, finishes settings, and removes the stored account
		// and password. A fresh settings screen then hides the exit button.
		assertEquals(KcWelcomeLoginActivity.class.getName(), screen(started()));
		assertTrue(s.isFinishing());
		assertFalse(KcUserConfig.checkHasAccount(app));
		assertEquals("", KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC"));
		assertFalse(open(KcSettingActivity.class).findViewById(R.id.setting_exit_btn).isShown());
		waitFor(() -> server.getReports().size() > 0); // the call count, reported by the account logged out
		Map<String, Object> r = server.getReports().get(0);
		// The report is expected to carry type count, the uid of the account that logged out, and
		// content call_count=3.
		assertEquals("count " + uid + " call_count=3", r.get("type") + " " + r.get("uid") + " " + r.get("content"));
	}
}
