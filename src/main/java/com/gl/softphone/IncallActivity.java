/*
 * Runs one outgoing VoIP call screen. It initialises and registers the SoftManager engine, dials
 * the number from the intent once registration reports 200, then follows call progress and hangup
 * until it closes itself. Engine callbacks (callState, callBack) are repacked into Bundles for the
 * handler field, which maps event types 1, 3 and 5 to registration failover, status text and
 * teardown; view work and timed steps go through mBaseHandler and handleBaseMessage. The static
 * timers outlive the activity, so an instance started from the ongoing-call notification cancels
 * them and resumes counting from the duration carried in the intent. Every end path goes through
 * endCallAndExit, which hangs up, uploads collected engine error logs and finishes the screen two
 * seconds later.
 */
package com.gl.softphone;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.android.internal.telephony.ITelephony;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.callBack.DirectIncomingCallListener;
import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcLocalNameFinder;
import com.quadalor.util.KcMd5;
import com.quadalor.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;

/**
 * Implements the engine's call, callback and log listener interfaces plus a sensor listener whose
 * two methods do nothing; engine registration happens only on the non-notification path of
 * onCreate and is undone in endCallAndExit.
 */
public class IncallActivity extends KcBaseActivity implements CallStateListener, CallBackListener, SensorEventListener,LogStateListener {
	private final String TAG = "IncallActivity";

	/**
	 * Static so a relaunched instance can reach and cancel the notification refresh timer started
	 * by an earlier one; endCallAndExit and the notification path of onCreate reset it to null.
	 */
	public static Timer callStateTimer = null;
	/**
	 * Static one-second duration timer created by startCallTime; it is cancelled and nulled before
	 * a relaunched instance starts its own, so only one keeps ticking.
	 */
	public static Timer timer = null;
	public static int direction = 1; // 通话方向

	/**
	 * SDK level parsed from the legacy string field Build.VERSION.SDK.
	 */
	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);

	/**
	 * Bundle keys shared by callState and callBack, which write them, and handler.handleMessage,
	 * which reads them back as type, text and code.
	 */
	private static String KEY_TYPE = "sp_type";
	private static String KEY_MESSAGE = "sp_message";
	private static String KEY_CODE = "sp_code";

	private TextView callStatTextView = null; // 显示通话状态
	private LinearLayout muteLayout = null; // 静音布局
	private LinearLayout keypadLayout = null; // 键盘布局
	private LinearLayout speakerLayout = null; // 扬声器布局
	private LinearLayout endCallLayout = null; // 结束通话布局
	private LinearLayout hideCallLayout = null; // 隐藏结束通话布局
	private LinearLayout contactsLayout = null; // 添加到通讯录布局
	private LinearLayout dialCoverLayout = null; // 遮盖拨号面板的布局
	private LinearLayout dialLayout = null;
	private LinearLayout functionLayout = null; // 功能布局
	private boolean muteOpen = false; // 静音按钮打开
	private boolean keypadOpen = false; // 键盘按钮打开
	private boolean speakerOpen = false; // 扬声器按钮打开
	private AudioManager mAudioManager = null;

	private int displayHeight;
	private ImageButton kc_callphone_void_btn, kc_callphone_hf_btn, kc_callphone_keyboard_btn, kc_callphone_contacts_btn;
	private LinearLayout horupLayout, hordownLayout, layout_bottom_one, layout_bottom_keyboard;
	private Button btn_end_call, btn_call_end_one, btn_hide_keyboard;
	private TextView locationInfoText, callNameText;
	private EditText callEdit;
	private ImageView image_call_wang, imgspeaker, imgmute, imgkeypad, imgcontacts;
	private Context context = this;

	/**
	 * Each status constant's char value equals the number in its name (0x00B7 is 183, 0x00C8 is
	 * 200, 0x0192 is 402), so it can serve as a case label against the int code reported under
	 * event type 3.
	 */
	private final char eSP_CALL_CONTECTING_183 = 0x00B7; // 通话连接中
	private final char eSP_CALL_RINGING_180 = 0x00B4; // 对方被呼叫振铃中
	/**
	 * Message ids for mBaseHandler: 100 carries a looked-up location, 101 finishes the screen.
	 */
	private final char MSG_UPDATE_LOCALNUME = 0x64;
	private final char MSG_CloseActivity = 101;
	private final char eSP_CALL_CONNECTED_200 = 0x00C8; // 通话连接成功
	private final char eSP_CALLER_NOBALANCE_402 = 0x0192; // 主叫余额不足
	private final char eSP_CALLER_PROXYAUTH_403 = 0x0193; // 主叫验证失败
	private final char eSP_CALLER_PROXYAUTH_405 = 0x0195; // 主叫验证失败
	private final char eSP_CALLER_PROXYAUTH_407 = 0x0197; // 主叫验证失败
	private final char eSP_CALLEE_NORESPONSE_408 = 0x0198; // 被叫无响应
	private final char eSP_CALLEE_REJECT_480 = 0x01E0; // 被叫拒绝
	private final char eSP_CALLEE_ISBUSY_486 = 0x01E6; // 被叫忙
	private final char eSP_CALLER_FREEZE_502 = 0x01F6; // 主叫账号被冻结
	private final char eSP_CALLER_EXPIRED_503 = 0x01F7; // 主叫套餐过期
	private final char eSP_CALLEE_DISABLED_530 = 0x0212; // 被叫账号关闭
	private final char eSP_CALLEE_REJECT_603 = 0x025B; // 拒绝不再接受
	/**
	 * Message ids 1 to 4 handled in handleBaseMessage: end a cellular call, start and stop
	 * phone-state listening, and open the phone-binding dialog.
	 */
	private final char MSG_END_OTHER_CALL_COME = 0x01;
	private final char MSG_START_LISTEN = 0x02;
	private final char MSG_END_LISTEN = 0x03;
	private final char MSG_BIND_PHONE = 0x04;
	private final char CALL_TEMI = '2';
	private final char CALL_PHONE = '3';
	private MediaPlayer player = null;
	private int callModeUsrWill = 2;//默认直拨
	public boolean isStartConnect = false;
	/**
	 * Registration inputs read in onCreate and reused by handler when it registers again after a
	 * failed attempt.
	 */
	private String ip = null, id = null, passwd = null, display = null, callbacklogFile;
	/**
	 * Position of the next address in ips to try; onCreate consumes entry 0, so it is 1 after
	 * startup when any address is configured.
	 */
	private int index = 0;
	private String[] ips = null;

	/**
	 * Six animation frame ids (11 to 16); each frame posts the next after 250 ms and the sixth
	 * posts the first again, a 1.5 second cycle.
	 */
	private final char MSG_SHOW_CALLING_ICOON_1 = 0x000B;
	private final char MSG_SHOW_CALLING_ICOON_2 = 0x000C;
	private final char MSG_SHOW_CALLING_ICOON_3 = 0x000D;
	private final char MSG_SHOW_CALLING_ICOON_4 = 0x000E;
	private final char MSG_SHOW_CALLING_ICOON_5 = 0x000F;
	private final char MSG_SHOW_CALLING_ICOON_6 = 0x0010;
	private ToneGenerator mToneGenerator;
	/**
	 * Engine error log file; logBack appends to it, endCallAndExit reads, deletes and nulls it.
	 */
	File saveFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_direct_dial);
		// initView must run before either branch below, because both write to the status, name and
		// location views.
		initView();
		mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		// ToneGenerator construction throws RuntimeException when the tone stream cannot be
		// opened; the null left behind makes ThreadPlayTone skip local key tones.
		try {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		} catch (RuntimeException e) {
			mToneGenerator = null;
		}
		// The "notifcation" extra is set only by setNoticeIntent, so this branch is a return from
		// the ongoing-call notification: the engine is not initialised or registered again, only
		// the display and timers are restored.
		if (getIntent().hasExtra("notifcation")) {
			isStartConnect = true;
			// The static timers still belong to the previous instance; cancelling them before
			// startCallTime keeps a single one-second tick.
			if (callStateTimer != null) {
				callStateTimer.cancel();
				callStateTimer = null;
				listenPhoneStateTimerTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			noticeInit();
			callduration = getIntent().getIntExtra("callduration", callduration);
			String currentState = getIntent().getStringExtra("current_state");
			CustomLog.i(TAG, "callduration="+callduration);
			// A carried duration above 1 second means the call was already connected, so counting
			// resumes from it, e.g. callduration 75 shows "01:15" and keeps rising; otherwise the
			// pre-answer ring restarts and the saved status text is shown.
			if (callduration > 1) {
				callStatTextView.setText(secondsToTime(callduration));
				startCallTime();
			} else {
				AudioPlayer.getInstance().startRingBefore180Player();
				callStatTextView.setText(currentState == null || "".equals(currentState) ? "" : currentState);
			}
			initNumbers();
		} else {
			// Normal start: prepare the log file, save media settings, initialise the engine and
			// register, then wait for the registration callback before dialing.
			prepareCallBackLogFile(mContext);
			SystemMediaConfig.initMediaConfig(mAudioManager);
			CustomLog.i(TAG, "----------------加载直拨组件----------------");
			// The stored value "spinitsucc" defaults to 1; the engine is initialised here, and
			// destroyed in endCallAndExit, only while it is non-zero.
			if (KcUserConfig.getDataInt(mContext, "spinitsucc", 1) != 0) {
				SoftManager.getInstance().sm_spInit(null, "android", DfineAction.brandid, KcUserConfig.getDataString(mContext, "DfineV"));
			}
			CustomLog.i(TAG, "KcUserConfig.getDataInt(mContext, KcUserConfig.JKEY_SPINITSUCC=)" + KcUserConfig.getDataInt(mContext, "spinitsucc"));
			SoftManager.getInstance().addListener(this);
			SoftManager.getInstance().logAddListener(this);
			id = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			// The stored password is sent as its MD5 digest computed by KcMd5.
			passwd = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			display = KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER");
			String addrports = KcUserConfig.getDataString(mContext, "JKEY_DRIECTCALLADDRANDPORT");
			// The address setting is a comma-separated list, and spaces are stripped from each
			// entry as it is taken. E.g. "a:1, b:2" makes ip "a:1" and leaves index at 1, so a
			// failed registration moves on to "b:2".
			if (addrports.length() > 0) {
				ips = addrports.split(",");
				if (ips != null && ips.length > 0) {
					ip = ips[index++].replaceAll(" ", "");
				}
				CustomLog.i(TAG, "1.---------ip:" + ip);
			}
			// With no usable address configured, the built-in default address is registered
			// instead.
			if (ip == null || ip.length() == 0) {
				ip = "203.0.113.10:113";// 默认地址
			}
			// The result arrives later as callback event 1; dialing happens only after that
			// reports 200.
			SoftManager.getInstance().sm_register(ip, id, passwd, display, true);

			CustomLog.i(TAG, "----------------加载直拨组件结束----------------");
			Long time = System.currentTimeMillis();
			CustomLog.i(TAG, "初始化之前用时:" + (System.currentTimeMillis() - time));
			initNumbers();
			CustomLog.i(TAG, "初始化用时间:" + (System.currentTimeMillis() - time));
			AudioPlayer.getInstance().startRingBefore180Player();
			CustomLog.i(TAG, "调用拨打用时" + (System.currentTimeMillis() - time));
			LinphoneManager.startProximitySensorForActivity(this);
			CustomLog.i(TAG, "启动sensor用时：" + (System.currentTimeMillis() - time));
			// 把ACTIVITY放入到ACTIVITY容器中以便在登陆界面退出所有ACTIVUTY
			KcApplication.getInstance().addActivity(this);
			// Both are delayed by 500 ms: phone-state listening starts, and the calling-icon
			// animation loop begins with frame 1.
			mBaseHandler.sendEmptyMessageDelayed(MSG_START_LISTEN, 500);
			mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_1, 500);
		}
	}

	/**
	 * Every button and keypad digit shares onClickListener, which tells them apart by view id.
	 */
	public void initView() {
		image_call_wang = (ImageView) findViewById(R.id.image_call_wang);
		locationInfoText = (TextView) findViewById(R.id.txt_Location_Info);
		callStatTextView = (TextView) findViewById(R.id.txt_call_state);

		callNameText = (TextView) findViewById(R.id.txt_call_name);

		kc_callphone_void_btn = (ImageButton) findViewById(R.id.kc_callphone_void_btn);
		kc_callphone_hf_btn = (ImageButton) findViewById(R.id.kc_callphone_hf_btn);
		kc_callphone_keyboard_btn = (ImageButton) findViewById(R.id.kc_callphone_keyboard_btn);
		kc_callphone_contacts_btn = (ImageButton) findViewById(R.id.kc_callphone_contacts_btn);

		btn_call_end_one = (Button) findViewById(R.id.btn_call_end_one);
		btn_end_call = (Button) findViewById(R.id.btn_end_call);

		btn_hide_keyboard = (Button) findViewById(R.id.btn_hide_keyboard);

		layout_bottom_one = (LinearLayout) findViewById(R.id.layout_bottom_one);
		layout_bottom_keyboard = (LinearLayout) findViewById(R.id.layout_bottom_keyborad);

		callEdit = (EditText) findViewById(R.id.txt_call_edit);

		btn_end_call.setOnClickListener(onClickListener);
		btn_call_end_one.setOnClickListener(onClickListener);

		kc_callphone_void_btn.setOnClickListener(onClickListener);
		kc_callphone_hf_btn.setOnClickListener(onClickListener);
		kc_callphone_keyboard_btn.setOnClickListener(onClickListener);
		kc_callphone_contacts_btn.setOnClickListener(onClickListener);
		btn_call_end_one.setOnClickListener(onClickListener);
		btn_hide_keyboard.setOnClickListener(onClickListener);
		findViewById(R.id.DigitZeroButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitOneButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitTwoButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitThreeButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitFourButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitFiveButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitSixButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitSevenButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitEightButton).setOnClickListener(onClickListener);
		findViewById(R.id.DigitNineButton).setOnClickListener(onClickListener);
		findViewById(R.id.JinHaoButton).setOnClickListener(onClickListener);
		findViewById(R.id.StarButton).setOnClickListener(onClickListener);
	}

	/**
	 * Only builds the File object for the path; the file itself is created on first write by
	 * logBack. An exception here is printed and leaves saveFile unset.
	 */
	private void prepareCallBackLogFile(Context context) {
		try {
			callbacklogFile = KcCoreService.mWldhFilePath + "/callback.txt";
			saveFile = new File(callbacklogFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 暂停音乐播放。
	 */
	private void pauseMusic() {
		// Broadcasts the pause command understood by the stock music player; called once
		// registration succeeds, just before dialing.
		Intent freshIntent = new Intent();
		freshIntent.setAction("com.android.music.musicservicecommand.pause");
		freshIntent.putExtra("command", "pause");
		sendBroadcast(freshIntent);
	}

	/**
	 * 通知栏过来的时候初始化数据
	 */
	public void noticeInit() {
		// Each toggle falls back to its current value when the extra is missing; the values were
		// written by setNoticeIntent.
		muteOpen = getIntent().getBooleanExtra("muteOpen", muteOpen);
		keypadOpen = getIntent().getBooleanExtra("keypadOpen", keypadOpen);
		speakerOpen = getIntent().getBooleanExtra("speakerOpen", speakerOpen);
	}

	@Override
	protected void onPause() {
		// Stops the proximity sensor that the normal onCreate path started.
		LinphoneManager.stopProximitySensorForActivity(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面上的电话号码文本显示 页面上数据交流中转
	 */
	private void initNumbers() {
		// Fills the name, number and location lines from the intent extras. If no name is given,
		// the number is shown instead. If no location is given, it is looked up on a worker thread
		// and delivered as MSG_UPDATE_LOCALNUME, because views may only be touched on the main thread.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCalledNumber = bundle.getString("called_num");
			mCalledName = bundle.getString("called_name");
			// A missing or empty name shows the number in the name line instead.
			if (mCalledName == null || mCalledName.length() < 1) {
				callNameText.setText(mCalledNumber);
			} else {
				callNameText.setText(mCalledName);
			}
			mlocalname = bundle.getString("local_name");
			if (mlocalname != null && !"".equals(mlocalname)) {
				locationInfoText.setText(mlocalname);
			} else {
				new Thread(new Runnable() {
					public void run() {
						String local = KcLocalNameFinder.findLocalName(mCalledNumber, false, mContext);
						// mlocalname is also written here so that addOneCallLog and
						// setNoticeIntent pick up the looked-up value.
						mlocalname = local;
						Message msg = mBaseHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("local", local);
						msg.setData(data);
						msg.what = MSG_UPDATE_LOCALNUME;
						mBaseHandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	/**
	 * Sends only the first character of dtmf to the engine, so an empty string throws. The echo
	 * field is capped: above 20 characters it is cut to the last 18 before the new symbol is
	 * appended, e.g. 21 characters become 18 + 1 = 19.
	 */
	public void sendDTMF(String dtmf) {
		callEdit.setVisibility(View.VISIBLE);
		SoftManager.getInstance().sm_sendDTMF(dtmf.charAt(0));
		if (callEdit.getText().length() > 20) {
			callEdit.setText(callEdit.getText().toString().substring(callEdit.getText().length() - 18, callEdit.getText().length()));
		}
		callEdit.setText(callEdit.getText() + dtmf);
	}

	/**
	 * Each key press gets a fresh thread, so the click handler does not wait on the tone
	 * generator.
	 */
	private void playTone(int tone) {
		new ThreadPlayTone(tone).start();
	}

	class ThreadPlayTone extends Thread {
		int tone = -1;

		public ThreadPlayTone(int t) {
			tone = t;
		}

		public void run() {
			// A tone below 0 is ignored. No tone sounds when the ringer is silent or set to vibrate,
			// or when mToneGenerator is null.
			if (tone >= 0) {
				if (audioManager == null)
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Each tone lasts 100 ms, at the volume 80 given to the generator in onCreate.
				int ringerMode = audioManager.getRingerMode();
				if ((ringerMode != AudioManager.RINGER_MODE_SILENT) && (ringerMode != AudioManager.RINGER_MODE_VIBRATE)) {
					if (mToneGenerator != null)
						mToneGenerator.startTone(tone, 100);
				}
			}
		}
	}

	/**
	 * Created lazily by ThreadPlayTone, separately from mAudioManager, which is used for media
	 * settings.
	 */
	private AudioManager audioManager;

	/**
	 * 每通通话计一条通话记录
	 */
	public void addOneCallLog(long duration) {
		// The duration is converted through its decimal string, so a value outside int range
		// throws NumberFormatException. Only non-zero calls raise the stored call count.
		int calltimelength = Integer.parseInt(String.valueOf(duration));
		if (calltimelength != 0) {
			int count = KcUserConfig.getDataInt(mContext, KcUserConfig.JKEY_CALL_COUNT, 0);
			KcUserConfig.setData(mContext, KcUserConfig.JKEY_CALL_COUNT, (count + 1));
		}
		KcCallLogItem callLogItem = new KcCallLogItem();
		callLogItem.callName = mCalledName;
		callLogItem.callNumber = mCalledNumber;
		callLogItem.local = mlocalname;// 运营商名称
		callLogItem.calltimestamp = System.currentTimeMillis();
		callLogItem.calltimelength = secondsToTime(calltimelength);
		callLogItem.ctype = "2";
		callLogItem.directCall = 0;// 默认保存回拨
		// 计算本次通话花费
		DecimalFormat fnum = new DecimalFormat("##0.00");
		mCalleMoney = fnum.format(0.1 * (int) (duration / 61 + 1));
		callLogItem.callmoney = mCalleMoney;
		KcCoreService.addCallLog(mContext, callLogItem);
	}

	private String mCalledNumber;
	private String mCalledName;
	private String mlocalname;
	private String mCalleMoney;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the call screen cannot be left with it; ending needs an end
		// button or an engine event.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 结束通话，释放资源并上报错误日志，随后关闭页面
	 */
	private void endCallAndExit() {
		// Removes the ongoing-call notification posted under DIAL_IS_BUSY_ID.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(DIAL_IS_BUSY_ID);
		}
		// The timers are stopped first, so callduration is frozen before callers log it with
		// addOneCallLog right after this returns.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (callStateTimer != null) {
			callStateTimer.cancel();
			callStateTimer = null;
		}
		// Engine teardown and file reading run on a worker thread, and the outer catch keeps any
		// failure there from reaching the caller.
		new Thread(new Runnable() {
			public void run() {
				try {
					SystemMediaConfig.restoreMediaConfig(mAudioManager);
					SoftManager.getInstance().sm_muteMic(false);
					AudioPlayer.getInstance().stopRingBefore180Player();
					SoftManager.getInstance().sm_handupCall();
					// Destroy uses the same "spinitsucc" condition as the init in onCreate.
					if (KcUserConfig.getDataInt(mContext, "spinitsucc", 1) != 0) {
						SoftManager.getInstance().sm_spDestroy();
					}
					String errorContent = "";
					// The log is uploaded only if logBack wrote something; its lines are rejoined
					// with "\n" and the file is deleted before upload.
					if (saveFile.exists()) {
						try {
							InputStream instream = new FileInputStream(saveFile);
							if (instream != null) {
								InputStreamReader inputreader = new InputStreamReader(instream);
								BufferedReader buffreader = new BufferedReader(inputreader);
								String line = "";
								while ((line = buffreader.readLine()) != null) {
									errorContent += line + "\n";
								}
								instream.close();
							}
							saveFile.delete();
						} catch (java.io.FileNotFoundException e) {
						} catch (Exception e) {
						} finally {
							if (saveFile != null) {
								saveFile = null;
							}
						}
						KcCoreService.ReportConfig(errorContent, "softphone_error", mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The listeners are removed on the calling thread right away, so engine events no longer
		// reach this activity during the two-second close delay.
		SoftManager.getInstance().removeListener(this);
		SoftManager.getInstance().logRemoveLogListener(this);
		// The delay leaves the end status text visible; MSG_CloseActivity then stops phone-state
		// listening and finishes.
		mBaseHandler.sendEmptyMessageDelayed(MSG_CloseActivity, 2000);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int keypadHeight = ViewUtil.getViewWh(layout_bottom_keyboard)[1];

			switch (v.getId()) {
			case R.id.kc_callphone_void_btn:
				// Mute flips on each press; the drawable shows the new state and the engine's mic
				// mute follows it.
				muteOpen = muteOpen ? false : true;
				if (muteOpen) {
					kc_callphone_void_btn.setBackgroundResource(R.drawable.kc_callphone_voice_click);
				} else {
					kc_callphone_void_btn.setBackgroundResource(R.drawable.kc_callphone_voice);
				}
				SoftManager.getInstance().sm_muteMic(muteOpen);
				break;
			case R.id.kc_callphone_hf_btn:
				// Speaker flips on each press and is applied through
				// AudioPlayer.setPlayoutSpeaker.
				speakerOpen = speakerOpen ? false : true;
				if (speakerOpen) {
					kc_callphone_hf_btn.setBackgroundResource(R.drawable.kc_callphone_hf_click);
				} else {
					kc_callphone_hf_btn.setBackgroundResource(R.drawable.kc_callphone_hf);
				}
				AudioPlayer.getInstance().setPlayoutSpeaker(speakerOpen,0);
				
				break;
			case R.id.kc_callphone_keyboard_btn:
				// The echo field reappears only if digits were already typed; the keypad slides
				// from displayHeight to its place over 500 ms.
				if (callEdit.getText().length() > 0) {
					callEdit.setVisibility(View.VISIBLE);
				}
				layout_bottom_keyboard.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(0, 0, displayHeight, 0);
				animation.setDuration(500);// 设置动画持续时间
				layout_bottom_keyboard.startAnimation(animation);
				break;
			case R.id.kc_callphone_contacts_btn:
				Toast.makeText(context, "开发中!", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_call_end_one:
			// Ending from the UI shows the caller-hangup text, tears down, then logs the call with
			// the frozen duration.
			case R.id.btn_end_call:
				callStatTextView.setText(getResources().getString(R.string.incall_0));
				endCallAndExit();
				addOneCallLog(callduration); // 计费
				break;
			// Each digit key plays a local DTMF tone and sends its symbol to the engine through
			// sendDTMF.
			case R.id.DigitOneButton:
				playTone(ToneGenerator.TONE_DTMF_1);
				sendDTMF("1");
				break;
			case R.id.DigitTwoButton:
				playTone(ToneGenerator.TONE_DTMF_2);
				sendDTMF("2");
				break;
			case R.id.DigitThreeButton:
				playTone(ToneGenerator.TONE_DTMF_3);
				sendDTMF("3");
				break;
			case R.id.DigitFourButton:
				playTone(ToneGenerator.TONE_DTMF_4);
				sendDTMF("4");
				break;
			case R.id.DigitFiveButton:
				playTone(ToneGenerator.TONE_DTMF_5);
				sendDTMF("5");
				break;
			case R.id.DigitSixButton:
				playTone(ToneGenerator.TONE_DTMF_6);
				sendDTMF("6");
				break;
			case R.id.DigitSevenButton:
				playTone(ToneGenerator.TONE_DTMF_7);
				sendDTMF("7");
				break;
			case R.id.DigitEightButton:
				playTone(ToneGenerator.TONE_DTMF_8);
				sendDTMF("8");
				break;
			case R.id.DigitNineButton:
				playTone(ToneGenerator.TONE_DTMF_9);
				sendDTMF("9");
				break;
			case R.id.StarButton:
				playTone(ToneGenerator.TONE_DTMF_7);
				sendDTMF("*");
				break;
			case R.id.DigitZeroButton:
				playTone(ToneGenerator.TONE_DTMF_0);
				sendDTMF("0");
				break;
			case R.id.JinHaoButton:
				playTone(ToneGenerator.TONE_DTMF_9);
				sendDTMF("#");
				break;
			case R.id.btn_hide_keyboard:
				// Hiding the keypad also hides the digit echo, but the typed digits stay in
				// callEdit.
				callEdit.setVisibility(View.GONE);
				layout_bottom_keyboard.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Hangup reasons reported with event type 5.
	 */
	private final char eSP_CALL_HANDUP_BY_CALLER = 0x00; // 主动挂机
	private final char eSP_CALL_HANDUP_BY_CALLEE = 0x01; // 被动挂机
	private final char eSP_CALL_HANDUP_BY_RTPTIMEOUT = 0x02; // RTP超时
	private final char eSP_CALL_HANDUP_BY_NOBALANCE = 0x03; // 余额不足

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			String messageString = dataBundle.getString(IncallActivity.KEY_MESSAGE);
			int event = dataBundle.getInt(IncallActivity.KEY_TYPE);
			int code = dataBundle.getInt(IncallActivity.KEY_CODE);
			CustomLog.i(TAG, "状态:" + messageString + "event=" + event + "(" + code + ")");
			switch (event) {
			// Event 1 is registration. Code 200 counts an analytics event, pauses music and posts
			// 51, which dials. Any other code registers again with the next address from ips; once
			// they are used up, the last address is retried on every failure.
			case 1: // 注册状态
				if (code == 200) {
					MobclickAgent.onEvent(context, "doDirectCallTimes");
					mBaseHandler.sendEmptyMessage(51);
					pauseMusic();
				} else {
					if (ips != null && index < ips.length) {
						ip = ips[index++].replaceAll(" ", "");
						SoftManager.getInstance().sm_register(ip, id, passwd, display, true);
					} else {
						SoftManager.getInstance().sm_register(ip, id, passwd, display, true);
					}
				}
				break;
			case 3: // 呼叫状态
				switch (code) {
				// 183 changes nothing; 180 and 200 stop the pre-answer ring and switch the audio
				// mode, and only 200 marks the call connected and starts the duration timer.
				case eSP_CALL_CONTECTING_183:
					break;
				case eSP_CALL_CONNECTED_200:
					AudioPlayer.getInstance().stopRingBefore180Player();
					AudioPlayer.getInstance().startAudioSetMode();
					isStartConnect = true;
					startCallTime();
					break;
				case eSP_CALL_RINGING_180:
					AudioPlayer.getInstance().stopRingBefore180Player();
					AudioPlayer.getInstance().startAudioSetMode();
					break;
				case eSP_CALLER_NOBALANCE_402:
					callStatTextView.setText(getResources().getString(R.string.incall_402));
					endCallAndExit();
					break;
				case eSP_CALLER_PROXYAUTH_403:
					callStatTextView.setText(getResources().getString(R.string.incall_403));
					endCallAndExit();
					break;
				case eSP_CALLER_PROXYAUTH_405:
					// For 405 the exact message "Need to bind phone" schedules the bind dialog 2
					// seconds later instead of showing the 405 text; teardown runs in both cases.
					if (messageString.equals("Need to bind phone")) {
						mBaseHandler.sendEmptyMessageDelayed(MSG_BIND_PHONE, 2000);
					} else {
						callStatTextView.setText(getResources().getString(R.string.incall_405));
					}
					endCallAndExit();
					break;
				case eSP_CALLER_PROXYAUTH_407:
					callStatTextView.setText(getResources().getString(R.string.incall_407));
					endCallAndExit();
					break;
				case eSP_CALLEE_NORESPONSE_408:
					callStatTextView.setText(getResources().getString(R.string.incall_408));
					endCallAndExit();
					break;
				case eSP_CALLEE_REJECT_480:
					callStatTextView.setText(getResources().getString(R.string.incall_480));
					endCallAndExit();
					break;
				case eSP_CALLEE_ISBUSY_486:
					callStatTextView.setText(getResources().getString(R.string.incall_486));
					endCallAndExit();
					break;
				case eSP_CALLER_FREEZE_502:
					callStatTextView.setText(getResources().getString(R.string.incall_502));
					endCallAndExit();
					break;
				case eSP_CALLER_EXPIRED_503:
					callStatTextView.setText(getResources().getString(R.string.incall_503));
					endCallAndExit();
					break;
				case eSP_CALLEE_DISABLED_530:
					callStatTextView.setText(getResources().getString(R.string.incall_530));
					endCallAndExit();
					break;
				case eSP_CALLEE_REJECT_603:
					callStatTextView.setText(getResources().getString(R.string.incall_603));
					endCallAndExit();
					break;
				default:
					break;
				}
				break;
			// Each known hangup reason shows its text, tears down and logs the call; unknown codes
			// are ignored.
			case 5: // 挂机状态 sp_thread_proc
				switch (code) {
				case eSP_CALL_HANDUP_BY_CALLER:
					callStatTextView.setText(getResources().getString(R.string.incall_0));
					endCallAndExit();
					addOneCallLog(callduration); // 计费
					CustomLog.i(TAG, "主叫挂断！");
					break;
				case eSP_CALL_HANDUP_BY_CALLEE:
					callStatTextView.setText(getResources().getString(R.string.incall_1));
					endCallAndExit();
					addOneCallLog(callduration); // 计费
					CustomLog.i(TAG, "被叫挂断！");
					break;
				case eSP_CALL_HANDUP_BY_RTPTIMEOUT:
					callStatTextView.setText(getResources().getString(R.string.incall_2));
					endCallAndExit();
					addOneCallLog(callduration); // 计费
					break;
				case eSP_CALL_HANDUP_BY_NOBALANCE:
					callStatTextView.setText(getResources().getString(R.string.incall_402));
					endCallAndExit();
					addOneCallLog(callduration); // 计费
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clock counters driven by startCallTime; callduration is the total in seconds, used for
	 * display, the notification and billing.
	 */
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	private int callduration = 0;
	private TimerTask listenPhoneStateTimerTask = null;
	/**
	 * Notification id used by setNoticeIntent and cancelled in endCallAndExit.
	 */
	int DIAL_IS_BUSY_ID = 1;

	/**
	 * 开始通话计时，每秒刷新一次通话时长
	 */
	public void startCallTime() {
		// Ticks at once and then every 1000 ms on the timer thread. Each tick builds "mm:ss" text,
		// or "hh:mm:ss" once minute reaches 60, and posts it as message 50. It then advances
		// callduration and second, carrying into minute at 60.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Message msg = new Message();
				// At minute 60 the minute resets and the hour rises before formatting, e.g. minute
				// 60 and second 0 yield "01:00:00".
				if (minute >= 60) {
					minute = 0;
					hour++;
					msg.obj = (new StringBuilder().append(
							new StringBuilder(String.valueOf(hour)).toString().length() <= 1 ? "0" + hour : new StringBuilder(String
									.valueOf(hour)).toString())).append(":")
							.append(new StringBuilder(String.valueOf(minute)).toString().length() <= 1 ? "0" + minute : new StringBuilder(
									String.valueOf(minute)).toString()).append(":")
							.append(new StringBuilder(String.valueOf(second)).toString().length() <= 1 ? "0" + second : new StringBuilder(
									String.valueOf(second)).toString()).toString();
				} else {
					msg.obj = (new StringBuilder().append(
							new StringBuilder(String.valueOf(minute)).toString().length() <= 1 ? "0" + minute : new StringBuilder(String
									.valueOf(minute)).toString()).append(":")
							.append(new StringBuilder(String.valueOf(second)).toString().length() <= 1 ? "0" + second : new StringBuilder(
									String.valueOf(second)).toString())).toString();
				}
				msg.what = 50;
				mBaseHandler.sendMessage(msg);
				callduration += 1;
				second++;
				if (second >= 60) {
					minute++;
					second = 0;
				}
			}

		}, 0, 1000);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// The base class handles each message before the switch below.
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_END_OTHER_CALL_COME:
			toEnd();
			break;
		case MSG_START_LISTEN:
			// telMgr is first set here, 500 ms after onCreate, and toEnd reads it.
			telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The listener is given mPhone and mBaseHandler; mPhone is set only by toEnd.
			directIncomingCallListener = new DirectIncomingCallListener(mPhone, mBaseHandler);
			telMgr.listen(directIncomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
			break;
		case MSG_END_LISTEN:
			if (telMgr != null && directIncomingCallListener != null) {
				telMgr.listen(directIncomingCallListener, PhoneStateListener.LISTEN_NONE);
			}
			break;
		case MSG_BIND_PHONE:
			Intent bindintent = new Intent(mContext, KcDialogActivity.class);
			bindintent.putExtra("messagetitle", mContext.getResources().getString(R.string.call_count_title));
			bindintent.putExtra("messagebody", mContext.getResources().getString(R.string.call_count_info));
			bindintent.putExtra("messagelink", "3014");
			bindintent.putExtra("messagelinktype", "in");
			bindintent.putExtra("isBindDialog", true);
			bindintent.putExtra("messagebuttontext", mContext.getResources().getString(R.string.call_count_ok));
			mContext.startActivity(bindintent);
			break;
		case MSG_CloseActivity:
			// Phone-state listening is stopped through its own message, and then the screen
			// finishes.
			mBaseHandler.sendEmptyMessage(MSG_END_LISTEN);
			finish();
			break;
		case 50:
			// Message 50 redisplays the duration from callduration through secondsToTime.
			callStatTextView.setText(secondsToTime(callduration));
			break;
		case MSG_SHOW_CALLING_ICOON_1:
			// Each frame is drawn only while the icon is visible; once it is hidden, no further
			// frame is posted and the loop stops.
			if (image_call_wang.getVisibility() == View.VISIBLE) {
				image_call_wang.setImageDrawable(getResources().getDrawable(R.drawable.kc_callphone_anim_01));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_2, 250);
			}
			break;
		case MSG_SHOW_CALLING_ICOON_2:
			if (image_call_wang.getVisibility() == View.VISIBLE) {
				image_call_wang.setImageDrawable(getResources().getDrawable(R.drawable.kc_callphone_anim_02));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_3, 250);
			}
			break;
		case MSG_SHOW_CALLING_ICOON_3:
			if (image_call_wang.getVisibility() == View.VISIBLE) {
				image_call_wang.setImageDrawable(getResources().getDrawable(R.drawable.kc_callphone_anim_03));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_4, 250);
			}
			break;
		case MSG_SHOW_CALLING_ICOON_4:
			if (image_call_wang.getVisibility() == View.VISIBLE) {
				image_call_wang.setImageDrawable(getResources().getDrawable(R.drawable.kc_callphone_anim_04));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_5, 250);
			}
			break;
		case MSG_SHOW_CALLING_ICOON_5:
			if (image_call_wang.getVisibility() == View.VISIBLE) {
				image_call_wang.setImageDrawable(getResources().getDrawable(R.drawable.kc_callphone_anim_05));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_6, 250);
			}
			break;
		case MSG_SHOW_CALLING_ICOON_6:
			if (image_call_wang.getVisibility() == View.VISIBLE) {
				image_call_wang.setImageDrawable(getResources().getDrawable(R.drawable.kc_callphone_anim_06));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_1, 250);
			}
			break;
		case 51:
			// Message 51 follows registration 200. A number not starting with "0" is dialed with
			// "0" in front, e.g. "12345" becomes "012345", and one already starting with "0" is
			// dialed as is. toEnd then ends any cellular call.
			if (mCalledNumber.indexOf("0") != 0) {
				SoftManager.getInstance().sm_call("0" + mCalledNumber);
			} else {
				SoftManager.getInstance().sm_call(mCalledNumber);
			}
			toEnd();
			break;
		case MSG_UPDATE_LOCALNUME:
			locationInfoText.setText(msg.getData().getString("local"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the pre-answer ring even when the screen is destroyed without going through
		// endCallAndExit.
		AudioPlayer.getInstance().stopRingBefore180Player();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	NotificationManager mNotificationManager;
	Notification notification;

	/**
	 * user in current arbitrary page,you will see this prompt text on the status bar
	 * 
	 * @param callMode
	 * @param callDirection
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(int callMode, int callDirection) {
		// Creates the notification once and schedules listenPhoneStateTimerTask every second on
		// the static callStateTimer to refresh it.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = ""; // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		if (notification == null)
			notification = new Notification(icon, tickerText, when);
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除该通知
		CharSequence contentTitle = getString(R.string.app_name); // 通知栏标题
		final Intent notificationIntent = new Intent(mContext, IncallActivity.class); // 点击该通知后要跳转的Activity
		setNoticeIntent(notificationIntent, contentTitle);
		// Each second the title is rebuilt as "当前通话 (" plus the formatted duration, or the current
		// status text before the call passes 1 second, and reposted with fresh extras.
		listenPhoneStateTimerTask = new TimerTask() {
			public void run() {
				StringBuilder builder = new StringBuilder("当前通话 (");
				if (callduration > 1) {
					builder.append(secondsToTime(callduration)).append(")");
				} else {
					builder.append(callStatTextView.getText()).append(")");
				}
				setNoticeIntent(notificationIntent, builder);
			}
		};
		// An existing timer is reused; scheduling exceptions are swallowed.
		try {
			CustomLog.i(TAG, "callStateTimer=" + callStateTimer);
			if (callStateTimer == null) {
				callStateTimer = new Timer();
			}
			callStateTimer.scheduleAtFixedRate(listenPhoneStateTimerTask, 0, 1000);
		} catch (Exception e) {
		}
	}

	private ITelephony mPhone;
	TelephonyManager telMgr;
	private DirectIncomingCallListener directIncomingCallListener;

	/**
	 * 点击通话提示按钮时 直拨直接进入通话页面
	 * 
	 * @param notificationIntent
	 * @param contentTitle
	 */
	public void setNoticeIntent(Intent notificationIntent, CharSequence contentTitle) {
		// Shows the name, or the number when no name was given.
		String contentText = this.mCalledName == null ? this.mCalledNumber : this.mCalledName;
		// The "notifcation" extra sends onCreate down its resume branch; the other extras carry
		// the call identity, toggles, duration and status text it restores.
		notificationIntent.putExtra("notifcation", "from_notification");
		notificationIntent.putExtra("called_num", mCalledNumber);
		notificationIntent.putExtra("callduration", callduration);
		notificationIntent.putExtra("called_name", mCalledName);
		notificationIntent.putExtra("local_name", mlocalname);
		notificationIntent.putExtra("keypadOpen", keypadOpen);
		notificationIntent.putExtra("speakerOpen", speakerOpen);
		notificationIntent.putExtra("muteOpen", muteOpen);
		notificationIntent.putExtra("current_state", callStatTextView.getText().toString().trim());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, so each refresh
		// makes a tap reopen with the latest values. notification and mNotificationManager must
		// already be set by showNotification.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(DIAL_IS_BUSY_ID, notification);
	}

	/**
	 * 把秒转换成时分秒
	 * 
	 * @param seconds 秒数
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static String secondsToTime(int seconds) {
		// Splits the seconds into hours, minutes and seconds and zero-pads each to two digits;
		// hours appear only from 3600 up. E.g. 0 gives "00:00"; 75 gives "01:15"; 3725 gives 1
		// hour with remainder 125, so "01:02:05"; 36000 gives "10:00:00".
		int h = 0;
		String mFormateTime = null;
		int s = 0;
		int m = 0;
		int temp = seconds % 3600;
		if (seconds >= 3600) {
			h = seconds / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					m = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;
					}
				} else {
					s = temp;
				}
			}
		} else {
			m = seconds / 60;
			if (seconds % 60 != 0) {
				s = seconds % 60;
			}
		}
		if (h < 10) {
			if (h >= 1) {
				mFormateTime = new StringBuilder().append("0").append(h).append(":")
						.append(m < 10 ? "0" + m : m).append(":").append(s < 10 ? "0" + s : s).toString();
			} else {
				mFormateTime = new StringBuilder().append(m < 10 ? "0" + m : m).append(":").append(s < 10 ? "0" + s : s)
						.toString();
			}
		} else {
			mFormateTime = new StringBuilder().append(h).append(":").append(m < 10 ? "0" + m : m).append(":")
					.append(s < 10 ? "0" + s : s).toString();
		}
		return mFormateTime;
	}

	@Override
	public void callState(int type, int state, String info, int code) {
		// Repacks the event into a Bundle for handler, so it is handled on that handler's thread;
		// state is not forwarded.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(KEY_TYPE, type);
		data.putString(KEY_MESSAGE, info);
		data.putInt(KEY_CODE, code);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public void callBack(int type, int state, String message) {
		// Same repacking as callState, except that state is stored under KEY_CODE, so the handler
		// switches on state for these events.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(KEY_TYPE, type);
		data.putString(KEY_MESSAGE, message);
		data.putInt(KEY_CODE, state);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public void logBack(String summary, String detail, int level) {
		// Writes only level 4 entries, and only when the log path was prepared and the stored
		// report flag equals "0"; an empty summary or detail is skipped.
		if (callbacklogFile != null && callbacklogFile.length() != 0 && level == 4 && KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_REPORT_CONFIGFLAG).equals("0")) {
			if (summary != null && summary.length() != 0&& detail != null && detail.length() != 0) {
				try {
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}
					FileOutputStream outStream = new FileOutputStream(saveFile, true);
					// Entry format is "summary:" + summary + "\r\r" + detail + "\r\n", appended as
					// UTF-8; endCallAndExit later reads it back line by line.
					StringBuilder builder = new StringBuilder("summary:"+summary+"\r\r").append(detail).append("\r\n");
					outStream.write(new String(builder).getBytes("UTF-8"));
					if (outStream != null) {
						outStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Ends the device's current cellular call by calling TelephonyManager's hidden getITelephony
	 * method through reflection and storing the result in mPhone. Any failure, including telMgr
	 * not yet being set by MSG_START_LISTEN, is printed and ignored.
	 */
	void toEnd() {
		try {
			Method getITelephonyMethod;
			getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
			mPhone = (ITelephony) getITelephonyMethod.invoke(telMgr);
			mPhone.getClass().getMethod("endCall").invoke(mPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
