/*
 * Shows the discount text saved under jkey_recharge_message, or a fixed placeholder when nothing
 * is stored. One button goes to the recharge screen and the other opens the bundled price page in
 * KcHtmlActivity. Either button also finishes this screen.
 */
package com.quadalor.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.recharge.KcRechargeMainActivity;
import com.quadalor.base.KcUserConfig;

/**
 * 优惠信息：显示系统消息中保存的优惠内容，可去充值或查看资费说明
 */
public class KcFavourableActivity extends KcBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_favourate);
		initTitleNavBar();
		mTitleTextView.setText("优惠信息");
		showLeftNavaBtn(R.drawable.title_back_jt);
		// getDataString returns an empty string for a missing key, so the length check covers both
		// unsaved and empty text.
		String info = KcUserConfig.getDataString(mContext, "jkey_recharge_message");
		((TextView) findViewById(R.id.favourableInfoView)).setText(info.length() > 0 ? info : "暂无优惠信息");
		Button recharge = (Button) findViewById(R.id.back1);
		recharge.setText(R.string.favourate_button_recharge);
		recharge.setOnClickListener(this);
		Button tariff = (Button) findViewById(R.id.zfsm);
		tariff.setText(R.string.favourate_button_tariff);
		tariff.setOnClickListener(this);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back1) {
			go2Activity(KcRechargeMainActivity.class, null);
		} else {
			// 资费说明页的按钮会再回到本页
			Intent intent = new Intent(mContext, KcHtmlActivity.class);
			intent.putExtra("url", "file:///android_asset/price.html");
			intent.putExtra("title", getString(R.string.favourate_button_tariff));
			intent.putExtra("flag", "true");
			startActivity(intent);
		}
		// finish runs after startActivity in both branches, so this page is not left underneath
		// the screen it opened.
		finish();
	}
}
