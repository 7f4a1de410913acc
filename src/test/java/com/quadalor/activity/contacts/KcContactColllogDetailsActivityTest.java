/*
 * Tests the details screen reached from the main frame, in three ways. First from a contact, where
 * it lists each number, dials one, edits the contact and deletes it. Second from the call log of a
 * number that is no contact, where it offers to add that number. Third from an unnamed call-log
 * row, where it also dials from the row's long-press menu. Every test seeds the phone's contacts
 * or the call log before startMain, then waits for KcCoreService's lists to load before touching a
 * row.
 */
package com.quadalor.activity.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quadalor.FrameTest;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.service.KcCoreService;
import com.taldara.R;

public class KcContactColllogDetailsActivityTest extends FrameTest {

	@Test
	public void contactDetails() throws Exception {
		// Two numbers share contact id 1, so they make up one contact, which is why the wait below
		// expects a list size of 1.
		addPhone("1", "张三", "ZHANG 张 SAN 三", "13912345678", Phone.TYPE_MOBILE);
		addPhone("1", "张三", "ZHANG 张 SAN 三", "02088886666", Phone.TYPE_WORK);
		MainActivity main = startMain();
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 1);
		row(main.getWindow().getDecorView(), R.id.contactlistview, 1).findViewById(R.id.realtive_content).performClick();
		KcContactColllogDetailsActivity details = next(KcContactColllogDetailsActivity.class);
		View screen = details.getWindow().getDecorView();
		assertEquals(main.getString(R.string.contact_detail_title), text(screen, R.id.sys_title_txt));
		assertEquals("张三", text(screen, R.id.contact_name_tv));
		// Both number rows show a place, and for the landline it sits beside its number and its
		// type label.
		assertEquals("移动", text(row(screen, R.id.contacts_details_lv, 0), R.id.contact_local));
		View work = row(screen, R.id.contacts_details_lv, 1);
		assertEquals("02088886666", text(work, R.id.contact_number));
		assertEquals(main.getString(Phone.getTypeLabelResource(Phone.TYPE_WORK)), text(work, R.id.contact_number_type));
		assertEquals("广州", text(work, R.id.contact_local));

		// Clicking a number row starts the call screen with that number and the contact's name.
		work.performClick();
		Intent call = started();
		assertEquals("02088886666 张三", call.getStringExtra("called_num") + " " + call.getStringExtra("called_name"));
		// The right-hand title button opens the system editor on the contact's URI, built from
		// contact id 1.
		details.findViewById(R.id.btn_nav_right_tv).performClick();
		Intent edit = started();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("content://com.android.contacts/contacts/1", edit.getDataString());

		// Deleting through menu item 1 and its confirm dialog finishes the screen, and the contact
		// list empties once it reloads.
		shadowOf(details).clickMenuItem(1);
		pressInDialog(R.id.positiveButton);
		waitFor(() -> details.isFinishing() && KcCoreService.CONTACTLIST.isEmpty());
	}

	@Test
	public void strangerFromCallLog() throws Exception {
		// Seeded before the start with an empty name. The details screen shows this entry as a
		// missed call.
		KcCoreService.addCallLog(app, new KcCallLogItem("广州", "", "", "02088886666", System.currentTimeMillis(), "0", "3", 0, ""));
		MainActivity main = startMain();
		waitFor(() -> KcCoreService.callLogViewList.size() == 1);
		row(main.getWindow().getDecorView(), R.id.calllog_list, 0).findViewById(R.id.prog_more_info).performClick();
		KcContactColllogDetailsActivity details = next(KcContactColllogDetailsActivity.class);
		View screen = details.getWindow().getDecorView();
		assertEquals(main.getString(R.string.call_detail_title), text(screen, R.id.sys_title_txt));
		assertEquals(main.getString(R.string.call_strange_info), text(screen, R.id.contact_name_tv));
		assertEquals("02088886666", text(row(screen, R.id.contacts_details_lv, 0), R.id.contact_number));
		assertEquals(main.getString(R.string.call_type_miss), text(row(screen, R.id.calllog_details_lv, 0), R.id.call_type_tv));

		// For a number that is no contact the right-hand button offers to add it, and the dialog's
		// first option starts an insert carrying the number.
		assertEquals(main.getString(R.string.contact_strange_add), text(screen, R.id.btn_nav_right_tv));
		details.findViewById(R.id.btn_nav_right_tv).performClick();
		pressInDialog(R.id.alert_dialog_btn_1);
		Intent add = started();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("02088886666", add.getStringExtra("phone"));
	}

	@Test
	public void unnamedCallLogEntry() throws Exception {
		addPhone("1", "张三", "ZHANG 张 SAN 三", "13912345678", Phone.TYPE_MOBILE);
		// Unlike the entry in the stranger test, this one has a null name.
		KcCoreService.addCallLog(app, new KcCallLogItem("广州", "", null, "02088886666", System.currentTimeMillis(), "0", "3", 0, ""));
		MainActivity main = startMain();
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 1 && KcCoreService.callLogViewList.size() == 1);
		View entry = row(main.getWindow().getDecorView(), R.id.calllog_list, 0);
		// The second option of the long-press dialog starts a call to the row's number.
		entry.findViewById(R.id.prog_list_text).performLongClick();
		pressInDialog(R.id.alert_dialog_btn_2);
		assertEquals("02088886666", started().getStringExtra("called_num"));

		entry.findViewById(R.id.prog_more_info).performClick();
		// Built through a controller so that the test can drive the screen through to destroy.
		ActivityController<KcContactColllogDetailsActivity> details = Robolectric.buildActivity(KcContactColllogDetailsActivity.class,
				started()).setup();
		assertEquals(main.getString(R.string.call_strange_info), text(details.get(), R.id.contact_name_tv));
		// While open, the screen holds exactly one observer on the SMS content, and destroying the
		// screen removes it.
		Uri sms = Uri.parse("content://sms");
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(sms).size());
		details.pause().stop().destroy();
		assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(sms).size());
	}
}
