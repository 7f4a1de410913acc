/*
 * Shows a dialog-styled screen whose text comes from one of three sources, chosen by intent extras
 * in this order: the NetworkError flag, the CALLDIALOG flag, or caller-supplied title, body,
 * button text and link fields. onCreate fills the shared layout and records the network flag and
 * the link fields. onClick reads them later to decide what the positive button does.
 */
package com.quadalor.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.util.KcUtil;

/**
 * 对话框形式的界面：网络异常(NetworkError)、回拨来电被安全软件拦截提示(CALLDIALOG)、
 * 以及带标题/内容/按钮/链接的消息框(messagetitle, messagebody, messagebuttontext, messagelink, messagelinktype, isBindDialog)
 */
public class KcDialogActivity extends Activity implements View.OnClickListener {
	private String mLink;
	private String mLinkType;
	private boolean mNetworkError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_dialog_com_myself);
		Intent intent = getIntent();
		String title = DfineAction.product + getString(R.string.prompt);
		String message;
		String okText;
		boolean showCancel = false;
		// Stored in a field because onClick needs it to open the wireless settings; the cancel
		// button shows only in this case or when isBindDialog is set.
		mNetworkError = intent.getBooleanExtra("NetworkError", false);
		if (mNetworkError) {
			message = DfineAction.NETWORK_INVISIBLE;
			okText = "设置网络";
			showCancel = true;
		} else if (intent.getBooleanExtra("CALLDIALOG", false)) {
			message = "检测到手机中安装了安全软件，回拨来电可能被拦截，请将" + DfineAction.product + "来电设为信任号码。";
			okText = "我知道了";
		} else {
			// The generic message box replaces the product-prefixed default title with the
			// caller's own, which is null when the extra is absent.
			title = intent.getStringExtra("messagetitle");
			message = intent.getStringExtra("messagebody");
			okText = intent.getStringExtra("messagebuttontext");
			mLink = intent.getStringExtra("messagelink");
			mLinkType = intent.getStringExtra("messagelinktype");
			showCancel = intent.getBooleanExtra("isBindDialog", false);
		}
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.message)).setText(message);
		Button okButton = (Button) findViewById(R.id.positiveButton);
		okButton.setText(okText);
		okButton.setOnClickListener(this);
		Button cancelButton = (Button) findViewById(R.id.negativeButton);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the dialog first, and only the positive button goes on; a link type
		// other than "in" does nothing beyond closing.
		finish();
		if (v.getId() != R.id.positiveButton) {
			return;
		}
		if (mNetworkError) {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} else if ("in".equals(mLinkType)) {
			KcUtil.showInView(mLink, this, 0, null);
		}
	}
}
