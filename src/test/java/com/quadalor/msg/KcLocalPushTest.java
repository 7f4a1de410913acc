/*
 * Tests local reminders. When the server's app config sets local_push to 1, the first start
 * schedules an alarm. Firing that alarm posts a notification whose tap opens KcShowMsg, which
 * passes its link on through MainActivity. The reminder stage is kept in KcUserConfig under
 * jkey_localpushstate and moves on with later reminders or with a log-in. firstRegisteredReminder
 * checks the 15-minute first reminder of the registered stage. The last test reaches the private
 * PushDate table and getPushDate by reflection to check how JKey_LocalPushDate is parsed, the
 * fallback table, and the hour a reminder is moved to.
 */
package com.quadalor.msg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import com.quadalor.DfineAction;
import com.quadalor.AccountTest;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.sildingscreen.KcWelcomePhoneActivity;
import com.quadalor.activity.ui.KcShowMsg;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

public class KcLocalPushTest extends AccountTest {

	@Test
	public void remindersSetByConfigShowANotificationThatOpensShowMsg() throws Exception {
		login("13800000004", "pw1234");
		server.setAppConfig("local_push", "1");
		startApp(); // the first start's config/app turns local push on and sets the reminder
		AlarmManager am = app.getSystemService(AlarmManager.class);
		waitFor(() -> shadowOf(am).peekNextScheduledAlarm() != null);
		Notification n = firstRegisteredReminder(am);
		// Firing the first reminder has set PushSendIndex to 1.
		assertEquals(1, KcUserConfig.getDataInt(app, "PushSendIndex"));

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(KcShowMsg.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		Robolectric.buildActivity(KcShowMsg.class, tap).setup();
		Intent main = started(); // no screen open: through the main screen's action
		assertEquals(DfineAction.goMainAction, main.getAction());
		assertEquals("000", main.getStringExtra("messagelink"));
		ResolveInfo r = app.getPackageManager().resolveActivity(main, 0);
		assertEquals(MainActivity.class.getName(), r.activityInfo.name);
	}

	@Test
	public void theGuestReminderOpensTheRegisterScreenAndTheRemindersGoOn() throws Exception {
		server.setAppConfig("local_push", "1");
		startApp();
		AlarmManager am = app.getSystemService(AlarmManager.class);
		waitFor(() -> shadowOf(am).peekNextScheduledAlarm() != null);
		// The guest stage's first alarm is fired at once rather than at its trigger time.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		idle();
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertTrue(n.tickerText.toString().endsWith("赶紧来注册吧！"));
		while (started() != null); // the start's own screens
		// Starting KcShowMsg from the saved tap intent queues the main-screen intent that is read
		// on the next line.
		Robolectric.buildActivity(KcShowMsg.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		Robolectric.buildActivity(MainActivity.class, started()).setup(); // the link "500" through the main screen
		assertEquals(KcWelcomePhoneActivity.class.getName(), screen(started()));
		// the second reminder moves to "installed, not registered", whose next reminder comes in 3 hours
		shadowOf(am).fireAlarm(reminder(am));
		idle();
		assertEquals(KcLocalPush.KC_ACTION_INSNOREG, KcUserConfig.getDataInt(app, "jkey_localpushstate"));
		// 3 hours is 10 800 000 ms, checked to within one minute because time passes between
		// scheduling and this check.
		assertEquals(3 * 3600 * 1000L, reminder(am).getTriggerAtMs() - System.currentTimeMillis(), 60000);
	}

	/** The scheduled alarm of the next reminder (request code 5), or null. */
	private static ScheduledAlarm reminder(AlarmManager am) {
		// Scans every scheduled alarm instead of peeking, so it finds the reminder even when
		// another alarm is earlier; the reminder is told apart by its PendingIntent request code.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (shadowOf(a.operation).getRequestCode() == 5) return a;
		}
		return null;
	}

	@Test
	public void aLogInOnTheFirstStartMovesTheRemindersToTheRegisteredStage() throws Exception {
		server.addAccount("13900139000", "abc123");
		server.setAppConfig("local_push", "1");
		startApp(); // local push is turned on while the user is still a guest
		AlarmManager am = app.getSystemService(AlarmManager.class);
		waitFor(() -> shadowOf(am).peekNextScheduledAlarm() != null);
		// The login screen is built directly instead of being reached through the start's screens.
		KcWelcomeLoginActivity login = Robolectric.buildActivity(KcWelcomeLoginActivity.class).setup().get();
		type(login, R.id.welcome_logon, "13900139000");
		type(login, R.id.welcome_logon_pwd, "abc123");
		click(login, R.id.welcome_manual_login_btn);
		// A successful log-in moves the state to KC_ACTION_REGTOEXP, after which the next alarm
		// must be the first registered reminder.
		waitFor(() -> KcUserConfig.getDataInt(app, "jkey_localpushstate") == KcLocalPush.KC_ACTION_REGTOEXP);
		firstRegisteredReminder(am);
	}

	/** The next alarm is the first of the registered stage: in 15 minutes, "…给TA打个电话吧>>"; fires it and returns its notification. */
	private Notification firstRegisteredReminder(AlarmManager am) {
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// 15 minutes is 900 000 ms, with one minute of slack.
		assertEquals(15 * 60 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
		shadowOf(am).fireAlarm(alarm);
		// idle lets the alarm's work run on the main looper before the notification is read.
		idle();
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertTrue(n.tickerText.toString().endsWith("让您沟通无限，给TA打个电话吧>>"));
		return n;
	}

	@Test
	public void pushDateTableAndTimesOfDay() throws Exception {
		Field table = KcLocalPush.class.getDeclaredField("PushDate");
		table.setAccessible(true);
		// A valid setting is a JSON array of four arrays of numbers, parsed into a long[][] of the
		// same shape.
		KcUserConfig.setData(app, "JKey_LocalPushDate", "[[1,2,3],[4,5],[6],[7,8]]");
		KcLocalPush push = new KcLocalPush(app);
		assertArrayEquals(new long[][] { { 1, 2, 3 }, { 4, 5 }, { 6 }, { 7, 8 } }, (long[][]) table.get(push));
		// An empty string and a row with a non-number both fall back to the built-in table, whose
		// second row starts at 15 minutes and whose fourth row's third entry is 3 days (259 200
		// 000 ms).
		for (String bad : new String[] { "", "[[1,x],[2]]" }) {
			KcUserConfig.setData(app, "JKey_LocalPushDate", bad);
			long[][] d = (long[][]) table.get(new KcLocalPush(app));
			assertEquals(bad, 15 * 60 * 1000L, d[1][0]);
			assertEquals(3 * 24 * 3600 * 1000L, d[3][2]);
		}

		Method next = KcLocalPush.class.getDeclaredMethod("getPushDate", android.content.Context.class, long.class);
		next.setAccessible(true);
		// Each row is the current hour, minute, days to add and expected hour: 10:00 goes to 15:00
		// the same day, 15:30 to 23:00 the same day, and 23:00 to 15:00 the next day, always at
		// minute 0.
		int[][] cases = { { 10, 0, 0, 15 }, { 15, 30, 0, 23 }, { 23, 0, 1, 15 } };
		for (int[] c : cases) {
			Calendar now = Calendar.getInstance();
			// A fixed date keeps the day arithmetic independent of when the test runs.
			now.set(2024, Calendar.MARCH, 5, c[0], c[1], 0);
			now.set(Calendar.MILLISECOND, 0);
			Calendar want = (Calendar) now.clone();
			want.add(Calendar.DAY_OF_MONTH, c[2]);
			want.set(Calendar.HOUR_OF_DAY, c[3]);
			want.set(Calendar.MINUTE, 0);
			assertEquals(c[0] + ":" + c[1], want.getTimeInMillis(), next.invoke(push, app, now.getTimeInMillis()));
		}
	}
}
