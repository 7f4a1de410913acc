/*
 * Shows the chosen package and price, lists the built-in pay types, and acts on a tap. Card-type
 * kinds go, with the package details, to the card payment screen; any other type posts an order
 * request. On the reply, result 0 opens the returned URL in the web screen, and other results show
 * the server's reason unless the result is -99 while the network is down.
 */
package com.quadalor.activity.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.json.me.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 选择支付方式：充值卡类进入充值卡支付界面，其余方式向服务器下单后打开返回的支付页面
 */
public class KcRechargePayTypesActivity extends KcBaseActivity implements AdapterView.OnItemClickListener {
	private static final String ACTION_ORDER = "com.kc.logic.recharge_order";
	private String goodsid;
	private String mPakDesc;
	private String mPromotion;
	/** 当前下单的支付方式 */
	private String[] mPayType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_charge_paytypes);
		initTitleNavBar();
		mTitleTextView.setText("选择支付方式");
		showLeftNavaBtn(R.drawable.title_back_jt);
		Intent intent = getIntent();
		goodsid = intent.getStringExtra("goodsid");
		mPakDesc = intent.getStringExtra("mPakDesc");
		mPromotion = intent.getStringExtra("mPromotion");
		// 价格以分为单位
		int price = Integer.parseInt(intent.getStringExtra("mPrice"));
		// mPrice must be a decimal string, or parseInt throws. Whole amounts print without
		// decimals and others as a float: 3000 gives 30 and 1550 gives 15.5.
		String money = price % 100 == 0 ? "" + price / 100 : "" + price / 100.f;
		((TextView) findViewById(R.id.tv_chose_type)).setText("您选择的套餐：" + mPakDesc + "，金额：" + money + "元");
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (String[] type : DfineAction.defaultRegType) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", type[0]);
			data.add(row);
		}
		ListView listView = (ListView) findViewById(R.id.charge_package_listview);
		listView.setAdapter(new SimpleAdapter(mContext, data, R.layout.kc_charge_item, new String[] { "name" },
				new int[] { R.id.charge_package_name }));
		listView.setOnItemClickListener(this);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPayType = DfineAction.defaultRegType[position];
		// Kinds 701, 702, 703 and 708 go to the card payment screen instead of an order request.
		if ("701,702,703,708".contains(mPayType[2])) {
			Intent intent = new Intent(mContext, KcRechargeAllCardPay.class);
			intent.putExtra("goodsid", goodsid);
			intent.putExtra("mPakDesc", mPakDesc);
			intent.putExtra("mPayTypeDesc", mPayType[0]);
			intent.putExtra("mPayType", mPayType[1]);
			intent.putExtra("mPayKind", mPayType[2]);
			intent.putExtra("mPromotion", mPromotion);
			startActivity(intent);
			return;
		}
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("paytype", mPayType[1]);
		bizparams.put("goodsid", goodsid);
		bizparams.put("src", "55");
		// The order number is the current milliseconds followed by a random value from 1000 to
		// 10000; 123456789 and 4321 give 1234567894321.
		bizparams.put("ordersn", System.currentTimeMillis() + "" + Math.round(Math.random() * 9000 + 1000));
		bizparams.put("wmlflag", "y");
		bizparams.put("subbank", "");
		bizparams.put("syncflag", "y");
		// The reply comes back as a broadcast on ACTION_ORDER and lands in handleKcBroadcast
		// below.
		request("order/pay", bizparams, ACTION_ORDER, getResources().getString(R.string.charge_requesting));
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		try {
			JSONObject jData = new JSONObject(intent.getStringExtra("msg"));
			String result = jData.getString("result");
			if ("0".equals(result)) {
				Intent web = new Intent(mContext, KcHtmlActivity.class);
				web.putExtra("url", jData.getString("url"));
				// mPayType still holds the row chosen in onItemClick, which is the type this order
				// was placed for.
				web.putExtra("title", mPayType[0]);
				web.putExtra("uidflag", "true");
				web.putExtra("mPakDesc", mPakDesc);
				startActivity(web);
			} else if (!"-99".equals(result) || KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
				mToast.show(jData.getString("reason"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mToast.show(getResources().getString(R.string.request_failinfo), Toast.LENGTH_SHORT);
		}
	}
}
