/*
 * Robolectric tests of the contacts page, index 2 of MainActivity's pager, which the contact tab
 * opens. Each test stores one common contact and adds phone contacts through FrameTest helpers,
 * then starts MainActivity and reads the page's ListView through names(). The first test takes the
 * page from its empty state through a held reload, keypad search, the A-Z bar, adding a contact
 * and a batch delete in KcContactsSelectActivity. The second checks row order with many contacts,
 * a jump by letter and a second start.
 */
package com.quadalor.activity.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.*;
import android.widget.*;

import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.quadalor.FrameTest;
import com.quadalor.activity.contacts.KcContactsSelectActivity;
import com.quadalor.base.db.provider.KcCommonContactHistory;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.taldara.R;

public class KcContactFrameTest extends FrameTest {

	/**
	 * Collects mContactName of every KcContactItem in adapter order and skips entries of any other
	 * type, so the lists compared below hold contact rows only.
	 */
	private static List<String> names(ListAdapter a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof KcContactItem) l.add(((KcContactItem) a.getItem(i)).mContactName);
		return l;
	}

	/**
	 * Sends only an ACTION_DOWN at x, y in the view's own coordinates, with no ACTION_UP after it.
	 * The tests use it to focus the search field and to press a letter of the A-Z bar.
	 */
	private static void touch(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** stores the common contact 常用王五 */
	private void storeCommonRow() {
		// Only the id and name are set; the item goes to KcCommonContactHistory as a one-element
		// list.
		KcContactItem common = new KcContactItem();
		common.mContactId = "9";
		common.mContactName = "常用王五";
		KcCommonContactHistory.insertContact(new ArrayList<KcContactItem>(Arrays.asList(common)), null, app);
	}

	@Test
	public void contacts() throws Exception {
		storeCommonRow();
		KcCoreService.COMMON_CONTACTLIST.clear(); // the next start has only the stored row
		MainActivity main = startMain();
		main.findViewById(R.id.text_contact).performClick();
		View page = page(main, 2);
		ListView list = (ListView) page.findViewById(R.id.contactlistview);
		// There are no phone contacts yet, and the stored common row alone leaves the list hidden
		// behind the empty text.
		waitFor(() -> main.getString(R.string.contacts_contactsnull).equals(text(page, R.id.empty_tv)));
		assertEquals(View.GONE, list.getVisibility());

		// retry after contacts were added: the loading state, then the list
		addPhone("1", "张三", "ZHANG 张 SAN 三", "13912345678", Phone.TYPE_MOBILE);
		addPhone("2", "李四", "LI 李 SI 四", "13700002222", Phone.TYPE_MOBILE);
		addPhone("3", "Alice", "Alice", "02088886666", Phone.TYPE_WORK);
		// The checks after the retry click run while this latch is still closed; countDown below
		// releases it before the test waits for the list.
		PhoneContacts.gate = new CountDownLatch(1);
		page.findViewById(R.id.empty_btn).performClick();
		idle();
		assertEquals(main.getString(R.string.contacts_loadingcontacts), text(page, R.id.empty_tv));
		assertEquals(View.GONE, page.findViewById(R.id.empty_btn).getVisibility());
		PhoneContacts.gate.countDown();
		PhoneContacts.gate = null;
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The common row comes first. The phone contacts follow in the order of the sort keys
		// given to addPhone: "Alice", "LI 李 SI 四", "ZHANG 张 SAN 三", that is A, L, Z.
		assertEquals(Arrays.asList("常用王五", "Alice", "李四", "张三"), names(list.getAdapter()));

		// search through the keypad
		View keypad = page.findViewById(R.id.input_keyboard);
		touch(page.findViewById(R.id.cts_keyword), 5, 5);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.layout_add_contact).getVisibility());
		for (int id : new int[] { R.id.DigitFiveButton, R.id.DigitFourButton, R.id.DigitSevenButton })
			page.findViewById(id).performClick();
		waitFor(() -> names(list.getAdapter()).equals(Arrays.asList("李四")));
		assertEquals("547", text(page, R.id.cts_keyword));
		page.findViewById(R.id.deleteImage).performClick();
		// Deleting the last digit leaves "54", which widens the match to three contact rows.
		waitFor(() -> names(list.getAdapter()).size() == 3);
		page.findViewById(R.id.DigitHideButton).performClick();
		assertEquals(View.GONE, keypad.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_add_contact).getVisibility());

		// the A-Z bar: the letter floats and is highlighted
		TextView z = (TextView) page.findViewById(R.id.az27);
		// Touches the middle of the Z cell, using the cell's left and top as coordinates inside
		// the bar, since the bar is the view the event goes to.
		touch(page.findViewById(R.id.aazz), z.getLeft() + z.getWidth() / 2, z.getTop() + z.getHeight() / 2);
		assertEquals(main.getResources().getColor(R.color.croci), z.getCurrentTextColor());
		TextView hint = null;
		// The floating letter is a view added straight to the WindowManager. It is found by its
		// text "Z" among the views that Robolectric's shadow window manager records.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(WindowManager.class))).getViews())
			if (v instanceof TextView && "Z".equals(((TextView) v).getText().toString())) hint = (TextView) v;
		assertEquals(View.VISIBLE, hint.getVisibility());
		// rest() lets the delayed hide run, after which the floating letter is invisible.
		rest();
		assertEquals(View.INVISIBLE, hint.getVisibility());

		page.findViewById(R.id.layout_add_contact).performClick();
		Intent add = started();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, add.getData());

		// batch delete
		shadowOf(main).clickMenuItem(1);
		KcContactsSelectActivity select = next(KcContactsSelectActivity.class);
		assertEquals(View.GONE, select.findViewById(R.id.aazz).getVisibility());
		// Row 2 here is 张三: it is the one name missing from the list the page reloads afterwards.
		row(select.getWindow().getDecorView(), R.id.contactlistview, 2).findViewById(R.id.realtive_content).performClick();
		assertEquals("已选择1个联系人", text(select, R.id.select_contact_num));
		select.findViewById(R.id.confirmButton).performClick();
		pressInDialog(R.id.positiveButton);
		// the page reloads after the delete (the common row comes back last)
		waitFor(() -> select.isFinishing() && names(list.getAdapter()).equals(Arrays.asList("常用王五", "Alice", "李四")));
	}

	@Test
	public void commonRowsAboveTheContacts() throws Exception {
		storeCommonRow();
		addPhone("1", "Alice", "Alice", "13700000001", Phone.TYPE_MOBILE);
		addPhone("2", "Bob", "Bob", "13700000002", Phone.TYPE_MOBILE);
		// Twenty more contacts, Carl10 to Carl29, each with an 11-digit number such as
		// 13700000010. With Alice, Bob and the common row the list holds 23 names.
		for (int i = 10; i < 30; i++) addPhone("" + i, "Carl" + i, "Carl" + i, "137000000" + i, Phone.TYPE_MOBILE);
		MainActivity main = startMain();
		main.findViewById(R.id.text_contact).performClick();
		ListView list = (ListView) page(main, 2).findViewById(R.id.contactlistview);
		// Waits on both visibility and the full count of 23, so the order is checked only after
		// the whole load.
		waitFor(() -> list.getVisibility() == View.VISIBLE && names(list.getAdapter()).size() == 23);
		assertEquals(Arrays.asList("常用王五", "Alice", "Bob"), names(list.getAdapter()).subList(0, 3));

		// the A-Z bar's B brings Bob to the top, below the common row
		TextView b = (TextView) page(main, 2).findViewById(R.id.az03);
		// Presses B on the A-Z bar; idle() runs the scroll so the first visible row can be read.
		touch(page(main, 2).findViewById(R.id.aazz), b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2);
		idle();
		assertEquals("Bob", ((KcContactItem) list.getItemAtPosition(list.getFirstVisiblePosition())).mContactName);

		// a second start with the contacts loaded shows the same list at once
		ListView again = (ListView) page(Robolectric.buildActivity(MainActivity.class).setup().get(), 2).findViewById(R.id.contactlistview);
		assertEquals(names(list.getAdapter()), names(again.getAdapter()));
	}
}
