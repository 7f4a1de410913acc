/*
 * Tests the start path from the splash screen. On a first start, agreeing to the terms returns to
 * the splash screen, which then moves on to the welcome screen. Refusing ends the app with nothing
 * left open and nothing started. The welcome screen's terms link opens the bundled terms page. A
 * final sweep builds every activity in the manifest with one shared set of extras and checks that
 * each screen sets a content view.
 */
package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quadalor.activity.sildingscreen.KcWelcomeNewMainActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.activity.ui.KcProvisionActivity;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

/** The launcher's start: the terms on first start, then the welcome screen; every screen opens with its layout. */
public class StartTest extends ServerTest {

	@Test
	public void firstStartShowsTheTermsAndYesGoesOnToWelcome() {
		// Clears the agreement flag that ServerTest.startServer sets, so the splash screen routes
		// to the terms.
		KcUserConfig.setData(app, KcUserConfig.JKEY_AGREE_SERVISE, false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		KcProvisionActivity terms = next(KcProvisionActivity.class);
		assertNotNull(terms);
		// The handler is called directly, with no view.
		terms.yesButton(null);
		assertTrue(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_AGREE_SERVISE, false));
		assertNotNull(next(SplashActivity.class));
		// Three seconds of looper time let the splash screen's delayed move to the welcome screen
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(next(KcWelcomeNewMainActivity.class));
	}

	@Test
	public void noOnTheTermsLeavesTheApp() {
		KcUserConfig.setData(app, KcUserConfig.JKEY_AGREE_SERVISE, false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		KcProvisionActivity terms = next(KcProvisionActivity.class);
		terms.noButton(null);
		assertTrue(terms.isFinishing());
		// After the refusal KcApplication tracks no open activities.
		assertEquals(0, KcApplication.getInstance().getActivitySize());
		assertFalse(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_AGREE_SERVISE, false));
		assertEquals(null, started());
	}

	@Test
	public void welcomeTermsLinkOpensTheTermsPage() {
		KcWelcomeNewMainActivity welcome = Robolectric.buildActivity(KcWelcomeNewMainActivity.class).setup().get();
		welcome.findViewById(R.id.service_terms_1).performClick();
		KcHtmlActivity page = next(KcHtmlActivity.class);
		assertEquals("用户协议书", text(page, R.id.sys_title_txt));
		// The terms page loads a file bundled in the assets.
		assertEquals("file:///android_asset/service_term_one.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void everyScreenOpensWithItsLayout() throws Exception {
		// The account and the two stored addresses are set beforehand, so screens that read them
		// on creation find them without any start probe running.
		login("13800000001", "123456");
		KcUserConfig.setData(app, KcUserConfig.Index_Ad_Url, server.getUrl() + "/index.html");
		KcUserConfig.setData(app, "JKEY_DRIECTCALLADDRANDPORT", "127.0.0.1:" + server.getPort());
		// Lists every activity in the manifest. The check that there are more than 30 keeps an
		// empty list from passing without testing anything.
		ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		assertTrue(screens.length > 30);
		for (ActivityInfo screen : screens) {
			Class<? extends android.app.Activity> cls = Class.forName(screen.name).asSubclass(android.app.Activity.class);
			// One intent carries the extras that different screens read, and a screen ignores the
			// keys it does not use.
			Intent intent = new Intent(app, cls).putExtra("called_num", "13800000002").putExtra("url", "file:///android_asset/help.html").putExtra("mPayKind", "701").putExtra("mPrice", "3000")
					.putExtra("phoneNumber", "13800000001").putExtra("pwd", "123456")
					.putStringArrayListExtra("mNameData", new java.util.ArrayList<String>()).putStringArrayListExtra("mInfoData", new java.util.ArrayList<String>());
			android.app.Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
			// The activity name is the assertion message, so a failure names the screen that set
			// no layout.
			assertTrue(screen.name, content.getChildCount() > 0);
		}
	}
}
