/*
 * Robolectric tests of the dial page, index 1 of MainActivity's pager, which the call-log tab
 * opens. start() opens the page and stores it in the dial field. press(), type() and call() use
 * that field, so start() must run first in every test that calls them. The tests cover keypad
 * input, key tones and the matching contact list, number checks before a call, the ad dots and ad
 * timer, and the call log. Call-log rows are written through KcCoreService.addCallLog and counted
 * straight from the content provider.
 */
package com.quadalor.activity.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import com.quadalor.*;
import com.quadalor.activity.callBack.KcCallScreenActivity;
import com.quadalor.activity.contacts.KcContactColllogDetailsActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.*;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.*;
import com.taldara.R;

public class KcDialFrameTest extends FrameTest {
	/**
	 * Root view of the dial page; start() sets it, and it is null before that.
	 */
	private View dial;

	private MainActivity start() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.text_calllog).performClick();
		dial = page(main, 1);
		return main;
	}

	/**
	 * Clicks each key in turn, then calls idle() so work the clicks posted to the main looper runs
	 * before the next check.
	 */
	private void press(int... ids) {
		for (int id : ids) dial.findViewById(id).performClick();
		idle();
	}

	/**
	 * Sets the number field directly, with no keypad click and so no key tone.
	 */
	private void type(String number) {
		((TextView) dial.findViewById(R.id.PhoneNumberView)).setText(number);
	}

	/**
	 * Returns the intent the Call button started, or null when the number was refused and nothing
	 * started.
	 */
	private Intent call() {
		press(R.id.CallButton);
		return started();
	}

	@Test
	public void dialPad() throws Exception {
		addPhone("1", "张三", "ZHANG 张 SAN 三", "139 1234 5678", Phone.TYPE_MOBILE);
		KcUserConfig.setData(app, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, true);
		start();
		// Waits until the phone contact is in KcCoreService.CONTACTLIST, so the search below has
		// data to match.
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 1);
		ListView search = (ListView) dial.findViewById(R.id.listview);
		// 9 and 7 are the keypad keys of Z and S, the first letters of ZHANG and SAN in 张三's sort
		// key. The search shows that one row and hides the call log.
		press(R.id.DigitNineButton, R.id.DigitSevenButton);
		waitFor(() -> search.getAdapter().getCount() == 1);
		assertEquals("张三", text(row(dial, R.id.listview, 0), R.id.search_name_textview));
		assertEquals(View.GONE, dial.findViewById(R.id.calllog_list).getVisibility());
		// Pad keys 0, * and # append to "97", and the pad's delete key then removes the trailing
		// #, leaving "970*".
		press(R.id.DigitZeroButton, R.id.StarButton, R.id.JinHaoButton, R.id.DigitDeleteButton);
		assertEquals("970*", text(dial, R.id.PhoneNumberView));
		// One tone per key press: 9, 7, 0, *, # and delete make six. The TreeSet sorts their types
		// and drops repeats before the comparison.
		waitFor(() -> ShadowToneGenerator.getPlayedTones().size() == 6);
		Set<Integer> tones = new TreeSet<Integer>();
		for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) tones.add(t.type());
		assertEquals("[0, 7, 9, 10, 11, 15]", tones.toString()); // DTMF 0, 7, 9, *, #, D
		press(R.id.DeleteCharacterButton); // the field's delete icon deletes as the pad's delete key
		assertEquals("970", text(dial, R.id.PhoneNumberView));
		// A long press on the field's delete icon clears the whole number.
		dial.findViewById(R.id.DeleteCharacterButton).performLongClick();
		assertEquals("", text(dial, R.id.PhoneNumberView));
		press(R.id.DigitNineButton);
		// A long press on the pad's delete key also clears it. An empty field hides the search
		// list and shows the call log again.
		dial.findViewById(R.id.DigitDeleteButton).performLongClick();
		assertEquals("", text(dial, R.id.PhoneNumberView));
		assertEquals(View.GONE, search.getVisibility());
		assertEquals(View.VISIBLE, dial.findViewById(R.id.calllog_list).getVisibility());
		// A long press on 0 enters "+" instead of a digit.
		dial.findViewById(R.id.DigitZeroButton).performLongClick();
		assertEquals("+", text(dial, R.id.PhoneNumberView));

		// no match: the "new contact" and "add to contact" rows
		dial.findViewById(R.id.DigitDeleteButton).performLongClick();
		press(R.id.DigitFiveButton, R.id.DigitFiveButton, R.id.DigitFiveButton);
		// With no match the list has two rows, "new contact" then "add to contact". The check on
		// the first Resource.CONTACTIONFOLIST entry makes sure the list built for "555" is read,
		// not one left from earlier input.
		waitFor(() -> search.getAdapter().getCount() == 2 && Resource.CONTACTIONFOLIST.get(0).mIndex == -10);
		assertEquals(Resource.ADD_CURRENT_CONTACT, text(row(dial, R.id.listview, 1), R.id.search_name_textview));
		// The first row opens the insert-contact screen with the typed number as its phone extra.
		row(dial, R.id.listview, 0).findViewById(R.id.layout_information).performClick();
		Intent add = started();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("555", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// Call with a contact's number hands on the contact's name and place
		type("13912345678");
		// As with "555", the second condition waits for the list built for the full number rather
		// than an earlier one.
		waitFor(() -> search.getAdapter().getCount() == 1 && Resource.CONTACTIONFOLIST.get(0).mIndex == 3);
		Intent call = call();
		assertEquals(KcCallScreenActivity.class.getName(), screen(call));
		// The call screen gets the number, the contact's name and the place text for the number.
		assertEquals("13912345678 张三 移动", call.getStringExtra("called_num") + " " + call.getStringExtra("called_name") + " "
				+ call.getStringExtra("local_name"));
		// The field is cleared once the call has started.
		assertEquals("", text(dial, R.id.PhoneNumberView));
	}

	@Test
	public void dialChecks() throws Exception {
		MainActivity main = start();
		// Each of these is refused with the invalid-number toast. The empty input is refused too
		// but shows no toast, which the running count i + 1 proves.
		String[] wrong = { "12", "123*", "13+800" };
		type("");
		assertNull(call());
		for (int i = 0; i < wrong.length; i++) {
			type(wrong[i]);
			assertNull(call());
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(main.getString(R.string.invalide_phone), toast());
		}
		// A number with a leading + passes and reaches the call screen unchanged.
		type("+8613800001111");
		assertEquals("+8613800001111", call().getStringExtra("called_num"));
	}

	@Test
	public void adDotsStartWithTheDrawablesTheTurnSets() throws Exception {
		start();
		// Each pair is a dot view and its expected background: the first dot starts focused and
		// the other two start normal.
		int[][] dots = { { R.id.v_dot0, R.drawable.dot_focused }, { R.id.v_dot1, R.drawable.dot_normal }, { R.id.v_dot2, R.drawable.dot_normal } };
		for (int[] d : dots) assertEquals(d[1], shadowOf(dial.findViewById(d[0]).getBackground()).getCreatedFromResId());
	}

	@Test
	public void adTurnsStopWhenTheScreenCloses() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager ad = (ViewPager) page(main.get(), 1).findViewById(R.id.ad_viewpager);
		// The activity is torn down at once, before any ad turn has come.
		main.pause().stop().destroy();
		Thread.sleep(4500); // the first turn comes 4 s after the start
		idle();
		// The pager is still on the first ad, so the timer did not move it after destroy.
		assertEquals(0, ad.getCurrentItem());
	}

	private void logCall(String name, String number, String type, String local, long hoursAgo) {
		// The call time is hoursAgo hours before now; for hoursAgo 3 that is 3 × 3600000 =
		// 10800000 ms earlier.
		KcCoreService.addCallLog(app, new KcCallLogItem(local, "", name, number, System.currentTimeMillis() - hoursAgo * 3600000,
				"60", type, 0, ""));
	}

	private int storedRows() {
		// Counts rows in the call-log table through the app's content provider, so it sees what
		// was stored rather than what the list shows. The cursor is closed before returning.
		Cursor c = app.getContentResolver().query(Uri.parse("content://" + DfineAction.projectAUTHORITY + "/"
				+ KcCallLogManagement.TABLE_NAME), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void callLog() throws Exception {
		logCall("李四", "13700002222", "2", "移动", 3);
		logCall("李四", "13700002222", "1", "移动", 2);
		logCall("", "02088886666", "3", "广州", 1);
		KcCoreService.callLogs.clear(); // the next start has only the stored rows
		MainActivity main = start();
		ListView log = (ListView) dial.findViewById(R.id.calllog_list);
		// Three stored calls give two rows. The two calls to 13700002222 share the row "李四 (2)".
		// The unnamed call to 02088886666, one hour ago, is listed first as the newest.
		waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 2);
		assertEquals(View.GONE, dial.findViewById(R.id.calllog_null_pro).getVisibility());
		assertEquals("02088886666", text(row(dial, R.id.calllog_list, 0), R.id.prog_list_title));
		assertEquals("广州", text(row(dial, R.id.calllog_list, 0), R.id.prog_list_content_local));
		assertEquals("李四 (2)", text(row(dial, R.id.calllog_list, 1), R.id.prog_list_title));

		// Tapping a row's text calls that row's number.
		row(dial, R.id.calllog_list, 1).findViewById(R.id.prog_list_text).performClick();
		assertEquals("13700002222", started().getStringExtra("called_num"));
		row(dial, R.id.calllog_list, 1).findViewById(R.id.prog_more_info).performClick();
		Intent more = started();
		assertEquals(KcContactColllogDetailsActivity.class.getName(), screen(more));
		// The details screen gets the grouped row, whose two children are the two calls to 李四.
		assertEquals(2, ((KcCallLogListItem) more.getSerializableExtra("CALLLOGDETAILSDATA")).getChilds().size());

		// Deleting the 02088886666 row through its long-press dialog removes one list row and one
		// stored row, 3 down to 2.
		row(dial, R.id.calllog_list, 0).findViewById(R.id.prog_list_text).performLongClick();
		pressInDialog(R.id.alert_dialog_btn_1);
		rest();
		assertEquals(1, log.getAdapter().getCount());
		assertEquals(2, storedRows());

		// Menu item Menu.FIRST + 1 asks to clear the whole log. After confirming, the list and the
		// table are both empty and the empty view shows.
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		pressInDialog(R.id.positiveButton);
		rest();
		assertEquals(0, log.getAdapter().getCount());
		assertEquals(View.VISIBLE, dial.findViewById(R.id.calllog_null_pro).getVisibility());
		assertEquals(0, storedRows());
	}
}
