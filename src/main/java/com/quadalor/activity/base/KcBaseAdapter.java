/*
 * Because the handler is bound to the main looper, a subclass can post from a worker thread and
 * touch views in handleBaseMessage. The default handler ignores every message.
 */
package com.quadalor.activity.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类，消息在主线程交给handleBaseMessage处理
 */
public abstract class KcBaseAdapter extends BaseAdapter {
	protected Handler mBaseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	};

	protected void handleBaseMessage(Message msg) {
	}
}
