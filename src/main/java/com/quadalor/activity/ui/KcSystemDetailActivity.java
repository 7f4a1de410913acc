/*
 * Shows the recharge message saved under "jkey_recharge_message" in a titled screen with a back
 * button.
 */
package com.quadalor.activity.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;

public class KcSystemDetailActivity extends KcBaseActivity{
	private TextView tv_content;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_msg_detail);
		initTitleNavBar();
		// Each opening stores "2" under the system-tip key, before the message is read.
		KcUserConfig.setData(mContext,KcUserConfig.JKEY_SYSTEM_TIP_SHOW,"2");
		mTitleTextView.setText(getResources().getString(R.string.message_detail_title));
		showLeftNavaBtn(R.drawable.title_back_jt);
		String message = KcUserConfig.getDataString(mContext, "jkey_recharge_message");
		tv_content=(TextView) findViewById(R.id.tv_msg_detail); 
		tv_content.setText(message);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No key is handled here; all go to the base class.
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
