/*
 * Shows a full-screen calling screen for a callback call and drives the request through a handler.
 * The callee number, name and area label come from the launching intent. If the label is missing,
 * it is looked up on a background thread, and a three-frame icon animates meanwhile. When the dial
 * broadcast arrives, placecall asks the core service for a "call" request, and handleKcBroadcast
 * turns the JSON reply into a handler message. On success, handleBaseMessage may start auto-answer
 * through MoIncomingCallListener, which posts codes back to this same handler to answer the
 * ringing call or close the screen.
 */
package com.quadalor.activity.callBack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldara.R;
import com.android.internal.telephony.ITelephony;
import com.quadalor.DfineAction;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcJsonTool;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcLocalNameFinder;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;

public class KcCallScreenActivity extends KcBaseActivity {
	private final String TAG = "CallScreenActivity";
	private String mCalledNumber;
	private String mCalledName;
	private String mlocalname;
	/**
	 * Handler message codes. MoIncomingCallListener posts 0 and 3 to this activity's handler with
	 * the same meaning, so these values must stay equal to its own constants.
	 */
	private final char MSG_CLOSE_DLG = 0;
	private final char MSG_LOGIN_OK = 1;
	private final char MSG_LOGIN_FAIL = 2;
	private final char MSG_MESSAGE_DIALOG = 3;
	private final char MSG_UNREGISTER_CALL = 5;//增加注销回拨监听
	private final char MSG_NEED_BIND = 6;//需要绑定时的消息
	private final char MSG_UPDATE_LOCALNUME = 100;
	private TextView localNameTextView;
	private String msgString = null;
	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK); // 获得系统SDK版本
	private ITelephony mPhone;
	TelephonyManager telMgr;
	private MoIncomingCallListener mIncomingCallMonitor;

	public static boolean isAnswerCallingOk = false;
	/**
	 * The three icon codes form a cycle of 11 to 12 to 13 and back to 11, one step every 500 ms.
	 */
	private final char MSG_SHOW_CALLING_ICOON_1 = 11;
	private final char MSG_SHOW_CALLING_ICOON_2 = 12;
	private final char MSG_SHOW_CALLING_ICOON_3 = 13;
	private final char MSG_SHOW_AUTOAnSWER_DELATE = 14;
	private ImageView callingImageView;
	/**
	 * The call request starts only when this dial broadcast arrives, not when the activity is
	 * created.
	 */
	private BroadcastReceiver callDiaBroadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			placecall();
		}
	};	
	/**
	 * Must equal MoIncomingCallListener's answer code (23), which it posts 200 ms after the phone
	 * starts ringing.
	 */
	private final int MSG_BIGSDK = 23;
	/**
	 * Set false at the start of each request and true when a request fails.
	 */
	boolean needclose = false;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_call_back_screen);
		setupBackground();

		initNumbers();
		callingImageView = (ImageView) findViewById(R.id.calling_icon);
		callingImageView.setVisibility(View.VISIBLE);
		// The animation starts on frame 2, and each frame then schedules the next.
		mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_2, 500);
		MainActivity.isEnterCallScreen = true;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DfineAction.ACTION_DIAL_BroadcastReceiver);
		// Paired with the unregister call in onDestroy.
		registerReceiver(callDiaBroadReceiver, intentFilter);	
	}
	private void initNumbers(){
		Intent intent = getIntent();
		
		Bundle bundle =  intent.getExtras();
		
		// Without extras the fields stay null and no number or name is shown.
		if( bundle != null ) {
			mCalledNumber = bundle.getString("called_num");
			// Dashes are removed, so "12-34-56" becomes "123456". This cleaned form is what is
			// sent to the service and written to the call log.
			mCalledNumber = mCalledNumber.replaceAll("\\-", "");//去除号码中的横杠
			mCalledName = bundle.getString("called_name");
			

			mlocalname = bundle.getString("local_name");

			showNumbers();
		}
	}
	
	private void showNumbers(){
		// An empty or missing name falls back to the number, so the name view never shows blank.
		if(mCalledName == null || mCalledName.length()<1){
			mCalledName = mCalledNumber;
		}
		CustomLog.i(TAG, "mCalledName2=" + mCalledName);
		( (TextView)findViewById(R.id.calling_name)).setText(mCalledName);

		localNameTextView = (TextView) findViewById(R.id.calling_local);
		// A non-empty label from the intent is shown directly. Otherwise the lookup runs off the
		// UI thread, and its result comes back as MSG_UPDATE_LOCALNUME so the TextView is only
		// touched on the handler's thread.
		if (mlocalname != null && (!"".equals(mlocalname))) {
			localNameTextView.setText(mlocalname);
		} else {
			new Thread(new Runnable() {
				public void run() {
					String localString = KcLocalNameFinder.findLocalName(
							mCalledNumber, false, mContext);
					Message message = mBaseHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("local", localString);
					message.setData(bundle);
					message.what = MSG_UPDATE_LOCALNUME;
					mBaseHandler.sendMessage(message);
				}
			}).start();
		}
	}
	
	/**
	 * Takes a string resource id. The String overload below also makes the view visible first.
	 */
	private void updateProgressText(int rid) {
		((TextView) findViewById(R.id.calling_text)).setText(rid);
	}

	private void updateProgressText(String text) {
		findViewById(R.id.calling_text).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.calling_text)).setText(text);
	}

	/**
	 * Paints a gray-to-black vertical gradient, with a 32-bit window format and dithering to
	 * smooth the banding.
	 */
	private void setupBackground() {
		GradientDrawable gradientDrawable = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {
						android.graphics.Color.GRAY, android.graphics.Color.BLACK });
		gradientDrawable.setDither(true);
		getWindow().setBackgroundDrawable(gradientDrawable);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	/**
	 * Any earlier reply receiver is dropped first, so repeated dial broadcasts leave only one
	 * registered. The action registered here is the same reply action passed to
	 * requstServiceMethod, which is how the service's answer reaches handleKcBroadcast. Hashtable
	 * rejects null values, so mCalledNumber must be set before this runs.
	 */
	public void placecall() {
		unregisterKcBroadcast();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kc.logic.call");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, intentFilter);
		
		needclose=false;
		updateProgressText(R.string.callrequest);
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("callee", mCalledNumber);
		KcCoreService.requstServiceMethod(mContext, "call", bizparams, "com.kc.logic.call", "uid");
	}
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		JSONObject callResultJson;

		// The reply JSON arrives in the "msg" extra. An unparsable reply or a missing "result"
		// falls into the catch and shows the generic server-error text.
		String replyJson = intent.getStringExtra("msg");
		
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			
			callResultJson = new JSONObject(replyJson);
			String resultString = callResultJson.getString("result");
			CustomLog.i(TAG, "callResult =" + resultString);
			// Result codes are handled as follows. "0" means success. "40" closes the screen after
			// 500 ms and opens the bind dialog at 700 ms. "14" fails with the server's reason plus
			// a toast. "-99" with no network returns without sending anything, so the screen stays
			// as it is. Any other code fails with the server's reason.
			if (resultString.equals("0")) {
				// A non-empty caller number from the server replaces the stored phone number,
				// which the MSG_LOGIN_OK case then reads back for display.
				String selfpstn = KcJsonTool.GetStringFromJSON(callResultJson, "caller");
				if(selfpstn.length()>0){
					KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", selfpstn);
				}
				
				MobclickAgent.onEvent(context, "dnUndirectCallTimes");
				message.what = MSG_LOGIN_OK;
				KcCallLogItem kcCallLogItem = new KcCallLogItem();
				kcCallLogItem.callName = mCalledName;
				kcCallLogItem.callNumber = mCalledNumber;
				// The label is taken as it stands now, so it is the looked-up value only if the
				// background lookup has already delivered its result.
				kcCallLogItem.local = mlocalname;
				kcCallLogItem.calltimestamp = System.currentTimeMillis();
				kcCallLogItem.calltimelength = "2";
				kcCallLogItem.ctype = "2";
				kcCallLogItem.directCall = 1;
				KcCoreService.addCallLog(mContext, kcCallLogItem);
				
				//增加同步记录的时间
				KcUserConfig.setData(context, "LoadedSysCallLoglast_time", String.valueOf(System.currentTimeMillis()));
				
			}else if(resultString.equals("40")) {
				// In this branch message.what keeps its default of 0, which equals MSG_CLOSE_DLG,
				// so the send at the end of the method also posts a close.
				mBaseHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 500);
				mBaseHandler.sendEmptyMessageDelayed(MSG_NEED_BIND, 700);				
			} else if(resultString.equals("14")) {
				msgString = callResultJson.getString("reason");
				message.what = MSG_LOGIN_FAIL;
				showLongToast("需要绑定手机才能使用！");
			} else {
				if(resultString.equals("-99")){
					if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)){
						return;
					}
				}
				msgString = callResultJson.getString("reason");
				message.what = MSG_LOGIN_FAIL;
			}

		} catch (Exception e) {
			msgString = getResources().getString(R.string.servicer_wrong);			
			message.what = MSG_LOGIN_FAIL;
		}
		// The bundle stays empty. Failure text travels through the msgString field instead.
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);

		switch (msg.what) {
		case MSG_MESSAGE_DIALOG :
			CustomLog.i(TAG, "MSG_MESSAGE_DIALOG =MSG_MESSAGE_DIALOG");
			// The call dialog opens only if one of the two listed packages is installed.
			boolean mobileSafeInstalled = isMobile_APKExist("com.qihoo360.mobilesafe");//判断手机卫士是否安装  
			boolean phonebookInstalled = isMobile_APKExist("com.tencent.qqphonebook"); //判断QQ电话管理 				
			if(mobileSafeInstalled || phonebookInstalled){
				Intent kcIntent= new Intent(mContext,KcDialogActivity.class);
				kcIntent.putExtra("CALLDIALOG", true);
				startActivity(kcIntent);
			}			 
			break;	          
		case MSG_LOGIN_OK:
			// Auto-answer is on unless the setting has been explicitly stored as false.
			if (KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_SETTING_AUTO_ANSWER, true)) {
				StartListenAndAnswer(); // auto answer
			}			
			try {
				// This sleep blocks the handler's thread for 200 ms before the text is updated.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String registeredNumber = KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER");
			String requestOkText = new StringBuilder(getString(R.string.callrequestok)).append(registeredNumber).toString();
			( (TextView)findViewById(R.id.calling_text2)).setText(requestOkText);
			( (TextView)findViewById(R.id.calling_text2)).setVisibility(View.VISIBLE);
			// The screen closes after 30 s unless the listener's hang-up message closes it sooner.
			mBaseHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 30000);
			break;
		case MSG_LOGIN_FAIL:
			// handleKcBroadcast sets msgString before it sends this message.
			updateProgressText(msgString);
			mBaseHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 5000);
			needclose=true;
			break;

		case MSG_CLOSE_DLG:
			endCallScreen();
			break;
			
		case MSG_SHOW_CALLING_ICOON_1:
			// Each frame re-posts the next one only while the icon is visible, so hiding the icon
			// stops the cycle.
			if(callingImageView.getVisibility()==View.VISIBLE){
				callingImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.calling_icon_1));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_2, 500);//延迟500毫秒后执行
			}
			break;
			
		case MSG_SHOW_CALLING_ICOON_2:
			if(callingImageView.getVisibility()==View.VISIBLE){
				callingImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.calling_icon_2));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_3, 500);//延迟500毫秒后执行
			}
			break;
		
		case MSG_SHOW_CALLING_ICOON_3:
			if(callingImageView.getVisibility()==View.VISIBLE){
				callingImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.calling_icon_3));
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_1, 500);//延迟500毫秒后执行
			}
			break;   		
			
		case MSG_UPDATE_LOCALNUME:

			// The stored label is replaced too, so anything that reads mlocalname later uses the
			// looked-up value.
			mlocalname = msg.getData().getString("local");// 通话记录也用查到的归属地
			localNameTextView.setText(mlocalname);
			break;			
			
		case MSG_UNREGISTER_CALL:
			break;
			
		case MSG_NEED_BIND:
			Intent bindintent= new Intent(mContext,KcDialogActivity.class);
			bindintent.putExtra("messagetitle", mContext.getResources().getString(R.string.call_count_title));
			bindintent.putExtra("messagebody", mContext.getResources().getString(R.string.call_count_info));
			bindintent.putExtra("messagelink","3014");
			bindintent.putExtra("messagelinktype","in");
			bindintent.putExtra("isBindDialog",true);
			bindintent.putExtra("messagebuttontext",mContext.getResources().getString(R.string.call_count_ok));			
			// NEW_TASK is added because the activity is started through mContext.
			bindintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(bindintent);
			break;	
		case MSG_SHOW_AUTOAnSWER_DELATE:
			// This is the fallback check, run 2.8 s after the first answer attempt. It tries the
			// second method only if the listener has not yet reported off-hook or idle.
			if(!MoIncomingCallListener.isCallingOk){
				CustomLog.i(TAG, "进入第二种自动接听 方法 ");
				try {
					PhoneUtils.answerRingingCallByTelephony(mContext);
				} catch (Exception e) {
				}
			}
			break;	
			
		case MSG_BIGSDK:
			try {
				// If this first method throws, the fallback check is never scheduled.
				PhoneUtils.answerRingingCall(mContext);
				
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_AUTOAnSWER_DELATE, 2800);	//稍后检查是否已接听，未接听则换用第二种方法
			} catch (Exception e) {				
				e.printStackTrace();
			}
			break;
		}
		
	}

	private void endCallScreen() {
		// Stops call-state callbacks before finishing (also on Back) so the listener does not
		// answer later calls through a handler whose activity is gone.
		if(telMgr != null && mIncomingCallMonitor!= null){
			telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so it goes through endCallScreen rather than the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			endCallScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The phone binder is fetched by reflection on ServiceManager. If that fails, mPhone keeps its
	 * previous value (null at first), but the listener is still registered. Each call replaces any
	 * earlier listener, so only one listens at a time.
	 */
	public void StartListenAndAnswer() {
		try {

			// 获取ServiceManager类
			Class<?> c = null;
			c = Class.forName("android.os.ServiceManager");

			// 获取方法
			Method method = null;
			method = c.getMethod("getService", String.class);

			IBinder binder;
			binder = (IBinder) method.invoke(null, new Object[] { "phone" });
			mPhone = ITelephony.Stub.asInterface(binder);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mIncomingCallMonitor != null) {// 再次请求成功时先注销上一次的监听
			telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
		}
		// The listener receives this activity's handler so that it can post the close, dialog and
		// answer codes.
		mIncomingCallMonitor = new MoIncomingCallListener(mPhone, mBaseHandler);
		telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_CALL_STATE);
		
		// 15秒后发送注销回拨监听消息
		Message message = new Message();
		message.what=MSG_UNREGISTER_CALL;
		mBaseHandler.sendMessageDelayed(message, 15000);
	}
	
	 /**
	  * Scans every installed package and compares names case-insensitively, returning at the first
	  * match.
	  */
	 protected boolean isMobile_APKExist(String ApkName) {  
		 PackageManager pm = mContext.getPackageManager();  
		 boolean   flag = false;   
		 List<PackageInfo> apkList = pm.getInstalledPackages(0);  
		 for (int i=0; i<apkList.size(); i++) {  
			 PackageInfo pi = apkList.get(i);   
			 if (pi.packageName.equalsIgnoreCase(ApkName)){  
				 flag = true;  
				 break;    
			 }  
		  }   
		return flag;     
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (callDiaBroadReceiver != null) {
			unregisterReceiver(callDiaBroadReceiver);
		}
	}
}
