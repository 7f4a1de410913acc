/*
 * Tests the probe the core service runs at start, through ServerTest.startApp, in two cases. In
 * the first the server answers with its update and app configuration, and the test checks each
 * value the app stores and that a screen later shows them. In the second the server is unreachable
 * and there is no network, and the test checks the state code, the error dialog and where its
 * button leads.
 */
package com.quadalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.taldara.R;
import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.activity.ui.KcFindPwdServiceActivity;
import com.quadalor.base.KcUserConfig;

/** The start probe that the core service runs when the launcher starts it. */
public class KcTestAccessPointTest extends AccountTest {

	@Test
	public void withTheServerUpUpdateThenAppConfigAreStored() throws Exception {
		// The upgrade and app settings go on the server before the start so that the probe's
		// requests receive them.
		server.setUpgrade("1.0.1", "http://127.0.0.1/new.apk", "新版本", "force");
		server.setAppConfig("service_phone", "400-000-0001");
		server.setAppConfig("service_time", "8:00-20:00");
		startApp();
		// A non-empty JKEY_REPORT_CONFIGFLAG is the sign that the configuration replies have been
		// stored.
		waitFor(() -> KcUserConfig.getDataString(app, KcUserConfig.JKEY_REPORT_CONFIGFLAG).length() > 0);
		assertTrue(KcTestAccessPoint.isRequestSuccess);
		// State 0 after success, against MSG_NONETWORK in the other test.
		assertEquals(0, KcUserConfig.getDataInt(app, "jkey_testaccesspointstate"));
		assertEquals("http://127.0.0.1/new.apk", KcUserConfig.getDataString(app, "JKey_UpgradeUrl"));
		assertEquals("新版本", KcUserConfig.getDataString(app, "JKey_UpgradeInfo"));
		assertEquals("force", KcUserConfig.getDataString(app, "JKey_UpgradeMandatory"));
		assertEquals("1", KcUserConfig.getDataString(app, "jkey_upgradetipsnumber"));
		assertEquals("1", KcUserConfig.getDataString(app, "APPSERVER_DEFAULT_CONFIG"));
		// The TCP and direct-call addresses stored are those of this server's listeners.
		assertEquals("127.0.0.1", KcUserConfig.getDataString(app, "jkey_tcp_host"));
		assertEquals(String.valueOf(server.getTcpPort()), KcUserConfig.getDataString(app, "jkey_tcp_port"));
		assertEquals("127.0.0.1:" + server.getPort(), KcUserConfig.getDataString(app, "JKEY_DRIECTCALLADDRANDPORT"));
		assertEquals(server.getUrl() + "/account_log.html", KcUserConfig.getDataString(app, "account_log"));
		assertEquals(server.getUrl() + "/call_log.html", KcUserConfig.getDataString(app, "call_log"));
		assertEquals(server.getUrl() + "/index.html", KcUserConfig.getDataString(app, KcUserConfig.Index_Ad_Url));
		// the screens read what was stored
		KcFindPwdServiceActivity service = Robolectric.buildActivity(KcFindPwdServiceActivity.class).setup().get();
		assertEquals("400-000-0001", text(service, R.id.text_phone));
		assertEquals("客服时间:8:00-20:00", text(service, R.id.text_time));
	}

	@Test
	public void withTheServerDownAndNoNetworkTheNetworkErrorDialogComes() throws Exception {
		// Port 1 makes every request fail, and the null network info makes the app see no
		// connection.
		KcUserConfig.setData(app, "jkey_url_port", "http://127.0.0.1:1");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startApp();
		KcDialogActivity dialog = waitNext(KcDialogActivity.class);
		assertEquals(KcTestAccessPoint.MSG_NONETWORK, KcUserConfig.getDataInt(app, "jkey_testaccesspointstate"));
		assertEquals(DfineAction.NETWORK_INVISIBLE, text(dialog, R.id.message));
		assertEquals("设置网络", text(dialog, R.id.positiveButton));
		// The dialog's positive button sends the user to the wireless settings.
		click(dialog, R.id.positiveButton);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
	}
}
