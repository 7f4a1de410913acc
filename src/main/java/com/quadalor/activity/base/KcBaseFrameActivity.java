/*
 * Base for the fragment-hosting main screen. Messages go to handleBaseMessage, and server replies
 * arrive through an inner receiver that calls handleKcBroadcast. The default reply handler
 * unregisters the receiver and logs the msg extra, so a subclass that calls super handles one
 * reply per registration. onDestroy unregisters the receiver and leaves the application's activity
 * list.
 */
package com.quadalor.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;

/**
 * 带Fragment页面的界面基类（主界面）
 */
public class KcBaseFrameActivity extends FragmentActivity {
	protected Context mContext = this;
	protected Handler mBaseHandler;
	protected KcBroadcastReceiver kcBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so the handler uses that thread's looper; the
		// field is null before onCreate.
		mBaseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleBaseMessage(msg);
			}
		};
	}

	protected void handleBaseMessage(Message msg) {
	}

	protected void handleKcBroadcast(Context context, Intent intent) {
		unregisterKcBroadcast();
		CustomLog.i("KcBaseFrameActivity", intent.getStringExtra("msg"));
	}

	protected void unregisterKcBroadcast() {
		if (kcBroadcastReceiver != null) {
			unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}

	public class KcBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleKcBroadcast(context, intent);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterKcBroadcast();
		KcApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
