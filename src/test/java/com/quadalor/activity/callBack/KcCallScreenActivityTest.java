/*
 * Tests the callback call screen. callBack starts a call through KcCommStaticFunction.callPhoneOUt
 * and waits for the request to be acknowledged. ring feeds phone states through the shadow
 * TelephonyManager, and answered checks for the media-button broadcast the screen uses to pick up.
 * The later tests cover the back key and how the screen reacts to each reply code, fed straight to
 * its broadcast handler. The screen field holds whichever screen the last helper built, and the
 * assertions read it.
 */
package com.quadalor.activity.callBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.quadalor.ServerTest;
import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.taldara.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The callback call: request "call", show that the call is coming, answer it; the reply codes. */
public class KcCallScreenActivityTest extends ServerTest {
	private KcCallScreenActivity screen;

	/**
	 * Clears the stored phone number after login, so a later assertion can show that the call flow
	 * stores it again. The callee is dialled with dashes, and a plain Activity serves as the
	 * context. Once calling_text2 is visible, the request reply has arrived.
	 */
	private KcCallScreenActivity callBack(String name, String local) throws Exception {
		login("13800138000", "123456");
		KcUserConfig.setData(app, "PREFS_PHONE_NUMBER", "");
		KcCommStaticFunction.callPhoneOUt(name, "139-0013-9000", local, Robolectric.setupActivity(Activity.class));
		screen = next(KcCallScreenActivity.class);
		waitFor(() -> screen.findViewById(R.id.calling_text2).isShown());
		return screen;
	}

	/**
	 * Scans every broadcast sent so far, so one sent at any earlier point of the test counts.
	 */
	private boolean answered() {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) return true;
		return false;
	}

	/**
	 * Sets the call state with an incoming number, then gives the screen's listener 1.5 s of
	 * looper time to act.
	 */
	private void ring(int state) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "075512345678");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	@Test
	public void callbackRequestShowsTheComingCallAndAnswersIt() throws Exception {
		callBack("李四", "上海");
		assertEquals("李四", text(screen, R.id.calling_name));
		assertEquals("上海", text(screen, R.id.calling_local));
		// The server receives the callee with the dashes removed.
		assertEquals("13900139000", server.getCalls().get(0).get("callee"));
		assertEquals("13800138000", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
		assertEquals(screen.getString(R.string.callrequestok) + "13800138000", text(screen, R.id.calling_text2));
		// The call is logged first in the first group of call logs, marked as a direct call with
		// the value 1.
		KcCallLogItem log = KcCoreService.callLogs.get(0).getFirst();
		assertEquals("13900139000", log.callNumber);
		assertEquals(1, log.directCall);

		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(answered());
		ring(TelephonyManager.CALL_STATE_OFFHOOK);
		// Only after ringing, going off-hook and then idle does the screen finish.
		ring(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNumberThatIsNoContactIsLoggedWithThePlaceFound() throws Exception {
		// With no name or place given, the screen finds a place for the number itself and logs
		// that same place.
		callBack("", "");
		assertFalse(text(screen, R.id.calling_local).isEmpty());
		assertEquals(text(screen, R.id.calling_local), KcCoreService.callLogs.get(0).getFirst().local);
	}

	@Test
	public void backStopsListeningSoLaterCallsAreNotAnswered() throws Exception {
		callBack("李四", "上海");
		// Back finishes the screen and stops its listening, so ringing afterwards triggers no
		// answer.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(answered());
	}

	/**
	 * Builds a fresh screen each time and hands the JSON straight to its broadcast handler,
	 * bypassing the server. Earlier screens are not destroyed.
	 */
	private KcCallScreenActivity reply(String json) {
		Intent intent = new Intent().putExtra("called_num", "13900139000").putExtra("called_name", "").putExtra("local_name", "上海");
		screen = Robolectric.buildActivity(KcCallScreenActivity.class, intent).setup().get();
		screen.handleKcBroadcast(app, new Intent("com.kc.logic.call").putExtra("msg", json));
		idle();
		return screen;
	}

	@Test
	public void replyCodes() {
		reply("{\"result\":\"14\",\"reason\":\"请先绑定\"}");
		assertEquals("请先绑定", text(screen, R.id.calling_text));
		assertEquals("需要绑定手机才能使用！", toast());
		assertFalse(screen.isFinishing());
		// Code 14 shows the reason and a toast, then closes the screen within five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(screen.isFinishing());

		reply("{\"result\":\"3\",\"reason\":\"账号或密码错误\"}");
		assertEquals("账号或密码错误", text(screen, R.id.calling_text));
		// A reply that is not JSON shows the generic server error.
		reply("not json");
		assertEquals(screen.getString(R.string.servicer_wrong), text(screen, R.id.calling_text));

		// Code 40 closes the screen, and one second later opens the dialog activity flagged as the
		// bind dialog.
		reply("{\"result\":\"40\",\"reason\":\"请先绑定手机\"}");
		assertTrue(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent bind = started();
		assertEquals(KcDialogActivity.class.getName(), screen(bind));
		assertTrue(bind.getBooleanExtra("isBindDialog", false));

		// Here the result is a number rather than a string. With the access-point state at 0 the
		// reason is shown. With the state set to 1 the reason is replaced, the screen stays open,
		// and an activity flagged NetworkError is started.
		reply("{\"result\":-99,\"reason\":\"网络连接失败\"}");
		assertEquals("网络连接失败", text(screen, R.id.calling_text));
		KcUserConfig.setData(app, "jkey_testaccesspointstate", 1);
		reply("{\"result\":-99,\"reason\":\"网络连接失败\"}");
		assertNotEquals("网络连接失败", text(screen, R.id.calling_text));
		assertFalse(screen.isFinishing());
		assertTrue(started().getBooleanExtra("NetworkError", false));
	}
}
