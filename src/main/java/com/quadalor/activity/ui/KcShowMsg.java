/*
 * Handles push notices in one of two ways. A local push opens its link at once and finishes
 * without showing anything. Any other push fills the notice layout from intent extras, and its
 * button reports the push id and then opens the link.
 */
package com.quadalor.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;

public class KcShowMsg extends Activity {
	private TextView notice_content;
	private Button notice_button;
	private Context mContext = this;
	private String content, link, buttonText, type, push_id;
	/**
	 * The activity finishes first; a non-empty push_id is then sent to "statistic/push_notify".
	 * Type "in" opens the link inside the app, "out" opens it in an external viewer, and any other
	 * type opens nothing.
	 */
	private View.OnClickListener goKcActivity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			if (push_id != null && push_id.length() > 0) {
				Hashtable<String, String> feedBackParams = new Hashtable<String, String>();
				feedBackParams.put("push_id", push_id);
				KcCoreService.requstServiceMethod(mContext,
						"statistic/push_notify", feedBackParams,
						"com.kc.logic.feedback", "auto");
			}
			if ("in".equals(type)) {
				KcUtil.showInView(link, mContext, 0, null);
			} else if ("out".equals(type)) {
				Uri uri = Uri.parse(link);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_notice_display);
		Intent intent = getIntent();
		if(intent.getBooleanExtra("localpush", false)){
			link = intent.getStringExtra("messagelink");
			// With no activity in the application's list, the link is passed to a new main-screen
			// intent instead of being opened directly.
			if (KcApplication.getInstance().getActivitySize() == 0) {
				Intent mainIntent = new Intent(DfineAction.goMainAction);
				mainIntent.putExtra("messagelink", link);
				startActivity(mainIntent);
			}else{
				KcUtil.showInView(link, mContext, 0, null);
			}
			finish();
		}else{
			notice_content = (TextView) findViewById(R.id.notice_content);
			notice_button = (Button) findViewById(R.id.notice_buttontext);

			content = intent.getStringExtra("messagebody");
			link = intent.getStringExtra("messagelink");
			type = intent.getStringExtra("messagelinktype");
			buttonText = intent.getStringExtra("messagebuttontext");
			push_id = intent.getStringExtra("push_id");
			// Missing or empty extras leave the layout's default text in place.
			if (null != content && content.length() > 0) {
				notice_content.setText(content);
			}
			if (null != buttonText && buttonText.length() > 0) {
				notice_button.setText(buttonText);
			}
			notice_button.setOnClickListener(goKcActivity);
		}

	}

}
