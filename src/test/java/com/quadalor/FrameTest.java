package com.quadalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.*;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
	}

	protected MainActivity startMain() throws Exception {
		startApp();
		return main();
	}

	/** The launcher's part up to the app's configuration from the server (config/update, config/app). */
	protected void startApp() throws Exception {
		if (account == null) account = login("13800138000", "123456");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Robolectric.buildService(KcCoreService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> KcUserConfig.getDataString(app, KcUserConfig.Index_Ad_Url).length() > 0);
	}

	/** The main frame the splash screen starts. */
	protected MainActivity main() throws Exception {
		final MainActivity[] main = new MainActivity[1];
		waitFor(() -> (main[0] = next(MainActivity.class)) != null);
		return main[0];
	}

	/** Runs the main looper a second on (the screens' delayed messages). */
	protected static void rest() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The view of page 0, 1 or 2 of the main frame. */
	protected static View page(MainActivity main, int i) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + i).getView();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Row i of a list as its adapter draws it. */
	protected static View row(View root, int list, int i) {
		ListView l = (ListView) root.findViewById(list);
		return l.getAdapter().getView(i, null, l);
	}

	protected static void pressInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	protected Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String screen(Intent i) {
		return i.getComponent().getClassName();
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

	/** The phone's contacts for the tests (Robolectric has no contacts provider): one table of phone rows. */
	public static class PhoneContacts extends ContentProvider {
		/** While set, reading the contacts waits for it (to see the screen while they load). */
		public static volatile CountDownLatch gate;
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT,"
					+ " data2 INTEGER, photo_id TEXT, sort_key TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try {
				if (gate != null) gate.await();
			} catch (InterruptedException e) {
			}
			return db.query("data", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("data", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
