/*
 * Follows notices from the server stub into the notice centre. Three notices are pushed and
 * pulled, the app is started again, and the list is opened from the main screen's more menu. One
 * row is opened to its detail page, which marks it read on the server, and another is deleted by
 * long press. The menu then clears the rest, including the stored copy.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.quadalor.ServerTest;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;
import com.taldara.R;

public class KcNoticeMsgActivityTest extends ServerTest {

	@Test
	public void listOpenMarksReadLongPressDeletesMenuClears() throws Exception {
		String uid = login("13800000002", "pw1234").uid;
		String first = server.pushNotice("第一条");
		server.pushNotice("第二条");
		server.pushNotice("第三条");
		// The pull is requested straight through KcCoreService with the pull_msg2 method and the
		// action_pull_msg action; the test then waits until all three notices are listed.
		KcCoreService.requstServiceMethod(app, "statistic/pull_msg2", null, "action_pull_msg", "uid");
		waitFor(() -> KcUtil.noticeViewList.size() == 3);
		KcUtil.noticeViewList.clear(); // a new start: the stored notices come back with it

		MainActivity main = startApp(MainActivity.class);
		main.findViewById(R.id.layout_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.linear_notice).performClick();
		KcNoticeMsgActivity centre = next(KcNoticeMsgActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.message_listView);
		// populateItems lays out the rows so that getChildCount and getChildAt can see them.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("第一条", text(list.getChildAt(0), R.id.tv_content));
		View row = list.getChildAt(0).findViewById(R.id.layout_content);
		// A touch down on the row's content dims its background to alpha 50; the cancel event then
		// releases it.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(50, row.getBackground().getAlpha()); // the touched row dims
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));

		list.getChildAt(0).findViewById(R.id.tv_known_more).performClick();
		Intent detail = started();
		assertEquals(KcMsgDetailActivity.class.getName(), screen(detail));
		KcMsgDetailActivity page = org.robolectric.Robolectric.buildActivity(KcMsgDetailActivity.class, detail).setup().get();
		assertEquals("第一条", text(page, R.id.tv_msg_detail));
		// Opening the detail records the reading: the server lists the account's uid among the
		// readers of the first notice, and that notice's local messagetype becomes 1.
		waitFor(() -> server.getReaders(first).contains(uid));
		assertEquals("1", KcUtil.noticeViewList.get(0).messagetype);

		// Deleting the second row leaves two rows, with the third notice moved up to index 1.
		list.getChildAt(1).findViewById(R.id.layout_content).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
		idle();
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("第三条", text(list.getChildAt(1), R.id.tv_content));

		// Menu item 2 opens a confirmation. After it, the list, the stored jkey_notice_list and
		// the screen all show no notices.
		shadowOf(centre).clickMenuItem(2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals(0, KcUtil.noticeViewList.size());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.message_content).getVisibility());
		assertEquals("[]", KcUserConfig.getDataString(app, "jkey_notice_list"));
	}
}
