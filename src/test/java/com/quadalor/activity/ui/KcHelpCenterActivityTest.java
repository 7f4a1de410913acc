/*
 * Opens each help row of KcHelpCenterActivity and checks the asset page and title that its
 * KcHtmlActivity loads. It also checks that the web view is destroyed after the page closes.
 * Finally, the service row calls the number set in the app config.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quadalor.KcTestAccessPoint;
import com.quadalor.ScreenTest;
import com.taldara.R;

public class KcHelpCenterActivityTest extends ScreenTest {

	@Test
	public void assetPagesAndServiceCall() throws Exception {
		server.setAppConfig("service_phone", "4008001234");
		new KcTestAccessPoint(app).run();
		KcHelpCenterActivity h = open(KcHelpCenterActivity.class);
		int[] rows = { R.id.relative_help_center, R.id.relative_call_intrudtion, R.id.relative_help_recharge,
				R.id.relative_help_price };
		String[] pages = { "help", "direct", "recharge", "price" };
		String[] titles = { "帮助中心", "直拨/回拨介绍", "充值说明", "资费说明" };
		// Rows, page names and titles are parallel arrays: row k loads asset pages[k].html under
		// titles[k].
		for (int k = 0; k < rows.length; k++) {
			h.findViewById(rows[k]).performClick();
			ActivityController<KcHtmlActivity> c = Robolectric.buildActivity(KcHtmlActivity.class, started()).setup();
			KcHtmlActivity page = c.get();
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertEquals("file:///android_asset/" + pages[k] + ".html", shadowOf(web).getLastLoadedUrl());
			assertEquals(titles[k], text(page, R.id.sys_title_txt));
			// The asset must actually exist among the app's assets, not just be named in the URL.
			assertNotNull(app.getAssets().open(pages[k] + ".html"));
			// closed, the page destroys its web view half a second later on the main thread
			c.pause().stop().destroy();
			// wasDestroyCalled is true only after the main looper has been advanced by that delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertTrue(shadowOf(web).wasDestroyCalled());
		}
		h.findViewById(R.id.layout_call).performClick();
		// The call goes to the number set in the config at the start.
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}
}
