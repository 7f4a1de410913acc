/*
 * A phone-state listener that logs each call-state change and, when the phone rings, posts an
 * empty message to the handler it was given. The constructor stores the telephony interface and
 * the handler and records the platform SDK level. An idle state is only logged, and an off-hook
 * state does nothing.
 */
package com.quadalor.activity.callBack;

import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.quadalor.base.CustomLog;

//电话监听类, 所有的电话空中状态改变都会被监听处理
public class DirectIncomingCallListener extends PhoneStateListener {
	private final String TAG = "DirectIncomingCallListener";
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_MESSAGE_DIALOG = 3;
	private final int MSG_BIGSDK = 23;
	private final char MSG_END_OTHER_CALL_COME = 1;
	private ITelephony mPhone;
	public int nSdkVersion; 
	/**
	 * Static, so these flags are shared by all instances and can be read from other classes.
	 */
	public static boolean isCallingOk = false;
	public static boolean CALL_STATE_RINGING = false;
	private boolean CALL_STATE_OFFHOOK = false;
	Handler mHandler = null;
	public DirectIncomingCallListener(ITelephony phone, Handler handler) {

		// Turns the SDK level string into an int, so "23" becomes 23.
		nSdkVersion = Integer.parseInt(Build.VERSION.SDK);

		mHandler = handler;
		mPhone = phone;
	}

	/**
	 * 第一个参数state：通话状态，总是被传入的参数。
	 * 第二个参数incomingNumber：来电号码(是数字不是联系人字符串)
	 */
    @Override
	public void onCallStateChanged(int state, String incomingNumber) {
    	CustomLog.i(TAG, "state=" + state);

        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
            	//挂机（没有任何电话和已经章好的电话）
            	CustomLog.i(TAG,"挂机");
            	break;   
            case TelephonyManager.CALL_STATE_OFFHOOK:
            	//接听（拨打电话和建立通话中）         	
            	break;
            case TelephonyManager.CALL_STATE_RINGING:
                //来电
                Log.d(TAG, "获得来电号码：" + incomingNumber);
                
                // The char constant widens to the int what value 1, and the message is delivered
                // 100 ms later. The handler must be non-null, or a ringing call throws
                // NullPointerException.
                mHandler.sendEmptyMessageDelayed(MSG_END_OTHER_CALL_COME, 100);
                break;
            }

	}

}
