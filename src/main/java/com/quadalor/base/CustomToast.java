/*
 * The first show call creates the Toast lazily; later calls update its text and duration and show
 * it again. The int overload resolves a string resource and delegates.
 */
package com.quadalor.base;

import android.content.Context;
import android.widget.Toast;

/**
 * 复用同一个Toast，新的提示直接替换还未消失的旧提示
 */
public class CustomToast {
	private Context mContext;
	private Toast mToast;

	public CustomToast(Context context) {
		mContext = context;
	}

	public void show(String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public void show(int resId, int duration) {
		show(mContext.getResources().getString(resId), duration);
	}
}
