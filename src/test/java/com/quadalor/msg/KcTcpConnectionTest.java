package com.quadalor.msg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.quadalor.ServerTest;
import com.quadalor.SplashActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;
import com.taldara.R;

public class KcTcpConnectionTest extends ServerTest {

	@Test
	public void pushChannelLogsInPullsNoticesAndIsKickedOut() throws Exception {
		login("13800000001", "pw1234");
		MainActivity main = startApp(MainActivity.class);
		waitFor(() -> server.getClientCount() == 1 && KcUserConfig.getDataString(app, "tcpsid").length() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.image_tab_more_notice).getVisibility());
		String id = server.pushNotice("t", "话费优惠来了", "");
		waitFor(() -> KcUtil.noticeViewList.size() == 1);
		assertEquals("话费优惠来了", KcUtil.noticeViewList.get(0).messagebody);
		assertEquals(id, KcUtil.noticeViewList.get(0).messageid);
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_tab_more_notice).getVisibility());
		assertEquals(1, server.kick(null));
		waitFor(() -> server.getClientCount() == 0);
	}
}
