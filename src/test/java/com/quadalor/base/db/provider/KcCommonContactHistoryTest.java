/*
 * Exercises the common-contacts store under Robolectric. insertContact and deleteContact report
 * success or error through the handler, and selectContact refills the shared
 * KcCoreService.COMMON_CONTACTLIST, which stored flattens into one string. The first insert also
 * sends a REFERSHLISTACTION broadcast. Handler messages are only collected once the main looper is
 * idled, so the replies list keeps the order of the calls.
 */
package com.quadalor.base.db.provider;

import static com.quadalor.base.db.provider.KcCommonContactHistory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import com.quadalor.DfineAction;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;

@RunWith(RobolectricTestRunner.class)
public class KcCommonContactHistoryTest {

	/**
	 * Ids count up from 1, the phone number ends in the id, and mContactPY is the name in lower
	 * case; items("Ann", "Bob") gives 1/Ann/13900000001/ann and 2/Bob/13900000002/bob.
	 */
	private static ArrayList<KcContactItem> items(String... names) {
		ArrayList<KcContactItem> l = new ArrayList<KcContactItem>();
		for (String n : names) {
			KcContactItem i = new KcContactItem();
			i.mContactId = String.valueOf(l.size() + 1);
			i.mContactName = n;
			i.mContactPhoneNumber = "1390000000" + i.mContactId;
			i.mContactPY = n.toLowerCase();
			l.add(i);
		}
		return l;
	}

	private static String stored(Context ctx) {
		// Cleared first so the string shows only what selectContact reads back, not what an
		// earlier call left in the list.
		KcCoreService.COMMON_CONTACTLIST.clear();
		selectContact(ctx);
		String s = "";
		for (KcContactItem i : KcCoreService.COMMON_CONTACTLIST) s += i.mContactId + i.mContactName + i.mContactPhoneNumber + i.mContactPY + " ";
		return s;
	}

	@Test
	public void insertSelectDelete() {
		Context ctx = RuntimeEnvironment.getApplication();
		final List<Integer> replies = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				replies.add(m.what);
			}
		};
		insertContact(items("Ann", "Bob"), h, ctx);
		assertEquals(DfineAction.REFERSHLISTACTION, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// Inserting an empty list is reported as MSG_ID_INSERTCONTACT_ERROR.
		insertContact(items(), h, ctx);
		assertEquals("1Ann13900000001ann 2Bob13900000002bob ", stored(ctx));
		deleteContact("1", h, ctx);
		// Without another select the shared list already starts with Bob, so deleting also updates
		// COMMON_CONTACTLIST.
		assertEquals("Bob", KcCoreService.COMMON_CONTACTLIST.get(0).mContactName);
		// Deleting an id that is not stored is reported as MSG_ID_DELETECONTACT_ERROR and leaves
		// Bob in place.
		deleteContact("9", h, ctx);
		assertEquals("2Bob13900000002bob ", stored(ctx));
		// The handler's messages wait in the paused main looper until it is idled here.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList((int) MSG_ID_INSERTCONTACT_OK, (int) MSG_ID_INSERTCONTACT_ERROR, (int) MSG_ID_DELETECONTACT_OK,
				(int) MSG_ID_DELETECONTACT_ERROR), replies);
	}
}
