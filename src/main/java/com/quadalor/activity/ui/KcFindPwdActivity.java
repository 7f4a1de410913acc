/*
 * Asks the "user/find_pwd" service to recover the password for a mobile number, then locks the
 * button behind a 30-second countdown. The click listener validates the number, shows a progress
 * dialog, registers a receiver for "com.kc.logic.findpassword" and fires the request with that
 * same action name. handleKcBroadcast turns the JSON reply into a handler message carrying a
 * success or failure id. handleBaseMessage shows the toasts and drives the countdown by reposting
 * its own message once per second. A separate link opens KcFindPwdServiceActivity for recovery by
 * phone call.
 */
package com.quadalor.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

public class KcFindPwdActivity extends KcBaseActivity{
	private Button mFindPwdButton;
	private EditText mEditTextNewnumber;
	/**
	 * Handler message ids, kept as char so they work as case labels against msg.what.
	 */
	private final char MSG_ID_Show_Fail_Message = 0x01;
	private final char MSG_ID_Show_Succeed_Message = 0x00;
	private final char MSG_ID_Show_COUNT_Message = 0x02;
	private TextView tv_findwrong;
	/**
	 * Holds the number from the last tap, stripped of spaces; the success toast reads it again.
	 */
	String PhoneNum;
	Long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_find_pwd);
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.findpwd_top_title));
		showLeftNavaBtn(R.drawable.title_back_jt);
		init();
		KcApplication.getInstance().addActivity(this);
	}

	private void init() {
		tv_findwrong = (TextView) findViewById(R.id.tv_findwrong);
		mEditTextNewnumber = (EditText) findViewById(R.id.e_acount);
		mEditTextNewnumber.setHint(R.string.hintfindpwd);
		mEditTextNewnumber.setVisibility(View.VISIBLE);
		setEditTextTextSize(mEditTextNewnumber);
		mFindPwdButton = (Button) findViewById(R.id.btn_find_pwd);
		mFindPwdButton.setVisibility(View.VISIBLE);
		mFindPwdButton.setText(getResources().getString(R.string.findpwd_top_title));
		mFindPwdButton.setOnClickListener(mFindPwdListener);
		tv_findwrong.setOnClickListener(onClickListener);
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_findwrong:
				// Offers the customer-service screen as an alternative when recovery by number
				// does not work.
				Intent intent = new Intent(KcFindPwdActivity.this, KcFindPwdServiceActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener mFindPwdListener = new View.OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hjjFindPswClick");
			// Spaces are removed before validation and before sending, so "138 0000 0000" is
			// checked and sent as "13800000000".
			PhoneNum = mEditTextNewnumber.getText().toString().replaceAll(" ", "");
			if (KcUtil.isNull(PhoneNum)) {
				mToast.show(getResources().getString(R.string.findpwd_phone_null), Toast.LENGTH_SHORT);
				return;
			}
			if (!KcUtil.isMobileNO(PhoneNum)) {
				mToast.show(getResources().getString(R.string.findpwd_right_phonenumber), Toast.LENGTH_SHORT);
				return;
			}
			loadProgressDialog(getResources().getString(R.string.findpwd_loading));
			// The receiver must be registered before the request below, so a fast reply is not
			// missed.
			findPassword();// 找回密码
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("account", PhoneNum);
			KcCoreService.requstServiceMethod(mContext, "user/find_pwd", bizparams, "com.kc.logic.findpassword", "key");
		}
	};

	@SuppressLint("ResourceAsColor")
	private void findPassword() {
		// Clears any earlier receiver first, so a repeated request leaves only one registered.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.findpassword");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			JSONObject jData = new JSONObject(jStr);
			// Unlike the feedback screen, this reply carries its status under "result", not
			// "code".
			String retStr = jData.getString("result");
			if (retStr.equals("0")) {
				bundle.putString("msg", getResources().getString(R.string.findpwd_request_success));
				message.what = MSG_ID_Show_Succeed_Message;
				// Resets the countdown so each successful request starts a fresh 30 seconds. The
				// button is made unclickable to block repeat requests until the countdown ends.
				countdownSeconds=30;
				mFindPwdButton.setClickable(false);
				mFindPwdButton.setBackgroundResource(R.drawable.button_bg_sel_06);
				mBaseHandler.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message, 1000);
			} else {
				String reason = jData.getString("reason");
				// For "-99" with no usable network the method returns before sending any message,
				// so no toast appears. The progress dialog is already dismissed here.
				if (retStr.equals("-99")) {
					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
						return;
					}
				} else if("24".equals(retStr)){
					// Code "24" swaps the server's reason for a local string about the number not
					// being bound.
					reason = getResources().getString(R.string.find_pwd_no_bind);
				}
				bundle.putString("msg", reason);
				message.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("msg", getResources().getString(R.string.findpwd_request_fail));
			message.what = MSG_ID_Show_Fail_Message;
		}
		message.setData(bundle);
		// Sent on every path except the "-99" early return, so the dialog is dismissed in the
		// handler below.
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// The success toast is built from PhoneNum and string resources; the "msg" put in the
		// bundle for this case is not read.
		case MSG_ID_Show_Succeed_Message:
			dismissProgressDialog();
			mToast.show(getResources().getString(R.string.find_pwd_success_1) + PhoneNum + "\n" + getResources().getString(R.string.find_pwd_success_2),Toast.LENGTH_SHORT);
			break;

		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		case MSG_ID_Show_COUNT_Message:
				// Shows the value before decrementing, so successive ticks display 30, 29 … 1. On
				// the 31st tick the count is 0, drops to -1 and the else branch restores the text
				// at once, so 0 is never visible.
				mFindPwdButton.setText(countdownSeconds+getResources().getString(R.string.find_pwd_btn_daoji));
				countdownSeconds--;
				if(countdownSeconds >= 0){
					mBaseHandler.sendEmptyMessageDelayed(MSG_ID_Show_COUNT_Message, 1000);
				}else{
					mFindPwdButton.setClickable(true);
					mFindPwdButton.setText(getResources().getString(R.string.find_pwd_btn));
					mFindPwdButton.setBackgroundResource(R.drawable.kc_button_com_bg);
					// Clears any queued tick so a stray one cannot restart the display after the
					// button is restored.
					mBaseHandler.removeMessages(MSG_ID_Show_COUNT_Message);
				}
			break;
		}
	}
	private int countdownSeconds = 30;
}
