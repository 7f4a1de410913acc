/*
 * Launch screen that records the screen width and then branches. If the terms have not been agreed
 * to, it forwards to the terms screen. Otherwise it starts the core service and, after a delay,
 * opens the main screen for an existing account or the welcome screen if there is none. The
 * delayed message is cancelled in onDestroy, so a splash closed early does not open a next screen.
 */
package com.quadalor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;

import com.taldara.R;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewMainActivity;
import com.quadalor.activity.ui.KcProvisionActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

/**
 * 启动页：未同意服务条款时先进入服务条款；否则启动核心服务（服务启动时做接入点检测），
 * 稍后进入主界面(已有帐号)或欢迎界面
 */
public class SplashActivity extends KcBaseActivity {
	/** 屏幕宽度(px) */
	public static int width;
	private static final int MSG_GO_NEXT = 1;
	/**
	 * Delay in milliseconds before leaving the splash screen, here two seconds.
	 */
	private static final long SPLASH_TIME = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_splash);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		if (!KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_AGREE_SERVISE, false)) {
			go2Activity(KcProvisionActivity.class, null);
			finish();
			return;
		}
		startService(new Intent(mContext, KcCoreService.class));
		mBaseHandler.sendEmptyMessageDelayed(MSG_GO_NEXT, SPLASH_TIME);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		if (msg.what == MSG_GO_NEXT) {
			go2Activity(KcUserConfig.checkHasAccount(mContext) ? MainActivity.class
					: KcWelcomeNewMainActivity.class, null);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		mBaseHandler.removeMessages(MSG_GO_NEXT);
		super.onDestroy();
	}
}
