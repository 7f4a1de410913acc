/*
 * Checks the About screen: the version line, the service number and hours taken from the app
 * config, and the hotline press with and without a logged-in account that has credit. It also
 * covers the official-site and upgrade entries. KcTestAccessPoint.run is called wherever the
 * screen must see config fetched from the server stub.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import com.quadalor.DfineAction;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.ScreenTest;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

public class KcAboutActivityTest extends ScreenTest {

	@Test
	public void versionAndHotlineFromConfig() throws Exception {
		server.setAppConfig("service_phone", "400-800-1234");
		server.setAppConfig("service_time", "每天8:00-22:00");
		// The access point runs after the config is set on the server, and the screen is expected
		// to show those values rather than its defaults.
		new KcTestAccessPoint(app).run();
		KcAboutActivity a = open(KcAboutActivity.class);
		// The version line is the resource label followed by DfineAction.v.
		assertEquals(a.getString(R.string.about_version) + DfineAction.v, text(a, R.id.version_info_textview));
		assertEquals("400-800-1234", text(a, R.id.kf_mobile));
		assertEquals("每天8:00-22:00", text(a, R.id.kf_time));
	}

	@Test
	public void hotlineDialsTheNumberShown() throws Exception {
		// nothing stored: the default number is shown and dialled
		KcAboutActivity a = open(KcAboutActivity.class);
		assertEquals(a.getString(R.string.ke_time), text(a, R.id.kf_time));
		a.findViewById(R.id.kf_mobile_layout).performClick();
		Intent i = started();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:" + a.getString(R.string.ap_kf_mobile), i.getDataString());
		// logged in with credit, come from the main screen: calling through the app shows the dial pad with it
		login("13800138000", "123456");
		// With a balance of 1.00 and MainActivity opened first, the press asks before calling, so
		// nothing starts until the dialog's positive button is pressed.
		KcUserConfig.setData(app, "BASICBALANCE", "1.00");
		open(MainActivity.class);
		a = open(KcAboutActivity.class);
		a.findViewById(R.id.kf_mobile_layout).performClick();
		assertNull(started());
		pressInDialog(R.id.positiveButton);
		assertTrue(a.isFinishing());
		MainActivity main = next(MainActivity.class);
		// Main is expected to switch its pager to page 1 and place the service number in the dial
		// field.
		waitFor(() -> ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem() == 1);
		assertEquals(a.getString(R.string.ap_kf_mobile), text(main, R.id.PhoneNumberView));
	}

	@Test
	public void officialSiteAndUpgradeCheck() throws Exception {
		login("13800138000", "123456");
		KcAboutActivity a = open(KcAboutActivity.class);
		a.findViewById(R.id.mobile_gw).performClick();
		Intent i = started();
		assertEquals(KcHtmlActivity.class.getName(), screen(i));
		// The site URL carries the stored uid as userDto.account, and the title is the product
		// name plus the resource string.
		assertTrue(i.getStringExtra("url").contains("userDto.account=" + KcUserConfig.getDataString(app, "PREFS_ID_OF_KC")));
		assertEquals(DfineAction.product + a.getString(R.string.setting_governmentwap), i.getStringExtra("title"));
		new KcTestAccessPoint(app).run();
		// After the access point run, the server offers nothing newer, so the check answers with
		// the up-to-date toast.
		a.findViewById(R.id.check_upgrade).performClick();
		waitToast("您的" + DfineAction.product + "版本已是最新版本，无需升级！");
	}
}
