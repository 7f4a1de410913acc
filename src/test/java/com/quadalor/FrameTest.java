package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;

import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.Resource;
import com.taldara.R;

import stubs.server.KcServer;

/** Starts the app logged in as the launcher would (SplashActivity, the core service, MainActivity), not for the first time. */
public abstract class FrameTest extends ServerTest {
	protected KcServer.Account account;

	@Before
	public void resetApp() {
		KcCoreService.CONTACTLIST.clear();
		KcCoreService.COMMON_CONTACTLIST.clear();
		KcCoreService.callLogs.clear();
		Resource.CONTACTIONFOLIST.clear();
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
		KcUserConfig.setData(app, "jkey_show_daohange", false);
		KcUserConfig.setData(app, KcUserConfig.JKEY_FIRST_START, true);
		account = login("13800138000", "123456");
	}

	protected MainActivity startMain() throws Exception {
		return startApp(MainActivity.class);
	}

	/** Runs the main looper a second on (the screens' delayed messages). */
	protected static void rest() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The view of page 0, 1 or 2 of the main frame. */
	protected static View page(MainActivity main, int i) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + i).getView();
	}

	/** Row i of a list as its adapter draws it. */
	protected static View row(View root, int list, int i) {
		ListView l = (ListView) root.findViewById(list);
		return l.getAdapter().getView(i, null, l);
	}

	/** Adds a number of a contact to the phone's contacts. */
	protected void addPhone(String contactId, String name, String sortKey, String number, int type) {
		ContentValues v = new ContentValues();
		v.put(Phone.CONTACT_ID, contactId);
		v.put(Phone.DISPLAY_NAME, name);
		v.put("sort_key", sortKey);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, type);
		app.getContentResolver().insert(Phone.CONTENT_URI, v);
	}
}
