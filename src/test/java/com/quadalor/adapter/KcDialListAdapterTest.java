/*
 * Checks the dial pad's T9 search. Contacts are added to the provider and loaded into
 * KcCoreService.CONTACTLIST. The adapter's filter then writes its results into the shared
 * Resource.CONTACTIONFOLIST, which search reads back as each name followed by its mIndex.
 */
package com.quadalor.adapter;

import static org.junit.Assert.*;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.*;

import org.junit.Test;

import com.quadalor.FrameTest;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.Resource;

public class KcDialListAdapterTest extends FrameTest {

	private List<String> search(String input) throws Exception {
		// An extra item makes the list non-empty before filtering, so the wait below holds only
		// once the filter has stored results tagged with this input or has emptied the list.
		Resource.CONTACTIONFOLIST.add(new KcContactItem());
		new KcDialListAdapter(app).getFilter().filter(input);
		waitFor(() -> Resource.CONTACTIONFOLIST.isEmpty() || Resource.CONTACTIONFOLIST.get(0).mInput.equals(input));
		List<String> names = new ArrayList<String>();
		for (KcContactItem i : Resource.CONTACTIONFOLIST) names.add(i.mContactName + i.mIndex);
		return names;
	}

	@Test
	public void t9MatchOrder() throws Exception {
		String[][] contacts = { { "Zed", "Z E D", "13926000000" }, { "Bao", "Bao", "13800000000" }, { "Xan", "X A N", "13800000000" },
				{ "Man", "Man", "13800000000" }, { "Com", "Com", "13800000000" }, { "Anx", "A N X", "13800000000" },
				{ "An", "A N", "13800000000" } };
		for (int i = 0; i < contacts.length; i++) addPhone(String.valueOf(i), contacts[i][0], contacts[i][1], contacts[i][2], Phone.TYPE_MOBILE);
		KcCoreService.loadContactsAndLocal(app);
		waitFor(() -> KcCoreService.CONTACTLIST.size() == contacts.length);

		// Trace for 26: An's initials spell exactly 26 (index 0). Anx and Xan have initials
		// spelling 269 and 926 (1). Com and Bao spell 266 and 226 in full (2). Zed matches only
		// through its number, 13926… (3).
		assertEquals(Arrays.asList("An0", "Anx1", "Xan1", "Com2", "Bao2", "Zed3"), search("26"));
		// No contact matches 4444, so only the two action rows remain, both with index -10.
		assertEquals(Arrays.asList(Resource.CREATE_CONTACT + "-10", Resource.ADD_CURRENT_CONTACT + "-10"), search("4444"));
	}

	@Test
	public void aPinyinMatchWithoutTheInitialGoesOnToTheNumber() throws Exception {
		addPhone("1", "Man", "Man", "13826000000", Phone.TYPE_MOBILE);
		KcCoreService.loadContactsAndLocal(app);
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 1);
		// "Man" spells 626 but has no initial 2: its number matches
		assertEquals(Arrays.asList("Man3"), search("26"));
	}
}
