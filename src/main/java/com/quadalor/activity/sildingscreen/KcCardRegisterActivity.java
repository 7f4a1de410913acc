/*
 * Registers an account for the phone number passed in the "phone" extra, either with a recharge
 * card password typed on an on-screen digit keypad or with a free registration request that sends
 * no card. Keypad buttons feed synthetic key events into the card field, and its text watcher
 * groups the digits in fours. The register button strips the spaces, checks the length and sends
 * the request. Each request first registers a receiver for its own result action.
 * handleKcBroadcast parses the JSON reply and posts a message to mBaseHandler; on success,
 * handleBaseMessage stores the uid, the phone and the decrypted password and then calls login,
 * which switches the receiver to the login result action.
 */
package com.quadalor.activity.sildingscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.msg.KcLoginPacket;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcRc4;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;

public class KcCardRegisterActivity extends KcBaseActivity {

	private TextView tv_phone;
	private EditText mEditText_cardpwd;
	private Button mRegister;
	private LinearLayout layout_keyboard;
	private AudioManager audioManager;
	private ToneGenerator mToneGenerator;
	private TextView mFreeRegister;
	/**
	 * Text lengths at which the watcher in inputNumber appends a space, so the field shows groups
	 * of four digits; after the last entry the field holds 20 digits and 5 spaces.
	 */
	public int[] phoneCharSequence = new int[]{4,9,14,19,24};
	private String mPhoneNumber = null; // 手机号
	private String mCardPwd = null; // 充值密码号

	/**
	 * Message.what codes posted by handleKcBroadcast and dispatched in handleBaseMessage.
	 */
	private final int MSG_ID_CARDPWD_REGISTERSUCC = 4; // 卡密注册成功
	private final int MSG_ID_CARDPWD_ERROR = 5; // 卡密注册失败

	private final int MSG_ID_PHONE_REGISTERSUCC = 8; // 手機注册成功
	private final int MSG_ID_PHONE_ERROR = 9; // 手機注册失败
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_card_register);
		try {
			// The ToneGenerator constructor can throw RuntimeException; mToneGenerator is then
			// left null, and ThreadPlayTone checks for null before playing.
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
		} catch (RuntimeException e) {
			mToneGenerator = null;
		}
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		mTitleTextView.setText(getString(R.string.regiter_top_title));
		init();
		KcApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Without the extra, mPhoneNumber stays null and is still put into both registration
		// requests.
		if(intent.hasExtra("phone")){
			mPhoneNumber = intent.getStringExtra("phone");
			tv_phone.setText("手机号码："+mPhoneNumber);
		}
		hideDigitsIM(KcCardRegisterActivity.this, mEditText_cardpwd);
	}

	private void init() {
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		mEditText_cardpwd = (EditText) findViewById(R.id.card_pwd);
		mRegister = (Button) findViewById(R.id.card_register_btn);
		mRegister.setVisibility(View.VISIBLE);
		mRegister.setOnClickListener(registerClickListener);
		layout_keyboard = (LinearLayout) findViewById(R.id.layout_keyboard);
		inputNumber();
		editFocuse();
		findViewById(R.id.keyboard_btn_01).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_02).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_03).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_04).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_05).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_06).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_07).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_08).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_09).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_0).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_del).setOnLongClickListener(onLongClickListener);
		findViewById(R.id.keyboard_btn_del).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_hide).setOnClickListener(keyboardClickListener);
		// 免费領取手機注册
		mFreeRegister = (TextView) findViewById(R.id.free_register);
		mFreeRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneRegiter();
			}
		});
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
	}

	/**
	 * 注册点击事件
	 */
	public void regiterOnclick() {
		// Reads the field and removes the grouping spaces that inputNumber inserts, so the length
		// check counts digits only.
		mCardPwd = mEditText_cardpwd.getText() == null ? null : mEditText_cardpwd.getText().toString();
		mCardPwd = mCardPwd.replace(" ", "");
		if (KcUtil.isNull(mCardPwd)) {
			mToast.show(getResources().getString(R.string.regiter_input_card_null), Toast.LENGTH_SHORT);
		} else if(mCardPwd.length() <12){
			mToast.show(getResources().getString(R.string.regiter_input_card_wrong), Toast.LENGTH_SHORT);
		}else {
			Cardregiter();
		}
	}

	/**
	 * 卡密注册
	 */
	public void Cardregiter() {
		// Re-reads and strips the field because Cardregiter is public and does not rely on the
		// value set by regiterOnclick.
		mCardPwd = mEditText_cardpwd.getText() == null ? null : mEditText_cardpwd.getText().toString();
		mCardPwd = mCardPwd.replace(" ", "");
		dismissProgressDialog();
		loadProgressDialog("注册领取中，请稍候 ...");
		// The dialog can't be cancelled, so it stays up until handleBaseMessage dismisses it or
		// the back key is pressed (see onKeyDown).
		mProgressDialog.setCancelable(false);
		// The receiver has to be registered before the request is sent, so the result broadcast on
		// "com.kc.logic.register" is not missed.
		registerBroadcast();
		String deciceid = KcCoreService.getMacAddress(mContext);
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("phone", mPhoneNumber);
		bizparams.put("cardkey", mCardPwd);
		bizparams.put("device_id", deciceid);
		bizparams.put("ptype", android.os.Build.MODEL);
		bizparams.put("type", "8");
		// The fourth argument is the action the result is delivered on, which must match the
		// filter set in registerBroadcast.
		KcCoreService.requstServiceMethod(mContext,
				"account/nobind_paycard_reg", bizparams,
				"com.kc.logic.register", "key");
	}
	
	/**
	 * 手機注册
	 */
	public void phoneRegiter() {
		dismissProgressDialog();
		loadProgressDialog("注册领取中，请稍候 ...");
		mProgressDialog.setCancelable(false);
		// Uses the same receiver set-up as Cardregiter, but for the "com.kc.logic.register_free"
		// action that matches the request below.
		phoneBroadcast();
		String deciceid = KcCoreService.getMacAddress(mContext);
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("phone", mPhoneNumber);
		bizparams.put("device_id", deciceid);
		bizparams.put("ptype", android.os.Build.MODEL);
		bizparams.put("type", "8");
		KcCoreService.requstServiceMethod(mContext,
				"account/nobind_reg", bizparams,
				"com.kc.logic.register_free", "key");
	}
	
	/*
	 * 注册广播
	 */
	private void registerBroadcast() {
		// Drops the current receiver through unregisterKcBroadcast before building a new one, so
		// kcBroadcastReceiver always refers to the receiver for the latest request.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.register");
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
	}
	/*
	 * 免费领取广播
	 */
	private void phoneBroadcast() {
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.register_free");
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// An empty or missing "msg" extra is ignored, and the progress dialog then stays open.
		String jstr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		if (jstr != null && jstr.length() > 0) {
			try {
				JSONObject jData = new JSONObject(jstr);
				// A "result" of "0" means success; any other value is treated as failure, and its
				// "reason" is shown to the user.
				String retStr = jData.getString("result");
				if (intent.getAction().equals("com.kc.logic.register")) {
					if ("0".equals(retStr)) {
						message.what = MSG_ID_CARDPWD_REGISTERSUCC;
						bundle.putString("msg", jData.getString("reason"));
						bundle.putString("uid", jData.getString("uid"));
						bundle.putString("password", jData.getString("password"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					} else {
						message.what = MSG_ID_CARDPWD_ERROR;
						bundle.putString("msg", jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					}
				}else if (intent.getAction().equals("com.kc.logic.register_free")) {
					if ("0".equals(retStr)) {
						message.what = MSG_ID_PHONE_REGISTERSUCC;
						bundle.putString("msg", jData.getString("reason"));
						message.setData(bundle);
						// These values are added after setData, but they are still delivered
						// because the bundle object is the same one already attached to the
						// message.
						bundle.putString("uid", jData.getString("uid"));
						bundle.putString("password", jData.getString("password"));
						mBaseHandler.sendMessage(message);
					} else {
						message.what = MSG_ID_PHONE_ERROR;
						bundle.putString("msg", jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					}
				}else if(intent.getAction().equals("com.kc.logic.no_bind_login")){
					boolean isOk = "0".equals(retStr) ?  true : false;
					if (isOk) {
						sendBroadcast(new Intent("com.kc.succeed_register"));
					}
				}

			} catch (Exception e) {
				message.what = MSG_ID_CARDPWD_ERROR;
				bundle.putString("msg", "服务器异常,您可以先去体验!");
				message.setData(bundle);
				mBaseHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The confirm button of the card-success dialog closes the app's tracked activities through
	 * KcApplication.exit and then opens MainActivity.
	 */
	private class MainClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			KcApplication.getInstance().exit();
			Intent intent = new Intent(mContext, MainActivity.class);
			mContext.startActivity(intent);
		}
	}

	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {

		case MSG_ID_CARDPWD_REGISTERSUCC:
			dismissProgressDialog();
			// The stored phone and password are read back straight away to log in; the password
			// arrives RC4-encrypted in the reply and is saved decrypted.
			KcUserConfig.setData(mContext, "CardLogin", true);
			KcUserConfig.setData(mContext, "PREFS_ID_OF_KC",msg.getData().getString("uid"));
			KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", mPhoneNumber);
			KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC",KcRc4.decry_RC4(msg.getData().getString("password"), "RC4_KEY_PLACEHOLDER"));
			login(KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"),KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			KcUtil.loadUserInfoForUid(mContext);
			// Unlike the free path, the card path waits for the user to confirm this dialog before
			// moving to MainActivity.
			KcUtil.showMessageDialog(R.string.dialog_login_info_title,getResources().getString(R.string.dialog_login_info_message),0,new MainClickListener(),mContext,"确认",null,false);
			break;

		case MSG_ID_CARDPWD_ERROR:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_LONG);
			break;
		case MSG_ID_PHONE_REGISTERSUCC:
			dismissProgressDialog();
			mToast.show("欢迎使用"+DfineAction.product+"电话！", Toast.LENGTH_LONG);
			// The free path closes the activities first and then starts MainActivity directly; the
			// Intent is built here and started only after the credentials are saved and login has
			// been sent.
			KcApplication.getInstance().exit();
			KcUserConfig.setData(mContext, "CardLogin", true);
			Intent intent = new Intent(mContext, MainActivity.class);
			KcUserConfig.setData(mContext, "PREFS_ID_OF_KC",msg.getData().getString("uid"));
			KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", mPhoneNumber);
			KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC",KcRc4.decry_RC4(msg.getData().getString("password"), "RC4_KEY_PLACEHOLDER"));
			login(KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"),KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			mContext.startActivity(intent);
			KcUtil.loadUserInfoForUid(mContext);
			break;
		case MSG_ID_PHONE_ERROR:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_LONG);
			break;		
		}

	}

	private OnClickListener registerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.card_register_btn:
				regiterOnclick(); // 点击注册按钮事件
				break;
			}
		}
	};

	/*
	 * 获取手机号
	 */
	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null; the "+86" prefix is checked before "86", so a number of
		// the form "+86" followed by 11 digits becomes the 11 digits alone.
		String phonenumber = tm.getLine1Number();
		if (phonenumber == null)
			phonenumber = "";
		else if (phonenumber.startsWith("+86"))
			phonenumber = phonenumber.substring(3);
		else if (phonenumber.startsWith("86"))
			phonenumber = phonenumber.substring(2);
		return phonenumber;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes an open progress dialog and then falls through to the default handling,
		// so the activity can still close.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mProgressDialog != null) {
				dismissProgressDialog();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plays the tone off the UI thread for 100 ms, and stays silent when the ringer is in silent
	 * or vibrate mode; a negative tone does nothing.
	 */
	class ThreadPlayTone extends Thread {
		int tone = -1;
		public ThreadPlayTone(int t) {
			tone = t;
		}
		@Override
		public void run() {
			if (tone >= 0) {
				if (audioManager == null) {
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				int ringerMode = audioManager.getRingerMode();
				if (ringerMode == AudioManager.RINGER_MODE_SILENT
						|| ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				} else {
					if (mToneGenerator != null) {
						mToneGenerator.startTone(tone, 100);
					}
				}
			}
		}
	}
	
	private void playTone(int tone) {
		// Tones are off unless the keypad tone setting is true; the default is false.
		if (KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false))
			new ThreadPlayTone(tone).start();
	}
	
	private void keyPressed(int keyCode) {
		// Synthesizes only a key-down event and sends it to the card field while that field has
		// focus; otherwise the key press is dropped.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		if (mEditText_cardpwd.hasFocus()) {
			mEditText_cardpwd.onKeyDown(keyCode, event);
		} 
	}
	
	private OnClickListener keyboardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.keyboard_btn_01:
				keyPressed(KeyEvent.KEYCODE_1);
				playTone(ToneGenerator.TONE_DTMF_1);
				break;
			case R.id.keyboard_btn_02:
				keyPressed(KeyEvent.KEYCODE_2);
				playTone(ToneGenerator.TONE_DTMF_2);
				break;
			case R.id.keyboard_btn_03:
				keyPressed(KeyEvent.KEYCODE_3);
				playTone(ToneGenerator.TONE_DTMF_3);
				break;
			case R.id.keyboard_btn_04:
				playTone(ToneGenerator.TONE_DTMF_4);
				keyPressed(KeyEvent.KEYCODE_4);
				break;
			case R.id.keyboard_btn_05:
				keyPressed(KeyEvent.KEYCODE_5);
				playTone(ToneGenerator.TONE_DTMF_5);
				break;
			case R.id.keyboard_btn_06:
				keyPressed(KeyEvent.KEYCODE_6);
				playTone(ToneGenerator.TONE_DTMF_6);
				break;
			case R.id.keyboard_btn_07:
				keyPressed(KeyEvent.KEYCODE_7);
				playTone(ToneGenerator.TONE_DTMF_7);
				break;
			case R.id.keyboard_btn_08:
				keyPressed(KeyEvent.KEYCODE_8);
				playTone(ToneGenerator.TONE_DTMF_8);
				break;
			case R.id.keyboard_btn_09:
				keyPressed(KeyEvent.KEYCODE_9);
				playTone(ToneGenerator.TONE_DTMF_9);
				break;
			case R.id.keyboard_btn_0:
				keyPressed(KeyEvent.KEYCODE_0);
				playTone(ToneGenerator.TONE_DTMF_0);
				break;
			case R.id.keyboard_btn_hide:
				if (layout_keyboard.getVisibility() == View.VISIBLE) {
					layout_keyboard.setVisibility(View.GONE);
				}
				break;
			// A short press deletes one character; a long press is handled by onLongClickListener.
			case R.id.keyboard_btn_del:
				keyPressed(KeyEvent.KEYCODE_DEL);
				playTone(ToneGenerator.TONE_DTMF_D);
				break;
			default:
				break;
			}
		}
	};
	
	private OnLongClickListener onLongClickListener =  new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			boolean handled;
			switch (v.getId()) {
			case R.id.keyboard_btn_del: //删除号码
				// Returning true consumes the long press, so the delete button's click listener
				// does not also remove a character.
				handled = true;
				if (mEditText_cardpwd.hasFocus()) {
					// Clears the whole field; the DEL that follows acts on an empty field.
					mEditText_cardpwd.getText().clear();
					keyPressed(KeyEvent.KEYCODE_DEL);
				}
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}
	};
	
	/**
	 * 充值密码输入框数字输入
	 */
	public void inputNumber() {
		mEditText_cardpwd.addTextChangedListener(new TextWatcher() {
			// The length after the last edit is kept so the watcher can tell typing from deleting;
			// when text gets shorter, only prevLength is updated and no space is added.
			private int prevLength = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (prevLength <= mEditText_cardpwd.getText().length()) {
					// The watcher is removed during setText so that the programmatic change does
					// not call afterTextChanged again, and it is added back at the end.
					mEditText_cardpwd.removeTextChangedListener(this);
					int len = phoneCharSequence.length;
					for (int i = 0; i < len; i++) {
						// For example, typing the fourth digit gives length 4, which matches
						// phoneCharSequence[0], so the text becomes "1234 " with the cursor at the
						// end; the new length of 5 matches no later entry.
						if (mEditText_cardpwd.getText().length() == phoneCharSequence[i]) {
							mEditText_cardpwd.setText(s + " ");
							mEditText_cardpwd.setSelection(mEditText_cardpwd.length());
						}
					}
					prevLength = mEditText_cardpwd.getText().length();
					mEditText_cardpwd.addTextChangedListener(this);
				} else {
					prevLength = mEditText_cardpwd.getText().length();
				}

			}
		});
	}

	/**
	 * 充值密码输入框获得焦点打开键盘
	 */
	public void editFocuse() {
		// A click reopens a hidden keypad even when the field already has focus, because then no
		// focus change is fired.
		mEditText_cardpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout_keyboard != null
						&& layout_keyboard.getVisibility() == View.GONE) {
					layout_keyboard.setVisibility(View.VISIBLE);
				}
			}
		});
		mEditText_cardpwd
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Opens the keypad on either focus change, gaining or losing, whenever it
						// is hidden.
						if (layout_keyboard != null
								&& layout_keyboard.getVisibility() == View.GONE) {
							layout_keyboard.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	
	private void login(String acount,String pwd){
		System.out.println("==="+"登录");
		// Switches the receiver to "com.kc.logic.no_bind_login" before sending, which drops the
		// registration receiver set earlier.
		loginAccount();
		String netType = KcLoginPacket.getNetTypeString();	
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		// A leading "+86" is removed from the account, and the password is sent as its MD5 hash
		// rather than as plain text.
		bizparams.put("account",acount.indexOf("+86")==0?acount.substring(3, acount.length()):acount);
		bizparams.put("passwd",KcMd5.md5(pwd));
		bizparams.put("netmode", netType);
		bizparams.put("ptype", android.os.Build.MODEL);
		KcCoreService.requstServiceMethod(mContext,
				"account/nobind_login", bizparams,
				"com.kc.logic.no_bind_login", "key");
	}
	
	private void loginAccount(){
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.no_bind_login");
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
	}

	
}
