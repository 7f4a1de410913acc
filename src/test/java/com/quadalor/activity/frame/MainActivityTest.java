package com.quadalor.activity.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import com.quadalor.FrameTest;
import com.quadalor.activity.recharge.KcRechargeMainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.ui.KcFeedBackActivity;
import com.quadalor.activity.ui.KcHelpCenterActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.activity.ui.KcNoticeMsgActivity;
import com.quadalor.activity.ui.KcSearchBalanceActivity;
import com.quadalor.activity.ui.KcSettingActivity;
import com.quadalor.activity.ui.KcSystemDetailActivity;
import com.quadalor.activity.util.KcMorePopupWindow;
import com.quadalor.activity.util.KcMoreToastInfoWindow;
import com.quadalor.activity.util.KcSystemNoticeWindow;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

public class MainActivityTest extends FrameTest {

	@Test
	public void tabsGuideAndNoticeDot() throws Exception {
		server.pushNotice("t", "unread", "");
		startApp();
		waitFor(() -> !KcUserConfig.getDataBoolean(app, "jkey_pushread", true));
		MainActivity main = main();
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_tab_more_notice).getVisibility());
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof KcMoreToastInfoWindow);
		PopupWindow guide = shadowOf(app).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		assertFalse(KcUserConfig.getDataBoolean(app, "jkey_show_daohange", true));

		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		main.findViewById(R.id.text_contact).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		float x2 = lineX(main);
		main.findViewById(R.id.text_calllog).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		float x1 = lineX(main);
		swipe(pager, 300, 20);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(x2, lineX(main), 1);
		swipe(pager, 20, 300);
		swipe(pager, 20, 300);
		assertEquals(0, pager.getCurrentItem());
		float x0 = lineX(main);
		assertTrue(x0 < x1 && x1 < x2);
		main.findViewById(R.id.text_index).performClick();

		// the next start: the notice was read, the guide is not shown again
		KcUserConfig.setData(app, "jkey_pushread", true);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread.sleep(700);
		rest();
		assertEquals(View.GONE, again.findViewById(R.id.image_tab_more_notice).getVisibility());
		assertSame(guide, shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void systemNoticeAndTipBar() throws Exception {
		KcUserConfig.setData(app, "jkey_show_daohange", false);
		server.addSysMsg("新年活动", "充值送话费", "去看看", "in", "200");
		server.setRechargeTip("充值优惠", "充100送50");
		MainActivity main = startMain();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof KcSystemNoticeWindow);
		assertEquals("充100送50", KcUserConfig.getDataString(app, "jkey_recharge_message"));
		assertEquals("充值优惠", KcUserConfig.getDataString(app, "jkey_recharge_title"));
		assertEquals("1", KcUserConfig.getDataString(app, "appserver_sysmsg__flag"));
		PopupWindow notice = shadowOf(app).getLatestPopupWindow();
		View content = notice.getContentView();
		assertEquals("新年活动", text(content, R.id.tv_title));
		assertEquals("充值送话费", text(content, R.id.tv_content));
		content.findViewById(R.id.image_go).performClick();
		assertFalse(notice.isShowing());
		assertEquals(KcRechargeMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a second notice the same day is stored but not shown; the dial page shows the tip bar
		server.addSysMsg("又一个", "内容", "去看看", "in", "200");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> KcUserConfig.getDataString(app, "appserver_sysmsg__flag").equals("2"));
		rest();
		assertSame(notice, shadowOf(app).getLatestPopupWindow());
		View dial = page(again, 1);
		assertEquals(View.VISIBLE, dial.findViewById(R.id.layout_tip).getVisibility());
		assertEquals("充值优惠: 充100送50", text(dial, R.id.tv_system_tip));
		dial.findViewById(R.id.tv_detail).performClick();
		assertEquals(View.GONE, dial.findViewById(R.id.layout_tip).getVisibility());
		KcSystemDetailActivity detail = next(KcSystemDetailActivity.class);
		assertEquals("充100送50", text(detail.getWindow().getDecorView(), R.id.tv_msg_detail));
	}

	@Test
	public void upgrade() throws Exception {
		KcUserConfig.setData(app, "jkey_show_daohange", false);
		server.setUpgrade(server.getUrl() + "/taldara-2.apk", "修正了一些问题", "force");
		MainActivity main = startMain();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("修正了一些问题", text(prompt.getWindow().getDecorView(), R.id.message));
		prompt.findViewById(R.id.positiveButton).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("upgrade package taldara-2.apk",
				new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
		assertFalse(main.isFinishing());

		// the limit of one prompt a day is used up; the next day "no" to a forced upgrade quits
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertSame(prompt, ShadowDialog.getLatestDialog());
		KcUserConfig.setData(app, "jkey_upgrade_day", "2000-01-01");
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(main.isFinishing() && next.isFinishing());
	}

	@Test
	public void dailyCounters() throws Exception {
		MainActivity main = startMain();
		KcUserConfig.setData(app, "jkey_upgradetipsnumber", "2");
		KcUserConfig.setData(app, "jkey_upgradecurrenttipsnumber", 0);
		assertTrue(main.IsNeedupgradeForTipsNumber());
		assertTrue(main.IsNeedupgradeForTipsNumber());
		assertFalse(main.IsNeedupgradeForTipsNumber());
		KcUserConfig.setData(app, "jkey_upgrade_day", "2000-01-01");
		assertTrue(main.IsNeedupgradeForTipsNumber());
		assertEquals(1, KcUserConfig.getDataInt(app, "jkey_upgradecurrenttipsnumber"));

		assertTrue(main.isShowSystem());
		assertFalse(main.isShowSystem());
		KcUserConfig.setData(app, "jkey_system_upgrade_day", "2000-01-01");
		assertTrue(main.isShowSystem());
		assertFalse(main.isShowSystem());
	}

	@Test
	public void moreMenu() throws Exception {
		KcUserConfig.setData(app, "jkey_show_daohange", false);
		MainActivity main = startMain();
		Object[][] entries = { { R.id.linear_notice, KcNoticeMsgActivity.class }, { R.id.tv_balance, KcSearchBalanceActivity.class },
				{ R.id.tv_recharge, KcRechargeMainActivity.class }, { R.id.tv_set, KcSettingActivity.class },
				{ R.id.tv_help, KcHelpCenterActivity.class }, { R.id.tv_opinion, KcFeedBackActivity.class },
				{ R.id.tv_bill, KcHtmlActivity.class } };
		for (Object[] e : entries) {
			main.findViewById(R.id.layout_more).performClick();
			PopupWindow menu = shadowOf(app).getLatestPopupWindow();
			assertTrue(menu instanceof KcMorePopupWindow && menu.isShowing());
			assertEquals(account.uid, text(menu.getContentView(), R.id.tv_name));
			assertEquals(account.phone, text(menu.getContentView(), R.id.tv_phone));
			menu.getContentView().findViewById((Integer) e[0]).performClick();
			assertFalse(menu.isShowing());
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
		}

		// without an account the bill asks to log in first
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", "");
		main.findViewById(R.id.layout_more).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_bill).performClick();
		assertTrue(menu.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.seach_bill_login_prompt), text(ask.getWindow().getDecorView(), R.id.message));
		ask.findViewById(R.id.positiveButton).performClick();
		assertEquals(KcWelcomeLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static float lineX(MainActivity main) {
		Animation a = main.findViewById(R.id.iv_bottom_line).getAnimation();
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(1000, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	private static void swipe(View pager, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 4; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}
}
