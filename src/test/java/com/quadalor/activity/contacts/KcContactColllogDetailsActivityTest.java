package com.quadalor.activity.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.quadalor.FrameTest;
import com.quadalor.activity.callBack.KcCallScreenActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.service.KcCoreService;
import com.taldara.R;

public class KcContactColllogDetailsActivityTest extends FrameTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(KcContactColllogDetailsActivity a, int list, int i) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getView(i, null, l);
	}

	@Test
	public void contactDetails() throws Exception {
		addPhone("1", "张三", "ZHANG 张 SAN 三", "13912345678", Phone.TYPE_MOBILE);
		addPhone("1", "张三", "ZHANG 张 SAN 三", "02088886666", Phone.TYPE_WORK);
		KcUserConfig.setData(app, "jkey_show_daohange", false);
		KcUserConfig.setData(app, KcUserConfig.JKEY_FIRST_START, true);
		MainActivity main = startMain();
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 1);
		ListView list = (ListView) main.findViewById(R.id.contactlistview);
		list.getAdapter().getView(1, null, list).findViewById(R.id.realtive_content).performClick();
		KcContactColllogDetailsActivity details = next(KcContactColllogDetailsActivity.class);
		assertEquals(main.getString(R.string.contact_detail_title), text(details.getWindow().getDecorView(), R.id.sys_title_txt));
		assertEquals("张三", text(details.getWindow().getDecorView(), R.id.contact_name_tv));
		View work = row(details, R.id.contacts_details_lv, 1);
		assertEquals("02088886666", text(work, R.id.contact_number));
		assertEquals(main.getString(Phone.getTypeLabelResource(Phone.TYPE_WORK)), text(work, R.id.contact_number_type));
		assertEquals("广州", text(work, R.id.contact_local));
		assertEquals("移动", text(row(details, R.id.contacts_details_lv, 0), R.id.contact_local));

		work.performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(KcCallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("02088886666", call.getStringExtra("called_num"));
		assertEquals("张三", call.getStringExtra("called_name"));
		details.findViewById(R.id.btn_nav_right_tv).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("content://com.android.contacts/contacts/1", edit.getDataString());

		shadowOf(details).clickMenuItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> details.isFinishing() && KcCoreService.CONTACTLIST.isEmpty());
	}

	@Test
	public void strangerFromCallLog() throws Exception {
		KcCoreService.addCallLog(app, new KcCallLogItem("广州", "", "", "02088886666", System.currentTimeMillis(), "0", "3", 0, ""));
		KcUserConfig.setData(app, "jkey_show_daohange", false);
		MainActivity main = startMain();
		ListView log = (ListView) main.findViewById(R.id.calllog_list);
		waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 1);
		log.getAdapter().getView(0, null, log).findViewById(R.id.prog_more_info).performClick();
		KcContactColllogDetailsActivity details = next(KcContactColllogDetailsActivity.class);
		View screen = details.getWindow().getDecorView();
		assertEquals(main.getString(R.string.call_detail_title), text(screen, R.id.sys_title_txt));
		assertEquals(main.getString(R.string.call_strange_info), text(screen, R.id.contact_name_tv));
		assertEquals("02088886666", text(row(details, R.id.contacts_details_lv, 0), R.id.contact_number));
		assertEquals(main.getString(R.string.call_type_miss), text(row(details, R.id.calllog_details_lv, 0), R.id.call_type_tv));

		assertEquals(main.getString(R.string.contact_strange_add), text(screen, R.id.btn_nav_right_tv));
		details.findViewById(R.id.btn_nav_right_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn_1).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("02088886666", add.getStringExtra("phone"));
	}
}
