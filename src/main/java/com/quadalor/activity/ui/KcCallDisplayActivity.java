/*
 * Screen that reads and changes a server-side on/off setting. It queries when opened, and each tap
 * asks for the opposite of the last known state. The reply sets isOpen, the label and the switch
 * image from the state field. A toast confirms only open or close requests, not the initial query.
 */
package com.quadalor.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.json.me.JSONObject;

import java.util.Hashtable;

/**
 * 去电显号：向服务器查询、开通或关闭回拨时对方看到本机号码的功能
 */
public class KcCallDisplayActivity extends KcBaseActivity implements View.OnClickListener {
	private static final String ACTION = "com.kc.logic.call_display";
	private TextView mStateView;
	private ImageView mSwitchView;
	/**
	 * The last state the server reported. It is false until the first successful reply, so a tap
	 * before then asks to open.
	 */
	private boolean isOpen = false;
	/** 当前请求：query、open或close */
	private String mOp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_call_display);
		initTitleNavBar();
		mTitleTextView.setText("去电显号");
		showLeftNavaBtn(R.drawable.title_back_jt);
		mStateView = (TextView) findViewById(R.id.call_display_state);
		mSwitchView = (ImageView) findViewById(R.id.call_display_switch);
		mSwitchView.setOnClickListener(this);
		KcApplication.getInstance().addActivity(this);
		request("query", "正在查询去电显号状态，请稍候...");
	}

	@Override
	public void onClick(View v) {
		request(isOpen ? "close" : "open", isOpen ? "正在关闭去电显号，请稍候..." : "正在开通去电显号，请稍候...");
	}

	private void request(String op, String tip) {
		// Saved so the reply handler can tell a query from a change, since all three share one
		// action.
		mOp = op;
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("op", op);
		request("user/call_display", bizparams, ACTION, tip);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		try {
			JSONObject jData = new JSONObject(intent.getStringExtra("msg"));
			String result = jData.getString("result");
			if ("0".equals(result)) {
				// Only the value 1 means on; any other state value counts as off.
				isOpen = "1".equals(jData.getString("state"));
				mStateView.setText(isOpen ? "已开通" : "未开通");
				mSwitchView.setImageResource(isOpen ? R.drawable.kc_set_center_btn_open
						: R.drawable.kc_set_center_btn_close);
				if (!"query".equals(mOp)) {
					mToast.show(isOpen ? "去电显号已开通" : "去电显号已关闭", Toast.LENGTH_SHORT);
				}
			} else if (!"-99".equals(result) || KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
				mToast.show(jData.getString("reason"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mToast.show(getResources().getString(R.string.request_failinfo), Toast.LENGTH_SHORT);
		}
	}
}
