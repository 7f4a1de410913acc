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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

public class KcWelcomePhoneActivity extends KcBaseActivity {
	private EditText edit_phone;// 手机号码
	private EditText edit_phone_sure;// 手机号码 再次确认

	private Button btn_next;// 下一步 按钮 判断老用户新用户

	private LinearLayout layout_keyboard;// 自定义的数字键盘

	public int[] phoneCharSequence = new int[] { 3, 8, 13 };

	ScrollView scrollView;// 整屏

	private final char MSG_ID_IS_OLD = '\0';// 您是老用户,无需注册 直接登录
	private final char MSG_ID_NO_OLD_USER = '\u0001';// 您不是老用户，请输入我要注册
	private final char MSG_ID_OTHER = '\u0002';// 系统错误请稍后再试

	boolean result = true;

	private AudioManager audioManager;
	private ToneGenerator mToneGenerator;// 键盘 按键音

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_welcome_phone_login);
		try {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
		} catch (RuntimeException e) {
			mToneGenerator = null;
		}
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		mTitleTextView.setText(getString(R.string.regiter_top_title));
		init();
		KcApplication.getInstance().addActivity(this);// 主登陆注册界面 被activity管理
		// 禁止EEdittext录入数字时，弹出系统输入法
		hideDigitsIM(this, edit_phone);
		hideDigitsIM(this, edit_phone_sure);

	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		MobclickAgent.onEvent(mContext, "cgUserLoginReturn");
	};

	private void init() {
		// 整屏
		scrollView = (ScrollView) findViewById(R.id.ScrollView);
		// 手机号
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		// 再次确认手机号
		edit_phone_sure = (EditText) findViewById(R.id.edit_phone_sure);
		setEditTextTextSize(edit_phone);
		setEditTextTextSize(edit_phone_sure);
		// 下一步 按钮
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(nextClickListener);

		// 自定义的数字键盘
		layout_keyboard = (LinearLayout) findViewById(R.id.layout_keyboard);

		inputNumber();// 输入用户名规则

		/* //////////////////////////////自定义数字键盘 监听事件 处理 ///////////////////////////////// */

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
		findViewById(R.id.keyboard_btn_del)
				.setOnLongClickListener(onLongClickListener);
		findViewById(R.id.keyboard_btn_del).setOnClickListener(keyboardClickListener);
		findViewById(R.id.keyboard_btn_hide)
				.setOnClickListener(keyboardClickListener);

		/* //////////////////////////////自定义数字键盘//////////////////////////////////////////////// */

	}

	/* ////////////////下一步 判断是否为老用户 监听///////////////////// */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "cdUserLoginClick");
			MobclickAgent.onEvent(mContext, "buUserRegLoginbutton");
			String phone = edit_phone.getText().toString().replaceAll(" ", "");
			String phone_sure = edit_phone_sure.getText().toString().replaceAll(" ", "");
			// 输入为空
			if (KcUtil.isNull(phone)) {
				mToast.show(getResources().getString(
						R.string.wel_input_phone_null), Toast.LENGTH_SHORT);
				return;
			}
			// 输入的手机号码小于11位
			if (phone.length() < 11
					) {
				mToast.show(getResources().getString(
						R.string.wel_input_phone_wrong), Toast.LENGTH_SHORT);
				return;
			}
			// 手机号的第一位 必须是1
			if (!phone.startsWith("1")) {
				mToast.show(getResources().getString(
						R.string.wel_input_phone_wrong_1), Toast.LENGTH_SHORT);
				return;
			}
			// 再次手机确认与手机输入不一致
			if (!phone_sure.equals(phone)) {
				mToast.show(getResources().getString(
						R.string.wel_input_phone_sure_wrong), Toast.LENGTH_SHORT);
				return;
			}

		    sendIsOldUserin(phone_sure);
		}
	};

	/**
	 * 功能说明： 查询当前电话是否是老用户
	 **/
	private void sendIsOldUserin(String acount) {
		isOldUser();
		loadProgressDialog("正在注册，请稍候 ...");
		// -查询当前用户是否存在接口参数
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("account",acount);// account 登录信息  此时传递手机号
		bizparams.put("account_type", "mobile");// account_type 账号类型
		// 请求服务 查询用户是否存在
		KcCoreService.requstServiceMethod(mContext,"user/query_user", bizparams, "com.kc.isolduser", "key");
	}

	private void isOldUser() {
		/****** 设置广播 接收服务返回数据 **************/
		unregisterKcBroadcast();
		IntentFilter intentFilter = new IntentFilter();// 广播接收 过滤器
		intentFilter.addAction("com.kc.isolduser");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();// 开始接受服务 回调还是消息
		registerReceiver(kcBroadcastReceiver, intentFilter);
	}

	/** 功能说明: 接收返回json数据 **/
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);

		String jStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			Log.i("piaoqi13","注册JSON返回="+jData.toString());
			if (retStr.equals("0")) {// 是老用户
				bundle.putString("msg", "你是老用户！！");
				message.what = MSG_ID_IS_OLD;
			} else
				// 非老用户
				if (retStr.equals("39")) {
				bundle.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_NO_OLD_USER;
				bundle.putString("result", retStr);
			} else {
				bundle.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_OTHER;
				bundle.putString("result", retStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("msg", "网络失败，请稍后再试！");
			message.what = MSG_ID_OTHER;
		}
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	/** 功能说明：接受返回值 处理msg **/
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);

		switch (msg.what) {
		case MSG_ID_IS_OLD:// 老用户
			dismissProgressDialog();
			showYesNoDialog(
					getResources().getString(R.string.lb_alter),
					"您是老用户,无需注册，请直接登录！",
					getResources().getString(R.string.dialog_login),
					getResources().getString(R.string.dialog_login_back),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {// 确定事件
							//进入登陆界面
							Bundle bundle = new Bundle();
							bundle.putString("phoneNumber",edit_phone_sure.getText().toString().replace(" ", ""));
							go2Activity(KcWelcomeLoginActivity.class,bundle);
							finish();
						}
					}, null);
			break;

		case MSG_ID_NO_OLD_USER:// 非老用户 前往注册
			dismissProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString("phone",edit_phone_sure.getText().toString().replace(" ", ""));
				go2Activity(KcCardRegisterActivity.class,bundle);
			break;
		case MSG_ID_OTHER:// 其他错误
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	/*
	 * 功能说明: 返回用户特征码 参 数: void 返回值: String
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 这个阶段需要用到的生命周期方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(mContext,"cfUserLoginPhoneReturn");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showPwdFailDialog() {
		KcUtil.showMessageDialog(R.string.welcome_main_login_info,
				getResources().getString(R.string.input_pwd_fail_info), 0,
				null, mContext, "我知道了", null);
	}

	@Override
	protected boolean isLogin() {
		return KcUserConfig.checkHasAccount(mContext);
	}

	public void startFunction() {
		String urlTo = "file:///android_asset/service_term_one.html";
		Intent intent = new Intent(mContext, KcHtmlActivity.class);
		intent.putExtra("flag", "false");
		intent.putExtra("url", urlTo);
		intent.putExtra("title", "服务协助");
		startActivity(intent);
	}

	//	自定义数字键盘导入
	
		/* //////////////////按键音的方法和类/////////////////////////////////////////////// */
		private void playTone(int tone) {
			if (KcUserConfig.getDataBoolean(mContext,
					KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false)) {
				new ThreadPlayTone(tone).start();
			}
		}

		class ThreadPlayTone extends Thread {
			int tone = -1;

			public ThreadPlayTone(int t) {
				tone = t;
			}

			public void run() {
				if (tone >= 0) {
					if (audioManager == null) {
						audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					}
					int ringerMode = audioManager.getRingerMode();
					if (ringerMode != AudioManager.RINGER_MODE_SILENT
							&& ringerMode != AudioManager.RINGER_MODE_VIBRATE
							&& mToneGenerator != null) {
						mToneGenerator.startTone(tone, 100);// TONE_LENGTH_MS
					}
				}
			}
		}

		/* /////////////按键音的 按键功能//////////////////////////////////////////////// */
		// 主线程 数字键盘 对软键盘 的输出
		private void keyPressed(int keyCode) {
			KeyEvent nKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			if (edit_phone.hasFocus()) {
				edit_phone.onKeyDown(keyCode, nKeyEvent);
			} else {
				edit_phone_sure.onKeyDown(keyCode, nKeyEvent);
			}
		}

		private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean result = false;
				// 绑定长按操作
				switch (v.getId()) {
				case R.id.keyboard_btn_del:
					// 清空当前输入框
					if (edit_phone.hasFocus()) {
						edit_phone.getText().clear();
						keyPressed(KeyEvent.KEYCODE_DEL);
					} else {
						edit_phone_sure.getText().clear();
						keyPressed(KeyEvent.KEYCODE_DEL);
					}
					result = true;
				}
				return result;
			}
		};

		/* //////////////////自定义数字键盘 单击监听//////////////////////////////////////////////// */

		private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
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
					// 隐藏键盘
					if (layout_keyboard.getVisibility() == View.VISIBLE) {
						layout_keyboard.setVisibility(View.GONE);
					}
					break;
				case R.id.keyboard_btn_del:
					// 删除事件
					keyPressed(KeyEvent.KEYCODE_DEL);
					playTone(ToneGenerator.TONE_DTMF_D);
					break;
				default:
					break;
				}
			}
		};

	// 输入的文本监听
			public void inputNumber() {
				edit_phone.addTextChangedListener(new TextWatcher() {
					private int prevLength = 0;// 用来保存被改变之前的字符串长度

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					/**
					 * 当EditView中的内容发生改变时运行: 电话号码分段加空格
					 */
					@Override
					public void afterTextChanged(Editable s) {
						String text = edit_phone.getText().toString().replaceAll(" ", "");
						if (prevLength <= edit_phone.getText().length()) {// 新输入了字符
							edit_phone.removeTextChangedListener(this);
							for (int i = 0, len = phoneCharSequence.length; i < len; i++) {
								if (edit_phone.getText().length() == phoneCharSequence[i] ) {
									edit_phone.setText(s+" ");
									edit_phone.setSelection(edit_phone.length());
								}
							}
							prevLength = edit_phone.getText().length();
							edit_phone.addTextChangedListener(this);
						} else { // 删除了字符
							prevLength = edit_phone.getText().length();
						}
					}
				});

				// ----手机确认号码处理/
				edit_phone_sure.addTextChangedListener(new TextWatcher() {
					private int prevLength = 0;

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						String text = edit_phone_sure.getText().toString().replaceAll(" ", "");
						if (prevLength <=  edit_phone_sure.getText().length()) {// 新输入了字符
							edit_phone_sure.removeTextChangedListener(this);
							for (int i = 0, len = phoneCharSequence.length; i < len; i++) {
								if (edit_phone_sure.getText().length() == phoneCharSequence[i] ) {
									edit_phone_sure.setText(s+" ");
									edit_phone_sure.setSelection(edit_phone_sure.length());
								}
							}
							prevLength =  edit_phone_sure.getText().length();
							edit_phone_sure.addTextChangedListener(this);
						} else { // 删除了字符
							prevLength =  edit_phone_sure.getText().length();
						}
					}
				});
			}

			// 输入框点击或获得焦点时显示数字键盘
			public void editFocuse() {
				edit_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 显示键盘
						if (layout_keyboard != null
								&& layout_keyboard.getVisibility() == View.GONE) {
							layout_keyboard.setVisibility(View.VISIBLE);
						}
					}
				});
				edit_phone_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 显示键盘
						if (layout_keyboard != null
								&& layout_keyboard.getVisibility() == View.GONE) {
							layout_keyboard.setVisibility(View.VISIBLE);
						}
					}
				});
				edit_phone_sure
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (layout_keyboard != null
										&& layout_keyboard.getVisibility() == View.GONE) {
									layout_keyboard.setVisibility(View.VISIBLE);
								}
							}
						});
				edit_phone
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (layout_keyboard != null
										&& layout_keyboard.getVisibility() == View.GONE) {
									layout_keyboard.setVisibility(View.VISIBLE);
								}
							}
						});
			}
}
