/*
 * Help menu whose rows either dial customer service or open a bundled HTML page in KcHtmlActivity.
 * The rows and the call entry all share this activity as click listener, and onClick dispatches on
 * the view id. The service number shown, and later dialed, comes from the "service_phone" config
 * entry, or from a string resource when that entry is empty. Saving instance state also records a
 * "HomeExit" flag.
 */
package com.quadalor.activity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;

public class KcHelpCenterActivity extends KcBaseActivity implements View.OnClickListener {
	private RelativeLayout relative_help_recharge;// 充值说明
	private RelativeLayout relative_help_price;// 资费说明
	private RelativeLayout relative_help_center; // 帮助中心
	private RelativeLayout relative_call_intrudtion; //直拨/回拨介绍
	private LinearLayout layout_call;//拨打电话
	private TextView tv_kefu_phone;//服务电话

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_help_center);
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.help_top_title));
		initData();
		KcApplication.getInstance().addActivity(this);
	}

	/**
	 * Every clickable row is bound to the same onClick, so a new row needs both a listener here
	 * and a case there.
	 */
	private void initData() {
		showLeftNavaBtn(R.drawable.title_back_jt);
		relative_help_center = (RelativeLayout) findViewById(R.id.relative_help_center);
		relative_help_center.setOnClickListener(this);
		relative_call_intrudtion = (RelativeLayout) findViewById(R.id.relative_call_intrudtion);
		relative_call_intrudtion.setOnClickListener(this);
		relative_help_recharge = (RelativeLayout) findViewById(R.id.relative_help_recharge);
		relative_help_recharge.setOnClickListener(this);
		layout_call = (LinearLayout)findViewById(R.id.layout_call);
		layout_call.setOnClickListener(this);
		relative_help_price = (RelativeLayout) findViewById(R.id.relative_help_price);
		relative_help_price.setOnClickListener(this);
		tv_kefu_phone = (TextView)findViewById(R.id.tv_kefu_phone);
		String servicePhone = KcUserConfig.getDataString(mContext, "service_phone");
		// An empty config value falls back to the bundled number, so the call row is never blank.
		if (servicePhone.length() > 0) {
			tv_kefu_phone.setText(servicePhone);
		} else {
			tv_kefu_phone.setText(R.string.ap_kf_mobile);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		String urlTo;
		// One intent is prepared before the switch and reused by the four page cases, each adding
		// its own asset URL and title. The call case builds its own intent instead, and unknown
		// ids start nothing.
		Intent intent = new Intent(mContext, KcHtmlActivity.class);
		intent.putExtra("flag", "false");
		switch (v.getId()) {
		case R.id.layout_call:
			// Dials whatever the label shows, whether it came from config or from the resource
			// fallback.
			String phone_number = tv_kefu_phone.getText().toString().trim();
			if(phone_number!=null&&!phone_number.equals("")){
				Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
				startActivity(in);
			}
			break;
			
		case R.id.relative_help_center:
			 urlTo = "file:///android_asset/help.html";
			 intent.putExtra("url", urlTo);
			intent.putExtra("title", "帮助中心");
			startActivity(intent);
			break;
			
		case R.id.relative_call_intrudtion:
			 urlTo = "file:///android_asset/direct.html";
			 intent.putExtra("url", urlTo);
			intent.putExtra("title", "直拨/回拨介绍");
			startActivity(intent);
			break;
			
		case R.id.relative_help_recharge:
			 urlTo = "file:///android_asset/recharge.html";
			 intent.putExtra("url", urlTo);
			intent.putExtra("title", "充值说明");
			startActivity(intent);
			break;
		case R.id.relative_help_price:
			 urlTo = "file:///android_asset/price.html";
			 intent.putExtra("url", urlTo);
			intent.putExtra("title", "资费说明");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores "HomeExit" as true in every saved state, after the base class has written its
		// own.
		outState.putBoolean("HomeExit", true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
