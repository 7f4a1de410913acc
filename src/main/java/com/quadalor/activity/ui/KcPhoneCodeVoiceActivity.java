/*
 * Runs one screen that verifies a phone number by a code that arrives in a voice call, in one of
 * three modes taken from the intent extra "isBind": binding the stored number, or resetting a
 * password ("findPwd" or "updatePwd"). Each request method registers a KcBroadcastReceiver for one
 * action string and calls KcCoreService.requstServiceMethod with that same string. The answer
 * comes back through handleKcBroadcast, which turns the JSON result into a message id for
 * mBaseHandler. handleBaseMessage then updates the UI, runs the one-second countdown on the
 * request button, and in reset mode chains a passed code check into the password update. The code
 * field can also be filled by a broadcast or by SmsContent, which watches incoming SMS.
 */
package com.quadalor.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.android.internal.telephony.ITelephony;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcRc4;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;
import java.util.List;

/**
 * 手机验证
 */
public class KcPhoneCodeVoiceActivity extends KcBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "KcWelcomeMainActivity";
	private static final String ILLEGAL_PHONE_NUMBER = "0000000000";
	/**
	 * Action that InputVerificationCodeReceiver listens for; the sender puts the code in the
	 * "verificationCode" extra, and it is written into the input field.
	 */
	public static final String ID_INPUTVERIFICATIONCODERECEIVER = "ID_INPUTVERIFICATIONCODERECEIVER";
	/**
	 * Mode from the intent: "isBind" binds the stored number, while "findPwd", "updatePwd" or any
	 * other value, including none, takes the reset path in onClick.
	 */
	private String isBind;
	private EditText inputVerificationCodeEt;
	private Button getVerificationCodeBtn;
	private ITelephony mPhone;
	/**
	 * Message ids read by handleBaseMessage; a char widens to int, so it can be both a msg.what
	 * value and a switch case label, and all ids in that switch must differ.
	 */
	private final char GET_VERIFICATION_CODE_SUC = 21;
	private final char GET_VERIFICATION_CODE_FAIL = 22;
	private final char BIND_PHONENUMBER_FAIL = 19;
	private final char MSG_ID_BINDSUCCEED = 20;
	private String phoneNumber;
	private String pwd;
	private String code;
	TelephonyManager telMgr;
	private final char MSG_CODE_ERROR = 13;
	private final char MSG_CODE_SUC = 14;
	private final char MSG_CONFIRM_CODE_FAIL = 15;
	private final char MSG_CONFIRM_CODE_SUC = 16;
	private final char MSG_PWD_UPDATE_SUC = 17;
	private final char MSG_PWD_UPDATE_FAIL = 18;
	/**
	 * 1002 fits in a char, whose range is 0 to 65535.
	 */
	private final char MSG_ID_UPDATETYPE_MO = 1002;
	private final char MSG_ID_MOBIND_FAIL = 1003;
	private final int MSG_ID_MONITORVOICECODEFAIL = 1007;
	private final char MSG_UNREGISTER_CALL = 1008;
	private Button btn_send;
	private LinearLayout callLayout;
	private TextView text_phone;
	private TextView tv_time;

	/** 关于显示倒计时提示语和重新获取验证码的处理ID */
	private final char MSG_ID_Show_Fail_Message = 24;
	private final char MSG_ID_Show_COUNT_Message = 25;
	/**
	 * Seconds shown on the request button while waiting for the call; set back to 30 on each
	 * successful code request and lowered once per MSG_ID_Show_COUNT_Message tick.
	 */
	private int countdownSeconds = 30;
	private int getVerificationCode = 0;
	private int progressPercent = 30;
	boolean reg = false;
	Long nowTime;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the mode, the account number and the new password from the intent, then registers
		// the code receiver and the SMS observer; onDestroy unregisters both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_phone_code_voice);
		initTitleNavBar();
		mTitleTextView.setText("验证失败");
		Intent intent = getIntent();
		if (intent.hasExtra("isBind")) {
			isBind = intent.getStringExtra("isBind");
		}
		// 接收忘记密码手机号
		if (intent.hasExtra("phoneNumber")) {
			phoneNumber = intent.getStringExtra("phoneNumber");
		}
		// 接收新密码
		if (intent.hasExtra("pwd")) {
			pwd = intent.getStringExtra("pwd");
		}
		showLeftNavaBtn(R.drawable.title_back_jt);
		initView();
		registerReceiver(InputVerificationCodeReceiver, new IntentFilter(
				ID_INPUTVERIFICATIONCODERECEIVER));

		KcApplication.getInstance().addActivity(this);

		// 获取短信内容
		content = new SmsContent(new Handler());
		// notifyForDescendants is true, so any change under the SMS provider, not only a new inbox
		// message, calls SmsContent.onChange.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		inputVerificationCodeEt = (EditText) findViewById(R.id.inputVerificationCodeEt);
		getVerificationCodeBtn = (Button) findViewById(R.id.getVerificationCodeBtn);
		getVerificationCodeBtn.setOnClickListener(this);
		findViewById(R.id.welcomeMainBindBtn).setOnClickListener(this);
		findViewById(R.id.welcome_bind_send_msg_tv).setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.welcomeMainBindBtn);
		callLayout = (LinearLayout) findViewById(R.id.layout_call);
		text_phone = (TextView) findViewById(R.id.text_phone);
		callLayout.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.text_time);
		// 客服电话
		String serverPhone = KcUserConfig.getDataString(mContext,
				"service_phone");
		// An empty stored value falls back to the bundled resource string; the same holds for the
		// service time below.
		if (serverPhone.length() > 0) {
			text_phone.setText(serverPhone);
		} else {
			text_phone.setText(R.string.ap_kf_mobile);
		}
		// 可拨打时间
		String serverTime = KcUserConfig.getDataString(mContext, "service_time");
		if (serverTime.length() > 0) {
			tv_time.setText(serverTime);
		} else {
			tv_time.setText(R.string.ke_time);
		}

		// Sets the submit label for each mode; with no known mode the label from the layout stays.
		if ("isBind".equals(isBind)) {
			btn_send.setText("验证手机");

		} else if ("findPwd".equals(isBind)) {
			btn_send.setText("确认提交");

		} else if ("updatePwd".equals(isBind)) {
			btn_send.setText("确认提交");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getVerificationCodeBtn:
			// Bind mode requests the code for the number stored under "PREFS_PHONE_NUMBER"; the
			// intent's phoneNumber is used only by the reset path.
			if ("isBind".equals(isBind)) {
				GetVerificationCodeBind(KcUserConfig.getDataString(mContext,
						"PREFS_PHONE_NUMBER"));
			} else {
				GetVerificationCode(phoneNumber);
			}
			break;
		case R.id.welcomeMainBindBtn:
			// Spaces are stripped from the typed code before either request, so "12 34" is sent as
			// "1234".
			if ("isBind".equals(isBind)) {
				// 绑定
				bindPhoneNum(inputVerificationCodeEt.getText().toString()
						.replaceAll(" ", ""), KcUserConfig.getDataString(
						mContext, "PREFS_PHONE_NUMBER"));
			} else {
				// 确认
				confirmCode(inputVerificationCodeEt.getText().toString()
						.replaceAll(" ", ""));
			}
			break;
		case R.id.layout_call:
			TextView textView = (TextView) findViewById(R.id.text_phone);
			String phone_number = textView.getText().toString().trim();
			// trim never returns null, so the empty check decides here; ACTION_CALL places the
			// call at once instead of opening the dialer, which needs the call-phone permission.
			if (phone_number != null && !phone_number.equals("")) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone_number));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		// The intent action tells which request answered, since each request method registers its
		// receiver for that one action. The JSON must hold "result", and every branch except the
		// two code-request successes also reads "reason"; a missing key or bad JSON throws into
		// the catch below.
		super.handleKcBroadcast(context, intent);
		String jstr = intent.getStringExtra("msg");
		if (jstr != null && jstr.length() > 0) {
			JSONObject jData = null;
			try {
				jData = new JSONObject(jstr);
				String retStr = jData.getString("result");
				Message message = mBaseHandler.obtainMessage();
				System.out.println("jData=" + jData);
				Bundle bundle = new Bundle();
				// 获取验证码
				if ("com.kc.logic.find_pwd_code".equals(intent.getAction())) {
					// 成功
					if ("0".equals(retStr)) {
						message.what = MSG_CODE_SUC;
						bundle.putString("msg", "获取验证码成功，请等待来电！");
						message.setData(bundle);
						// 成功发消息
						mBaseHandler.sendMessage(message);

						// On success the button is disabled and the countdown starts; the first
						// tick comes one second later and shows 30s.
						countdownSeconds = 30;
						getVerificationCodeBtn.setClickable(false);
						getVerificationCodeBtn
								.setBackgroundResource(R.drawable.button_bg_sel_06);
					
						mBaseHandler
								.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message, 1000);
					} else {
						progressPercent = 0;
						// 失败
						message.what = MSG_CODE_ERROR;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					}
					// 验证码确认
				} else if ("com.reset_pwd_check".equals(intent
						.getAction())) {
					// A passed check is not the end: handleBaseMessage answers
					// MSG_CONFIRM_CODE_SUC by sending the password update.
					if ("0".equals(retStr)) {
						message.what = MSG_CONFIRM_CODE_SUC;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					} else {
						message.what = MSG_CONFIRM_CODE_FAIL;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					}
					// 更改密码
				} else if ("com.reset_pwd_update".equals(intent
						.getAction())) {
					if ("0".equals(retStr)) {
						message.what = MSG_PWD_UPDATE_SUC;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					} else {
						message.what = MSG_PWD_UPDATE_FAIL;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					}

					// 手机绑定
				} else if ("com.kc.logic.change_phone".equals(intent.getAction())) {
					if ("0".equals(retStr)) {
						// 获取验证码
						message.what = GET_VERIFICATION_CODE_SUC;
						bundle.putString("msg", "获取验证码成功，请等待来电！");
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
						// Same countdown start as for the reset code request, so both modes share
						// the button state.
						countdownSeconds = 30;
						getVerificationCodeBtn.setClickable(false);
						getVerificationCodeBtn
								.setBackgroundResource(R.drawable.button_bg_sel_06);
						mBaseHandler
								.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message, 1000);

					} else {
						progressPercent = 0;
						message.what = GET_VERIFICATION_CODE_FAIL;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					}
					// 绑定手机号
				} else if ("com.kc.logic.bind_new_phone".equals(intent
						.getAction())) {
					if ("0".equals(retStr)) {

						message.what = MSG_ID_BINDSUCCEED;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
						// After a successful bind, DfineAction.ACTION_REGSENDMONEY is also
						// broadcast for any other receiver of that action.
						mContext.sendBroadcast(new Intent(
								DfineAction.ACTION_REGSENDMONEY));

					} else {
						// 失败
						message.what = BIND_PHONENUMBER_FAIL;
						bundle.putString("msg",
								jData.getString("reason"));
						message.setData(bundle);
						mBaseHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				// Closes the progress dialog and shows the exception text, so a bad reply does not
				// leave the dialog open.
				e.printStackTrace();
				dismissProgressDialog();
				mToast.show(e.toString(), Toast.LENGTH_SHORT);
			}
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"),
					Toast.LENGTH_SHORT);
			break;
		case MSG_ID_Show_COUNT_Message:
			// Each tick shows the current value and then lowers it. Starting from 30, the ticks
			// show 30 down to 0; after showing 0 the value becomes -1, no further tick is queued,
			// and the button is enabled again. That is 31 ticks about one second apart.
			getVerificationCodeBtn.setText(Html
					.fromHtml("<font color='#FFFFFF'>等待来电</font><font color='#F6FF00'>"
							+ countdownSeconds + "s</font>"));
			countdownSeconds--;
			if (countdownSeconds >= 0) {
				mBaseHandler.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message,
						1000);
			} else {
				getVerificationCodeBtn.setClickable(true);
				getVerificationCodeBtn.setText(getString((R.string.pudate_code_voice_btn_text)));
				getVerificationCodeBtn
						.setBackgroundResource(R.drawable.kc_button_com_bg);
				// Clears any tick still queued, so the restored label is not overwritten
				// afterwards.
				mBaseHandler.removeMessages(MSG_ID_Show_COUNT_Message);
			}
			break;

		case GET_VERIFICATION_CODE_SUC:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"),
					Toast.LENGTH_SHORT);
			break;
		case MSG_CODE_SUC:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"),
					Toast.LENGTH_SHORT);
			break;
		case MSG_CONFIRM_CODE_SUC:
			dismissProgressDialog();
			// Second reset step: the code is read again from the field, so an edit made while the
			// check ran is what gets sent with the new password.
			confirmPwd(phoneNumber, pwd, inputVerificationCodeEt.getText()
					.toString().replaceAll(" ", ""));
			break;
		case MSG_CODE_ERROR:
			mToast.show(msg.getData().getString("msg"),
					Toast.LENGTH_SHORT);
			dismissProgressDialog();
			break;
		case MSG_CONFIRM_CODE_FAIL:
		case BIND_PHONENUMBER_FAIL:
		case GET_VERIFICATION_CODE_FAIL:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"),
					Toast.LENGTH_SHORT);
			break;
		case MSG_ID_UPDATETYPE_MO:
			dismissProgressDialog();
			break;
		case MSG_ID_MOBIND_FAIL:
			dismissProgressDialog();
			mToast.show(getResources().getString(R.string.bind_phone_fail),
					Toast.LENGTH_SHORT);
			break;
		case MSG_PWD_UPDATE_SUC:
			// The new password is stored locally only when the reset account, with dashes removed,
			// equals the stored number. For example, "138-0000-0000" matches a stored
			// "13800000000", so the saved login password stays in step.
			if (phoneNumber.replaceAll("-", "").equals(
					KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"))) {
				KcUserConfig
						.setData(mContext, "PREFS_PASSWORD_OF_KC", pwd);
			}
			dismissProgressDialog();
			mToast.show(getResources().getString(R.string.updatepwd_change_success),
					Toast.LENGTH_SHORT);
			// Tells listeners of "com.kc.succeed_register" that the change succeeded, passing this
			// app's package name.
			Intent succeedRegisterIntent = new Intent("com.kc.succeed_register");
			succeedRegisterIntent.putExtra("sucessRegister", true);
			succeedRegisterIntent.putExtra("packname", mContext.getPackageName());// 包名
			sendBroadcast(succeedRegisterIntent);
			// Both branches close the earlier screens of the flow through their static instance
			// fields; only find-password mode then opens the login screen.
			if ("findPwd".equals(isBind)) {
				if (KcUpdatePwdActivity.instance != null) {
					KcUpdatePwdActivity.instance.finish();
				}
				if (KcPhoneCodeActivity.instance != null) {
					KcPhoneCodeActivity.instance.finish();
				}
				go2Activity(KcWelcomeLoginActivity.class, null);
				finish();
			} else {
				if (KcUpdatePwdActivity.instance != null) {
					KcUpdatePwdActivity.instance.finish();
				}
				if (KcPhoneCodeActivity.instance != null) {
					KcPhoneCodeActivity.instance.finish();
				}
				finish();
			}

			break;
		case MSG_PWD_UPDATE_FAIL:
			mToast.show(getResources().getString(R.string.updatepwd_change_fail),
					Toast.LENGTH_SHORT);
			dismissProgressDialog();
			break;
		case MSG_ID_BINDSUCCEED:
			dismissProgressDialog();
			mToast.show("验证手机号成功，现在马上去拨打电话吧！", Toast.LENGTH_SHORT);
			// After a successful bind, "CardLogin" is set to false before moving to the main
			// screen.
			KcUserConfig.setData(mContext, "CardLogin", false);
			if (KcPhoneCodeActivity.instance != null) {
				KcPhoneCodeActivity.instance.finish();
			}
			go2Activity(MainActivity.class, null);
			finish();
			break;
		case MSG_ID_MONITORVOICECODEFAIL:
			dismissProgressDialog();
			// This failure shows a modal alert with one confirm button rather than a toast.
			showMessageDialog(R.string.lb_alter,
					getResources().getString(R.string.bind_phone_not_personal),
					0, null, mContext,
					"确定");
			break;
		default:
			break;
		}

	}

	public String getPhoneNumber() {
		// Reads the SIM line number and removes a "+86" or "86" country prefix: "+86" followed by
		// 11 digits returns those 11 digits. Any number that starts with 86 loses those two
		// digits, and a null number becomes "".
		CustomLog.i(TAG, "ServiceRegister.getPhoneNumber()...");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		String phonenumber = tm.getLine1Number();
		if (phonenumber == null) {
			phonenumber = "";
		} else if (phonenumber.startsWith("+86")) {
			phonenumber = phonenumber.substring(3);
		} else if (phonenumber.startsWith("86")) {
			phonenumber = phonenumber.substring(2);
		}
		return phonenumber;
	}

	private BroadcastReceiver InputVerificationCodeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing, getStringExtra gives null and the field is set to empty.
			inputVerificationCodeEt.setText(intent
					.getStringExtra("verificationCode"));
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set to null after unregistering, so a second pass through this check skips
		// it.
		if (InputVerificationCodeReceiver != null) {
			unregisterReceiver(InputVerificationCodeReceiver);
			InputVerificationCodeReceiver = null;
		}
		if(kcBroadcastReceiver != null){
			unregisterReceiver(kcBroadcastReceiver);
		}
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
	}

	/**
	 * 验证码验证
	 */
	private void confirmCode(String code) {

		// Step one of a reset: checks the typed code for the account from the intent. The answer
		// comes back as "com.reset_pwd_check" in handleKcBroadcast. Spaces are removed from the
		// account here but not in confirmPwd.
		if (KcUtil.isNull(code)) {
			mToast.show(getResources().getString(R.string.bind_input_proving), Toast.LENGTH_SHORT);
		} else {
			unregisterKcBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.reset_pwd_check");
			kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, filter);
			loadProgressDialog("正在提交获取请求,请稍候...");
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("account", phoneNumber.replaceAll(" ", ""));
			/** 验证码 */
			bizparams.put("code", code);
			KcCoreService.requstServiceMethod(mContext,
					"user/reset_pwd_check", bizparams,
					"com.reset_pwd_check", "key");

		}

	}

	/** 确认提交更改 */
	private void confirmPwd(String phoneNumber, String passwd, String code) {
		// The phoneNumber parameter hides the field of the same name. Before sending, the new
		// password is encrypted with KcRc4 and a fixed key string. The answer comes back as
		// "com.reset_pwd_update".
		if (KcUtil.isNull(code)) {
			mToast.show("请输入验证码", Toast.LENGTH_LONG);
			return;
		}
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.reset_pwd_update");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		loadProgressDialog("正在提交获取请求,请稍候...");
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		/** 手机号 */
		bizparams.put("account", phoneNumber);
		/** 验证码 */
		bizparams.put("code", code);
		/** 密码 */
		bizparams.put("passwd", KcRc4.encry_RC4_string(passwd, "RC4_KEY_PLACEHOLDER"));
		KcCoreService
				.requstServiceMethod(mContext, "user/reset_pwd", bizparams,
						"com.reset_pwd_update", "key");
	}

	/**
	 * 获取验证码(忘记密码时)
	 * 
	 * @param PhoneNumber
	 *            手机号
	 */
	@SuppressLint("ResourceAsColor")
	private void GetVerificationCode(String PhoneNumber) {
		// Closes any open dialog before showing a new one. Unlike the bind request, the number is
		// not checked here before it is sent.
		dismissProgressDialog();
		loadProgressDialog("正在提交获取请求,请稍候...");
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.find_pwd_code");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		/** 手机号码 */
		bizparams.put("account", PhoneNumber);
		// 服务类型：1 电话语音
		bizparams.put("issue_typt", "1");
		KcCoreService.requstServiceMethod(mContext,
				"user/reset_pwd_apply", bizparams,
				"com.kc.logic.find_pwd_code", "key");

	}

	/**
	 * 获取验证码(绑定手机时)
	 */
	@SuppressLint("ResourceAsColor")
	private void GetVerificationCodeBind(String PhoneNumber) {

		// The number must be non-empty and pass KcUtil.isMobileNO before any request is made;
		// otherwise a toast is shown and nothing is registered.
		if (KcUtil.isNull(PhoneNumber)) {
			mToast.show("请输入手机号", Toast.LENGTH_SHORT);
		} else if (!KcUtil.isMobileNO(PhoneNumber)) {
			mToast.show(getResources().getString(R.string.input_wrong_phone), Toast.LENGTH_SHORT);
		} else {
			dismissProgressDialog();
			loadProgressDialog("正在提交获取请求,请稍候...");
			unregisterKcBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kc.logic.change_phone");
			kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, filter);
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			// 新的手机号
			bizparams.put("new_phone", PhoneNumber);
			// 服务类型：1 电话语音
			bizparams.put("type", "1");
			// 密码
			bizparams.put("passwd",
					KcMd5.md5(KcUserConfig.getDataString(
							mContext,"PREFS_PASSWORD_OF_KC")));
			// The password goes as the MD5 of the stored password; bind requests pass "uid" as the
			// last argument, where reset requests pass "key".
			KcCoreService.requstServiceMethod(mContext,
					"user/bind_req", bizparams,
					"com.kc.logic.change_phone", "uid");

		}

	}

	/***
	 * 绑定手机号
	 * 
	 * @param validateCode
	 * @param PhoneNumber
	 */
	private void bindPhoneNum(String validateCode, String PhoneNumber) {
		// Checks run in order: empty number, malformed number, then empty code. Only the first
		// failing check shows its toast, and the request is sent only when all pass.
		if (KcUtil.isNull(PhoneNumber)) {
			// 绑定手机号为空
			mToast.show(getResources().getString(R.string.input_wrong_phone_1), Toast.LENGTH_SHORT);
		} else if (!KcUtil.isMobileNO(PhoneNumber)) {
			mToast.show(getResources().getString(R.string.input_wrong_phone), Toast.LENGTH_SHORT);
		} else if (KcUtil.isNull(validateCode)) {
			mToast.show(getResources().getString(R.string.bind_input_proving), Toast.LENGTH_SHORT);
		} else {
			loadProgressDialog(getResources().getString(R.string.bind_loading_ask));
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			unregisterKcBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kc.logic.bind_new_phone");
			kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, filter);
			if (validateCode != null && validateCode.length() != 0) {
				loadProgressDialog(getResources().getString(R.string.bind_loading_ask));
				bizparams.put("code", validateCode);
				bizparams.put("phone", PhoneNumber);
				KcCoreService.requstServiceMethod(mContext,
						"user/bind_phone", bizparams,
						"com.kc.logic.bind_new_phone", "uid");

			} else {
				mToast.show(getResources().getString(R.string.bind_input_proving), Toast.LENGTH_SHORT);
			}

		}
	}

	public void exitPre() {
		// Looks at the activity list kept by KcApplication and finishes the entry just before the
		// last one if its simple class name is KcPhoneCodeActivity. For example, with len 3 the
		// entry at index 1 is checked; with fewer than two entries nothing happens.
		int len = KcApplication.getInstance().getActivitySize();
		List<Activity> activities = KcApplication
				.getInstance().getActivitys();
		if (len >= 2) {
			Activity previous = activities.get(len - 2);
			if ("KcPhoneCodeActivity".equals(previous.getClass().getSimpleName())) {
				previous.finish();
			}
		}
	}

	SmsContent content;

	/**
	 * Watches the SMS provider and fills the code field from the newest unread inbox message sent
	 * by one fixed address.
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// The query keeps only unread messages from that address, ordered by _id descending,
			// so the first row is the newest.
			super.onChange(selfChange);
			// 读取收件箱中指定号码的短信
			cursor = KcPhoneCodeVoiceActivity.this.managedQuery(
					Uri.parse("content://sms/inbox"), new String[] { "_id",
							"address", "read", "body" }, " address=? and read=?",
					new String[] { "100000000000000", "0" }, "_id desc");
			// ContentObserver 类中的 onChange 函数会在手机有新短信进来是调用
			// 按照短信的相关信息筛取最新特定号码短信内容
			if (null != cursor && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// A fresh cursor starts before the first row, so one moveToNext moves it to the
				// newest match.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				// 将最新特定号码短信内容内容填充到指定位置
				inputVerificationCodeEt.setText(KcUtil.getDynamicPassword(
						smsBody, 4));
			}
			// managedQuery gives the cursor to the activity to manage; it is closed here only on
			// versions before Ice Cream Sandwich.
			if (cursor != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
	}

}
