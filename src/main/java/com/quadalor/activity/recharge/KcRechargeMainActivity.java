/*
 * Shows the recharge screen: it loads stored goods-package JSON into a list sorted by sort_id,
 * shows only the first package until "more" expands it to all, and lets a logged-in user pay with
 * a card password. initRegInfoData fills recharges, and initView then copies it into
 * rechargesTemp, the full set, before trimming recharges to one entry. The "rechage_package"
 * broadcast reruns both steps to refresh the packages. Pressing the recharge button registers a
 * receiver for the result before calling "order/pay". handleKcBroadcast turns the JSON reply into
 * a handler message, and handleBaseMessage shows it in a dialog, finishing the activity on
 * success.
 */
package com.quadalor.activity.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseLibActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.adapter.KcRechargeAdapter;
import com.quadalor.base.ChargePackageItem;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONException;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.KcUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * 充值主界面
 */
public class KcRechargeMainActivity extends KcBaseActivity{

	/**
	 * mContext
	 */
	private Context mContext=this;

	/**
	 * mChargePackagelistview   
	 */
	private ListView mChargePackageListview=null;
	private KcRechargeAdapter adapter=null;
	/**
	 * The list the adapter shows: after initView it holds only the first package, or every package
	 * after "more" is tapped.
	 */
	private ArrayList<ChargePackageItem> recharges =null;
	/*
	 * rechargesTemp 全部套餐
	 */
	private ArrayList<ChargePackageItem> rechargesTemp =null;
	/**
	 * Values of msg.what sent through mBaseHandler by handleKcBroadcast and dispatched in
	 * handleBaseMessage.
	 */
	private final int MSG_ID_Recharge_Succeed_Message	= 1;
	private final int MSG_ID_Recharge_Fail_Message		= 0;
	/**
	 * Text lengths at which the watcher appends a space, giving blocks of four digits: 4 becomes
	 * "1234 ", 9 is "1234 5678" and gets the next space, and so on, up to five separators.
	 */
	public  int[] pwdCharSequence={4,9,14,19,24};//密码 间隔
	
	private Button btn_recharger;//立即缴费
	
	private TextView	tv_name;//账号
	private TextView     tv_phone;//手机号码
	
	private EditText edit_card_number;//缴费卡密码
	private TextView tv_charge_type_more;//套餐类型 查看更多
	private TextView line_charge;//线部
	
	private String cardPwd;
	private String msgString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕固定方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kc_charge_main);
		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.charge_top_title));
		showLeftNavaBtn(R.drawable.title_back_jt);
		
		initRegInfoData();
		initView();
	
		// Registered for the activity's whole life and unregistered in onDestroy; the field is
		// always set at construction, so that null check always passes.
		registerReceiver(chargeRechargePackage, new IntentFilter("rechage_package"));
		KcApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(chargeRechargePackage != null){
			unregisterReceiver(chargeRechargePackage);
		}
	}
	
	private BroadcastReceiver chargeRechargePackage = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both lists are reallocated in initRegInfoData, so a refresh rebuilds the adapters
			// from the newly stored JSON instead of appending to old data.
			initRegInfoData();
			initView();
		}
	};
	private void initRegInfoData(){
		recharges = new ArrayList<ChargePackageItem>();
		rechargesTemp=new ArrayList<ChargePackageItem>();
		// If the stored string is missing or not a JSON array, the JSONException is swallowed and
		// recharges stays empty, which leads to the service request below.
		String regInfo = KcUserConfig.getDataString(mContext, "RechargeGoodsInfo");
		try {
			JSONArray jsonArray = new JSONArray(regInfo);
			int len = jsonArray.length();
			for(int i =0; i < len; i++){
				// Null entries are skipped; a missing key in an object throws and ends the loop,
				// keeping only the items parsed before it.
				JSONObject jobj = (JSONObject) jsonArray.get(i);
				if(jobj != null){
					String recommend_flag=jobj.getString("recommend_flag");
					ChargePackageItem recData = new ChargePackageItem(jobj.getInt("sort_id"),jobj.getString("bid"),jobj.getString("goods_id"),recommend_flag,jobj.getString("name"),jobj.getString("des"),jobj.getString("price"),
							jobj.getString("buy_limit"),jobj.getString("goods_type"),jobj.getString("total_flag"));
					recharges.add(recData);
				}
			}
		} catch (JSONException e) {
			
		}catch (Exception e) {
			e.printStackTrace();
			
		}
		// With no stored packages nothing is sorted or shown; the screen stays empty until the
		// receiver triggers a reload.
		if(recharges == null || recharges.size() == 0){
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("flag",KcUserConfig.getDataString(mContext, "APPSERVER_GOODS_CONFIG_FLAG"));
			// 充值套餐
			KcCoreService.requstServiceMethod(mContext, "config/goods", bizparams,"com.eliao.action.term_conf_goods_cfg","auto");
		}else{
			// Sorts in descending order, so sort_ids 3, 7 and 5 become 7, 5, 3, and the highest
			// sort_id is the single package shown at first.
			Collections.sort(recharges, new Comparator<ChargePackageItem>() {
				@Override
				public int compare(ChargePackageItem item1, ChargePackageItem item2) {
					return item2.getSort_id()-item1.getSort_id();
				}
			});
		}
	}
	private View.OnClickListener onClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_rechange://立即充值
				// Strips the spaces the watcher inserts before validating, so "1234 5678 9012"
				// becomes 12 characters and meets the minimum length.
				cardPwd = edit_card_number.getText().toString().replaceAll(" ", "");
				// The password is checked and sent only when isLogin returns true.
				if(isLogin(R.string.rechange_login)){
					if(KcUtil.isNull(cardPwd)){
						mToast.show(getResources().getString(R.string.charge_pwd_null), Toast.LENGTH_SHORT);
					}else if(cardPwd.length()<12){
						mToast.show(getResources().getString(R.string.charge_pwd_error), Toast.LENGTH_SHORT);
					}else{
						// This progress dialog is dismissed in handleBaseMessage, or directly in
						// the -99 branch of handleKcBroadcast.
						loadProgressDialog(getResources().getString(R.string.charge_requesting));
						rechargeByCard();
					}
				}
 				break;
			case R.id.tv_charge_type_more://查看更多
				System.out.println("rechargesTemp="+rechargesTemp.size());
				// recharges is refilled in place from the full copy and given to a new adapter, so
				// the list now shows every package.
				recharges.clear();
				recharges.addAll(rechargesTemp);
				adapter = new KcRechargeAdapter(false,mContext);
				adapter.setData(recharges);
				mChargePackageListview.setAdapter(adapter);
				mChargePackageListview.setDivider(null);
				// Resizes the list after its rows change.
				KcCommStaticFunction.setListViewHeightBasedOnChildren(mChargePackageListview);	
				// Hidden because every package is now visible.
				tv_charge_type_more.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	private void initView() {
		btn_recharger = (Button) findViewById(R.id.btn_rechange);
		btn_recharger.setOnClickListener(onClickListener);
		line_charge=(TextView) findViewById(R.id.line_charge);
		
		edit_card_number = (EditText) findViewById(R.id.edit_card_number);
		
		tv_charge_type_more =(TextView) findViewById(R.id.tv_charge_type_more);
		tv_charge_type_more.setOnClickListener(onClickListener);
		
		mChargePackageListview=(ListView) findViewById(R.id.charge_package_listview);

		// Keeps the full sorted set before recharges is cleared below; reversing the order would
		// leave rechargesTemp with at most one item.
		rechargesTemp.addAll(recharges);//保持充值数据完整
		if(rechargesTemp!=null&&rechargesTemp.size()>0){
			tv_charge_type_more.setVisibility(View.VISIBLE);
			line_charge.setVisibility(View.VISIBLE);
			recharges.clear();
			recharges.add(rechargesTemp.get(0));
			
			adapter = new KcRechargeAdapter(false,mContext);
			adapter.setData(recharges);
			mChargePackageListview.setAdapter(adapter);
			mChargePackageListview.setDivider(null);
			KcCommStaticFunction.setListViewHeightBasedOnChildren(mChargePackageListview);	
			// With only one package there is nothing more to reveal.
			if(rechargesTemp.size()<=1){
				tv_charge_type_more.setVisibility(View.GONE);
			}
		}else{
			tv_charge_type_more.setVisibility(View.GONE);
			line_charge.setVisibility(View.GONE);
		}
		
		
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_name.setText(KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC"));
		tv_phone.setText(KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"));
		
		edit_card_number.addTextChangedListener(new TextWatcher(){
            private int prevLength = 0; 
            @Override 
            public void onTextChanged(CharSequence s, int start, int before, int count) {

        	} 
            
            @Override 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            } 
            
            @Override 
            public void afterTextChanged(Editable s) {
            	// Spacing runs only when the text grew or stayed the same length; on deletion just
            	// prevLength is updated, so backspacing over a space does not put it back at once.
            	if(prevLength <= edit_card_number.getText().length()){ 
            		// The watcher is detached while calling setText, which would otherwise
            		// re-enter afterTextChanged on its own edit.
            		edit_card_number.removeTextChangedListener(this);
            		for(int i=0,len=pwdCharSequence.length;i<len;i++){
            			if(edit_card_number.getText().length()==pwdCharSequence[i]){
            				// Typing the fourth digit gives length 4, which matches the first
            				// entry, so the text becomes "1234 " and the cursor moves to the end;
            				// the next match happens at length 9.
            				edit_card_number.setText(s + " ");  
            				edit_card_number.setSelection(edit_card_number.length()); 
            			}
            		}
            		prevLength = edit_card_number.getText().length(); 
            		edit_card_number.addTextChangedListener(this); 
                } else{ 
                   prevLength = edit_card_number.getText().length(); 
                } 
            } 
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the soft keyboard whenever the screen is no longer visible.
		hideInput(edit_card_number);
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		// The text is read before the switch; any other what value only updates msgString.
		msgString = msg.getData().getString("msgString");
		switch (msg.what) {
			case MSG_ID_Recharge_Fail_Message:
				dismissProgressDialog();
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(DfineAction.product + getResources().getString(R.string.prompt));
				builder.setMessage(msgString);
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case MSG_ID_Recharge_Succeed_Message:
				dismissProgressDialog();
				CustomDialog.Builder succeedBuilder = new CustomDialog.Builder(mContext);
				succeedBuilder.setTitle(DfineAction.product + getResources().getString(R.string.prompt));
				succeedBuilder.setMessage(msgString);
				succeedBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On success OK closes the whole screen, while the failure dialog only
						// dismisses itself.
						finish();
					}
				});
				succeedBuilder.create().show();
				break;
			default:
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the "HomeExit" flag with the instance state.
		outState.putBoolean("HomeExit", true);
	}
	
	private void rechargeByCard() {
		// Drops any earlier receiver so repeated presses do not stack several receivers for the
		// same result.
		unregisterKcBroadcast();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.recharge");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);

		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("src", "55");
		// Order number is the current time in milliseconds followed by Math.random() scaled to
		// 1000 to 10000 and rounded, e.g. "1700000000000" + "4821".
		bizparams.put("ordersn", String.valueOf(System.currentTimeMillis()) + String.valueOf(Math.round((Math.random() * 9000 + 1000))));
		bizparams.put("wmlflag", "n");
		bizparams.put("cardno", "123456");
		bizparams.put("cardpwd", cardPwd);
		bizparams.put("paytype", "5");
		bizparams.put("goodsid", "40010");
		bizparams.put("subbank", "");
		bizparams.put("syncflag", "y");
		// The service reports the result under action "com.kc.logic.recharge", which the receiver
		// registered above passes to handleKcBroadcast.
		KcCoreService.requstServiceMethod(mContext, "order/pay", bizparams, "com.kc.logic.recharge", "uid");
	}
	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String kcStr = intent.getStringExtra("msg");
		if (intent.getAction().equals("com.kc.logic.recharge")) {
			Message message = mBaseHandler.obtainMessage();
			Bundle bundle = new Bundle();
			try {
				JSONObject kcData = new JSONObject(kcStr);
				String kcResult = kcData.getString("result");
				// Result "0" is success; "3", "-99" and any other code show the server's "reason"
				// text as a failure.
				if (kcResult.equals("0")) {
					//充值成功
					EditText mInputSerialField = (EditText)findViewById(R.id.InputSerialField);
					// Flags the balance as changed and records when, so other code reading these
					// static fields can see the recharge.
					KcUserConfig.isChangeBalance = true;
					KcUserConfig.changeBalanceTime = System.currentTimeMillis();
					msgString = getResources().getString(R.string.charge_order_haveupdate);
					message.what = MSG_ID_Recharge_Succeed_Message;
				}else if (kcResult.equals("3")) {
					String cardResult = kcData.getString("reason");
					if (cardResult != null) msgString =cardResult.toString();
					message.what = MSG_ID_Recharge_Fail_Message;
				}else if(kcResult.equals("-99")){
					//错误码为-99时检查网络，无网络则不再提示
					dismissProgressDialog();
					// With no network the method returns before sending a message; since the
					// progress dialog is already dismissed, no dialog appears at all.
					if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)){
						return;
					}
					String wrong = kcData.getString("reason");
					if(wrong != null) msgString = wrong.toString();
					message.what = MSG_ID_Recharge_Fail_Message;
				}else {
					//其他错误信息
					String wrong = kcData.getString("reason");
					if(wrong != null) msgString = wrong.toString();
					message.what = MSG_ID_Recharge_Fail_Message;
				}
			} catch (Exception e) {
				// Unparsable JSON or a missing "result" or "reason" key ends here and shows the
				// generic request-failure text.
				e.printStackTrace();
				msgString = getResources().getString(R.string.request_failinfo);
				message.what = MSG_ID_Recharge_Fail_Message;
			}
			bundle.putString("msgString", msgString);
			message.setData(bundle);
			mBaseHandler.sendMessage(message);
		}
	}
	/**
	 *  强制关闭输入法
	 */
	public void hideInput(View view){
		// A null view is ignored, so calling this before initView does nothing.
		if(view!=null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);     
		}
	}
}
