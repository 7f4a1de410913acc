/*
 * Base for the main screen's fragment pages. It keeps the attaching activity as context and routes
 * messages from a main-looper handler to handleBaseMessage, which ignores them unless overridden.
 */
package com.quadalor.activity.base;

import android.app.Activity;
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
	protected Handler mBaseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is null until the fragment is attached.
		mContext = activity;
	}

	protected void handleBaseMessage(Message msg) {
	}

	/** 页面各自注册、注销自己的接收器，基类没有公共的广播接收器 */
	protected void unregisterKcBroadcast() {
	}
}
