/*
 * Queries the user's wallet from the server and shows the balance and package expiry.
 * searchBalance registers a receiver for its own reply action and asks the core service for
 * user/wallet. The reply reaches handleKcBroadcast, which parses the JSON into a Bundle, saves the
 * balances to user config, fills the package lists and posts a success or failure message to
 * mBaseHandler. handleBaseMessage applies that message to the views, and the click listener passes
 * on the package lists filled by the last successful reply.
 */
package com.quadalor.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 查询话费余额
 */
public class KcSearchBalanceActivity extends KcBaseActivity
{
	private static final String TAG = "KcSearchBalanceActivity";
	private TextView tv_balance,tv_date,tv_type_history,tv_history,tv_date_info;
	/**
	 * Values for msg.what; the failure code covers server errors and parse exceptions alike.
	 */
	private static final char MSG_ID_CheckBalanceSucceed =0;
	private static final char MSG_ID_CheckBalanceFail =1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_check_money);
		MobclickAgent.onEvent(mContext, "hhiCheckDialListClick");
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.seachbalance_top_title));
		showLeftNavaBtn(R.drawable.title_back_jt);
		KcApplication.getInstance().addActivity(this);
		initdate();
		searchBalance();
	}

	public void initdate()
	{
		tv_date_info=(TextView)findViewById(R.id.tv_date_info);
		tv_balance=(TextView)findViewById(R.id.tv_balance);
		tv_date=(TextView)findViewById(R.id.tv_date);
		tv_type_history=(TextView)findViewById(R.id.tv_type_history);
		tv_history=(TextView)findViewById(R.id.tv_history);
		tv_type_history.setOnClickListener(onClickListener);
		tv_history.setOnClickListener(onClickListener);
	}

	private void searchBalance()
	{
		loadProgressDialog(getResources().getString(R.string.seachbalance_loading));
		// The same action string is registered as the filter and passed to the service as the
		// reply action, so the two must stay equal.
		String sAction = "com.kc.logic.search_balance";
		// Drops any receiver held from an earlier registration before a new one is created, so
		// repeated queries do not stack receivers.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(sAction);
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		KcCoreService.requstServiceMethod(mContext, "user/wallet", null,sAction, "uid");
	}

	/** 处理协议返回 */
	protected void handleKcBroadcast(Context context, Intent intent)
	{
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");
		CustomLog.i(TAG, jStr);
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try
		{
			// Any exception while parsing, such as a malformed reply, ends in the catch block with
			// the busy-server message.
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			CustomLog.i(TAG, retStr);
			// A result of "0" means success; anything else is treated as a failure carrying the
			// server's reason text.
			if (retStr.equals("0"))
			{ 
				String basicbalance = jData.getString("basicbalance");
				bundle.putString("basicbalance", basicbalance);
				String balance = jData.getString("balance");
				bundle.putString("balance", balance);
				String valid_date =jData.getString("valid_date");
				bundle.putString("valid_date", valid_date);
				
				// vip_validtime is only saved to config, never put in the bundle.
				String vip_validtime =jData.getString("vip_validtime");
				String giftbalance =jData.getString("giftbalance");
				bundle.putString("giftbalance", giftbalance);
				String callTime = jData.getString("calltime");
				bundle.putString("callTime", callTime);
				String balance_info = jData.getString("balance_info");
				bundle.putString("balance_info", balance_info);//余额信息
				KcUserConfig.setData(mContext, "total_balance", balance);		
				KcUserConfig.setData(mContext, "BASICBALANCE", basicbalance);		
				KcUserConfig.setData(mContext, "GIFTBALANCE", giftbalance);		
				// A non-empty value is saved only if it is an integer, otherwise cleared to empty;
				// a null or empty value leaves the stored one unchanged.
				if(vip_validtime != null && !"".equals(vip_validtime)){
					if(KcUtil.isInteger(vip_validtime)){
						KcUserConfig.setData(mContext, "VipValidtime", vip_validtime);
					}
					else{
						KcUserConfig.setData(mContext, "VipValidtime", "");
					}
				}
				//优惠券详细信息
				JSONArray mJSONArray = jData.getJSONArray("coupon_info");
				// Entries go into indexed keys such as coupon_name0 and coupon_name1; a null entry
				// stops the loop, so coupon_number counts only the entries before it.
				int i = 0, len = mJSONArray.length();
				for (; i < len; i++)
				{
					JSONObject jObj = (JSONObject) mJSONArray.get(i);
					if (jObj == null)
						break;
					bundle.putString("coupon_name" + i, jObj.getString("name"));
					bundle.putString("coupon_money" + i, jObj.getString("money"));
					bundle.putString("coupon_start_time" + i, jObj.getString("start_time"));
					bundle.putString("coupon_end_time" + i, jObj.getString("end_time"));
					bundle.putString("coupon_flag" + i, jObj.getString("flag"));
					bundle.putString("coupon_active_condition" + i, jObj.getString("active_condition"));
				}
				bundle.putInt("coupon_number", i);
				mJSONArray = jData.getJSONArray("packagelist");
				// The lists are cleared here, so they hold only the newest reply's packages when
				// the history screen is opened.
				nameData.clear();
				infoData.clear();
				for (i = 0, len = mJSONArray.length(); i < len; i++)
				{
					JSONObject jObj = (JSONObject) mJSONArray.get(i);
					if (jObj == null)
						break;
					retStr = jObj.getString("packagename");
					// The call_back resource text is removed from each package name before it is
					// stored and listed.
					if(!retStr.equals("")){
						retStr = retStr.replace(getResources().getString(R.string.call_back), "");
					}
					bundle.putString("packagename" + i, retStr);
					bundle.putString("call_time" + i, jObj.getString("call_time"));		
					bundle.putString("eff_time" + i, jObj.getString("eff_time"));		
					bundle.putString("exp_time" + i, jObj.getString("exp_time"));
					nameData.add(retStr);
					infoData.add(jObj.getString("eff_time"));
				}
				// For two packages this is 2, and the handler then reads exp_time1, the last
				// package, as the expiry to show.
				bundle.putInt("packageNumber", i);
				message.what = MSG_ID_CheckBalanceSucceed;
			}
			else
			{
				// On -99 with no network the method returns without posting a message, so only the
				// progress dialog is closed; if the network is up it falls through and shows the
				// reason.
				if (retStr.equals("-99"))/* 返回网络错误 */
				{ 
					dismissProgressDialog();/* 停止进度条 */
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) /* 再次判断是否真的没有网络了 */
					{
						return;
					}
				}
				bundle.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_CheckBalanceFail;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bundle.putString("msg",getResources().getString(R.string.servicer_busying));
			message.what = MSG_ID_CheckBalanceFail;
		}
		// The bundle is attached after either branch, so handleBaseMessage reads data and code
		// together.
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	@SuppressLint("ResourceAsColor")
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
		String toast = "";
		switch (msg.what)
		{
			case MSG_ID_CheckBalanceSucceed:
			{
				dismissProgressDialog();
				KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
				Bundle bundle = msg.getData();
				int packageNumber = bundle.getInt("packageNumber");
				String moneyString = bundle.getString("balance");
				if(!KcUtil.isNull(moneyString)){
					tv_balance.setText(moneyString+"元");
				}
				// With packageNumber 0 the key becomes exp_time-1, which is absent, but that case
				// takes the else branch below and never uses it.
				String dateString = bundle.getString("exp_time" + (packageNumber-1));
				if(packageNumber > 0){
					if(!KcUtil.isNull(dateString)){
						long endtime = KcUtil.strToDateLong(dateString).getTime();
						// An expiry earlier than now shows the ended text in grey; otherwise the
						// formatted date shows in black.
						if(System.currentTimeMillis()>endtime){
							tv_date.setText(Html.fromHtml("<font color='#B0B0B0'>"+getResources().getString(R.string.check_package_date_end)+"</font>"));
							tv_date_info.setText(getResources().getString(R.string.check_package_date_end_info));
						}else{
							tv_date.setText(KcUtil.dateToStrLong(KcUtil.strToDateLong(dateString)));
							tv_date.setText(Html.fromHtml("<font color='#000000'>"+KcUtil.dateToStrLong(KcUtil.strToDateLong(dateString))+"</font>"));
							tv_date_info.setText(getResources().getString(R.string.balance_money_date_intrudtion));
						}
						CustomLog.i(TAG, "endtime="+endtime);
						tv_type_history.setVisibility(View.VISIBLE);
						// The history link appears only when packages exist and the last one has
						// an expiry date, with the package count in its label.
						tv_type_history.setText("历史购买套餐详情("+packageNumber+")个");
					}
				}
				else{
					tv_date_info.setText(getResources().getString(R.string.check_no_package_info));
					tv_date.setText(Html.fromHtml("<font color='#B0B0B0'>"+getResources().getString(R.string.check_no_package)+"</font>"));
					tv_type_history.setVisibility(View.GONE);
				}
				break;
			}
			case MSG_ID_CheckBalanceFail:
			{
				dismissProgressDialog();
				// The failure text is either the server's reason or the busy-server string set in
				// the catch block.
				toast = msg.getData().getString("msg");
				mToast.show(toast, Toast.LENGTH_SHORT);
				break;
			}
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_history:
					// Bill details open only when isLogin returns true for the given prompt.
					if(isLogin(R.string.seach_bill_login_prompt))
						KcCommStaticFunction.QuerBalanceDetail(mContext);
					break;
				case R.id.tv_type_history:
					// The package lists are sent as extras only when the network is available;
					// otherwise a toast is shown and nothing opens.
					if (KcNetWorkTools.isNetworkAvailable(mContext))
					{
						Intent intent = new Intent(mContext, KcRechargeHistoryPackageActivity.class);
						intent.putExtra("mNameData", nameData);
						intent.putExtra("mInfoData", infoData);
						startActivity(intent);
					}
					else
						mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Names and effective times of the packages from the last successful reply, kept in matching
	 * order; both start empty, so opening history before any reply sends empty lists.
	 */
	ArrayList<String> nameData = new ArrayList<String>();
	ArrayList<String> infoData = new ArrayList<String>();
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
