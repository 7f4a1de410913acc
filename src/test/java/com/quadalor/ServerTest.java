package com.quadalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.taldara.R;

import stubs.server.KcServer;

/** Base of the job tests: the stand-in server on a free port, the app pointed at it, and waiting and reading helpers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTest {
	protected KcServer server;
	protected Application app;
	protected ServiceController<KcCoreService> service;

	@Before
	public void startServer() throws Exception {
		server = new KcServer(DfineAction.new_key, "YOUR_RC4_KEY", "RC4_KEY_PLACEHOLDER");
		server.start(0);
		app = RuntimeEnvironment.getApplication();
		KcUserConfig.setData(app, "jkey_url_port", server.getUrl());
		KcUserConfig.setData(app, KcUserConfig.JKEY_AGREE_SERVISE, true);
	}

	@After
	public void stopServer() {
		if (service != null) service.destroy();
		server.stop();
	}

	/** The app's start as launcher and phone do it: SplashActivity and the core service it starts. */
	protected void startApp() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(KcCoreService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(KcCoreService.class, started).create();
	}

	/** The start until the server's configuration (config/update, config/app) is stored, then the screen it opens. */
	protected <T extends Activity> T startApp(Class<T> screen) throws Exception {
		startApp();
		waitFor(() -> KcUserConfig.getDataString(app, KcUserConfig.Index_Ad_Url).length() > 0);
		return waitNext(screen);
	}

	/** Stores an account on the server and in the app, as a log-in would. */
	protected KcServer.Account login(String phone, String pwd) {
		KcServer.Account a = server.addAccount(phone, pwd);
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", a.uid);
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", pwd);
		KcUserConfig.setData(app, "PREFS_PHONE_NUMBER", phone);
		return a;
	}

	/** Runs the main looper until the condition holds (background replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The activity the app started last, built as the phone would, or null. */
	protected <T extends Activity> T next(Class<T> expected) {
		Intent intent = started();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) return null;
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits until the app starts an activity of this class and builds it; other started activities are skipped. */
	protected <T extends Activity> T waitNext(final Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = started()) != null) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	protected Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	protected static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** The message of the dialog on screen, or null. */
	protected static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return t == null ? null : t.getText().toString();
	}

	/** Presses a button of the dialog on screen. */
	protected static void pressInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** The phone's contacts for the tests (Robolectric has no contacts provider): one table of their rows. */
	public static class PhoneContacts extends ContentProvider {
		/** While set, reading the contacts waits for it (to see the screen while they load). */
		public static volatile CountDownLatch gate;
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, data1 TEXT,"
					+ " data2 INTEGER, photo_id TEXT, sort_key TEXT, raw_contact_id TEXT, mimetype TEXT, account_type TEXT,"
					+ " account_name TEXT)");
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
