/*
 * Drives a staged series of local reminder notifications. A stored push state picks a row of delay
 * intervals and a row of messages, and an index kept in preferences walks along that row. Alarms
 * set through AlarmManager broadcast a code that localPushBroadcast dispatches on: 6 advances the
 * separate fourth-row track, 7 and 8 show a message saved earlier for the next 15:00 or 23:00
 * slot, and other codes, in practice 5, advance the main track. Progress lives in KcUserConfig
 * keys rather than in fields, so it survives restarts, and turnOnDeviceRestartAlarm rebuilds the
 * pending alarm from those keys.
 */
package com.quadalor.msg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcRc4;

import java.util.Calendar;
import java.util.Date;

public class KcLocalPush {
	
	/**
	 * Push states; startNextAlarm also receives the values 0, 1 and 2 as PushDate row numbers.
	 */
	public static final char KC_ACTION_INSTOREG = 0; //去安装并注册
	public static final char KC_ACTION_INSNOREG = 1; //装了没注册
	public static final char KC_ACTION_REGTOEXP = 2; //去注册体验
	public static final char KC_ACTION_REGNOEXP = 3; //体验了没使用
	public static final char KC_ACTION_EXPTOREC = 4; //去回复体验
	public static final char KC_ACTION_EXPNOREC = 5; //体验了没回复
	public static final char KC_ACTION_RECSUCCEED = 6; //成功体验
	
	/**
	 * Alarm request codes, also sent back in the LOCALPUSHACTION extra: 7 and 8 trigger display of
	 * a saved message, 5 advances the main track and 6 the fourth-row track.
	 */
	private final static int PUSHMSGALARM = 7;
	private final static int T4PUSHMSGALARM = 8;
	private final static int PushAlarm = 5;
	private final static int PushT4Alarm = 6;
	
	/**
	 * Created once by getInstance, so the schedule it loads comes from the context of the first
	 * call.
	 */
	private static KcLocalPush sInstance;
	
	//推送间隔(毫秒)，每行对应一组推送状态
	private long[][] PushDate = null;
	/**
	 * Each entry is notification text, a '|' and a second part passed on as the messagelink extra.
	 * The rows hold 6, 6, 5 and 3 entries, matching the default PushDate rows; row 3 serves the
	 * track started by startT4Alarm.
	 */
	private final String[][]  PushMessage = 
		{{"【"+DfineAction.product+"电话】顶级通讯，让您沟通无限!赶紧来注册吧！|500", 
			"【"+DfineAction.product+"电话】顶级通话让您沟通如此精彩，现在启程！|500",
			"【"+DfineAction.product+"电话】"+DfineAction.product+"，让您沟通无限，现在开启>>|500",
			"【"+DfineAction.product+"电话】"+DfineAction.product+"通讯，让您沟通无限可能，现在开启>>|500",
			"【"+DfineAction.product+"电话】"+DfineAction.product+"，您的顶级通话之选，现在体验>>|500",
			"【"+DfineAction.product+"电话】感受最顶级通话音质，现在体验>>|500"},
          
        {"【"+DfineAction.product+"电话】"+DfineAction.product+"，让您沟通无限，给TA打个电话吧>>|000", 
			"【"+DfineAction.product+"电话】"+DfineAction.product+"，让您沟通无限可能，打个电话告诉TA>>|200",  
			"【"+DfineAction.product+"电话】让情感化成一通电话，"+DfineAction.product+"帮您传递一切情感>>|200",  
			"【"+DfineAction.product+"电话】爱要及时，"+DfineAction.product+"帮您传递一切情感>>|200", 
			"【"+DfineAction.product+"电话】爱无界限，"+DfineAction.product+"帮您传递最真实的情感>>|000", 
			"【"+DfineAction.product+"电话】爱要说出来，"+DfineAction.product+"帮你沟通无限可能>>|000"},
	
        {"【"+DfineAction.product+"电话】最深的话要说出来，现在开始沟通无限可能吧>>|200", 
			"【"+DfineAction.product+"电话】给TA充个话费，让TA记得你>>|200",  
			"【"+DfineAction.product+"电话】关键时刻怎能没话费，现在就去充>>|200",  
			"【"+DfineAction.product+"电话】充个话费，给你的男神/女神打个电话吧>>|200",
			"【"+DfineAction.product+"电话】话费看似普通但是却是您不可缺少的，开始充值>>|200"},
			
		{"【"+DfineAction.product+"电话】"+DfineAction.product+"，帮你沟通无限可能>>|000", 
			"【"+DfineAction.product+"电话】"+DfineAction.product+"，最优质的语音体验帮您拉近你我距离！|000",  
			"【"+DfineAction.product+"电话】亲，有想法可以找我们聊聊喔！|000"}};
	
	/**
	 * Replaced on every sendNotificon call, so they only ever hold the most recent notification.
	 */
	private NotificationManager m_NotificationManager;
	private Notification m_Notification;
	private PendingIntent m_PendingIntent;
	
	/**
	 * Loads the interval table from the JKey_LocalPushDate preference; setPushDate falls back to
	 * defaults when it is absent or malformed.
	 */
	public KcLocalPush(Context mContext) {
		setPushDate(KcUserConfig.getDataString(mContext, "JKey_LocalPushDate"));
	}
	
	public static KcLocalPush getInstance(Context context) {
		if(sInstance == null){
			sInstance = new KcLocalPush(context);
		}
		return sInstance;
	}

	/**
	 * Expects a nested array of millisecond intervals such as [[3600000,10800000],[900000]], one
	 * inner array per push-state row.
	 */
	public void setPushDate(String dateStr) {
		try {

			if(dateStr != null && !dateStr.equals("")){
				// Strips the outer brackets and any quote-space-quote, then splits between inner
				// arrays: the example becomes "3600000,10800000],[900000", which splits into
				// "3600000,10800000" and "900000".
				String[] groups = dateStr.replaceAll("\\[\\[|\\]\\]|\" \"", "").split("\\]\\,\\[");
				PushDate = new long[groups.length][];
				for(int i=0; i<groups.length; i++){
					String[] intervals = groups[i].split(",");
					PushDate[i] = new long[intervals.length];
					for(int j=0; j<intervals.length; j++){
						PushDate[i][j] = Long.parseLong(intervals[j]);
					}
				}
			}
		} catch (Exception e) {
			// A bad number discards partial results, and the finally block then installs defaults,
			// so PushDate is never null once this method returns.
			PushDate = null;
		}finally{
			if(PushDate == null){
				// Defaults in milliseconds: row 0 is 1h, 3h, then 12h four times; row 1 is 15 min,
				// then 1, 1, 2, 4 and 8 days; row 2 is 2, 1, 2, 4 and 8 days; row 3 is three 3-day
				// gaps. The largest, 8 days (691,200,000), still fits the int arithmetic.
				PushDate = new long[][] {{1000*60*60, 1000*60*60*3, 1000*60*60*12, 1000*60*60*12, 1000*60*60*12, 1000*60*60*12}, 
						{1000*60*15, 1000*60*60*24, 1000*60*60*24, 1000*60*60*24*2, 1000*60*60*24*4, 1000*60*60*24*8},
						{1000*60*60*24*2, 1000*60*60*24, 1000*60*60*24*2, 1000*60*60*24*4, 1000*60*60*24*8},
						{1000*60*60*24*3, 1000*60*60*24*3, 1000*60*60*24*3}};
			}
		}
	}

	/**
	 * Returns the next display slot at 15:00 or 23:00 local time, so saved messages are not shown
	 * at the moment an interval alarm fires.
	 */
	private long getPushDate(Context mContext, long currTime) {

		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(currTime);
		tempCalendar.clear(Calendar.HOUR_OF_DAY);
		tempCalendar.clear(Calendar.MINUTE);
		tempCalendar.set(Calendar.HOUR_OF_DAY, 15);
		tempCalendar.set(Calendar.MINUTE, 0);
		tempCalendar.set(Calendar.SECOND, 0);
		// Milliseconds are carried over from currTime, because only hour, minute and second are
		// reset.
		long date1 = tempCalendar.getTimeInMillis();

		tempCalendar.clear(Calendar.HOUR_OF_DAY);
		tempCalendar.clear(Calendar.MINUTE);
		tempCalendar.set(Calendar.HOUR_OF_DAY, 23);
		tempCalendar.set(Calendar.MINUTE, 0);
		tempCalendar.set(Calendar.SECOND, 0);
		long date2 = tempCalendar.getTimeInMillis();

		// Examples: 10:00 gives 15:00 today, 16:30 gives 23:00 today, and 23:30 (or exactly 15:00)
		// gives 15:00 tomorrow.
		if (currTime >= date1) {
			if (currTime > date1 && currTime < date2) {
				date1 = date2;
			} else {
				date1 = date1 + 86400000;
			}
		}
		return date1;
	}

	public void setAlarmTime(Context mContext, long pushDate, int code) {
		CustomLog.i("PUSH", "PUSH DATE:"+new Date(pushDate).toString()+", requestCode = "+code);
		
		// Only main-track alarms record their start time in preferences.
		if (code == PushAlarm) {
			KcUserConfig.setData(mContext, "JKey_PushAlarmStartDate", new Date(pushDate).toString());
		}
		
		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("android.alarm.localpush.action.sscall");
		intent.putExtra("LOCALPUSHACTION", code);
		// Using the code as request code keeps the alarms for different codes apart.
		// FLAG_UPDATE_CURRENT refreshes the extra, and set() replaces any earlier alarm for an
		// equal PendingIntent, so each code has at most one alarm pending.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.set(AlarmManager.RTC_WAKEUP, pushDate, sender);
	}

	/**
	 * Rebuilds a PendingIntent with the same action and the PushAlarm request code so that
	 * AlarmManager can match and cancel the main-track alarm.
	 */
	private void closeAlarm(Context mContext, int code) {
		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("android.alarm.localpush.action.sscall");
		PendingIntent sender = PendingIntent.getBroadcast(mContext, PushAlarm, intent, code);
		alarm.cancel(sender);
	}

	public void startAlarm(int localPushState, Context mContext) {
		// Nothing is saved or scheduled, not even the state, unless JKey_IsRunLocalPush is true.
		if(KcUserConfig.getDataBoolean(mContext, "JKey_IsRunLocalPush", false)){
			KcUserConfig.setData(mContext, "jkey_localpushstate", localPushState);
			try {
				// Each stage sets the index its track resumes from. REGNOEXP starts at 2 and
				// EXPNOREC at 1, because entries before that were already used by the preceding
				// state.
				if(localPushState == KC_ACTION_INSTOREG || localPushState == KC_ACTION_INSNOREG){
					//安装阶段无需重设序号
				} else if(localPushState == KC_ACTION_REGTOEXP){
					KcUserConfig.setData(mContext, "PushSendIndex", 0);
				} else if(localPushState == KC_ACTION_REGNOEXP){
					KcUserConfig.setData(mContext, "PushSendIndex", 2);
				} else if(localPushState == KC_ACTION_EXPTOREC){
					KcUserConfig.setData(mContext, "PushSendIndex", 0);
				}else if(localPushState == KC_ACTION_EXPNOREC){
					KcUserConfig.setData(mContext, "PushSendIndex", 1);
				}else if(localPushState == KC_ACTION_RECSUCCEED){
					closeAlarm(mContext, PushAlarm);
				}
				// For state 6 this schedules nothing, because turnOnDeviceRestartAlarm has no case
				// for it.
				turnOnDeviceRestartAlarm(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void startT4Alarm(Context mContext) {
		// Needs a fourth row. The track starts at index 0 and first fires after PushDate[3][0], 3
		// days under the defaults.
		if(PushDate != null && PushDate.length >= 4){
			KcUserConfig.setData(mContext, "JKey_T4PushSendIndex", 0);
			setAlarmTime(mContext, System.currentTimeMillis() + PushDate[3][0], PushT4Alarm);
		}
	}
	
	public void setRecSucceedState(Context mContext){
		// Unlike startAlarm, this cancels the alarm and records state 6 whether or not
		// JKey_IsRunLocalPush is set.
		closeAlarm(mContext, PushAlarm);
		KcUserConfig.setData(mContext, "jkey_localpushstate", KC_ACTION_RECSUCCEED);
	}
	
	//按当前推送状态和序号重新设置推送闹钟
	public void turnOnDeviceRestartAlarm(Context mContext){
		// States map in pairs onto rows: 0/1 to row 0, 2/3 to row 1 and 4/5 to row 2. Example:
		// state 2 with index 0 schedules now + 15 minutes under the defaults. An index past the
		// end of the row schedules nothing, which ends the track.
		int index = KcUserConfig.getDataInt(mContext, "PushSendIndex");
		switch (KcUserConfig.getDataInt(mContext, "jkey_localpushstate")) {
		case KC_ACTION_INSTOREG:
		case KC_ACTION_INSNOREG:
			if(PushDate != null && index < PushDate[0].length)
				setAlarmTime(mContext, System.currentTimeMillis() + PushDate[0][index], PushAlarm);
			break;
		case KC_ACTION_REGTOEXP:
		case KC_ACTION_REGNOEXP:
			if(PushDate != null && index < PushDate[1].length)
				setAlarmTime(mContext, System.currentTimeMillis() + PushDate[1][index], PushAlarm);
			break;
		case KC_ACTION_EXPTOREC:
		case KC_ACTION_EXPNOREC:
			if(PushDate != null && index < PushDate[2].length)
				setAlarmTime(mContext, System.currentTimeMillis() + PushDate[2][index], PushAlarm);
			break;
		}
	}	
	
	public void localPushBroadcast(Context mContext, int msgCode) {
				
		// -1 is ignored.
		if(msgCode == -1){
			return;
		}
		if(msgCode == PUSHMSGALARM || msgCode == T4PUSHMSGALARM){
			sendNotificon(mContext);
		} else if(msgCode == PushT4Alarm){
			// Saves this message for the next 15:00/23:00 slot under code 8, then chains the next
			// fourth-row interval while entries remain.
			int index = KcUserConfig.getDataInt(mContext, "JKey_T4PushSendIndex");
			KcUserConfig.setData(mContext, "JKey_T4PushSendMessage", PushMessage[3][index]);
			setAlarmTime(mContext, getPushDate(mContext, System.currentTimeMillis()), T4PUSHMSGALARM);
			if(PushDate != null && index + 1 < PushDate[3].length){
				KcUserConfig.setData(mContext, "JKey_T4PushSendIndex", index + 1);
				setAlarmTime(mContext, System.currentTimeMillis() + PushDate[3][index + 1], PushT4Alarm);
			}
		}else{
			// Main track: index 0 of a state shows its message at once, while later indexes save
			// the message for the next display slot and chain the next interval.
			int index = KcUserConfig.getDataInt(mContext, "PushSendIndex");
			long pushDate ;
			String[] msgAndLink ;
			switch (KcUserConfig.getDataInt(mContext, "jkey_localpushstate", KC_ACTION_INSTOREG)) {

			case KC_ACTION_INSTOREG:
				if(index == 0){
					msgAndLink = PushMessage[0][index].split("\\|");
					
					CustomLog.i("PUSH", "PushMessage[0][0]"+ PushMessage[0][0]);
					
					if(msgAndLink != null && msgAndLink.length > 1)
						{
						CustomLog.i("PUSH", "msgAndLink[0]"+ msgAndLink[0] +", msgAndLink[1]"+ msgAndLink[1]);
						sendNotificon(mContext, msgAndLink[0], msgAndLink[1]);
						}
					// INSTOREG here is used as row 0; likewise INSNOREG and REGTOEXP below stand
					// for rows 1 and 2.
					startNextAlarm(KC_ACTION_INSTOREG, index, mContext);
				}else if(index == 1){
					KcUserConfig.setData(mContext, "JKey_PushSendMessage", PushMessage[0][index]);
					pushDate = getPushDate(mContext, System.currentTimeMillis());
					setAlarmTime(mContext, pushDate, PUSHMSGALARM);
					KcUserConfig.setData(mContext, "JKey_PushSendMsgDate", new Date(pushDate).toString());
					// Moving to INSNOREG keeps index 1, so the following interval is
					// PushDate[0][1] before the INSNOREG case runs.
					startAlarm(KC_ACTION_INSNOREG, mContext);
				}
				break;
				
			case KC_ACTION_INSNOREG:
				// Each firing saves the message at the current index and advances the index until
				// row 0 runs out.
				KcUserConfig.setData(mContext, "JKey_PushSendMessage", PushMessage[0][index]);
				pushDate = getPushDate(mContext, System.currentTimeMillis());
				setAlarmTime(mContext, pushDate, PUSHMSGALARM);
				KcUserConfig.setData(mContext, "JKey_PushSendMsgDate", new Date(pushDate).toString());
				startNextAlarm(KC_ACTION_INSTOREG, index, mContext);
				break;
				
			case KC_ACTION_REGTOEXP:
				if(index == 0){
					msgAndLink = PushMessage[1][index].split("\\|");
					if(msgAndLink != null && msgAndLink.length > 1)
						sendNotificon(mContext, msgAndLink[0], msgAndLink[1]);
					startNextAlarm(KC_ACTION_INSNOREG, index, mContext);
				}else if(index == 1){
					KcUserConfig.setData(mContext, "JKey_PushSendMessage", PushMessage[1][index]);
					pushDate = getPushDate(mContext, System.currentTimeMillis());
					setAlarmTime(mContext, pushDate, PUSHMSGALARM);
					KcUserConfig.setData(mContext, "JKey_PushSendMsgDate", new Date(pushDate).toString());
					// startAlarm sets the index to 2 on entering REGNOEXP, so the next firing uses
					// entry 2 of row 1.
					startAlarm(KC_ACTION_REGNOEXP, mContext);
				}
				break;
				
			case KC_ACTION_REGNOEXP:
				KcUserConfig.setData(mContext, "JKey_PushSendMessage", PushMessage[1][index]);
				pushDate = getPushDate(mContext, System.currentTimeMillis());
				setAlarmTime(mContext, pushDate, PUSHMSGALARM);
				KcUserConfig.setData(mContext, "JKey_PushSendMsgDate", new Date(pushDate).toString());
				startNextAlarm(KC_ACTION_INSNOREG, index, mContext);
				break;
				
			case KC_ACTION_EXPTOREC:
				if(index == 0){
					msgAndLink = PushMessage[2][index].split("\\|");
					if(msgAndLink != null && msgAndLink.length > 1)
						sendNotificon(mContext, msgAndLink[0], msgAndLink[1]);
					startNextAlarm(KC_ACTION_REGTOEXP, index, mContext);
				}else if(index == 1){
					KcUserConfig.setData(mContext, "JKey_PushSendMessage", PushMessage[2][index]);
					pushDate = getPushDate(mContext, System.currentTimeMillis());
					setAlarmTime(mContext, pushDate, PUSHMSGALARM);
					KcUserConfig.setData(mContext, "JKey_PushSendMsgDate", new Date(pushDate).toString());
					// Entering EXPNOREC sets the index to 1 for the row-2 entries.
					startAlarm(KC_ACTION_EXPNOREC, mContext);
				}
				break;
				
			case KC_ACTION_EXPNOREC:
				KcUserConfig.setData(mContext, "JKey_PushSendMessage", PushMessage[2][index]);
				pushDate = getPushDate(mContext, System.currentTimeMillis());
				setAlarmTime(mContext, pushDate, PUSHMSGALARM);
				KcUserConfig.setData(mContext, "JKey_PushSendMsgDate", new Date(pushDate).toString());
				startNextAlarm(KC_ACTION_REGTOEXP, index, mContext);
				break;
			}
		}
	}
	
	private void startNextAlarm(int type, int index, Context mContext){
		// Advances the stored index only when another interval exists in the row; otherwise the
		// track stops without scheduling.
		if(PushDate != null && index+1 < PushDate[type].length){
			KcUserConfig.setData(mContext, "PushSendIndex", index + 1);
			setAlarmTime(mContext, System.currentTimeMillis() + PushDate[type][index+1], PushAlarm);
		}
	}
	
	public void sendNotificon(Context mContext){
		// Prefers the main-track message and falls back to the fourth-row message; an entry
		// without '|' counts as absent.
		String[] msgAndLink = KcUserConfig.getDataString(mContext, "JKey_PushSendMessage").split("\\|");
		
		if(msgAndLink != null && msgAndLink.length > 1){
			sendNotificon(mContext, msgAndLink[0], msgAndLink[1]);
			// Showing a main-track message also drops any pending fourth-row message.
			KcUserConfig.setData(mContext, "JKey_PushSendMessage", "");
			KcUserConfig.setData(mContext, "JKey_T4PushSendMessage", "");
		}else{
			msgAndLink = KcUserConfig.getDataString(mContext, "JKey_T4PushSendMessage").split("\\|");
			if(msgAndLink != null && msgAndLink.length > 1){
				sendNotificon(mContext, msgAndLink[0], msgAndLink[1]);
				KcUserConfig.setData(mContext, "JKey_T4PushSendMessage", "");
			}				
		}
	}
	
	public void sendNotificon(Context mContext, String message, String link) {
		// The text before '|' becomes the notification, and the part after it rides along as
		// messagelink for the activity that opens when the notification is tapped.
		Intent intent = new Intent("android.intent.action.sscall.noticeactivity");
		intent.putExtra("localpush", true);
		intent.putExtra("messagelink", link);
		sendNotificon(mContext, message, intent);
	}

	/** 通知栏显示一条消息，点击时打开intent */
	public void sendNotificon(Context mContext, String message, Intent intent) {
		m_Notification = new Notification();
		m_Notification.tickerText = message;
		m_Notification.defaults = Notification.DEFAULT_SOUND;
		m_Notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击即清除
		// This counter is both the notification id and the PendingIntent request code.
		// Incrementing it after each notify keeps earlier notifications and their intents from
		// being replaced.
		int local_push_id = KcUserConfig.getDataInt(mContext, "jkey_localpushid");
		CustomLog.i("PUSH", "local_push_id = "+local_push_id);
		m_Notification.icon = R.drawable.icon;
		m_PendingIntent = PendingIntent.getActivity(mContext, local_push_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.setLatestEventInfo(mContext, DfineAction.product+"电话", message, m_PendingIntent);
		
		m_NotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		m_NotificationManager.notify(local_push_id, m_Notification);
		KcUserConfig.setData(mContext, "jkey_localpushid", local_push_id + 1);
	}
	//文件中没有账号和密码时返回true
	public static boolean isStartLocalPush(Context context,String filename){
		String kcId = null;
		String pwd = null;
		try{
			// Reads and decrypts the file; any failure leaves both values null, so the method
			// returns true.
			String fileContent = KcCoreService.readFromFile(context, filename);
			fileContent = KcRc4.decry_RC4(fileContent, "RC4_KEY_PLACEHOLDER");
			if(fileContent!=null&&fileContent.length()>0){
				String filekcid = "账号:";
				String filepwd = "密码:";
				int startid = fileContent.indexOf(filekcid);
				int startpwd = fileContent.indexOf(filepwd);
				// Labels are 3 characters long. For "账号:123\n密码:abc\n" this takes "123" (dropping
				// the separator before 密码) and "abc" (dropping the final character).
				kcId = fileContent.substring(startid+3, startpwd-1);
				pwd = fileContent.substring(startpwd+3, fileContent.length()-1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(kcId!=null&&kcId.length()>0&&pwd!=null&&pwd.length() >0)
			return false;
		else 
			return true;
	}
	
	public void setLocalPushState(int retState, Context mContext){
		// Acts only on a real change, so repeated reports of the same state do not reset the index
		// or reschedule. The state is stored even when startAlarm skips because the run flag is
		// off.
		int curState = KcUserConfig.getDataInt(mContext, "jkey_localpushstate");
		if(curState != retState){
			KcUserConfig.setData(mContext, "jkey_localpushstate", retState);
			startAlarm(retState, mContext);
		}
	}
}
