/*
 * A base activity that forwards messages from its own handler and deliveries to its two broadcast
 * receivers into overridable hook methods, and keeps the core service that a bound service
 * connection hands back. Each receiver hook first unregisters its own receiver, so a registered
 * receiver handles one broadcast. The receiver fields start null; the unregister methods act only
 * once a receiver has been assigned, and they clear the field afterwards.
 */
package com.quadalor.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;
import com.quadalor.service.KcCoreService;

public class KcBaseLibActivity extends Activity {
	
	/**
	 * 核心服务组件
	 * */
	protected KcCoreService kcCoreService;
	
	/**
	 * Created in onCreate, so it is null before then and is bound to the looper of the thread that
	 * runs onCreate.
	 */
	protected KcBaseHandler mBaseHandler;
	
	/**
	 * 用于接收蓝海客传递过来的消息
	 */
	protected KcBroadcastReceiver kcBroadcastReceiver;
	
	/**
	 * 用于蓝海客通知追踪单广播
	 */
	protected KcBroadcastReceiver_toTraceOrder KcBroadcastReceiver_toTraceOrder;
	private final String TAG = "KcBaseLibActivity";
	/**
	 * Set when the activity is constructed, so it refers to this activity itself rather than to
	 * the application context.
	 */
	protected Context mContext = this;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseHandler = new KcBaseHandler();
	}
	
	/**
	 * 获得应用程序中全部的里所数据
	 * @return
	 */
	public KcApplication getKcApplication(){
		// The cast succeeds only when the application class declared for the app is KcApplication;
		// otherwise it throws ClassCastException.
		return (KcApplication)getApplicationContext();
	}
	
	public class KcBaseHandler extends Handler {
	
		@Override
		public void handleMessage(Message msg) {
			// Every message goes to handleBaseMessage, which does nothing unless a subclass
			// overrides it.
			handleBaseMessage(msg);
		}
	}
	
	protected void handleBaseMessage(Message msg) {
	}
	
	/**
	 * handle KcBroadcastReceiver Kc广播处理器
	 * @param context
	 * @param intent
	 */
	protected void handleKcBroadcast(Context context,Intent intent) {
		// Unregistering before reading the extra means this receiver does not see later broadcasts
		// until it is registered again.
		unregisterKcBroadcast();
		String msg = intent.getStringExtra("msg");
		Log.i("devtag01", msg);
		
	}
	
	protected void handleKcBroadcast_toTraceOrder(Context context,Intent intent) {
		unregisterKcBroadcast_toTraceOrder();
		String msg = intent.getStringExtra("msg");
		CustomLog.i(TAG,  msg);
		
	}
	
	/**
	 * 解除KcBroadcastReceiver监听
	 */
	protected void unregisterKcBroadcast() {
		if(null != kcBroadcastReceiver) {
			// Clearing the field after unregistering keeps a second call from unregistering the
			// same receiver again, which Android rejects with IllegalArgumentException.
			this.unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}
	
	/** 
	 * 解除KcBroadcastReceiver_toTraceOrder监听
	 */
	protected void unregisterKcBroadcast_toTraceOrder() {
		if(null != KcBroadcastReceiver_toTraceOrder) {
			this.unregisterReceiver(KcBroadcastReceiver_toTraceOrder);
			KcBroadcastReceiver_toTraceOrder = null;
		}
	}
	
	/**
	 * KcBroadcastReceiver蓝海客广播接收器
	 */
	public class KcBroadcastReceiver extends BroadcastReceiver {
		public KcBroadcastReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			handleKcBroadcast(context, intent);
		}
	}
	
	/**
	 * KcBroadcastReceiver_toTraceOrder蓝海客广播接收器  用于通知追踪单
	 */
	public class KcBroadcastReceiver_toTraceOrder extends BroadcastReceiver {
		public KcBroadcastReceiver_toTraceOrder() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			handleKcBroadcast_toTraceOrder(context, intent);
		}
	}
	
	
	/**
	 * KcServiceConnection蓝海客服务链接器
	 */
	public class KcServiceConnection implements ServiceConnection {
	    @Override
	    public void onServiceConnected (ComponentName className, IBinder service){ 
	    	CustomLog.i(TAG, "onServiceConnected,serviceBinder");
	    	// The cast only holds when the binder comes from KcCoreService.MyBinder, which means a
	    	// bind within the same process.
	    	kcCoreService = ((KcCoreService.MyBinder)service).getService();
	    } 

	    @Override
	    public void onServiceDisconnected (ComponentName className){ 
	    	CustomLog.i(TAG, "onServiceDisconnected");
	    	// After a disconnect the field is null, so any code that uses kcCoreService must check
	    	// it first.
	    	kcCoreService = null;
	    } 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the general receiver is released here.
		unregisterKcBroadcast();
	}
}
