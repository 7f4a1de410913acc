/*
 * Lets the user pick one of four dial modes, stored as the string "0" to "3" under the
 * "userDialValue" key through KcUserConfig. On creation it registers itself as click listener on
 * the four rows and their icon buttons, then reads the stored value (default "0") to mark the
 * current choice. Each click writes the new value first and then redraws the marks through
 * changeImage; the first and third choices also send an analytics event. The left title button
 * closes the screen.
 */
package com.quadalor.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;
import com.umeng.analytics.MobclickAgent;

public class KcDialSettingActivity extends KcBaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "KcDialSettingActivity";
	/**
	 * Each row shares a click branch with its icon button, so a tap anywhere on a row selects that
	 * mode.
	 */
	private LinearLayout mDialDefTypeLayout, mDialShouTypeLayout,mIntelligenceTypeLayout,mDirectTypeLayout;
	private ImageButton mDefDialImageView, mShouDialImageView,
			mIntelligenceImageView,mDirectImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_dial_setting);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		mTitleTextView.setText("拨打设置");
		init();
		KcApplication.getInstance().addActivity(this);
	}

	private void init() {

		mDialDefTypeLayout = (LinearLayout) findViewById(R.id.dial_def_type);
		mDialShouTypeLayout = (LinearLayout) findViewById(R.id.dial_shou_type);
		mIntelligenceTypeLayout = (LinearLayout) findViewById(R.id.dial_intelligence_type);
		mDirectTypeLayout = (LinearLayout) findViewById(R.id.dial_direct_type);
		mDefDialImageView = (ImageButton) findViewById(R.id.select_diasetting_defalut_icon);
		mShouDialImageView = (ImageButton) findViewById(R.id.select_diasetting_shou_icon);
		mIntelligenceImageView = (ImageButton) findViewById(R.id.select_diasetting_intelligence_icon);
		mDirectImageView = (ImageButton) findViewById(R.id.select_diasetting_direct_icon);
		
		mDefDialImageView.setOnClickListener(this);
		mShouDialImageView.setOnClickListener(this);
		mIntelligenceImageView.setOnClickListener(this);
		mDirectImageView.setOnClickListener(this);
		mDialDefTypeLayout.setOnClickListener(this);
		mDialShouTypeLayout.setOnClickListener(this);
		mIntelligenceTypeLayout.setOnClickListener(this);
		mDirectTypeLayout.setOnClickListener(this);

		TextView tv_default = (TextView) findViewById(R.id.tv_default);
		// With nothing stored, the default "0" makes the first option appear selected.
		changeImage(KcUserConfig.getDataString(mContext,
				"userDialValue", "0"));
	}

	/**
	 * Marks only the button whose code equals type and clears the other three. A value outside "0"
	 * to "3" leaves all four cleared; for example, "2" shows the check only on the intelligence
	 * button.
	 */
	private void changeImage(String type) {
		mDefDialImageView.setImageResource(type.equals("0") ? R.drawable.sel_yes_img
				: R.drawable.transparent);
		mShouDialImageView.setImageResource(type.equals("1") ? R.drawable.sel_yes_img
				: R.drawable.transparent);
		mIntelligenceImageView.setImageResource(type.equals("2") ? R.drawable.sel_yes_img
				: R.drawable.transparent);
		mDirectImageView.setImageResource(type.equals("3") ? R.drawable.sel_yes_img
				: R.drawable.transparent);
	}

	@Override
	public void onClick(View v) {
		// Each case saves the value before redrawing, so the shown mark matches what init reads
		// back on the next creation.
		switch (v.getId()) {
		
		case R.id.dial_def_type:
		case R.id.select_diasetting_defalut_icon:
			MobclickAgent.onEvent(mContext,
					"hrtUndirectCallStyleClick");
			KcUserConfig.setData(mContext, "userDialValue", "0");
			changeImage("0");
			break;
		case R.id.dial_shou_type:
		case R.id.select_diasetting_shou_icon:
			KcUserConfig.setData(mContext, "userDialValue", "1");
			changeImage("1");
			break;
		case R.id.dial_intelligence_type:
		case R.id.select_diasetting_intelligence_icon:
			MobclickAgent.onEvent(mContext,
					"hrsDirectDialStyleClick");
			KcUserConfig.setData(mContext, "userDialValue", "2");
			changeImage("2");
			break;
		case R.id.dial_direct_type:
		case R.id.select_diasetting_direct_icon:
			KcUserConfig.setData(mContext, "userDialValue", "3");
			changeImage("3");
			break;
		}
	}

	/**
	 * No saving is needed here because every selection is already stored as soon as it is clicked.
	 */
	@Override
	protected void HandleLeftNavBtn() {
		finish();
	}
}
