/*
 * Checks that copyStaticCallLogsToViewList fills the view list with the groups from
 * KcCoreService.callLogs, ordered newest first by the timestamp of each group's first call.
 */
package com.quadalor.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quadalor.item.*;
import com.quadalor.service.KcCoreService;

@RunWith(RobolectricTestRunner.class)
public class KcCallLogManagementTest {

	@Test
	public void callLogSort() {
		KcCoreService.callLogs.clear();
		String[] numbers = { "5", "9a", "1", "9b" };
		for (String n : numbers) {
			KcCallLogListItem group = new KcCallLogListItem();
			KcCallLogItem newest = new KcCallLogItem();
			newest.callNumber = n;
			// The timestamp is the first digit of the number, so 9a and 9b tie at 9, and the
			// expected order keeps them as they were added.
			newest.calltimestamp = Long.parseLong(n.substring(0, 1));
			group.getChilds().add(newest);
			KcCallLogItem older = new KcCallLogItem();
			// Each group's second call is later (100) than every first call, so the expected order
			// shows that only the first call is used.
			older.calltimestamp = 100;
			group.getChilds().add(older);
			KcCoreService.callLogs.add(group);
		}
		// This extra view item must be gone after the copy.
		KcCoreService.callLogViewList.add(new KcCallLogListItem());
		KcCallLogManagement.copyStaticCallLogsToViewList();
		String order = "";
		for (KcCallLogListItem g : KcCoreService.callLogViewList) order += g.getFirst().callNumber + " ";
		assertEquals("9a 9b 5 1 ", order);
	}
}
