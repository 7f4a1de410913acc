/*
 * Runs the app's background work as a bound service. Creating it loads saved call logs and system
 * contacts into static lists on worker threads, connects the TCP push channel and starts a
 * heartbeat that reconnects it, and listens for the login/register broadcast. Static helpers send
 * signed POST requests to the app server and store the replies in KcUserConfig, announcing them by
 * broadcast so screens reload. Call log changes are written through CustomProvider's table and
 * copied into callLogs. CONTACTLIST and callLogs are replaced whole when a load finishes.
 */
package com.quadalor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quadalor.DfineAction;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcJsonTool;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.item.KcNoticeItem;
import com.quadalor.item.KcCallLogListItem;
import com.quadalor.item.KcContactItem;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONObject;
import com.quadalor.msg.KcDataPack;
import com.quadalor.msg.KcLocalPush;
import com.quadalor.msg.KcTcpConnection;
import com.quadalor.util.KcCallLogManagement;
import com.quadalor.util.KcLocalNameFinder;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 核心服务：与服务器的请求、联系人和通话记录、tcp推送通道、本地推送闹钟
 */
public class KcCoreService extends Service {
	private static final String TAG = "KcCoreService";

	/**
	 * Replaced by a new, sorted list at the end of each contact load rather than filled in place.
	 */
	public static ArrayList<KcContactItem> CONTACTLIST = new ArrayList<KcContactItem>();
	public static ArrayList<KcContactItem> COMMON_CONTACTLIST = new ArrayList<KcContactItem>();
	/**
	 * After loadCallLogs, groups are ordered by their latest call and each group's entries run
	 * newest first. addCallLog puts a new number's group at the front but leaves an existing group
	 * where it is.
	 */
	public static ArrayList<KcCallLogListItem> callLogs = new ArrayList<KcCallLogListItem>();
	public static ArrayList<KcCallLogListItem> callLogViewList = new ArrayList<KcCallLogListItem>();
	/** 应用在sd卡上的目录 */
	public static String mWldhFilePath = Environment.getExternalStorageDirectory().getPath() + "/kc2011";
	public static String SavePath = "";
	public static boolean sendMsSucc = false;
	public static long StartMoTime = 0;
	public static boolean isAppOnForeground = false;
	public static boolean moThreading = false;

	/**
	 * Makes a second loadContactsAndLocal call return at once while a load is running; it is
	 * cleared on the loader thread when the load ends.
	 */
	private static boolean isLoadingContacts = false;
	/**
	 * Static, so the heartbeat, the receiver and the static request helpers share one connection;
	 * startTcpConnection creates it on first use.
	 */
	private static KcTcpConnection mTcpConnection;

	/** config/app 回复中的字段 -> 保存的key */
	private static final String[][] APP_CONFIG_KEYS = { { "flag", "APPSERVER_DEFAULT_CONFIG" },
			{ "service_phone", "service_phone" }, { "service_time", "service_time" }, { "account_log", "account_log" },
			{ "call_log", "call_log" }, { "tcp_host", "jkey_tcp_host" }, { "tcp_port", "jkey_tcp_port" },
			{ "direct_call", "JKEY_DRIECTCALLADDRANDPORT" }, { "index_url", KcUserConfig.Index_Ad_Url },
			{ "index_title", KcUserConfig.Index_Ad_Title }, { "local_push_date", "JKey_LocalPushDate" },
			{ "report_flag", KcUserConfig.JKEY_REPORT_CONFIGFLAG } };

	public class MyBinder extends Binder {
		public KcCoreService getService() {
			return KcCoreService.this;
		}
	}

	/**
	 * Lets components in the same process call getService on the binder returned from bindService.
	 */
	private final IBinder mBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final Context ctx = getApplicationContext();
		// mkdirs just returns false when the directory already exists.
		new File(mWldhFilePath).mkdirs();
		KcUserConfig.setData(ctx, "DfineV", DfineAction.v);
		// The call log load gets its own thread; loadContactsAndLocal starts another one, and both
		// broadcast when their list is ready.
		new Thread() {
			public void run() {
				loadCallLogs(ctx);
			}
		}.start();
		loadContactsAndLocal(ctx);
		KcUtil.copyStaticNoticeToViewList();
		if (KcUserConfig.getDataBoolean(ctx, "JKey_IsRunLocalPush", false)) {
			startLocalPush(ctx);
		}
		// Connects only if an earlier config/app reply saved a TCP host and port; otherwise the
		// heartbeat tries again on each tick.
		startTcpConnection(ctx);
		new KcTestAccessPoint(ctx).start();
		registerReceiver(succeedRegisterReceiver, new IntentFilter("com.kc.succeed_register"));
		// mHandler was created on the main thread with the service, so every heartbeat runs there.
		mHandler.postDelayed(heartbeat, KcTcpConnection.MAX_PINGT_TIME);
	}

	@Override
	public void onDestroy() {
		// Removing the callback stops the heartbeat chain, which would otherwise keep reposting
		// itself after the service is gone.
		unregisterReceiver(succeedRegisterReceiver);
		mHandler.removeCallbacks(heartbeat);
		if (mTcpConnection != null) {
			// The static reference stays set after shutdown, so a later startTcpConnection calls
			// connection() on the same object.
			mTcpConnection.shutdown("服务停止");
		}
		super.onDestroy();
	}

	/** 按账号状态设置本地推送闹钟 */
	private static void startLocalPush(Context ctx) {
		// Only raises the state: with an account and a stored state below KC_ACTION_REGTOEXP, it
		// moves to KC_ACTION_REGTOEXP and is never lowered here. The device-restart alarm is armed
		// on every call.
		KcLocalPush localPush = KcLocalPush.getInstance(ctx);
		if (KcUserConfig.checkHasAccount(ctx)
				&& KcUserConfig.getDataInt(ctx, "jkey_localpushstate") < KcLocalPush.KC_ACTION_REGTOEXP) {
			localPush.setLocalPushState(KcLocalPush.KC_ACTION_REGTOEXP, ctx);
		}
		localPush.turnOnDeviceRestartAlarm(ctx);
	}

	private final Handler mHandler = new Handler();

	/** 心跳：通道连着时发心跳包并检查是否长时间没收到报文，断开时重新连接 */
	private final Runnable heartbeat = new Runnable() {
		public void run() {
			// A live channel gets a ping and a check for overdue replies; a dropped or
			// never-created one gets a reconnect attempt instead.
			if (mTcpConnection != null && mTcpConnection.isConnection()) {
				mTcpConnection.sendPacket(KcDataPack.CreateDataPack(KcDataPack.LORD_FUNECTGION_ZERO,
						KcDataPack.TIME_FUNECTGION_TWO));
				mTcpConnection.checkSendPackage(KcCoreService.this);
			} else {
				startTcpConnection(KcCoreService.this);
			}
			// Reposts itself without condition, so a single chain runs until onDestroy removes it.
			mHandler.postDelayed(this, KcTcpConnection.MAX_PINGT_TIME);
		}
	};

	/** 登录或注册成功：本地推送转到注册阶段，推送通道以该账号重新登录，重新拉取应用配置（该账号的话单页面）和消息 */
	private final BroadcastReceiver succeedRegisterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (KcUserConfig.getDataBoolean(context, "JKey_IsRunLocalPush", false)) {
				startLocalPush(context);
			}
			if (mTcpConnection != null) {
				// Sends the login packet again so the open channel switches to the newly saved
				// account.
				mTcpConnection.sendLoginDataPack();
			}
			// requstConfigAppMethod blocks on the network, so it runs on its own thread; it then
			// reconnects the channel and pulls messages.
			new Thread() {
				public void run() {
					requstConfigAppMethod(context, "config/app", null, DfineAction.authType_AUTO);
				}
			}.start();
		}
	};

	/** 本地推送闹钟到时 */
	public static class LocalPushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra is passed on as -1.
			KcLocalPush.getInstance(context).localPushBroadcast(context, intent.getIntExtra("LOCALPUSHACTION", -1));
		}
	}

	/** 已有tcp地址时连接推送通道 */
	private static void startTcpConnection(Context ctx) {
		// Both host and port must be non-empty; otherwise nothing happens.
		if (KcUserConfig.getDataString(ctx, "jkey_tcp_host").length() > 0
				&& KcUserConfig.getDataString(ctx, "jkey_tcp_port").length() > 0) {
			if (mTcpConnection == null) {
				mTcpConnection = new KcTcpConnection();
			}
			mTcpConnection.connection();
		}
	}

	/**
	 * 向服务器请求 path，返回回复的json文本，失败返回null。
	 * POST base/path，表单参数：业务参数 + brandid,pv,v,invite,ts (+uid)，sign=md5(按key排序的k=v&..串 + 密钥)
	 * account：{uid, 密码}，不给时用保存的账号
	 */
	private static String request(Context ctx, String path, Hashtable<String, String> params, String authType, String... account) {
		// A TreeMap keeps keys sorted, so the signed string is in key order whatever the insertion
		// order. Caller params are added after the defaults, so a caller value overrides a default
		// with the same key.
		TreeMap<String, String> all = new TreeMap<String, String>();
		all.put("brandid", DfineAction.brandid);
		all.put("pv", DfineAction.pv);
		all.put("v", DfineAction.v);
		all.put("invite", DfineAction.invite);
		// Unix time in seconds.
		all.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		if (params != null) {
			all.putAll(params);
		}
		String key = DfineAction.new_key;
		// With no account passed, the saved id and password are used.
		if (account.length == 0) {
			account = new String[] { KcUserConfig.getDataString(ctx, "PREFS_ID_OF_KC"), KcUserConfig.getDataString(ctx, "PREFS_PASSWORD_OF_KC") };
		}
		// authType_Key always signs with the shared key and sends no uid. Other auth types add the
		// uid and sign with md5(password) only when both the id and the password are non-empty.
		if (!DfineAction.authType_Key.equals(authType) && account[0].length() > 0 && account[1].length() > 0) {
			all.put("uid", account[0]);
			key = KcMd5.md5(account[1]);
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder plain = new StringBuilder();
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : all.entrySet()) {
				// The signature covers the raw values, while the body carries URL-encoded ones:
				// for {a=1, b=x y}, plain is "a=1&b=x y" and the body is
				// "a=1&b=x+y&sign=md5(\"a=1&b=x y\" + key)".
				plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
				body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
			// Drops the trailing '&' from plain only; the body keeps its '&' so that "sign=" can
			// follow it directly. all always has the five defaults, so it is never empty.
			plain.setLength(plain.length() - 1);
			body.append("sign=").append(KcMd5.md5(plain + key));
			// A saved server base overrides DfineAction.uri_and_port; the url becomes base + "/" +
			// path, e.g. base + "/config/app".
			String base = KcUserConfig.getDataString(ctx, "jkey_url_port");
			if (base.length() == 0) {
				base = DfineAction.uri_and_port;
			}
			conn = (HttpURLConnection) new URL(base + "/" + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 status returns null, the same as a network error or an empty body, so
			// callers cannot tell these cases apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String text = KcHttpTools.readText(conn.getInputStream()).trim();
			CustomLog.i(TAG, path + " -> " + text);
			return text.length() > 0 ? text : null;
		} catch (Exception e) {
			CustomLog.i(TAG, path + " 请求失败:" + e);
			return null;
		} finally {
			// Runs on every exit path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 后台请求，回复的json文本以广播action、extra "msg"发出；失败发DfineAction.defaultResult */
	public static void requstServiceMethod(final Context ctx, final String path, final Hashtable<String, String> params,
			final String action, final String authType) {
		// Starts a new thread for each call.
		new Thread() {
			public void run() {
				String msg = request(ctx, path, params, authType);
				// On failure the same action is still broadcast, carrying defaultResult, so
				// listeners always get a reply.
				if (msg == null) {
					msg = DfineAction.defaultResult;
				} else if ("com.eliao.action.term_conf_goods_cfg".equals(action)) {
					saveGoods(ctx, msg);
				} else if ("action_pull_msg".equals(action)) {
					saveNotices(ctx, msg);
				}
				Intent intent = new Intent(action);
				intent.putExtra(DfineAction.MSG, msg);
				ctx.sendBroadcast(intent);
			}
		}.start();
	}

	/**
	 * Returns the parsed reply only when "result" is "0" (a numeric 0 also reads as "0"); a parse
	 * error, a missing result or any other value gives null.
	 */
	private static JSONObject okReply(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			return "0".equals(json.getString("result")) ? json : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** 充值套餐：保存goods列表和flag，通知充值页面刷新 */
	private static void saveGoods(Context ctx, String msg) {
		JSONObject json = okReply(msg);
		if (json != null) {
			try {
				// If the reply has no goods array, getJSONArray returns null and toString throws;
				// the catch below then skips both saves and the refresh broadcast.
				KcUserConfig.setData(ctx, "RechargeGoodsInfo", json.getJSONArray("goods").toString());
				KcUserConfig.setData(ctx, "APPSERVER_GOODS_CONFIG_FLAG", KcJsonTool.GetStringFromJSON(json, "flag"));
				sendSpecialBroadcast(ctx, "rechage_package");
			} catch (Exception e) {
				CustomLog.i(TAG, "goods:" + e);
			}
		}
	}

	/** 拉取到的推送消息存入消息中心并在通知栏显示，置未读、点亮未读红点并刷新KcUtil.noticeViewList */
	private static void saveNotices(Context ctx, String msg) {
		JSONObject json = okReply(msg);
		if (json == null) {
			return;
		}
		try {
			// New messages are appended to the stored list, and the whole list is saved back once
			// at the end.
			ArrayList<KcNoticeItem> notices = KcUtil.loadNotices(ctx);
			JSONArray list = json.getJSONArray("msglist");
			for (int i = 0; list != null && i < list.length(); i++) {
				// Each element must be an object; otherwise the cast throws, and the catch below
				// drops the batch before anything is saved.
				JSONObject o = (JSONObject) list.get(i);
				KcNoticeItem item = new KcNoticeItem();
				// The server id is used as both the local id and the message id.
				item.notice_id = item.messageid = KcJsonTool.GetStringFromJSON(o, "id");
				item.messagebody = KcJsonTool.GetStringFromJSON(o, "content");
				item.messagetype = "0";
				notices.add(item);
				Intent show = new Intent(DfineAction.ACTION_SHOW_NOTICEACTIVITY);
				show.putExtra("push_id", item.messageid);
				show.putExtra("messagebody", item.messagebody);
				KcLocalPush.getInstance(ctx).sendNotificon(ctx, item.messagebody, show);
				KcUserConfig.setData(ctx, "jkey_pushread", false);
			}
			KcUtil.saveNotices(ctx, notices);
			// The red dot is shown only when at least one message arrived, but the view list is
			// refreshed in every case.
			final boolean fresh = list != null && list.length() > 0;
			// 列表由界面线程读取，在主线程刷新
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					KcUtil.copyStaticNoticeToViewList();
					if (fresh) {
						MainActivity.showNoticImage();
					}
				}
			});
			sendSpecialBroadcast(ctx, DfineAction.ACTION_LOAD_NOTICE);
		} catch (Exception e) {
			CustomLog.i(TAG, "pull_msg:" + e);
		}
	}

	/** 检查升级（阻塞），成功时置 KcTestAccessPoint.isRequestSuccess */
	public static void requstUpdate(Context ctx, String path, Hashtable<String, String> params, String action, String authType) {
		// Runs on the caller's thread and does network I/O, so it must not be called on the main
		// thread.
		String msg = request(ctx, path, params, authType);
		JSONObject json = msg == null ? null : okReply(msg);
		if (json != null) {
			String tips = KcJsonTool.GetStringFromJSON(json, "upgrade_tipsnumber");
			KcUserConfig.setData(ctx, "JKey_UpgradeUrl", KcJsonTool.GetStringFromJSON(json, "upgrade_url"));
			KcUserConfig.setData(ctx, "JKey_UpgradeInfo", KcJsonTool.GetStringFromJSON(json, "upgrade_info"));
			KcUserConfig.setData(ctx, "JKey_UpgradeMandatory", KcJsonTool.GetStringFromJSON(json, "upgrade_mandatory"));
			// An empty upgrade_tipsnumber is stored as "1".
			KcUserConfig.setData(ctx, "jkey_upgradetipsnumber", tips.length() > 0 ? tips : "1");
			KcTestAccessPoint.isRequestSuccess = true;
		}
		Intent intent = new Intent(action);
		// Broadcasts in every case: the raw reply (even with a non-zero result) or defaultResult
		// when the request failed.
		intent.putExtra(DfineAction.MSG, msg == null ? DfineAction.defaultResult : msg);
		ctx.sendBroadcast(intent);
	}

	/** 拉取应用配置（阻塞），保存后连接推送通道，已登录时拉取消息 */
	public static void requstConfigAppMethod(Context ctx, String path, Hashtable<String, String> params, String authType) {
		String msg = request(ctx, path, params, authType);
		JSONObject json = msg == null ? null : okReply(msg);
		if (json == null) {
			return;
		}
		// Only non-empty values are saved, so missing fields keep their old values; a reply with
		// tcp_host but no tcp_port updates only the host.
		for (String[] k : APP_CONFIG_KEYS) {
			String value = KcJsonTool.GetStringFromJSON(json, k[0]);
			if (value.length() > 0) {
				KcUserConfig.setData(ctx, k[1], value);
			}
		}
		String localPush = KcJsonTool.GetStringFromJSON(json, "local_push");
		if (localPush.length() > 0) {
			// "1" or "true" switch local push on and any other non-empty value switches it off.
			// The alarm starts only when the setting goes from off to on, and turning it off stops
			// nothing here.
			boolean on = "1".equals(localPush) || "true".equals(localPush);
			boolean wasOn = KcUserConfig.getDataBoolean(ctx, "JKey_IsRunLocalPush", false);
			KcUserConfig.setData(ctx, "JKey_IsRunLocalPush", on);
			if (on && !wasOn) {
				startLocalPush(ctx);
			}
		}
		// Runs after the TCP host and port are saved, so the first successful config can open the
		// channel.
		startTcpConnection(ctx);
		if (KcUserConfig.checkHasAccount(ctx)) {
			// The pull is asynchronous; saveNotices handles its reply under the "action_pull_msg"
			// action.
			requstServiceMethod(ctx, DfineAction.INTERFACE_PULLMSG, null, "action_pull_msg", DfineAction.authType_UID);
		}
	}

	/** 上报（如直拨引擎错误日志），在调用者线程中执行；account：{uid, 密码}，不给时用保存的账号 */
	public static void ReportConfig(String content, String type, Context ctx, String... account) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", type);
		params.put("content", content);
		// The reply is discarded. An explicit account is passed through, so the request is signed
		// with that account instead of the saved one.
		request(ctx, "statistic/report", params, DfineAction.authType_AUTO, account);
	}

	public static void sendSpecialBroadcast(Context ctx, String action) {
		ctx.sendBroadcast(new Intent(action));
	}

	public static String rtNoNullString(String str) {
		return str == null ? "" : str;
	}

	public static boolean checkPhone(String phone) {
		// The whole string must be an optional '+' followed by at least three digits: "+123" and
		// "123" pass, while "12" and "123-4" fail.
		return phone != null && phone.matches("\\+?\\d{3,}");
	}

	public static boolean isWifi(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Looks only at the active network, so no connection returns false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 设备标识：wifi网卡mac地址，取不到时为"" */
	public static String getMacAddress(Context ctx) {
		String mac = null;
		try {
			// Any exception, as well as a null MAC address, results in "".
			mac = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		return mac == null ? "" : mac;
	}

	/** 读取应用私有目录下的文件，失败返回"" */
	public static String readFromFile(Context ctx, String filename) {
		try {
			return KcHttpTools.readText(ctx.openFileInput(filename));
		} catch (Exception e) {
			return "";
		}
	}

	/** 读取系统联系人（含拼音、号码归属地）到CONTACTLIST，开始和结束时各发一次广播 */
	public static void loadContactsAndLocal(final Context ctx) {
		if (isLoadingContacts) {
			return;
		}
		isLoadingContacts = true;
		// The start broadcast goes out on the caller's thread before the worker begins.
		sendSpecialBroadcast(ctx, DfineAction.CURRENT_LOGD_CONTACTLISTACTION);
		new Thread() {
			public void run() {
				ArrayList<KcContactItem> list = new ArrayList<KcContactItem>();
				HashMap<String, KcContactItem> byId = new HashMap<String, KcContactItem>();
				Cursor c = null;
				try {
					// 中文环境下sort_key形如"ZHANG 张 SAN 三"
					c = ctx.getContentResolver().query(Phone.CONTENT_URI,
							new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
									Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Phone.DISPLAY_NAME : "sort_key" },
							null, null, Phone.CONTACT_ID + "," + Phone._ID);
					// Rows are sorted by contact id, then by row id, so each contact's first
					// number is the one with the lowest _ID.
					while (c != null && c.moveToNext()) {
						// Rows with no number are skipped, so a contact with no numbers at all
						// never enters the list.
						if (c.getString(2) == null) {
							continue;
						}
						// Spaces and dashes are removed, e.g. "010-1234 5678" becomes
						// "01012345678".
						String number = c.getString(2).replaceAll("[ -]", "");
						String local = KcLocalNameFinder.findLocalName(number, false, ctx);
						// The first row of a contact creates the item and sets its current number
						// and location; later rows only add to the lists.
						KcContactItem item = byId.get(c.getString(0));
						if (item == null) {
							item = new KcContactItem();
							item.mContactId = c.getString(0);
							item.mContactName = c.getString(1);
							item.mContactPhotoId = c.getString(3);
							item.mContactPhoneNumber = number;
							item.mContactBelongTo = local;
							setPinyin(item, c.getString(4));
							byId.put(item.mContactId, item);
							list.add(item);
						}
						item.phoneNumList.add(number);
						item.localNameList.add(local);
						// An empty operator entry keeps operatorNameList the same length as
						// phoneNumList.
						item.operatorNameList.add("");
					}
				} catch (Exception e) {
					// On failure, the contacts read so far are still sorted and published.
					CustomLog.i(TAG, "读取联系人失败:" + e);
				} finally {
					if (c != null) {
						c.close();
					}
				}
				Collections.sort(list, new Comparator<KcContactItem>() {
					public int compare(KcContactItem a, KcContactItem b) {
						// '#' sorts before 'A' to 'Z', so contacts without a letter key come
						// first; for example, "Zzhangsan" sorts after "Lli".
						return (a.mContactFirstLetter + a.mContactPY).compareTo(b.mContactFirstLetter + b.mContactPY);
					}
				});
				// The finished list replaces CONTACTLIST in a single assignment, so readers never
				// see a half-built list.
				CONTACTLIST = list;
				isLoadingContacts = false;
				sendSpecialBroadcast(ctx, DfineAction.REFERSHLISTACTION);
			}
		}.start();
	}

	/** 由sort_key得到全拼、首字母及其数字键 */
	private static void setPinyin(KcContactItem item, String sortKey) {
		StringBuilder py = new StringBuilder();
		StringBuilder upper = new StringBuilder();
		if (sortKey != null) {
			for (String s : sortKey.trim().split("\\s+")) {
				// 跳过汉字本身
				if (s.length() > 0 && s.charAt(0) < 0x2E80) {
					py.append(s.toLowerCase());
					upper.append(Character.toUpperCase(s.charAt(0)));
				}
			}
		}
		item.mContactPY = py.toString();
		item.mContactFirstUpper = upper.toString();
		item.mContactPYToNumber = toKeypad(item.mContactPY);
		item.mContactFirstUpperToNumber = toKeypad(item.mContactFirstUpper);
		char first = upper.length() > 0 ? upper.charAt(0) : '#';
		// Anything other than A to Z, such as a leading digit or an empty key, becomes "#".
		item.mContactFirstLetter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	/** 字母换成拨号盘数字，其他字符不变 */
	private static String toKeypad(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toLowerCase().toCharArray()) {
			// Maps a lower-case letter's offset to its keypad digit: 'a' is 0 and gives '2', 'z'
			// is 25 and gives '9', so "zhang" becomes "94264".
			int i = ch - 'a';
			sb.append(i >= 0 && i < 26 ? "22233344455566677778889999".charAt(i) : ch);
		}
		return sb.toString();
	}

	/** 联系人各号码的类型(Phone.TYPE_*)，顺序与CONTACTLIST中的号码一致 */
	public static ArrayList<String> findTypeBycontactId(Context ctx, String contactId) {
		ArrayList<String> types = new ArrayList<String>();
		// Uses the same _ID order and the same null-number skip as the contact loader, so the
		// types line up with phoneNumList; for example, Phone.TYPE_MOBILE is stored as "2".
		Cursor c = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.TYPE, Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { contactId }, Phone._ID);
		if (c != null) {
			while (c.moveToNext()) {
				if (c.getString(1) != null) {
					types.add(String.valueOf(c.getInt(0)));
				}
			}
			c.close();
		}
		return types;
	}

	private static Uri callLogUri() {
		// CustomProvider reads the table name from the first path segment of this uri.
		return Uri.parse("content://" + DfineAction.projectAUTHORITY + "/" + KcCallLogManagement.TABLE_NAME);
	}

	/** 按号码归组，最新的在前 */
	private static void addToGroup(List<KcCallLogListItem> list, KcCallLogItem item, boolean newest) {
		for (KcCallLogListItem group : list) {
			// Matches on the group's first number with exact string equality, so the same number
			// written differently forms a separate group.
			if (group.getFirst().callNumber.equals(item.callNumber)) {
				group.getChilds().add(newest ? 0 : group.getChilds().size(), item);
				return;
			}
		}
		KcCallLogListItem group = new KcCallLogListItem();
		group.getChilds().add(item);
		list.add(newest ? 0 : list.size(), group);
	}

	/** 从kccallrecord表读取保存的通话记录 */
	private static void loadCallLogs(Context ctx) {
		ArrayList<KcCallLogListItem> list = new ArrayList<KcCallLogListItem>();
		// Reading newest-first and appending keeps groups in order of their latest call: rows
		// A(t3), B(t2), A(t1) give [A:[t3, t1], B:[t2]].
		Cursor c = ctx.getContentResolver().query(callLogUri(), null, null, null,
				KcCallLogManagement.CALLTIMESTAMP + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				KcCallLogItem item = new KcCallLogItem();
				item.directCall = c.getInt(c.getColumnIndex(KcCallLogManagement.PHONECALLHISTORY_DIRECTCALL));
				item.ctype = c.getString(c.getColumnIndex(KcCallLogManagement.CALLTYPE));
				item.callNumber = c.getString(c.getColumnIndex(KcCallLogManagement.CALLLNUMBER));
				item.callName = c.getString(c.getColumnIndex(KcCallLogManagement.CALLNAME));
				item.calltimelength = c.getString(c.getColumnIndex(KcCallLogManagement.CALLTIMELLENGTH));
				item.calltimestamp = c.getLong(c.getColumnIndex(KcCallLogManagement.CALLTIMESTAMP));
				item.local = c.getString(c.getColumnIndex(KcCallLogManagement.PHONECALLHISTORY_LOCAL));
				addToGroup(list, item, false);
			}
			c.close();
		}
		// The finished list replaces callLogs whole.
		callLogs = list;
		sendSpecialBroadcast(ctx, DfineAction.ACTION_SHOW_CALLLOG);
	}

	/** 保存一条通话记录 */
	public static void addCallLog(Context ctx, KcCallLogItem item) {
		ContentValues cv = new ContentValues();
		cv.put(KcCallLogManagement.PHONECALLHISTORY_DIRECTCALL, item.directCall);
		cv.put(KcCallLogManagement.CALLTYPE, item.ctype);
		cv.put(KcCallLogManagement.CALLLNUMBER, item.callNumber);
		cv.put(KcCallLogManagement.CALLNAME, item.callName);
		cv.put(KcCallLogManagement.CALLTIMELLENGTH, item.calltimelength);
		cv.put(KcCallLogManagement.CALLTIMESTAMP, item.calltimestamp);
		// The distinct-number column stores the same value as the number column.
		cv.put(KcCallLogManagement.CALLDISTINCTNUM, item.callNumber);
		cv.put(KcCallLogManagement.PHONECALLHISTORY_LOCAL, item.local);
		// The row id returned by insert is ignored, and the in-memory list is updated even if the
		// insert failed.
		ctx.getContentResolver().insert(callLogUri(), cv);
		// Goes first in its number's group; an existing group keeps its place in the list.
		addToGroup(callLogs, item, true);
		sendSpecialBroadcast(ctx, DfineAction.ACTION_SHOW_CALLLOG);
	}

	/** 删除该号码的所有通话记录 */
	public static void delCallLog(Context ctx, String number) {
		ctx.getContentResolver().delete(callLogUri(), KcCallLogManagement.CALLLNUMBER + "=?", new String[] { number });
		// Walking backwards lets remove(i) run without shifting entries that have not been checked
		// yet.
		for (int i = callLogs.size() - 1; i >= 0; i--) {
			if (callLogs.get(i).getFirst().callNumber.equals(number)) {
				callLogs.remove(i);
			}
		}
		sendSpecialBroadcast(ctx, DfineAction.ACTION_SHOW_CALLLOG);
	}

	public static void delAllCallLog(Context ctx) {
		// A null selection deletes every row in the table.
		ctx.getContentResolver().delete(callLogUri(), null, null);
		callLogs.clear();
		sendSpecialBroadcast(ctx, DfineAction.ACTION_SHOW_CALLLOG);
	}
}
