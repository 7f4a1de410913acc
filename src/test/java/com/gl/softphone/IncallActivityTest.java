/*
 * Robolectric tests for IncallActivity making a direct call. Each test logs in, stores a server
 * list under JKEY_DRIECTCALLADDRANDPORT and dials through KcCommStaticFunction.directDialphone.
 * The issued intent is then used to build the activity. Tests press buttons or feed callState
 * codes, then check the state text, AudioManager settings, the newest call log entry, and reports
 * received by the test server.
 */
package com.gl.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.quadalor.ServerTest;
import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.taldara.R;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;

/** The direct (VoIP) call through SoftManager and the native engine stand-in. All SoftManager tests stay in this class. */
public class IncallActivityTest extends ServerTest {
	/**
	 * Set by call() or directly by a test; the helpers below read from it.
	 */
	private IncallActivity screen;

	private Intent dial(String servers) {
		login("13800138000", "123456");
		KcUserConfig.setData(app, "JKEY_DRIECTCALLADDRANDPORT", servers);
		// Dialing happens from a plain activity; the intent it issued is taken with started() and
		// returned for building IncallActivity.
		KcCommStaticFunction.directDialphone("张三", "13900139000", "北京", Robolectric.setupActivity(Activity.class));
		return started();
	}

	private IncallActivity call(String servers) {
		return screen = Robolectric.buildActivity(IncallActivity.class, dial(servers)).setup().get();
	}

	private String state() {
		return text(screen, R.id.txt_call_state);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private KcCallLogItem lastLog() {
		// The newest entry is taken as the first item of the first element of
		// KcCoreService.callLogs.
		return KcCoreService.callLogs.get(0).getFirst();
	}

	@Test
	public void directCallRegistersDialsCountsAndLogsOnHangUp() throws Exception {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts as normal so the final wait can check that it is back to normal.
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		call("127.0.0.1:" + server.getPort());
		assertEquals("张三", text(screen, R.id.txt_call_name));
		assertEquals("北京", text(screen, R.id.txt_Location_Info));
		// A state of "00:0x" means the call timer is running, within its first ten seconds.
		waitFor(() -> state().matches("00:0\\d"));
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());

		click(R.id.kc_callphone_void_btn);
		assertEquals(R.drawable.kc_callphone_voice_click, shadowOf(screen.findViewById(R.id.kc_callphone_void_btn).getBackground()).getCreatedFromResId());
		click(R.id.kc_callphone_hf_btn);
		assertTrue(am.isSpeakerphoneOn());
		click(R.id.kc_callphone_keyboard_btn);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_bottom_keyborad).getVisibility());
		click(R.id.DigitOneButton);
		click(R.id.StarButton);
		click(R.id.JinHaoButton);
		// Each key echoes into txt_call_edit and plays a tone, so three tones are expected.
		assertEquals("1*#", text(screen, R.id.txt_call_edit));
		waitFor(() -> ShadowToneGenerator.getPlayedTones().size() == 3);

		// The ringer is made silent before hanging up, and the last wait expects normal again with
		// the speaker off.
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		click(R.id.btn_call_end_one);
		assertEquals(screen.getString(R.string.incall_0), state());
		KcCallLogItem log = lastLog();
		assertEquals("13900139000", log.callNumber);
		assertTrue(log.calltimelength, log.calltimelength.matches("00:0\\d"));
		// 0.10 is the charge for any call under 61 seconds.
		assertEquals("0.10", log.callmoney);
		waitFor(() -> screen.isFinishing());
		waitFor(() -> am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && !am.isSpeakerphoneOn());
	}

	@Test
	public void failedRegistrationTriesNextServerAndReportsTheEngineError() throws Exception {
		// The report flag and log directory are prepared before dialing; the test expects exactly
		// one report to reach the server.
		KcUserConfig.setData(app, KcUserConfig.JKEY_REPORT_CONFIGFLAG, "0");
		new File(KcCoreService.mWldhFilePath).mkdirs();
		// a listener that leaves while the engine's own thread delivers the refusal: the screen still gets it
		SoftManager.getInstance().addListener(new CallStateListener() {
			public void callState(int type, int cause, String info, int online) {
				SoftManager.getInstance().removeListener(this);
			}
		});
		// The first entry has no port and fails to register; the call still connects through the
		// second, which carries the test server's port.
		call("127.0.0.1, 127.0.0.1:" + server.getPort());
		waitFor(() -> state().matches("00:0\\d"));
		click(R.id.btn_end_call);
		waitFor(() -> server.getReports().size() == 1);
		Map<String, Object> report = server.getReports().get(0);
		assertEquals("softphone_error", report.get("type"));
		assertTrue(String.valueOf(report.get("content")).contains("register failed"));
	}

	@Test
	public void refusedServersOnlyLeaveTheScreenCallingUntilHangUp() throws Exception {
		// Only create() runs, with one portless server, and the main looper is stepped one task at
		// a time, at most 100, to show the retries let it go idle.
		screen = Robolectric.buildActivity(IncallActivity.class, dial("127.0.0.1")).create().get();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 100 && !main.isIdle(); i++) main.runOneTask();
		assertTrue("the retries keep the main thread busy", main.isIdle());
		// After background attempts are given time, the screen must still show the calling text.
		Thread.sleep(500);
		idle();
		assertEquals("正在呼叫…", state());
		click(R.id.btn_end_call);
		assertEquals(screen.getString(R.string.incall_0), state());
		waitFor(() -> screen.isFinishing());
	}

	@Test
	public void engineCodesShowTheirStringsEndTheCallAndCallsAreCharged() throws Exception {
		call("127.0.0.1:" + server.getPort());
		waitFor(() -> state().matches("00:0\\d"));
		// Each row is {type, cause, expected string}. Type 3 covers the listed cause codes, type 5
		// has its own strings for 0 to 2, and 5/3 reuses incall_402.
		int[][] codes = { { 3, 402, R.string.incall_402 }, { 3, 403, R.string.incall_403 }, { 3, 405, R.string.incall_405 },
				{ 3, 407, R.string.incall_407 }, { 3, 408, R.string.incall_408 }, { 3, 480, R.string.incall_480 },
				{ 3, 486, R.string.incall_486 }, { 3, 502, R.string.incall_502 }, { 3, 503, R.string.incall_503 },
				{ 3, 530, R.string.incall_530 }, { 3, 603, R.string.incall_603 }, { 5, 0, R.string.incall_0 },
				{ 5, 1, R.string.incall_1 }, { 5, 2, R.string.incall_2 }, { 5, 3, R.string.incall_402 } };
		for (int[] c : codes) {
			// Info is empty and the last argument repeats the cause.
			screen.callState(c[0], c[1], "", c[1]);
			idle();
			assertEquals(c[0] + "/" + c[1], screen.getString(c[2]), state());
		}
		// A 405 carrying this info finishes the screen within 3 seconds of main-looper time and
		// opens KcDialogActivity with isBindDialog set.
		screen.callState(3, 405, "Need to bind phone", 405);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(screen.isFinishing());
		Intent bind = started();
		assertEquals(KcDialogActivity.class.getName(), screen(bind));
		assertTrue(bind.getBooleanExtra("isBindDialog", false));
		// cost: 0.1 per started 61 s
		int[] seconds = { 60, 61 };
		String[] cost = { "0.10", "0.20" };
		for (int i = 0; i < seconds.length; i++) {
			screen.addOneCallLog(seconds[i]);
			assertEquals(cost[i], lastLog().callmoney);
		}
	}

	@Test
	public void secondsToTime() {
		// Under an hour the format is mm:ss, and from 3600 on it is hh:mm:ss, all zero-padded;
		// 3661 is 1 h 1 min 1 s.
		String[][] times = { { "0", "00:00" }, { "61", "01:01" }, { "3599", "59:59" }, { "3600", "01:00:00" }, { "3660", "01:01:00" },
				{ "3661", "01:01:01" }, { "36000", "10:00:00" } };
		for (String[] t : times) assertEquals(t[0], t[1], IncallActivity.secondsToTime(Integer.parseInt(t[0])));
	}
}
