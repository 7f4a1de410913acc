package com.quadalor.base.db.provider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quadalor.DfineAction;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;

@RunWith(RobolectricTestRunner.class)
public class KcCommonContactHistoryTest {

	private static KcContactItem item(String id, String name, String number) {
		KcContactItem i = new KcContactItem();
		i.mContactId = id;
		i.mContactName = name;
		i.mContactPhoneNumber = number;
		i.mContactPY = name.toLowerCase();
		i.mContactFirstLetter = name.substring(0, 1);
		return i;
	}

	@Test
	public void insertSelectDelete() {
		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> replies = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				replies.add(m.what);
			}
		};
		KcCoreService.COMMON_CONTACTLIST.clear();
		KcCommonContactHistory.insertContact(new ArrayList<KcContactItem>(Arrays.asList(item("1", "Ann", "13900000001"),
				item("2", "Bob", "13900000002"))), h, app);
		KcCommonContactHistory.insertContact(new ArrayList<KcContactItem>(), h, app);
		assertEquals(2, KcCoreService.COMMON_CONTACTLIST.size());
		Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(DfineAction.REFERSHLISTACTION, refresh.getAction());

		KcCoreService.COMMON_CONTACTLIST.clear();
		KcCommonContactHistory.selectContact(app);
		assertEquals(2, KcCoreService.COMMON_CONTACTLIST.size());
		KcContactItem bob = KcCoreService.COMMON_CONTACTLIST.get(1);
		assertEquals("2 Bob 13900000002 bob B", bob.mContactId + " " + bob.mContactName + " " + bob.mContactPhoneNumber + " "
				+ bob.mContactPY + " " + bob.mContactFirstLetter);

		KcCommonContactHistory.deleteContact("1", h, app);
		KcCommonContactHistory.deleteContact("9", h, app);
		assertEquals("Bob", KcCoreService.COMMON_CONTACTLIST.get(0).mContactName);
		KcCoreService.COMMON_CONTACTLIST.clear();
		KcCommonContactHistory.selectContact(app);
		assertEquals(1, KcCoreService.COMMON_CONTACTLIST.size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList((int) KcCommonContactHistory.MSG_ID_INSERTCONTACT_OK, (int) KcCommonContactHistory.MSG_ID_INSERTCONTACT_ERROR,
				(int) KcCommonContactHistory.MSG_ID_DELETECONTACT_OK, (int) KcCommonContactHistory.MSG_ID_DELETECONTACT_ERROR), replies);
	}
}
