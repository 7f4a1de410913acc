/*
 * Changes the bound phone number in two server calls. The get-code button sends the new number
 * with an MD5 of the login password to user/bind_req, and the bind button sends the number with
 * the SMS code to user/bind_phone. Each request carries its own action string, which
 * handleKcBroadcast uses to tell the replies apart. A successful code request starts a 30-second
 * countdown of MSG_COUNT messages on the base handler, which onDestroy cancels; a successful bind
 * saves the number and closes the screen.
 */
package com.quadalor.activity.ui;

import android.content.Context;
import android.content.Intent;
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
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;

/**
 * 绑定/更换手机号：凭登录密码向新号码发验证码(user/bind_req)，输入验证码后绑定(user/bind_phone)
 */
public class KcbindChangeActivity extends KcBaseActivity implements View.OnClickListener {
	private static final String ACTION_CODE = "com.kc.logic.change_phone";
	private static final String ACTION_BIND = "com.kc.logic.bind_new_phone";
	/**
	 * Message code for the countdown ticks handled in handleBaseMessage.
	 */
	private static final char MSG_COUNT = 1;
	private EditText mPwdEdit;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private Button mGetCodeBtn;
	/**
	 * Seconds left on the countdown; set to 30 on a successful code request and lowered by one per
	 * tick.
	 */
	private int mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_bind_phone_change);
		initTitleNavBar();
		mTitleTextView.setText("绑定手机号");
		showLeftNavaBtn(R.drawable.title_back_jt);
		String phone = KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER");
		((TextView) findViewById(R.id.tv_bind_phone)).setText("当前绑定手机号：" + (phone.length() > 0 ? phone : "未绑定"));
		mPwdEdit = (EditText) findViewById(R.id.edit_pwd);
		mPhoneEdit = (EditText) findViewById(R.id.edit_new_phone);
		mCodeEdit = (EditText) findViewById(R.id.edit_vorification_code);
		mGetCodeBtn = (Button) findViewById(R.id.btn_get_code);
		mGetCodeBtn.setOnClickListener(this);
		findViewById(R.id.btn_bind).setOnClickListener(this);
		findViewById(R.id.tv_bind_forget_pwd).setOnClickListener(this);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Spaces are stripped before any check, so a number typed with separators still validates
		// and is sent without them.
		String phone = mPhoneEdit.getText().toString().replaceAll(" ", "");
		switch (v.getId()) {
		case R.id.btn_get_code:
			String pwd = mPwdEdit.getText().toString();
			if (pwd.length() == 0) {
				mToast.show("请输入登录密码", Toast.LENGTH_SHORT);
			} else if (checkPhone(phone)) {
				Hashtable<String, String> bizparams = new Hashtable<String, String>();
				bizparams.put("new_phone", phone);
				bizparams.put("passwd", KcMd5.md5(pwd));
				request("user/bind_req", bizparams, ACTION_CODE, "正在获取验证码,请稍候...");
			}
			break;
		case R.id.btn_bind:
			String code = mCodeEdit.getText().toString().replaceAll(" ", "");
			// The number is checked before the code, so an invalid number is reported even when
			// the code is also empty.
			if (!checkPhone(phone)) {
				break;
			}
			if (code.length() == 0) {
				mToast.show(getResources().getString(R.string.bind_input_proving), Toast.LENGTH_SHORT);
			} else {
				Hashtable<String, String> bizparams = new Hashtable<String, String>();
				bizparams.put("code", code);
				bizparams.put("phone", phone);
				request("user/bind_phone", bizparams, ACTION_BIND, getResources().getString(R.string.bind_loading_ask));
			}
			break;
		case R.id.tv_bind_forget_pwd:
			Bundle bundle = new Bundle();
			bundle.putString("isBind", "findPwd");
			go2Activity(KcUpdatePwdActivity.class, bundle);
			break;
		}
	}

	/**
	 * Shows a toast for the first rule that fails and returns false: the number is empty, fails
	 * KcUtil.isMobileNO, or equals the saved number.
	 */
	private boolean checkPhone(String phone) {
		if (phone.length() == 0) {
			mToast.show(getResources().getString(R.string.input_wrong_phone_1), Toast.LENGTH_SHORT);
		} else if (!KcUtil.isMobileNO(phone)) {
			mToast.show(getResources().getString(R.string.input_wrong_phone), Toast.LENGTH_SHORT);
		} else if (phone.equals(KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"))) {
			mToast.show("新手机号与当前绑定的手机号相同", Toast.LENGTH_SHORT);
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		try {
			JSONObject jData = new JSONObject(intent.getStringExtra("msg"));
			String result = jData.getString("result");
			if ("0".equals(result)) {
				if (ACTION_CODE.equals(intent.getAction())) {
					mToast.show("获取验证码成功，请稍后查看短信！", Toast.LENGTH_SHORT);
					mGetCodeBtn.setEnabled(false);
					mCount = 30;
					mBaseHandler.sendEmptyMessage(MSG_COUNT);
				} else {
					// Reads the input field again at reply time and stores it under the same key
					// that the header text and checkPhone use.
					KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", mPhoneEdit.getText().toString().replaceAll(" ", ""));
					mToast.show("绑定手机号成功！", Toast.LENGTH_SHORT);
					finish();
				}
			} else if (!"-99".equals(result) || KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
				mToast.show(jData.getString("reason"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mToast.show("请求失败，请稍后再试！", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		if (msg.what == MSG_COUNT) {
			if (mCount > 0) {
				// Post-decrement shows the count before lowering it: 30 shows "30s" and leaves 29.
				// The label runs from 30 down to 1, and the tick at 0 restores the button.
				mGetCodeBtn.setText("获取验证码" + mCount-- + "s");
				mBaseHandler.sendEmptyMessageDelayed(MSG_COUNT, 1000);
			} else {
				mGetCodeBtn.setText("获取验证码");
				mGetCodeBtn.setEnabled(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		mBaseHandler.removeMessages(MSG_COUNT);
		super.onDestroy();
	}
}
