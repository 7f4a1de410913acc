package com.quadalor.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * 主界面各页(Fragment)的基类
 */
public class KcBaseFrame extends Fragment {
	protected Context mContext;
	protected BroadcastReceiver kcBroadcastReceiver;
	protected Handler mBaseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	protected void handleBaseMessage(Message msg) {
	}

	protected void unregisterKcBroadcast() {
		if (kcBroadcastReceiver != null) {
			getActivity().unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		unregisterKcBroadcast();
		super.onDestroy();
	}
}
