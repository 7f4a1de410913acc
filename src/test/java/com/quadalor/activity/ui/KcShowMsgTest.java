package com.quadalor.activity.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quadalor.DfineAction;
import com.quadalor.ServerTest;
import com.quadalor.activity.recharge.KcRechargeMainActivity;
import com.taldara.R;

public class KcShowMsgTest extends ServerTest {

	@Test
	public void noticePopUpsShowTheNoticeAndOpenItsLinkInOrOut() throws Exception {
		String uid = login("13800000003", "pw1234").uid;
		String id = server.pushNotice("充值送话费");
		Intent show = new Intent(DfineAction.ACTION_SHOW_NOTICEACTIVITY).putExtra("messagebody", "充值送话费")
				.putExtra("messagelink", "200").putExtra("messagelinktype", "in").putExtra("messagebuttontext", "去充值")
				.putExtra("push_id", id);
		ResolveInfo r = app.getPackageManager().resolveActivity(show, 0);
		assertEquals(KcShowMsg.class.getName(), r.activityInfo.name);
		KcShowMsg msg = Robolectric.buildActivity(KcShowMsg.class, show).setup().get();
		assertEquals("充值送话费", text(msg, R.id.notice_content));
		TextView button = (TextView) msg.findViewById(R.id.notice_buttontext);
		assertEquals("去充值", button.getText().toString());
		button.performClick();
		assertTrue(msg.isFinishing());
		assertEquals(KcRechargeMainActivity.class.getName(), screen(started()));
		waitFor(() -> server.getReaders(id).contains(uid));

		Intent content = new Intent(app, KcNoticeContentActivity.class).putExtra("messagebody", "新版上线")
				.putExtra("messagelink", "http://127.0.0.1/news").putExtra("messagelinktype", "out")
				.putExtra("messagebuttontext", "看看");
		KcNoticeContentActivity page = Robolectric.buildActivity(KcNoticeContentActivity.class, content).setup().get();
		assertEquals("新版上线", text(page, R.id.favourableInfoView));
		assertEquals(View.GONE, page.findViewById(R.id.zfsm).getVisibility());
		page.findViewById(R.id.back1).performClick();
		Intent out = started();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), out.getData());
		assertTrue(page.isFinishing());
	}
}
