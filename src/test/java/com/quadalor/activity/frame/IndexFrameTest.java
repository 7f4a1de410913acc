/*
 * Tests the main frame's home page, a WebView whose buttons drive its history. Its first load is
 * the server's index page with the user's id in the query, and links on the server open in the
 * same view. Back and forward call the WebView only when it has somewhere to go, and the refresh
 * button reloads the page.
 */
package com.quadalor.activity.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import com.quadalor.FrameTest;
import com.taldara.R;

public class IndexFrameTest extends FrameTest {

	@Test
	public void homePage() throws Exception {
		View index = page(startMain(), 0);
		WebView web = (WebView) index.findViewById(R.id.wv_adver_show);
		ShadowWebView shadow = shadowOf(web);
		assertFalse(web.getSettings().getSavePassword()); // passwords typed in the page are not stored
		String home = shadow.getLastLoadedUrl();
		// The query carries the account's uid, followed by a bid parameter.
		assertTrue(home, home.startsWith(server.getUrl() + "/index.html?uid=" + account.uid + "&bid="));

		// Back with no history calls nothing on the WebView.
		index.findViewById(R.id.iamgeView2).performClick();
		assertEquals(0, shadow.getGoBackInvocations());
		// A link on the server is loaded in this same view.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/call_log.html");
		assertEquals(server.getUrl() + "/call_log.html", shadow.getLastLoadedUrl());
		// Robolectric's WebView keeps no history of its own: the two pages as the engine would record them
		shadow.pushEntryToHistory(home);
		shadow.pushEntryToHistory(server.getUrl() + "/call_log.html");
		// With the call-log page last in history, forward has nowhere to go and is not called.
		index.findViewById(R.id.iamgeView1).performClick();
		assertEquals(0, shadow.getGoForwardInvocations());
		index.findViewById(R.id.iamgeView2).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(web.getUrl().startsWith(server.getUrl() + "/index.html?uid="));
		index.findViewById(R.id.iamgeView1).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		index.findViewById(R.id.refsh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
	}
}
