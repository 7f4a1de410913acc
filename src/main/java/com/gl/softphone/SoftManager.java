/*
 * Wraps two native telephony engines behind one lazily created singleton, with getInstance loading
 * the native libraries before any native method is used. Every public sm_ method is synchronized
 * on the instance, and most of them simply forward to a private native method and return its
 * result. The spInit group (register, call, accept, hang up, DTMF, audio routing, config) expects
 * sm_spInit first, and needs it again after sm_spDestroy. The voe group has its own init, destroy,
 * config and audio start and stop calls. The class also implements its three listener interfaces.
 * sm_spInit hands this object to the native side for call and log events, and callState,
 * voeCallState and logBack log each event and forward it to every listener in the matching
 * copy-on-write list.
 */
package com.gl.softphone;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoftManager implements CallStateListener, VoeCallStateListener, LogStateListener {

	// ***************************************************/
	// *********** Registration state constants **************************/
	// ***************************************************/
	static final int LinphoneRegistrationNone = 10;
	/**
	 * Registration states use consecutive codes 10 to 14, None being 10; they are package-private,
	 * so only classes in com.gl.softphone can see them.
	 */
	static final int LinphoneRegistrationOk = 11;
	static final int LinphoneRegistrationFailed = 12;
	static final int LinphoneRegistrationProgress = 13;
	static final int LinphoneRegistrationCleared = 14;


	// ***************************************************/
	// *************** External Callback **************************/
	// ***************************************************/
	private CopyOnWriteArrayList<CallStateListener> listenerList = new CopyOnWriteArrayList<CallStateListener>();
	/**
	 * Copy-on-write lists let the callback methods iterate over a snapshot while other threads add
	 * or remove listeners, so no ConcurrentModificationException is thrown and a listener removed
	 * mid-dispatch may still get that one event.
	 */
	private CopyOnWriteArrayList<VoeCallStateListener> voeListenerList = new CopyOnWriteArrayList<VoeCallStateListener>();
	private CopyOnWriteArrayList<LogStateListener> logListenerList = new CopyOnWriteArrayList<LogStateListener>();

	
	// ***************************************************/
	// ********** Private/Public members ***********************/
	// ***************************************************/
	public static SoftManager Single = null;

	//Log
	private boolean logBackPrint = false;  //关闭日志
	/**
	 * Opened in sm_spInit and closed in sm_spDestroy only when logBackPrint is true; otherwise it
	 * stays null and logBack never touches it.
	 */
	FileOutputStream flogBack;
	/**
	 * Absolute path the log file is created at; if opening it fails, sm_spInit prints the
	 * exception and leaves flogBack null.
	 */
	String fileName = "/sdcard/logBack.bin";

	/*  
	 *  加载实际库文件
	 */
	private static void loadOptionalLibrary(String s) {   	
		try {    
		System.loadLibrary(s);   	} 
		catch (Throwable e) {}
		}
	
	/**
	 * The first call creates the instance and loads the native libraries; later calls skip both
	 * and return the same object. A System.loadLibrary failure propagates out as an
	 * UnsatisfiedLinkError.
	 */
	public static SoftManager getInstance() {
		if (Single == null) {
			Single = new SoftManager();
			// Build.VERSION.SDK is the API level as a string; once parsed, a value below
			// GINGERBREAD (9), for example 8, makes OpenSLES load before VoGo and TGo.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD) {    
				System.loadLibrary("OpenSLES");   
				}
			System.loadLibrary("VoGo"); 

			System.loadLibrary("TGo");
		}
		
		return Single;
	}
		
	
	private native int loadMediaEngine(int engine);

	/**
	 * The int returned by the native loader is discarded, so callers cannot see whether loading
	 * the engine for cpuId succeeded.
	 */
	public synchronized void sm_loadMediaEngine(int cpuId) {
		
		loadMediaEngine(cpuId);
	}



	// ***************************************************/
	// *************************Tgo**********************************/
	// ***************************************************/
	private SoftManager() {

	}
	

	//Get the statistic of the call
	private native int getEmodelValue(EmodelInfo emodel_mos,EmodelInfo emodel_tr,EmodelInfo emodel_ppl,EmodelInfo emodel_burstr,EmodelInfo emodel_ie);
	/**
	 * Passes the five EmodelInfo references held by ev straight to native code; EmodelValue never
	 * creates them, so they are whatever the caller assigned, null by default. The native status
	 * is discarded, unlike in sm_voeGetEmodelValue.
	 */
	public synchronized void sm_getEmodelValue(EmodelValue ev) {
		
		getEmodelValue(ev.emodel_mos , ev.emodel_tr , ev.emodel_ppl , ev.emodel_burstr  , ev.emodel_ie);
		
	}
	
	private native int setAndroidApi(int api);
	public synchronized int sm_setAndroidApi(int sdkVer) {
		
		return setAndroidApi(sdkVer);
	}

	
	
	// *********************************************************
	private native void setDebugMode(boolean enabled);

	public synchronized void sm_setDebugMode(boolean enable) {
		
		setDebugMode(enable);
	}
	
	private native String getVersion();

	public synchronized String sm_getVersion() {

		return getVersion();
	} 

	private native int setLogPath(int logLevel, String logName);

	public synchronized int sm_setLogPath(int logLevel, String logName) {
		return setLogPath(logLevel, logName);
	}
	
	
	//函数名称：spInit
	//函数功能：初始化敏感信息与配置，供程序调用其它接口前调用，必须最先调用。
	private native int spInit(String stKeyFile, String stDeviceid, String appid,
			String appver);
	/**
	 * Runs in a fixed order: it opens the log file if logging is on, registers this object for
	 * native call and log callbacks, calls the native spInit, then reads the current config and
	 * writes it back with two RTP fields overridden. The config step runs whatever spInit
	 * returned, and only spInit's result is returned.
	 */
	public synchronized int sm_spInit(String stKeyFile, String stDeviceid, String appid,
			String appver) {
		
		try{
			if(logBackPrint)flogBack = new FileOutputStream(fileName);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Both registrations pass this, so native events arrive at callState and logBack, which
		// relay them to the listener lists.
		registerCallback(this);
		registerLogCallBack(this);
		int spInit = spInit(stKeyFile,stDeviceid,appid,appver);



		TgoConfig tgoConfig = new TgoConfig();
		VqeConfig vqeConfig = new VqeConfig();
		RtpConfig rtpConfig = new RtpConfig();

		// The three new objects are filled as out-parameters; getConfig's return code is not
		// checked before they are modified and written back.
		sm_getConfig(tgoConfig,vqeConfig,rtpConfig);
		// Verbose logging of selected config fields under tag haha; the values are concatenated
		// without separators, so adjacent numbers run together.
		Log.v("haha","tgo =)"+tgoConfig.ucPhoneProtocol+tgoConfig.ucEmodelEnable+tgoConfig.ucRealTimeType+tgoConfig.ucVideoEnable);
		Log.v("haha","vqe =)"+vqeConfig.Agc_enable+vqeConfig.Agc_Rx_enable+vqeConfig.Ec_enable+vqeConfig.Ns_enable+vqeConfig.Ns_Rx_enable);
		Log.v("haha","rtp =)"+rtpConfig.uiFixLowPayload+rtpConfig.uiRTPTimeout);
		// Only these two RTP fields change; every other field of the three configs goes back with
		// the values getConfig produced.
		rtpConfig.uiRTPTimeout=20;
		rtpConfig.uiFixLowPayload=false;
		// Passes null for VigoConfig, so only the TGo, VQE and RTP settings are supplied.
		sm_setConfig(tgoConfig,null,vqeConfig,rtpConfig);




		return spInit;
	}
	
	/**
	 * 函数功能：清理程序退出的资源，调用spDestroy()后，需要重新调用spInit()，才能使用其它接口。
	 */
	private native void spDestroy();
	/**
	 * Closes the log file before the native teardown; an exception from close is printed and
	 * spDestroy still runs.
	 */
	public synchronized void sm_spDestroy() {
		try {
			if(logBackPrint)flogBack.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		spDestroy();
	}

	
	/**
	 * 函数功能：注册
	 * @param ip
	 * @param id
	 * @param pwd
	 * @param displayName
	 * @param enable
	 */
	
	private native int register(String ip, String id, String pwd, String displayName, boolean enable);
	public synchronized int sm_register(String ip, String id, String pwd, String displayName, boolean enable) {
		
		return register(ip, id, pwd, displayName, enable);
	}
			
	
	//unRegisterUA
	private native void unRegister();
	public synchronized void sm_unRegister() {
		
		unRegister();
	}
	

	private native void call(String callee);
	public synchronized void sm_call(String callee) {
		
		call(callee);
	}

	private native void acceptCall();
	public synchronized void sm_acceptCall() {
		
		acceptCall();
	}
	
	private native void handupCall();
	public synchronized void sm_handupCall() {
		
		handupCall();
	}
	
	private native void sendDTMF(char number);
	public synchronized void sm_sendDTMF(char number) {
		
		sendDTMF(number);
	}
	
	
	private native void setAndroidContext(Context mContext);
	public synchronized void sm_setAndroidContext(Context mContext)
	{
		
		setAndroidContext(mContext);
	}

	private native void muteMic(boolean isMicMuted);
	public synchronized void sm_muteMic(boolean isMicMuted) {
		
		muteMic(isMicMuted);
	}
	

	private native void enableSpeaker(boolean isSpeakerEnabled);

	public synchronized void sm_enableSpeaker(boolean isSpeakerEnabled) {

		enableSpeaker(isSpeakerEnabled);
	}
	


	private native  boolean soundStarted();

	public synchronized  boolean sm_soundStarted() {

		return  soundStarted();
	}

	private native void setConfig(TgoConfig tgoConfig,VigoConfig vigoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig);
	/**
	 * Each config object is passed through as given; sm_spInit calls this with null for
	 * vigoConfig.
	 */
	public synchronized void sm_setConfig(TgoConfig tgoConfig,VigoConfig vigoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig) {
		
		setConfig(tgoConfig,vigoConfig,vqeConfig,rtpConfig);
	}
	
	private native int getConfig(TgoConfig tgoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig);
	/**
	 * The caller allocates the three objects and the native side fills them; the int result is
	 * returned unchanged.
	 */
	public synchronized int sm_getConfig(TgoConfig tgoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig) {

			return getConfig(tgoConfig,vqeConfig,rtpConfig);

	}
	

	private native void enableKeepAlive(boolean bEnableKeepAlive);
	public synchronized void sm_enableKeepAlive(boolean bEnableKeepAlive) {
		
		enableKeepAlive(bEnableKeepAlive);
	}
	
	/**
	 * 
	 * @category set speaker volume
	 * @param vol
	 */
	 private native int setSpeakerVol(int vol);
	 
	 public synchronized int sm_setSpeakerVol(int vol){
		return setSpeakerVol(vol);
	 }

	 /**
	  * 获取注册状态
	  * 
	  * @return
	  */
	 private native int getRegisterState();
	 public synchronized int sm_getRigisterState(){
		 
		 return getRegisterState();
	 }	 
	 
	 
		/**
		 * voe
		 */
	 private native int voeInit();
	 /**
	  * Entry to the voe engine, whose init, destroy, config, audio and E-model calls are separate
	  * from the spInit group but share this object's lock.
	  */
	 public synchronized int sm_voeInit(){
		 
		 return voeInit();
	 }
	 
	 private native void voeDestroy();
	 public synchronized void sm_voeDestroy(){
		 voeDestroy();
	 }
	 
	 private native int voeSetAndroidApi(int api);
	 public synchronized int sm_voeSetAndroidApi(int sdkVer) {
			
			return voeSetAndroidApi(sdkVer);
		}

	
	 private native void voeStartAuido(int payload, String remote_ip, int remote_port);
	 /**
	  * Starts audio toward remote_ip and remote_port with the given payload; sm_voeStopAuido is
	  * its counterpart.
	  */
	 public synchronized void sm_voeStartAuido(int payload, String remote_ip, int remote_port) {
			
			voeStartAuido(payload, remote_ip, remote_port);
		}

	 private native void voeStopAuido();
	 public synchronized void sm_voeStopAuido() {
			
			voeStopAuido();
		}


	 private native int voeGetState();
	 public synchronized int sm_voeGetState(){
		 
		 return voeGetState();
	 }

	 
	 private native void voeSendDTMF(char dtmf);
	 public synchronized void sm_voeSendDTMF(char dtmf) {
			
			voeSendDTMF(dtmf);
		}

	 
	private native void voeMuteMic(boolean isMicMuted);
	public synchronized void sm_voeMuteMic(boolean isMicMuted) {
			
			voeMuteMic(isMicMuted);
	}
	
	private native void voeEnableSpeaker(boolean isSpeakerEnabled);
	public synchronized void sm_voeEnableSpeaker(boolean isSpeakerEnabled) {
			
			voeEnableSpeaker(isSpeakerEnabled);
	}
	
	private native void voeSetConfig(TgoConfig tgoConfig,VigoConfig vigoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig);
	public synchronized void sm_voeSetConfig(TgoConfig tgoConfig,VigoConfig vigoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig) {
			
			voeSetConfig(tgoConfig,vigoConfig,vqeConfig,rtpConfig);
	}

	private native void voeSetConfig(VqeConfig vqeConfig,RtpConfig rtpConfig);
	
	private native int voeGetConfig(TgoConfig tgoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig);
	public synchronized int sm_voeGetConfig(TgoConfig tgoConfig,VqeConfig vqeConfig,RtpConfig rtpConfig){
		
		return voeGetConfig(tgoConfig,vqeConfig,rtpConfig);
	}
	
	private native int voeGetEmodelValue(EmodelInfo emodel_mos,EmodelInfo emodel_tr,EmodelInfo emodel_ppl,EmodelInfo emodel_burstr,EmodelInfo emodel_ie);
	/**
	 * Same argument passing as sm_getEmodelValue, but the native status is returned to the caller.
	 */
	public synchronized int sm_voeGetEmodelValue(EmodelValue ev) {
		
		return  voeGetEmodelValue(ev.emodel_mos , ev.emodel_tr , ev.emodel_ppl , ev.emodel_burstr  , ev.emodel_ie);
	}
	
	private native void voeSetAndroidContext(Context mContext);
	public synchronized void sm_voeSetAndroidContext(Context mContext)
	{
		
		voeSetAndroidContext(mContext);
	}

	private native  boolean voeSoundStarted();

	public synchronized  boolean sm_voeSoundStarted() {

		return  voeSoundStarted();
	}

	private native int[] voeGetAudioCodecs();
	public synchronized int[] sm_voeGetAudioCodecs(){
		
		return voeGetAudioCodecs();
	}	
	
	private native String voeGetVersion();

	public synchronized String sm_voeGetVersion() {

		return voeGetVersion();
	} 

	//***************************************************************************************************

	/**
	 * Log消息接口
	 */
	public void logAddListener(LogStateListener logStateListener){
		// The contains check keeps each listener in the list at most once, so it receives each log
		// event a single time.
		if(!logListenerList.contains(logStateListener)){
			logListenerList.add(logStateListener);
		}
	}
	
	
	public void logRemoveLogListener(LogStateListener logStateListener){
		// Removing a listener that was never added does nothing; the same holds for the call and
		// voe lists.
		if(logListenerList.contains(logStateListener)){
			logListenerList.remove(logStateListener);
		}
	}

	
	

	/**
	 * 消息接口
	 */
	public void addListener(CallStateListener callStateListener){
		// Same duplicate guard as for log listeners, so adding a call listener twice still gives
		// one delivery per event.
		if(!listenerList.contains(callStateListener)){
			listenerList.add(callStateListener);
		}
	}
	
	
	public void removeListener(CallStateListener callStateListener){
		if(listenerList.contains(callStateListener)){
			listenerList.remove(callStateListener);
		}
	}

	public void voeAddListener(VoeCallStateListener callStateListener){
		// Voe listeners live in their own list and are reached only through voeCallState, not
		// callState.
		if(!voeListenerList.contains(callStateListener)){
			voeListenerList.add(callStateListener);
		}
	}
	
	
	public void voeRemoveListener(VoeCallStateListener callStateListener){
		if(voeListenerList.contains(callStateListener)){
			voeListenerList.remove(callStateListener);
		}
	}
	
	

	/**
	 * 消息接口
	 */
	private native void registerCallback(CallStateListener callStateListener);	
	/**
	 * Being synchronized, this holds the SoftManager lock while it logs and calls each listener in
	 * turn, so sm_ methods on other threads wait until every listener returns; a listener may call
	 * sm_ methods on the same thread because the lock is reentrant.
	 */
	@Override
	public synchronized void callState(int type, int cause, String info,int online) {
		Log.v("haha","java type = "+type+"  state="+cause+"  someThing ="+info+"   code="+online);
		for (CallStateListener callStateListener : listenerList) {
			callStateListener.callState(type, cause, info, online);
		  }
		
	}
	
	 private native void voeRigisterCallback(VoeCallStateListener callStateListener);
	 /**
	  * Same locked dispatch as callState, but for VoeCallStateListener entries and under log tag
	  * voe.
	  */
	 @Override
	 public synchronized void voeCallState(int state, int cause, String info) {
		 Log.v("voe","voe  type = "+state+"  state="+cause+"  someThing ="+info+"  end");
		 for (VoeCallStateListener voeCallStateListener : voeListenerList) {
			 voeCallStateListener.voeCallState(state, cause, info);
		  }
		 
	 }
	 
	 
	 //log
	 private native int registerLogCallBack(LogStateListener callback);
	 /**
	  * Unlike the other two callbacks this one is not synchronized. With logBackPrint on, level 1
	  * is written as Info and level 4 as Error, while other levels are only flushed; every level
	  * is then logged under tag logtrace and forwarded to each log listener.
	  */
	 @Override
	 public void logBack(String log,String detail,int level) {
		 // Any write failure, including a null flogBack after a failed open, is printed and
		 // swallowed, so logcat output and listener dispatch still happen.
		 try{
			  if(logBackPrint){
				  if(level==1){
					  flogBack.write(("Info--detail:"+detail+"\n\n").getBytes());
				  }else if(level==4){
					  flogBack.write(("Error--detail:"+detail+"\n\n").getBytes());
				  }
			   flogBack.flush();
			  }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 
		 Log.v("logtrace","log  summary = "+log+"  detail="+detail+"level = " + level);
		 for (LogStateListener logStateListener : logListenerList) {
			 logStateListener.logBack(log, detail, level);
		  }
	 }


}
