/*
 * Settings screen in which each row or switch is routed through one click handler to open another
 * screen, flip a saved on/off preference, or start an update check. The keypad-tone and
 * auto-answer switches are read from KcUserConfig in initData, and each tap writes the new value
 * back and swaps the switch image to match. The update check shows a progress dialog and posts a
 * delayed message to the base handler, which then decides from the stored upgrade URL whether to
 * offer a download. The logout button appears only while isLogin reports a user, and confirming
 * logout overwrites the stored account fields.
 */
package com.quadalor.activity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcUpdateAPK;
import com.quadalor.util.KcUtil;
import com.quadalor.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class KcSettingActivity extends KcBaseActivity implements View.OnClickListener {
	private RelativeLayout relative_update_pwd;
	private RelativeLayout relative_change_p;
	private RelativeLayout relative_contact_store;// 通讯录备份
	private RelativeLayout relative_defaut_dial;/* 默认拨号 */
	private RelativeLayout relative_call_set;
	private RelativeLayout relative_app_update, relative_app_about;
	private Button mSettingExitBtn;
	private RelativeLayout relative_qudianxianshi_settings;/* 取电显示号码 */
	/**
	 * Message id shared by updateApp, which posts it, and handleBaseMessage, which acts on it; the
	 * two must use the same value.
	 */
	private static final int MSG_ID_SendUpgradeMsg = 0;
	/**
	 * Cached copies of the stored switch states, loaded in initData and kept equal to the
	 * preference on every tap.
	 */
	private boolean keypadToneSwitch = false;
	private boolean autoAnswerSwitch = false; /* 自动接听开关量 */
	private ImageView mSetKeypadToneIv, image_auto_answer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_setting_layout);
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.set_top_title));
		// The log cleanup runs on a separate thread that is started and never joined, so the
		// screen can show while it is still running.
		new Thread(new Runnable() {
			@Override
			public void run() {
				KcUtil.deletesysColllogByTime(mContext);
			}
		}).start();
		initData();
		// Registers this activity in the application's activity list, the same object whose exit()
		// is called at logout.
		KcApplication.getInstance().addActivity(this);
	}

	private void initData() {
		showLeftNavaBtn(R.drawable.title_back_jt);
		relative_update_pwd = (RelativeLayout) findViewById(R.id.relative_update_pwd);
		relative_update_pwd.setOnClickListener(this);

		relative_change_p = (RelativeLayout) findViewById(R.id.relative_change_p);
		relative_change_p.setOnClickListener(this);

		relative_call_set = (RelativeLayout) findViewById(R.id.relative_call_set);
		relative_call_set.setOnClickListener(this);

		relative_app_update = (RelativeLayout) findViewById(R.id.relative_app_update);
		relative_app_update.setOnClickListener(this);

		mSetKeypadToneIv = (ImageView) findViewById(R.id.set_keypad_tone_id);
		image_auto_answer = (ImageView) findViewById(R.id.image_call_auto);
		mSettingExitBtn = (Button) findViewById(R.id.setting_exit_btn);
		relative_defaut_dial = (RelativeLayout) findViewById(R.id.relative_defaut_dial);
		relative_defaut_dial.setOnClickListener(this);
		relative_qudianxianshi_settings = (RelativeLayout) findViewById(R.id.relative_qudianxianhao_settings);
		relative_qudianxianshi_settings.setOnClickListener(this);
		mSettingExitBtn.setOnClickListener(this);
		image_auto_answer.setOnClickListener(this);

		// Unset means off for the keypad tone.
		keypadToneSwitch = KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false);
		mSetKeypadToneIv.setImageResource(keypadToneSwitch ? R.drawable.kc_set_center_btn_open
				: R.drawable.kc_set_center_btn_close);

		// Unset means on here, unlike the keypad tone, so a fresh install shows auto answer as
		// enabled.
		autoAnswerSwitch = KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true);
		image_auto_answer.setImageResource(autoAnswerSwitch ? R.drawable.kc_set_center_btn_open
				: R.drawable.kc_set_center_btn_close);

		mSetKeypadToneIv.setOnClickListener(this);

		relative_contact_store = (RelativeLayout) findViewById(R.id.relative_contact_store);
		relative_contact_store.setOnClickListener(this);

		relative_app_about = (RelativeLayout) findViewById(R.id.relative_app_about);
		relative_app_about.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume rather than once in onCreate, so the button is updated after
		// returning from a login or logout elsewhere.
		if (isLogin()) {
			mSettingExitBtn.setVisibility(View.VISIBLE);
		} else {
			mSettingExitBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes clicks by view id; the password, binding and update actions first check
	 * isNetworkAvailable and show the not-connected toast instead when it is false.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_update_pwd:
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Bundle bundle = new Bundle();
				// The key "firsCome" is kept exactly as spelled, since the receiving screen reads
				// it by that name.
				bundle.putString("firsCome", "no");
				go2Activity(KcUpdatePwdActivity.class, bundle);
			} else {
				mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
			break;

		case R.id.relative_change_p:
			MobclickAgent.onEvent(mContext, "hpBindPhone");
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				// Goes further only when isLogin, given the bind prompt text, returns true.
				if (isLogin(R.string.login_bind_prompt)) {
					Intent intent = new Intent();
					intent.setClass(mContext, KcbindChangeActivity.class);
					// The target defaults to the bind-change screen and is replaced by the phone
					// code screen, with an "isBind" extra, when "CardLogin" is stored as true.
					if (KcUserConfig.getDataBoolean(mContext, "CardLogin", false)) {// 注册后号码还未验证：先验证注册的号码
						intent.setClass(mContext, KcPhoneCodeActivity.class).putExtra("isBind", "isBind");
					}
					startActivity(intent);
				}
			} else {
				mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
			break;

		case R.id.relative_call_set:
			go2Activity(KcDialSettingActivity.class, null);
			break;
		case R.id.set_keypad_tone_id:
			// Flips the cached flag, saves it, then redraws; e.g. off becomes on, true is stored,
			// and the open image is shown, so initData shows on next time.
			keypadToneSwitch = keypadToneSwitch ? false : true;
			KcUserConfig.setData(mContext, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, keypadToneSwitch);
			mSetKeypadToneIv.setImageResource(keypadToneSwitch ? R.drawable.kc_set_center_btn_open
					: R.drawable.kc_set_center_btn_close);
			break;
		case R.id.image_call_auto: /* 自动接听开关量 */
			autoAnswerSwitch = autoAnswerSwitch ? false : true;
			KcUserConfig.setData(mContext, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, autoAnswerSwitch);
			image_auto_answer.setImageResource(autoAnswerSwitch ? R.drawable.kc_set_center_btn_open
					: R.drawable.kc_set_center_btn_close);
			// The hint toast appears only when switching auto answer on, not off.
			if (autoAnswerSwitch)
				showToast();
			break;
		/* 取电显示号码 */
		case R.id.relative_qudianxianhao_settings:
			go2Activity(KcCallDisplayActivity.class, null);
			break;
		/* 默认拨号 */
		case R.id.relative_defaut_dial:
			go2Activity(KcCanclDefDialActivity.class, null);
			break;

		/* 通讯录备份 */
		case R.id.relative_contact_store:
			go2Activity(KcContactBackUpActivity.class, null);
			break;

		case R.id.relative_app_update:
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				updateApp();
			} else {
				mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.relative_app_about:
			go2Activity(KcAboutActivity.class, null);
			break;
		case R.id.setting_exit_btn:
			// 弹出退出框
			showYesNoDialog(getResources().getString(R.string.lb_alter),
					getResources().getString(R.string.setting_logoutsoft), getResources().getString(R.string.ok),
					getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only for the positive button, since the negative listener is
							// null. Navigation and the exit call come first, then the id,
							// password, phone number and VIP time are set to empty strings, the
							// logout-button flag to true and the service agreement flag to false.
							KcUtil.PostCountAction(mContext);
							go2Activity(KcWelcomeLoginActivity.class, null);
							overridePendingTransition(R.anim.right_in, R.anim.left_out);
							KcApplication.getInstance().exit();
							KcUserConfig.setData(mContext, "PREFS_ID_OF_KC", "");
							KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", "");
							KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", "");
							KcUserConfig.setData(mContext, KcUserConfig.JKEY_ISLOGOUTBUTTON, true);
							KcUserConfig.setData(mContext, "VipValidtime", "");
							KcUserConfig.setData(mContext, KcUserConfig.JKEY_AGREE_SERVISE, false);
						}
					}, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every state save marks the bundle with "HomeExit" set to true.
		outState.putBoolean("HomeExit", true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No key is handled here; all go to the base class.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches nothing itself: it shows the progress dialog and, after 1000 ms, the handler reads
	 * whatever upgrade URL is already stored.
	 */
	public void updateApp() {
		loadProgressDialog(getResources().getString(R.string.upgrade_checking_version));
		mBaseHandler.sendEmptyMessageDelayed(MSG_ID_SendUpgradeMsg, 1000);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_SendUpgradeMsg:
			dismissProgressDialog();
			// A stored URL longer than five characters means an update is offered; e.g. an empty
			// value (length 0) gives the up-to-date toast instead.
			if (KcUserConfig.getDataString(mContext, "JKey_UpgradeUrl").length() > 5) {
				updialog();
			} else {
				mToast.show("您的" + DfineAction.product + "版本已是最新版本，无需升级！", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * Positive button of the upgrade dialog: closes the dialog and passes the stored upgrade URL
	 * to KcUpdateAPK to start the download.
	 */
	private class okUpgradeBtnListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			KcUpdateAPK mUpdateAPK = new KcUpdateAPK(mContext);
			mUpdateAPK.NotificationDowndload(KcUserConfig.getDataString(mContext, "JKey_UpgradeUrl"), true, null);
		}
	}

	/**
	 * Builds the upgrade prompt from the stored "JKey_UpgradeInfo" text; the negative button only
	 * dismisses it.
	 */
	public void updialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(R.string.upgrade_check_title);
		builder.setMessage(KcUserConfig.getDataString(mContext, "JKey_UpgradeInfo"));
		builder.setNegativeButton(getResources().getString(R.string.set_update_no),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.set_update_now), new okUpgradeBtnListener());
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows a custom-layout toast placed beside the auto-answer switch.
	 */
	public void showToast() {
		int[] location = ViewUtil.getViewLocationOnScreen(image_auto_answer);
		View layout = getLayoutInflater().inflate(R.layout.kc_toast_open_info, null);
		Toast toast = new Toast(getApplicationContext());
		// Anchored top-right, 13 px in from the right edge and 15 px below the second value
		// returned by getViewLocationOnScreen; e.g. 400 gives 415.
		toast.setGravity(Gravity.TOP | Gravity.RIGHT, 13, location[1] + 15);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		// This later call overrides the one above, so the toast uses the short duration.
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
