/*
 * Displays a notice built from Intent extras, with an optional action button: "in" links open
 * through KcUtil.showInView, "out" links open in an external viewer, and the page closes after
 * either.
 */
package com.quadalor.activity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;

public class KcNoticeContentActivity extends KcBaseActivity {
	private Button mBackButton;
	private Button mZfsmButton;
	private Long startTime;
	private TextView mNoticeContextView;
	private String link;
	private String type;
	private String buttonText;
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_favourate);

		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(
				R.string.message_top_title));
		showLeftNavaBtn(R.drawable.title_back_jt);
		Intent intent = getIntent();
		// Every extra goes through rtNoNullString, so the later equals and length checks operate
		// on the returned strings.
		content = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagebody"));
		link = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagelink"));
		CustomLog.i("123", "link=" + link);
		buttonText = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagebuttontext"));
		type = KcCoreService.rtNoNullString(intent
				.getStringExtra("messagelinktype"));
		mNoticeContextView = (TextView) findViewById(R.id.favourableInfoView);
		// Empty content shows a placeholder resource string instead of a blank view.
		if ("".equals(content)) {
			mNoticeContextView.setText(getResources().getString(
					R.string.message_noticesnull));
		} else {
			mNoticeContextView.setText(content);
		}
		mBackButton = (Button) findViewById(R.id.back1);
		mZfsmButton = (Button) findViewById(R.id.zfsm);
		mZfsmButton.setVisibility(View.GONE);
		// No button text means there is no action to offer, so the button is hidden; the listener
		// is still attached.
		if (buttonText != null && buttonText.length() > 0) {
			mBackButton.setText(buttonText);
		} else {
			mBackButton.setVisibility(View.GONE);
		}
		mBackButton.setOnClickListener(ButtonMethod);
	}

	private View.OnClickListener ButtonMethod = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Any type other than "in" or "out" opens nothing, and the tap just closes the page.
			if (type.equals("in")) {
				KcUtil.showInView(link, mContext,0,null);
				CustomLog.i("123", "link=" + link);
			} else if (type.equals("out")) {
				Uri uri = Uri.parse(link);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			finish();
		}
	};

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
