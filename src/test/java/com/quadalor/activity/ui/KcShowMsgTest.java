/*
 * Drives a logged-in app end to end. Once the push server sees one connected client, it pushes a
 * notice. The test checks that the notice appears as a system notification whose tap intent
 * resolves to KcShowMsg, that this screen shows the notice body, and that pressing its button
 * closes the screen and reports the reader back to the server. The second half builds
 * KcNoticeContentActivity directly from extras with an "out" link type and checks that its button
 * opens the link with ACTION_VIEW and then finishes.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quadalor.ServerTest;
import com.quadalor.activity.frame.MainActivity;
import com.taldara.R;

public class KcShowMsgTest extends ServerTest {

	@Test
	public void pushedNoticesPopUpAndTheirReadIsReported() throws Exception {
		String uid = login("13800000003", "pw1234").uid;
		startApp(MainActivity.class);
		// The notice is pushed only after the app's channel has connected, since before that the
		// server has no client to deliver it to.
		waitFor(() -> server.getClientCount() == 1);
		String id = server.pushNotice("充值送话费");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("充值送话费", n.tickerText.toString());
		// getSavedIntent gives the intent wrapped in the PendingIntent, so the test can resolve
		// and launch it without a real tap.
		Intent show = shadowOf(n.contentIntent).getSavedIntent();
		ResolveInfo r = app.getPackageManager().resolveActivity(show, 0);
		assertEquals(KcShowMsg.class.getName(), r.activityInfo.name);
		KcShowMsg msg = Robolectric.buildActivity(KcShowMsg.class, show).setup().get();
		assertEquals("充值送话费", text(msg, R.id.notice_content));
		msg.findViewById(R.id.notice_buttontext).performClick();
		assertTrue(msg.isFinishing());
		// The read report travels asynchronously, so the test polls until the server lists this
		// uid among the readers of the pushed id.
		waitFor(() -> server.getReaders(id).contains(uid));

		Intent content = new Intent(app, KcNoticeContentActivity.class).putExtra("messagebody", "新版上线")
				.putExtra("messagelink", "http://127.0.0.1/news").putExtra("messagelinktype", "out")
				.putExtra("messagebuttontext", "看看");
		KcNoticeContentActivity page = Robolectric.buildActivity(KcNoticeContentActivity.class, content).setup().get();
		assertEquals("新版上线", text(page, R.id.favourableInfoView));
		// With the "out" link type the zfsm view is expected to be hidden.
		assertEquals(View.GONE, page.findViewById(R.id.zfsm).getVisibility());
		page.findViewById(R.id.back1).performClick();
		Intent out = started();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), out.getData());
		assertTrue(page.isFinishing());
	}
}
