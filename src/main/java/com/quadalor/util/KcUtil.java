/*
 * Collects static helpers used across the app: input checks, number clean-up, date text, dialogs,
 * navigation by page code, contact and call-log edits, and account requests through KcCoreService.
 * Notices are stored as one JSON array under JKEY_NOTICES. Every edit reloads the array with
 * loadNotices, changes it and writes it back through saveNotices, which also broadcasts so the
 * message centre refreshes. noticeViewList is a separate in-memory copy, filled only by
 * copyStaticNoticeToViewList.
 */
package com.quadalor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.frame.AllRightSiteAct;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.recharge.KcRechargeMainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomePhoneActivity;
import com.quadalor.activity.ui.KcbindChangeActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcContactItem;
import com.quadalor.item.KcNoticeItem;
import com.quadalor.json.me.JSONObject;
import com.quadalor.msg.KcLoginPacket;
import com.quadalor.service.KcCoreService;

import org.json.JSONArray;

import java.io.FileWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KcUtil {
	/** 消息中心显示的消息 */
	public static ArrayList<KcNoticeItem> noticeViewList = new ArrayList<KcNoticeItem>();
	/** 保存消息的key：json数组，每项 {notice_id, messageid, messagebody, messagetype("0"未读,"1"已读)} */
	private static final String JKEY_NOTICES = "jkey_notice_list";

	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isMobileNO(String mobiles) {
		// Accepts 11 digits: a 1, then 3 to 9, then nine more digits.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean isInteger(String str) {
		return str != null && str.matches("[-+]?\\d+");
	}

	public static boolean checkQq(String qq) {
		// Accepts 5 to 11 digits with no leading zero.
		return qq != null && qq.matches("[1-9]\\d{4,10}");
	}

	public static boolean checkMail(String mail) {
		// The last label must be at least two letters.
		return mail != null && mail.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/** 短信中取出len位的验证码，没有时返回"" */
	public static String getDynamicPassword(String str, int len) {
		// The lookarounds reject a run that sits inside a longer digit string. With len 6, "code
		// 12345678" gives "", while "code 123456." gives "123456". The first qualifying run wins,
		// and null text is treated as empty.
		Matcher m = Pattern.compile("(?<!\\d)\\d{" + len + "}(?!\\d)").matcher(str == null ? "" : str);
		return m.find() ? m.group() : "";
	}

	/** 整理号码（去掉空格、横线、括号和+86），不是号码时返回null */
	public static String getValidPhoneNumber(Context context, String number) {
		// Whitespace, hyphens and parentheses are removed; whether the rest is a number is left to
		// KcCoreService.checkPhone.
		String n = number == null ? "" : number.replaceAll("[\\s\\-()]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		}
		return KcCoreService.checkPhone(n) ? n : null;
	}

	/** 没有区号的固话（7、8位且不以0、1开头）返回"invalid_phone_number"，否则返回号码本身 */
	public static String isFixedPhone(String number) {
		// Only the digit count and first digit are judged, e.g. "8888 6666" has 8 digits starting
		// with 8, so it is flagged. A null number throws, and any other result is the input
		// unchanged, formatting included.
		String n = number.replaceAll("[^0-9]", "");
		if ((n.length() == 7 || n.length() == 8) && n.charAt(0) != '0' && n.charAt(0) != '1') {
			return "invalid_phone_number";
		}
		return number;
	}

	/**
	 * 搜索结果中把text里与输入匹配的部分标为高亮；digits为text对应的拨号盘数字（null时直接在text中找）， other非null时附在后面
	 */
	public static CharSequence formatHtml(String text, String other, String input, String digits, int index) {
		// With digits given, the position found in the keypad string is applied to text, which
		// assumes the two line up character by character. For example, text "Zhang", digits
		// "94264" and input "426" give start 1 and highlight "han".
		int start = (digits == null ? text : digits).indexOf(input);
		String html = TextUtils.htmlEncode(text);
		// The bounds check keeps substring in range when digits is longer than text; otherwise the
		// whole text stays plain. Each piece is encoded separately so characters in names cannot
		// break the font tag.
		if (start >= 0 && start + input.length() <= text.length()) {
			html = TextUtils.htmlEncode(text.substring(0, start)) + "<font color=\"#FF8237\">"
					+ TextUtils.htmlEncode(text.substring(start, start + input.length())) + "</font>"
					+ TextUtils.htmlEncode(text.substring(start + input.length()));
		}
		return Html.fromHtml(other == null ? html : html + " " + TextUtils.htmlEncode(other));
	}

	public static Date strToDateLong(String strDate) {
		// A fresh formatter is made per call, and the ParsePosition form returns null on
		// unparseable text instead of throwing.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate, new ParsePosition(0));
	}

	public static String dateToStrLong(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 通话记录列表的时间：今天 HH:mm，昨天，今年 MM-dd，更早 yyyy-MM-dd */
	public static String kc_times_conversion_forcallog(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		String pattern = "yyyy-MM-dd";
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Within the same year: 0 days gives "HH:mm", 1 gives "昨天", and any other difference,
			// future included, gives "MM-dd".
			int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			if (days == 1) {
				return "昨天";
			}
			pattern = days == 0 ? "HH:mm" : "MM-dd";
		}
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 通话详情的时间：{日期, 时分} */
	public static String[] kc_times_conversion_forcallog_detail(long time) {
		Date date = new Date(time);
		return new String[] { new SimpleDateFormat("yyyy-MM-dd").format(date), new SimpleDateFormat("HH:mm").format(date) };
	}

	public static String getNetTypeString() {
		return KcLoginPacket.getNetTypeString();
	}

	/** DfineAction.issaveLog打开时把日志追加到sd卡目录的log.txt */
	public static void savedToSDCard(String text, String title) {
		// When logging is off, the method returns before any file is touched.
		if (!DfineAction.issaveLog) {
			return;
		}
		try {
			// Opened in append mode, so each call adds one timestamped line.
			FileWriter writer = new FileWriter(KcCoreService.mWldhFilePath + "/log.txt", true);
			writer.write(dateToStrLong(new Date()) + " " + title + ": " + text + "\r\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 一个按钮（cancelText非null时两个）的提示框 */
	public static void showMessageDialog(int titleRes, String message, int iconRes,
			DialogInterface.OnClickListener okListener, Context context, String okText, String cancelText) {
		// This overload always makes the dialog cancelable.
		showMessageDialog(titleRes, message, iconRes, okListener, context, okText, cancelText, true);
	}

	public static void showMessageDialog(int titleRes, String message, int iconRes,
			DialogInterface.OnClickListener okListener, Context context, String okText, String cancelText,
			boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(message)
				.setPositiveButton(okText, okListener).setCancelable(cancelable);
		if (iconRes != 0) {
			builder.setIcon(iconRes);
		}
		if (cancelText != null) {
			// A negative button with a null listener only dismisses the dialog.
			builder.setNegativeButton(cancelText, null);
		}
		builder.show();
	}

	/** 不弹出系统输入法（使用自己的拨号键盘） */
	public static void hideDigitsIM(Activity activity, EditText editText) {
		// On API 10 and below, removing the input type is what keeps the keyboard away.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			editText.setInputType(InputType.TYPE_NULL);
			return;
		}
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Tries each method name by reflection and stops at the first that works; if neither
		// exists, only the hidden window mode applies.
		for (String name : new String[] { "setShowSoftInputOnFocus", "setSoftInputShownOnFocus" }) {
			try {
				EditText.class.getMethod(name, boolean.class).invoke(editText, false);
				return;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 打开应用内页面：link为页面编号或 DfineAction.image_head+编号/网址。 "200" 充值，"500" 注册，"3014" 绑定手机，网址用内置浏览器打开，其他（如"000"）回到主界面拨号页（已在主界面时不动）
	 */
	public static void showInView(String link, Context context, int flags, Bundle extras) {
		// Stripping the prefix lets both link forms map to the same page codes.
		if (link.startsWith(DfineAction.image_head)) {
			link = link.substring(DfineAction.image_head.length());
		}
		Intent intent = new Intent();
		if ("200".equals(link)) {
			intent.setClass(context, KcRechargeMainActivity.class);
		} else if ("500".equals(link)) {
			intent.setClass(context, KcWelcomePhoneActivity.class);
		} else if ("3014".equals(link)) {
			intent.setClass(context, KcbindChangeActivity.class);
		} else if (link.startsWith("http")) {
			intent.setClass(context, AllRightSiteAct.class);
			intent.putExtra("ad_url", link);
		} else if (context instanceof MainActivity) {
			return;
		} else {
			intent.setClass(context, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and removes the activities above it.
			flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		// A context that is not an Activity can only start activities with NEW_TASK.
		if (!(context instanceof Activity)) {
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		}
		intent.addFlags(flags);
		context.startActivity(intent);
	}

	/** 新建联系人 */
	public static void addContact(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		startContactActivity(context, intent);
	}

	/** 号码加入已有联系人 */
	public static void addCurrentContact(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		startContactActivity(context, intent);
	}

	/** 编辑联系人 */
	public static void updateContact(Context context, String contactId) {
		// contactId must parse as a long, otherwise NumberFormatException is thrown before
		// anything starts.
		startContactActivity(context, new Intent(Intent.ACTION_EDIT,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId))));
	}

	private static void startContactActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 删除联系人（工作线程中调用），成功发送400，失败300，然后重新加载联系人 */
	public static void deleteContact(Context context, Handler handler, ArrayList<KcContactItem> list) {
		try {
			for (KcContactItem item : list) {
				// Raw contacts are deleted by their contact id. An exception stops the loop,
				// earlier deletions stay, and 300 is sent.
				context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
						ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { item.mContactId });
			}
			handler.sendEmptyMessage(400);
			// The reload runs after 400 is sent, so the handler may react before the contacts are
			// reloaded.
			KcCoreService.loadContactsAndLocal(context);
		} catch (Exception e) {
			handler.sendEmptyMessage(300);
		}
	}

	/** 删除回拨时服务器来电留在系统通话记录中的条目（振铃起至挂机，由回拨监听记下的时间） */
	public static void deletesysColllogByTime(Context context) {
		// Stored times are seconds and are converted to milliseconds, with one minute added before
		// the start. For example, start 1000 s and end 1030 s delete entries dated 940000 to
		// 1030000 ms.
		long start = KcUserConfig.CallBackStartTime * 1000 - 60000, end = KcUserConfig.CallBackEndTime * 1000;
		// Nothing is deleted while no start time is recorded or the end does not fall after the
		// widened start.
		if (KcUserConfig.CallBackStartTime > 0 && end > start) {
			try {
				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
						CallLog.Calls.DATE + ">=? AND " + CallLog.Calls.DATE + "<=?",
						new String[] { String.valueOf(start), String.valueOf(end) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 退出登录前上报累计的通话次数，然后清零；账号在清除前读出 */
	public static void PostCountAction(final Context context) {
		// The count and credentials are read on the calling thread, so the worker sends them as
		// they were even if they are cleared right after. The count is reset at once.
		final String content = "call_count=" + KcUserConfig.getDataInt(context, KcUserConfig.JKEY_CALL_COUNT, 0);
		final String uid = KcUserConfig.getDataString(context, "PREFS_ID_OF_KC"), pwd = KcUserConfig.getDataString(context, "PREFS_PASSWORD_OF_KC");
		KcUserConfig.setData(context, KcUserConfig.JKEY_CALL_COUNT, 0);
		new Thread() {
			public void run() {
				KcCoreService.ReportConfig(content, "count", context, uid, pwd);
			}
		}.start();
	}

	/** 登录后取账户余额，保存为 total_balance、BASICBALANCE、GIFTBALANCE */
	public static void loadUserInfoForUid(Context context) {
		final Context app = context.getApplicationContext();
		final String action = "com.kc.logic.userinfo";
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// This receiver is one-shot: it unregisters on the first broadcast, whatever the
				// result.
				app.unregisterReceiver(this);
				try {
					JSONObject json = new JSONObject(intent.getStringExtra(DfineAction.MSG));
					// Balances are saved only when result is "0", and they are stored as strings.
					if ("0".equals(json.getString("result"))) {
						KcUserConfig.setData(app, "total_balance", json.getString("balance"));
						KcUserConfig.setData(app, "BASICBALANCE", json.getString("basicbalance"));
						KcUserConfig.setData(app, "GIFTBALANCE", json.getString("giftbalance"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IntentFilter(action));
		// The receiver is registered before the request, so the reply cannot arrive unheard.
		KcCoreService.requstServiceMethod(app, "user/wallet", null, action, DfineAction.authType_UID);
	}

	/** 刷新当前的充值活动（套餐），回复由服务保存 */
	public static void loadCurActivityInfo(Context context) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Sends the stored goods flag along with the request.
		params.put("flag", KcUserConfig.getDataString(context, "APPSERVER_GOODS_CONFIG_FLAG"));
		KcCoreService.requstServiceMethod(context, "config/goods", params, "com.eliao.action.term_conf_goods_cfg",
				DfineAction.authType_AUTO);
	}

	/** 充值页面的优惠提示 */
	public static String getPayInfo(Context context) {
		return KcUserConfig.getDataString(context, "jkey_recharge_title");
	}

	/** 清除充值页面状态：优惠提示和缓存的套餐（进入充值页时重新获取） */
	public static void removePayInfo(Context context) {
		KcUserConfig.setData(context, "jkey_recharge_title", "");
		KcUserConfig.setData(context, "RechargeGoodsInfo", "");
	}

	public static ArrayList<KcNoticeItem> loadNotices(Context context) {
		ArrayList<KcNoticeItem> list = new ArrayList<KcNoticeItem>();
		try {
			// Missing or malformed data yields an empty list, or only the items read before the
			// bad one.
			JSONArray array = new JSONArray(KcUserConfig.getDataString(context, JKEY_NOTICES));
			for (int i = 0; i < array.length(); i++) {
				org.json.JSONObject o = array.getJSONObject(i);
				KcNoticeItem item = new KcNoticeItem();
				item.notice_id = o.optString("notice_id");
				item.messageid = o.optString("messageid");
				item.messagebody = o.optString("messagebody");
				// A missing messagetype counts as unread ("0").
				item.messagetype = o.optString("messagetype", "0");
				list.add(item);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/** 保存消息并通知消息中心刷新 */
	public static void saveNotices(Context context, ArrayList<KcNoticeItem> list) {
		JSONArray array = new JSONArray();
		try {
			for (KcNoticeItem item : list) {
				// If building the JSON fails, the loop stops and only the items built so far are
				// saved.
				array.put(new org.json.JSONObject().put("notice_id", item.notice_id).put("messageid", item.messageid)
						.put("messagebody", item.messagebody).put("messagetype", item.messagetype));
			}
		} catch (Exception e) {
		}
		// Data is stored before the broadcast, so receivers read the new list.
		KcUserConfig.setData(context, JKEY_NOTICES, array.toString());
		context.sendBroadcast(new Intent(DfineAction.ACTION_SHOW_NOTICE));
	}

	public static void copyStaticNoticeToViewList() {
		ArrayList<KcNoticeItem> list = loadNotices(KcApplication.getContext());
		// clear and addAll keep the same list object, so anyone holding the reference sees the
		// change.
		noticeViewList.clear();
		noticeViewList.addAll(list);
	}

	/** 标为已读 */
	public static void updateNotice(Context context, String noticeId) {
		ArrayList<KcNoticeItem> list = loadNotices(context);
		for (KcNoticeItem item : list) {
			// optString never returns null, so equals is always callable. Every notice with a
			// matching id is marked.
			if (item.notice_id.equals(noticeId)) {
				item.messagetype = "1";
			}
		}
		saveNotices(context, list);
	}

	public static void delNotice(Context context, String noticeId) {
		ArrayList<KcNoticeItem> list = loadNotices(context);
		// Walking backwards keeps indexes valid after each removal, so adjacent duplicates are all
		// removed.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).notice_id.equals(noticeId)) {
				list.remove(i);
			}
		}
		saveNotices(context, list);
	}

	public static void delAllNotice(Context context) {
		// Saving an empty list clears the stored notices and still broadcasts.
		saveNotices(context, new ArrayList<KcNoticeItem>());
	}
}
