/*
 * Shows the body of one message, read from the "messagebody" Intent extra and passed through
 * rtNoNullString, under a fixed title bar with a back button.
 */
package com.quadalor.activity.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.service.KcCoreService;

/**
 * 消息详情页
 * 
 */
public class KcMsgDetailActivity extends KcBaseActivity {

	
	private TextView tv_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_msg_detail);
		initTitleNavBar();
		mTitleTextView
				.setText(getResources().getString(R.string.message_detail_title));
		showLeftNavaBtn(R.drawable.title_back_jt);
		// rtNoNullString is applied before display so that a missing extra does not reach setText
		// as null.
		String content=KcCoreService.rtNoNullString(getIntent().getStringExtra("messagebody"));
		tv_content=(TextView) findViewById(R.id.tv_msg_detail);
		tv_content.setText(content);
	}

	/**
	 * 返回键的处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 页面销毁
	 */
	protected void onDestroy() {
		super.onDestroy();
	}
}
