/*
 * Runs on its own thread to pick a server address that answers before the app talks to it. It
 * records a state code under "jkey_testaccesspointstate", first 0, then a failure code if a step
 * fails. With a network present it sends a config/update request to the current address. The
 * static isRequestSuccess is reset before each request and read right after it returns, so this
 * logic depends on the flag being set before requstUpdate returns. If that fails, it fetches a
 * comma-separated address list from addr_url. It pings each host, sorts them by packet loss and
 * then average time, and retries the request against each in turn, keeping the first that
 * succeeds. isCurrentNetworkAvailable later reads the stored code.
 */
package com.quadalor;

import android.content.Context;
import android.content.Intent;

import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONException;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;
import com.quadalor.util.PingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class KcTestAccessPoint extends Thread {
	private Context mContext;
	public static final String TAG = "KcTestAccessPoint";
	/**
	 * State codes stored under "jkey_testaccesspointstate"; 0 means no failure recorded, and
	 * isCurrentNetworkAvailable treats any nonzero value as a failure.
	 */
	public static char MSG_NONETWORK = 100;
	public static char MSG_NOLINKNETWORK = 200;
	public static char MSG_CONVERTNETWORK = 300;
	public static boolean isRequestSuccess = false;
	/**
	 * Starts as three empty strings; if the address list cannot be fetched, the probe loop skips
	 * them because none contains a colon.
	 */
	private String[] url_and_prots = { "", "", "" };

	public KcTestAccessPoint(Context mContext) {
		this.mContext = mContext;
	}

	public void run() {
		super.run();
		// Reset to 0 first so a failure code left by an earlier run does not survive a run that
		// succeeds.
		KcUserConfig.setData(mContext, "jkey_testaccesspointstate", 0);
		KcUtil.savedToSDCard(KcUtil.getNetTypeString(), "用户当前所用的网络");
		if (!KcNetWorkTools.isNetworkAvailable(mContext)) {

			KcUserConfig.setData(mContext, "jkey_testaccesspointstate", MSG_NONETWORK);
			try {
				// Waits 2100 ms before showing the error dialog; an interruption only ends the
				// wait early.
				Thread.sleep(2100);
			} catch (InterruptedException e) {
			}
			Intent mIntent = new Intent(mContext, KcDialogActivity.class);
			mIntent.putExtra("NetworkError", true);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
		} else {
			isRequestSuccess = false;
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("package_name", mContext.getPackageName());
			params.put("netmode", KcNetWorkTools.getNetMode(mContext));
			KcCoreService.requstUpdate(mContext, "config/update", params,
					"com.quadalor.action.upgrade", "key");
			if (isRequestSuccess) {
				CustomLog.i(TAG, "不走多点接入");
				KcUtil.savedToSDCard(
						"当前使用的域名："+ KcUserConfig.getDataString(mContext,
										"jkey_url_port"), "登录信息");
				KcUtil.savedToSDCard("可以登录，不走多点接入", "登录信息");
				// The same table is reused, so it is cleared to send only "flag" to config/app.
				params.clear();
				params.put("flag", KcUserConfig.getDataString(mContext, "APPSERVER_DEFAULT_CONFIG"));
				KcCoreService.requstConfigAppMethod(mContext, "config/app", params, DfineAction.authType_AUTO);
			} else {
				JSONObject json = KcHttpTools.getInstance(mContext).doGetMethod(DfineAction.addr_url,KcNetWorkTools.isNetworkAvailable(mContext));
				CustomLog.i("netdebug", "多点接入JSON=" + json);
				if (json != null) {
					try {
						url_and_prots = json.getString("ipaddr").trim().split(",");
						for (int i = 0; i < url_and_prots.length; i++) {
							CustomLog.i("netdebug", "多点接入url_and_prots="+ url_and_prots[i]);
							if (!url_and_prots[i].contains("http://")) {
								url_and_prots[i] = "http://"+ url_and_prots[i];
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// If neither public site answers, the device is treated as having no real
				// connectivity: MSG_NOLINKNETWORK is stored and no server is probed.
				if (PingData.pingHost("www.qq.com")
						|| PingData.pingHost("www.baidu.com")) {
					KcUtil.savedToSDCard("检测网络 可以上百度，且开始走多点接入", "登录信息");
					long start_time = 0;
					CustomLog.i(TAG, "开始走多点接入");
					start_time = System.currentTimeMillis();
					List<PingData> pingdata = new ArrayList<PingData>();
					for (int i = 0; i < url_and_prots.length; i++) {
						String hostAndPort = url_and_prots[i].replace("http://",
								"").trim();
						int colon_idx = hostAndPort.indexOf(":");
						if (colon_idx < 0) {
							continue;
						}
						String host = hostAndPort.substring(0, colon_idx);// 域名
						String result = PingData.ping(host);
						if (result == null || result.length() == 0) {
							continue;
						}
						int loss_chance_idx = result.indexOf("% packet loss"); // 丢包率
						int time_idx = result.indexOf("min/avg/max/mdev = ");
						if (loss_chance_idx < 2 || time_idx < 0) {
							continue; // 没有统计行（如全部丢包）
						}
						// Takes the two characters before "% packet loss" and strips spaces and
						// commas: ", 0% packet loss" gives " 0", parsed as 0, while "25% packet
						// loss" gives 25.
						int loss_chance = Integer.parseInt(result.substring(
								loss_chance_idx - 2, loss_chance_idx)
								.replaceAll(" ", "").replaceAll(",", ""));
						// Skips the 19 characters of "min/avg/max/mdev = " and drops the last
						// character; for "10.1/20.5/30.2/4.0 ms" this leaves
						// "10.1/20.5/30.2/4.0m", and index 1 of the split gives an average of
						// 20.5.
						String time_section = result
								.substring(time_idx + 19, result
										.length() - 1).replaceAll(" ", "");
						String[] detail_timesection = time_section.split("/");
						float avg_time = Float
								.parseFloat(detail_timesection[1]);
						CustomLog.i(TAG, host + " 时间==" + avg_time);
						pingdata.add(new PingData(host, loss_chance,
								avg_time, url_and_prots[i]));
						CustomLog
								.i(TAG, host + " 丢包==" + loss_chance);
						CustomLog
								.i(TAG, host + " 地址==" + url_and_prots[i]);
						// Every measured address is saved and made active as it is probed, so
						// after this loop the last one measured is in use until the retry loop
						// overrides it.
						KcUserConfig.setData(mContext, "jkey_url_port",
									url_and_prots[i]);
						KcHttpTools.getInstance(mContext).setUrl_and_port(url_and_prots[i]);
						KcUtil.savedToSDCard(" 地址==" + url_and_prots[i] + " ||"
								+ " 时间==" + avg_time + " ||" + " 丢包==" + loss_chance,
								"登录信息");
					}
					// 先按丢包率、再按平均时间升序排列
					Collections.sort(pingdata, new Comparator<PingData>() {
						// Orders by loss first, then by average time, comparing the float
						// difference by sign so a gap such as 0.4 ms still counts; (0, 30.0) sorts
						// before (0, 45.5), which sorts before (5, 10.0).
						public int compare(PingData a, PingData b) {
							int temp = a.getLoss_chance()
									- b.getLoss_chance();
							if (temp == 0) {
								float time_temp = a.getAvg_time()
										- b.getAvg_time();
								if (time_temp == 0)
									temp = 0;
								else if (time_temp > 0) {
									temp = 1;
								} else {
									temp = -1;
								}
							}
							return temp;
						}

					});
					CustomLog.i(TAG, "多点接入得到最优级地址所用时间"
							+ (System.currentTimeMillis() - start_time));
					KcUtil.savedToSDCard("多点接入得到最优级地址所用时间："+ (System.currentTimeMillis() - start_time), "登录信息");
					// Tries addresses best-first, pointing KcHttpTools at each one before
					// resending config/update; put replaces the earlier package_name and netmode
					// entries.
					for (PingData data : pingdata) {
						KcHttpTools.getInstance(mContext).setUri_prefix(data.getUrl_name());
						KcHttpTools.getInstance(mContext).setUri_port(data.getUrl_port());
						KcHttpTools.getInstance(mContext).setUrl_and_port(data.getUrl_and_port());
						isRequestSuccess = false;
						params.put("package_name", mContext.getPackageName());
						params.put("netmode", KcNetWorkTools.getNetMode(mContext));
						KcCoreService.requstUpdate(mContext, "config/update", params,
								"com.quadalor.action.upgrade", "key");
						// On the first success the host, port and full address are saved,
						// config/app is requested and the run ends, leaving the state code at 0.
						if (isRequestSuccess) {
							KcUserConfig.setData(mContext, "UriPrefixVice",data.getUrl_name());
							KcUserConfig.setData(mContext, "UriPrefixPort",data.getUrl_port());
							KcUserConfig.setData(mContext, "jkey_url_port", data.getUrl_and_port());
							CustomLog.i(TAG, "能用的域名"+ data.getUrl_and_port());
							KcUtil.savedToSDCard("多点接入得到最优级地址："+data.getUrl_and_port(), "登录信息");
							params.clear();
							params.put("flag", KcUserConfig.getDataString(mContext, "APPSERVER_DEFAULT_CONFIG"));
							KcCoreService.requstConfigAppMethod(mContext,
									"config/app", params,
									DfineAction.authType_AUTO);
							return;
						}
					}
					CustomLog.i(TAG, "多点拉入走完无可用的地址-----");
					KcUtil.savedToSDCard("多点接入走完依然无可用的地址-----请重新打开软件", "登录信息");
					// No address answered: record MSG_CONVERTNETWORK and restore the
					// resource-based default address.
					KcUserConfig.setData(mContext, "jkey_testaccesspointstate", MSG_CONVERTNETWORK);
					KcUserConfig.setData(mContext, "jkey_url_port",DfineAction.uri_and_port);
				} else {
					KcUserConfig.setData(mContext, "jkey_testaccesspointstate", MSG_NOLINKNETWORK);
					KcUtil.savedToSDCard("检测网络 不能上百度", "登录信息");
				}
			}
		}
	}

	/**
	 * Returns false and opens the error dialog when a nonzero code is stored, otherwise true;
	 * because run stores 0 at its start, a call made while probing returns true.
	 */
	public static  boolean isCurrentNetworkAvailable(Context context) {
		boolean curState = false;
		int recode = KcUserConfig.getDataInt(context, "jkey_testaccesspointstate");
		if (recode != 0) {
			Intent mIntent = new Intent(context, KcDialogActivity.class);
			mIntent.putExtra("NetworkError", true);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		} else 
			curState = true;
		return curState;
	}
}
