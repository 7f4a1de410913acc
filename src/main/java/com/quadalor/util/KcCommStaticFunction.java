/*
 * Static helpers that start phone calls and related screens. callNumberCommadUtil is the main
 * entry point: it strips the number, checks the network and the account, rejects some numbers, and
 * then routes by the stored "userDialValue" setting to the choice dialog, a direct dial through
 * IncallActivity, or a callback through callPhoneOUt. A "JKey_FIRST_CALLBACK" counter and the
 * JKEY_FIRST_START flag decide whether a notice dialog appears before a callback. When it does,
 * the call is placed from the dialog's OK button. callPhoneOUt opens the callback screen and
 * starts a thread that waits up to about two seconds on MainActivity.isEnterCallScreen before
 * sending the dial broadcast. Other helpers build dialogs, convert between half- and full-width
 * text, size a ListView to its rows, and draw distinct random numbers.
 */
package com.quadalor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.gl.softphone.IncallActivity;
import com.quadalor.DfineAction;
import com.quadalor.activity.callBack.KcCallScreenActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.ui.KcFavourableActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.activity.util.CustomAlertDialog;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

/**
 * 通用方法类
 */
public class KcCommStaticFunction{
	
	private static final String TAG = "KcCommStaticFunction";
	
	/**
	 * 查看账单
	 */
	public static void QuerBalanceDetail(final Context context) {
		String urlTo = "";
		// The page URL comes from stored config under "account_log" and is opened in
		// KcHtmlActivity with a fixed title.
		urlTo = KcUserConfig.getDataString(context, "account_log");
		CustomLog.i(TAG, "urlTo话单=="+urlTo);
		Intent intent = new Intent();
		intent.putExtra("url", urlTo);
		intent.putExtra("title", "历史账单");
		intent.setClass(context, KcHtmlActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 通话记录
	 */
	public static void QueyAllCallLog(final Context context) {
		String urlTo = "";
		// Same flow as QuerBalanceDetail, but reads the "call_log" key and takes the title from a
		// string resource.
		urlTo = KcUserConfig.getDataString(context, "call_log");
		Log.i("piaoqi13", "urlTo话单=="+urlTo);
		Intent intent = new Intent();
		intent.putExtra("url", urlTo);
		intent.putExtra("title", context.getResources().getString(R.string.check_money_button_bills));
		intent.setClass(context, KcHtmlActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 是否开启回拨功能
	 * @param context
	 * @return
	 */
	public static boolean isCallBack(Context context){
		boolean callBack = false;
		// 拨打方式为1或3（直拨），或为2且处于wifi下时，不使用回拨
		String userDiaValue = KcUserConfig.getDataString(context, "userDialValue", "0");
		// Grouped as (value "2" and on wifi) or "1" or "3". Example: "2" off wifi returns true;
		// "0" or any unlisted value returns true; "1" or "3" returns false.
		if ((userDiaValue.equals("2") && KcCoreService.isWifi(context)
				|| userDiaValue.equals("1") || userDiaValue.equals("3"))) {

		} else {
			callBack = true;
		}
		return callBack;
	}
	
	/**
	 * 支持网络电话呼叫
	 * @param context
	 * @return
	 */
	public static boolean isSurportCall(final Context context){
		// True only when the network is up and an account exists. Otherwise a dialog is shown and
		// false is returned at once, without waiting for the user to respond.
		boolean result = false;
		// 当前网络不可用时提示进入网络设置
		if (!KcNetWorkTools.isNetworkAvailable(context)) {
			showCustomDialog("当前网络不支持"
					+ DfineAction.product + "拨打，马上检查网络设置吧！",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = null;
							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							context.startActivity(intent);
						}
					}, context);
		} else {
			
			if(KcUserConfig.checkHasAccount(context)){
				result = true;
			}else{
				showCustomDialog(context.getResources().getString(R.string.dial_layout_login_prompt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, KcWelcomeLoginActivity.class);
						context.startActivity(intent);
					}

				}, context);
			}
		}
		return result;
	}
	
	/**
	 * Setting "2" on wifi goes straight to IncallActivity; every other case goes through the
	 * callback screen and the delayed dial broadcast.
	 */
	public static void callPhoneOUt(final String calledname, final String calledNumber,
			final String localNumber ,final Context context){
		
		Intent intent = new Intent();
		intent.putExtra("called_name", calledname);
		intent.putExtra("called_num", calledNumber);
		intent.putExtra("local_name", localNumber);
		
		String userDiaValue = KcUserConfig.getDataString(context, "userDialValue","0");  
		if((userDiaValue.equals("2")&&KcCoreService.isWifi(context))){
			intent.setClass(context, IncallActivity.class);
			context.startActivity(intent);
		}else{
			// Reset before the wait starts, so the loop below waits for this call's screen rather
			// than a stale true.
			MainActivity.isEnterCallScreen = false;
			// 最多等待2秒进入回拨界面，然后发送拨号广播
			new Thread(new Runnable() {
					@Override
					public void run() {
						long start=System.currentTimeMillis();
						// Checks every 500 ms, at 0, 500, 1000, 1500 and 2000 ms elapsed. If the
						// flag stays false, the broadcast goes out after roughly 2.5 seconds,
						// because the last sleep begins while elapsed time is still within 2000.
						while(!MainActivity.isEnterCallScreen && (System.currentTimeMillis()-start)<=2000){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {e.printStackTrace();}
						}
						// Cleared again so the next call starts its wait from false.
						MainActivity.isEnterCallScreen = false;
						Intent calldia = new Intent();
						calldia.setAction(DfineAction.ACTION_DIAL_BroadcastReceiver);
						context.sendBroadcast(calldia);
					}
			}).start();
			// Started right after the thread, so the screen opens while the thread is still
			// polling.
			intent.setClass(context, KcCallScreenActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Always uses IncallActivity, whatever the dial setting.
	 */
	public static void directDialphone(final String calledName, final String calledNumber, 
			final String localNumber, final Context context){
					
					Intent intent = new Intent();
					intent.putExtra("called_name", calledName);
					intent.putExtra("called_num", calledNumber);
					intent.putExtra("local_name", localNumber);
					
					intent.setClass(context, IncallActivity.class);
					context.startActivity(intent);
		}
	
	/**
	 * Returns true only when callPhoneOUt runs immediately. When the notice dialog is shown it
	 * returns false, and the call is placed later from the OK button. userDiaValue is only printed
	 * here.
	 */
	public static boolean dialphoneCallBack(final String calledName, final String calledNumber, 
			final String localNumber, final Context context){
		boolean result = false;
		MainActivity.isEnterCallScreen = false;
		String userDiaValue = KcUserConfig.getDataString(context, "userDialValue", "0");
		
				int callCout = KcUserConfig.getDataInt(context,"JKey_FIRST_CALLBACK", 0);
				// Example: counter 0 and flag false means the counter is saved as 1 and the notice
				// is shown. Once the counter reaches 3, or the flag is true, the call goes out
				// directly.
				if (callCout < 3
						&& !KcUserConfig.getDataBoolean(context,
								KcUserConfig.JKEY_FIRST_START, false)) {
					System.out.println("userDiaValue=="+userDiaValue);
					KcUserConfig.setData(context, "JKey_FIRST_CALLBACK",
							callCout + 1);
					KcUserConfig.setData(context, "FirstCallTime", System.currentTimeMillis());

					/*****************************************************************
					 * 设置Dialog信息框
					 *****************************************************************/
					String message = context.getResources().getString(R.string.call_dialog_message_info_1);
					
					CustomDialog.Builder builder = new CustomDialog.Builder(
							context);
					builder.setTitle(
							context.getResources().getString(
									R.string.call_dialog_title_info))
							.setMessage(message);
					builder.setPositiveButton(
							context.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									callPhoneOUt(calledName, calledNumber, localNumber, context);
									// Saves whatever builder.getCheck() reports under
									// JKEY_FIRST_START; once that is true, the notice is skipped
									// on later calls.
									KcUserConfig.setData(context,
											KcUserConfig.JKEY_FIRST_START,
											builder.getCheck());
								}
							});
					CustomDialog dialog = builder.create();
					builder.setMyDialog();
					dialog.show();
				}else{
					result = true;
					callPhoneOUt(calledName, calledNumber, localNumber, context);
				}
		return result;
	}

	/**
	 * 本地电话拨打命令流程统一方法
	 * 
	 * @param name
	 *            显示用户名称
	 * @param number
	 *            被叫号码
	 * @param local
	 *            本地号码
	 */
	public static boolean callNumberCommadUtil(final String name, final String number, final String local,
		final Context context)
	{
		// Stays false on every path except the one that calls callPhoneOUt without a dialog.
		boolean result = false;
		// Example: "138-0013 8000" becomes "13800138000" after the spaces and hyphens are removed.
		String callnumber = number.replaceAll(" ", "");
		callnumber = callnumber.replaceAll("-", "");
		callnumber = callnumber.trim();
		final String cleanNumber = callnumber;
		// 当前网络不可用时提示进入网络设置
		if (!KcNetWorkTools.isNetworkAvailable(context))
		{
			showCustomDialog("当前网络不支持" + DfineAction.product + "拨打，马上检查网络设置吧！", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						Intent intent = null;
						intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, context);
		}
		else
		{
			if (KcUserConfig.checkHasAccount(context))
			{  
				// Rejects numbers starting with "400" or "800", or shorter than five characters.
				// For example, "4001234567" is refused, while "12345" passes.
				if ((!KcUtil.isNull(cleanNumber) && cleanNumber.startsWith("400")) || cleanNumber.startsWith("800") || cleanNumber.length() < 5)
				{
					Toast.makeText(context, context.getResources().getString(R.string.invalide_phone), Toast.LENGTH_SHORT).show();
					return false;
				}
				
				// 拨打方式：1 弹出选择框，2 智能（wifi下直拨），3 直拨，其他为回拨
				String userDiaValue = KcUserConfig.getDataString(context, "userDialValue", "0");
				// "1" shows a choice dialog, "3" dials directly, "2" dials directly on wifi, and
				// all other values take the callback path.
				if ("1".equals(userDiaValue))
				{
					callnumber = callnumber.replaceAll("-", "");
					callnumber = callnumber.trim();
					showCallDialog(name, callnumber, local, context);
				}
				else if("3".equals(userDiaValue)){
					//直拨
					directDialphone(name, callnumber, local, context);
				}
				else
				{
					//智能
					if(userDiaValue.equals("2")&&KcCoreService.isWifi(context)){
						directDialphone(name, callnumber, local, context);
					}else{
						// Same notice logic as dialphoneCallBack: the counter is capped at three
						// dialogs and can be skipped through the saved flag.
						int callCout = KcUserConfig.getDataInt(context,"JKey_FIRST_CALLBACK", 0);
						if (callCout < 3
								&& !KcUserConfig.getDataBoolean(context,
										KcUserConfig.JKEY_FIRST_START, false)) {
							System.out.println("userDiaValue=="+userDiaValue);
							KcUserConfig.setData(context, "JKey_FIRST_CALLBACK",
									callCout + 1);
							KcUserConfig.setData(context, "FirstCallTime", System.currentTimeMillis());
		
							/*****************************************************************
							 * 设置Dialog信息框
							 *****************************************************************/
							String message = "";
							// The notice text depends on the setting: "2" uses
							// call_dialog_message_info, "0" uses call_dialog_message_info_1, and
							// any other value leaves the message empty.
							if (userDiaValue.equals("2")) {
								if(KcCoreService.isWifi(context)){
									directDialphone(name, callnumber, local, context);
									return false;
								}
								message = context.getResources().getString(
										R.string.call_dialog_message_info);
							} else if (userDiaValue.equals("0")) {
								message = context.getResources().getString(
										R.string.call_dialog_message_info_1);
							}
							
							CustomDialog.Builder builder = new CustomDialog.Builder(
									context);
							builder.setTitle(
									context.getResources().getString(
											R.string.call_dialog_title_info))
									.setMessage(message);
							builder.setPositiveButton(
									context.getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Uses cleanNumber because callnumber is reassigned
											// and so cannot be captured by the anonymous listener;
											// both hold the same stripped number at this point.
											callPhoneOUt(name, cleanNumber, local, context);
											KcUserConfig.setData(context,
													KcUserConfig.JKEY_FIRST_START,
													builder.getCheck());
										}
									});
							CustomDialog dialog = builder.create();
							builder.setMyDialog();
							dialog.show();
						}else{
							result = true;
							callPhoneOUt(name, callnumber, local, context);
						}
					}
				}
			}
			else
			{
				// No account: the dialog's OK button opens the login screen instead of placing the
				// call.
				showCustomDialog(context.getResources().getString(R.string.dial_layout_login_prompt), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(context, KcWelcomeLoginActivity.class);
						context.startActivity(intent);
					}

				}, context);
			}
		}
		return result;
	}

	/**
	 * 弹出询问框
	 * 
	 * @param msg
	 *            询问内容
	 * @param OkBtnListener
	 *            事件监听器
	 */
	public static void showCustomDialog(String msg,
			DialogInterface.OnClickListener OkBtnListener,Context context) {
		// The title comes from R.string.call_prompt; OK runs the caller's listener and Cancel only
		// dismisses the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(
				context.getResources().getString(R.string.call_prompt))
				.setMessage(msg)
				.setPositiveButton(
						context.getResources().getString(R.string.ok),
						OkBtnListener)
				.setNegativeButton(
						context.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	/**
	 * 弹出询问框
	 * 
	 * @param msg
	 *            询问内容
	 * @param OkBtnListener
	 *            事件监听器
	 */
	public static void showCustomDialog(String title,String msg, String ok,String cancel,
			DialogInterface.OnClickListener OkBtnListener,Context context) {
		// Variant where the caller supplies the title and both button labels; Cancel still only
		// dismisses the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(ok,OkBtnListener)
				.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	
	/**
	 * 回拨功能弹出框
	 * @param calledName 被呼叫名称
	 * @param calledNumber 被呼叫号码
	 * @param localNumber 
	 * @param context 
	 */
	public static void showCallDialog(final String calledName, final String calledNumber, 
			final String localNumber, final Context context){
		// Button one runs the callback flow, button two dials directly, and button three only
		// closes the dialog; the first two also dismiss it after starting their flow.
		final CustomAlertDialog dialog = new CustomAlertDialog(
				context);
		dialog.setButtonOneName("回拨");
		dialog.setButtonTwoName("直拨");
		dialog.setButtonThirdName("取消");
		dialog.goneView4();
		dialog.setButtonOneListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialphoneCallBack(calledName, calledNumber, localNumber, context);
				dialog.dismiss();
			}
		});
		dialog.setButtonTwoListener(new View.OnClickListener() {
			public void onClick(View v) {

				directDialphone(calledName, calledNumber, localNumber, context);
				dialog.dismiss();
			}
		});
		dialog.setButtonThirdListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setMyCallDialog();
	}
	
	/**
	 * 设置文字内容
	 * @param mTextTitle
	 * @param mTextInfo
	 * @param mStr
	 * @param context
	 */
	public static void setTextContent(TextView mTextTitle,TextView mTextInfo,String mStr,final Context context){
		// A null or empty string hides both the title and the info view.
		if (mStr != null && !"".equals(mStr)) {
			// The text is converted to half-width by ToDBC before the link markup is appended.
			mTextInfo.setText(Html.fromHtml(ToDBC(mStr)
					+ "<a style=\"color:blue;\">" + "更多优惠" + ">>"
					+ "</a>"));
			mTextInfo.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = mTextInfo.getText();
			// The cast is guarded, so no click handler is attached if the TextView holds
			// non-spannable text.
			if (text instanceof Spannable) {
				Spannable sp = (Spannable) mTextInfo.getText();
				// The span covers the last 6 characters, which are exactly the appended
				// 4-character label plus ">>", so only that link text is clickable.
				ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent();
						intent.setClass(context,KcFavourableActivity.class);
						context.startActivity(intent);
					}
				};
				// 设置HLINK的长度
				sp.setSpan(clickSpan, sp.length() - 6, sp.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mTextInfo.setVisibility(View.VISIBLE);
			mTextTitle.setVisibility(View.VISIBLE);
		} else {
			mTextInfo.setVisibility(View.GONE);
			mTextTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 半角转换为全角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToSBC(String input) {
		// A space becomes U+3000, and characters 0x21 to 0x7E are shifted up by 65248 (0xFEE0);
		// for example, 'A' (0x41) becomes 0xFF21. All other characters are left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < '\177') {
				c[i] = (char) (c[i] + 65248);

			}
		}
		return new String(c);
	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		// The inverse of ToSBC: U+3000 becomes a space, and 0xFF01 to 0xFF5E are shifted down by
		// 65248; for example, 0xFF21 becomes 'A'.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		return new String(c);
	}
	
	/**
	 * 根据 Listview的值设置高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the ListView's layout params are left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row view is inflated fresh with getView(i, null, ...) and measured with specs of 0,
		// which is MeasureSpec.UNSPECIFIED, so it reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the dividers between rows. Example: 3 rows of 100 px with a 2 px divider give 300 +
		// 2 × 2 = 304.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * 随机指定范围内N个不重复的数
	 * 最简单最基本的方法
	 * @param n 指定的个数
	 * @param max 指定个数的最大范围
	 */
	public static int[] getRandom(int n,int max){
		// Returns n distinct values in [0, max). n must not exceed max, since each draw has to
		// find a value not yet taken.
		int[] randoms = new int[n];
		// The seen values are stored as ",a,b,", and lookups are wrapped in commas so that 1 does
		// not match inside 12.
		String randomString = ",";
		for(int i = 0; i < n; i++){
			int random=(int)(Math.random()*max);
	        while (randomString.contains("," + random + ",")) {
	        	random=(int)(Math.random()*max);
			}
	        randomString += random + ",";
	        
	        randoms[i] = random;
		}
		return randoms;
	}
}
