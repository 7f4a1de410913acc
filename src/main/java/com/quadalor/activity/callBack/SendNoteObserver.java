/*
 * Content observer that turns each change in the SMS store into a message for the handler given at
 * construction.
 */
package com.quadalor.activity.callBack;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 短信数据库变化时读取最新一条已发送短信，把号码和内容发给页面的handler
 */
public class SendNoteObserver extends ContentObserver {
	public static final int MSG_SEND_NOTE = 0x5353;
	private Handler mHandler;
	private Context mContext;

	public SendNoteObserver(Handler handler, Context context) {
		super(handler);
		mHandler = handler;
		mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/sent"),
				new String[] { "address", "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// obj is a String array holding the address at index 0 and the body at index 1. An
			// empty sent box posts nothing.
			mHandler.obtainMessage(MSG_SEND_NOTE, new String[] { cursor.getString(0), cursor.getString(1) }).sendToTarget();
		}
		cursor.close();
	}
}
