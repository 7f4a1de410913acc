/*
 * Watches phone call state for the callback and answers it automatically. On ringing above Froyo
 * it asks the handler to answer by posting code 23 after 200 ms; on older versions it calls
 * answerRingingCall through reflection on the given ITelephony. Off-hook marks the call as
 * connected and records the start time. Idle after off-hook records the end time and asks the
 * handler to close after one second. Every callback also schedules a 35-second check that posts
 * code 3 if neither ringing nor off-hook has been seen.
 */
package com.quadalor.activity.callBack;

import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;

import java.util.Timer;
import java.util.TimerTask;

public class MoIncomingCallListener extends PhoneStateListener{
	private final String TAG = "MoIncomingCallListener";
	/**
	 * This flag is static and shared by all instances, so the constructor clears it for each new
	 * request.
	 */
	public static boolean CALL_STATE_RINGING = false;
	private boolean CALL_STATE_OFFHOOK = false;
	/**
	 * The activity reads this flag to decide whether to try its second answer method.
	 */
	public static boolean isCallingOk = false;
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_MESSAGE_DIALOG = 3;
	private final int MSG_BIGSDK = 23; //自动接听消息
	Handler mHandler = null;
	private ITelephony mPhone;
	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK); // 获得系统SDK版本
	public MoIncomingCallListener(ITelephony phone,Handler handler) {
		super();
		mHandler=handler;
		mPhone=phone;
		CALL_STATE_RINGING = false;// 每次回拨请求重新判断是否响铃
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {		
		CustomLog.i(TAG, "state=" + state);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			
			isCallingOk = false;
			CALL_STATE_RINGING = true;
			CustomLog.i(TAG,"获得的开发版本号是:"+ nSdkVersion);
			// Above Froyo the answer attempt goes through the handler rather than being made here.
			if (nSdkVersion > Build.VERSION_CODES.FROYO) {
				CustomLog.i(TAG, "自动接听支持2.3系统");
				if(mHandler!=null){
					mHandler.sendEmptyMessageDelayed(MSG_BIGSDK, 200);
				}
				
			}else{
				CustomLog.i(TAG, "自动接听支持2.3或以下系统");
				Log.d(TAG, "获得来电号码：" + incomingNumber);				
				try {
					Thread.sleep(200);
					mPhone.getClass().getMethod("answerRingingCall").invoke(mPhone);
				}catch (Exception e) {
					 e.printStackTrace();
				 } 
			}
			
			
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			CALL_STATE_OFFHOOK = true;
			isCallingOk = true;
			KcUserConfig.CallBackStartTime=System.currentTimeMillis()/1000;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			isCallingOk = true;
			CustomLog.i(TAG, "===========TelephonyManager.CALL_STATE_IDLE============" +
					"\nCALL_STATE_OFFHOOK=" + CALL_STATE_OFFHOOK);
			if(mHandler!=null && CALL_STATE_OFFHOOK){
				KcUserConfig.CallBackEndTime=System.currentTimeMillis()/1000;
				CustomLog.i(TAG, "挂机");
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 1000);
			}		
			break;
		default:
			break;
		}
		
		  // 35秒后仍未响铃也未接通时提示
		  final Timer noAnswerTimer=new Timer();
		  TimerTask task=new TimerTask()
          {
          public void run()
          {
          	if (!CALL_STATE_RINGING && !CALL_STATE_OFFHOOK) {
      			mHandler.sendEmptyMessage(MSG_MESSAGE_DIALOG);
      		}
          	noAnswerTimer.cancel();
          }
          };
          
          noAnswerTimer.schedule(task, 35000);	
	}	

}
