/*
 * Shows a customer-service phone number and service hours, and dials that number when its row is
 * tapped. Both values come from the "service_phone" and "service_time" config entries, with string
 * resources as fallbacks when an entry is empty. The broadcast and message overrides only delegate
 * to the base class.
 */
package com.quadalor.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;

public class KcFindPwdServiceActivity extends KcBaseActivity{
	private LinearLayout callLayout;//拨打电话
	private TextView text_phone;//服务电话
	private TextView tv_time;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_find_pwd_service);
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.findpwd_top_title));
		showLeftNavaBtn(R.drawable.title_back_jt);
		init();
		KcApplication.getInstance().addActivity(this);
	}

	private void init() {
		callLayout = (LinearLayout)findViewById(R.id.layout_call);
		text_phone = (TextView)findViewById(R.id.text_phone);
		callLayout.setOnClickListener(mFindPwdListener);
		tv_time = (TextView)findViewById(R.id.text_time);
		String servicePhone = KcUserConfig.getDataString(mContext, "service_phone");
		// An empty stored value falls back to the bundled number resource, so the row always shows
		// something to dial.
		if (servicePhone.length() > 0) {
			text_phone.setText(servicePhone);
		} else {
			text_phone.setText(R.string.ap_kf_mobile);
		}
		String serviceTime = KcUserConfig.getDataString(mContext, "service_time");
		if (serviceTime.length() > 0) {
			// The hours label gets the same prefix whichever source supplies the time.
			tv_time.setText("客服时间:"+serviceTime);
		} else {
			tv_time.setText("客服时间:"+getResources().getString(R.string.ap_kf_time));
		}
	}
	
	private View.OnClickListener mFindPwdListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_call:
				// 直接拨打客服电话
				TextView text_phone = (TextView)findViewById(R.id.text_phone);
				// Reads the number back from the view, so whichever of the two sources was
				// displayed is what gets dialed.
				String phone_number = text_phone.getText().toString().trim();
				if(phone_number!=null&&!phone_number.equals("")){
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// Android allows only with the call-phone permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
	}
}
