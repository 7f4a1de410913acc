/*
 * Collects a feedback message and an optional QQ number or email address, checks them, and posts
 * them to the "statistic/feedback" service call. A text watcher keeps a remaining-characters
 * counter against a 200-character limit. Submitting shows a progress dialog and registers a
 * receiver for "com.kc.logic.submitfeedback", the same action name handed to the service call.
 * handleKcBroadcast then parses the JSON reply and toasts the outcome. On success it clears the
 * text and posts a delayed message that hides the keyboard.
 */
package com.quadalor.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;

import java.util.Hashtable;

public class KcFeedBackActivity extends KcBaseActivity {
	private EditText mQqOrEmailEditText;

	private TextView mInputHintTextView;

	private EditText mContentEditText;

	private Button mFeedbackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_feedback);
		initTitleNavBar();
		mTitleTextView.setText(R.string.feedback_title);
		showLeftNavaBtn(R.drawable.title_back_jt);
		initView();
		KcApplication.getInstance().addActivity(this);
	}

	private void initView() {
		mQqOrEmailEditText = (EditText) findViewById(R.id.edit_qq);
		mInputHintTextView = (TextView) findViewById(R.id.input_hint_tv);
		mContentEditText = (EditText) findViewById(R.id.edit_opinnon);
		mFeedbackButton = (Button) findViewById(R.id.feedback_btn);
		mContentEditText.addTextChangedListener(new TextChangedListener());
		mFeedbackButton.setOnClickListener(new SubmitFeedBack());
		// Seeds the counter with the full 200 so it matches the empty content field before any
		// typing.
		mInputHintTextView.setText(Html
				.fromHtml("" + "还剩" + "<font color='#000000'>" + 200
						+ "</font>" + "字"));
	}

	private class TextChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Recomputed on every change from the whole text length, so 35 characters show 165
			// left. Past 200 the number goes negative, for example -10 at 210; the submit check is
			// what enforces the limit.
			mInputHintTextView.setText(Html.fromHtml("" + "还剩" + "<font color='#000000'>" + (200 - s.length()) + "</font>" + "字"));
		}
	}

	/**
	 * A char constant so it can be used as a case label against the int msg.what; the value 1 is
	 * promoted.
	 */
	private final char MSG_HIDE = 1;
	
	@Override
	protected void handleBaseMessage(Message msg) {
		// Only MSG_HIDE is handled here, and other ids fall through to the base handler below.
		switch (msg.what) {
		case MSG_HIDE:
			hideInput(mContentEditText);
			break;
		default:
			break;
		}
		super.handleBaseMessage(msg);
	}

	private class SubmitFeedBack implements View.OnClickListener {
		public void onClick(View v) {
			String qqOrEmail = mQqOrEmailEditText.getText().toString();
			// The contact field is optional: an empty string skips validation, but any non-empty
			// text must pass the QQ-or-email check.
			if (!"".equals(qqOrEmail) && !isQQOrEmail(qqOrEmail)) {
				mToast.show(R.string.feedback_qqoryxerror, Toast.LENGTH_SHORT);
				return;
			}
			String content = mContentEditText.getText().toString();
			if ("".equals(content)) {
				mToast.show(R.string.feedback_content_isnull, Toast.LENGTH_SHORT);
				return;
			}
			// Runs after the empty check, so a 201-character message gets the length error rather
			// than the empty error.
			if (content.length() > 200) {
				mToast.show(R.string.feedback_content_error, Toast.LENGTH_SHORT);
				return;
			}
			loadProgressDialog(getResources().getString(R.string.submit_feedback_hint));
			// Drops any previous receiver before creating a new one, so repeated taps do not leave
			// several receivers registered for the same action.
			unregisterKcBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kc.logic.submitfeedback");
			kcBroadcastReceiver = new KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, filter);
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("title", "");
			// Sends the field text as typed; the spaces removed by isQQOrEmail are removed only
			// for the check.
			bizparams.put("email", mQqOrEmailEditText.getText().toString());
			bizparams.put("content", mContentEditText.getText().toString());
			bizparams.put("pv", "android");
			bizparams.put("clientVer", DfineAction.v);
			bizparams.put("productId", DfineAction.feedbackbid);
			bizparams.put("mobile", KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER"));
			// The action string passed here must match the filter registered above, or
			// handleKcBroadcast never sees the reply.
			KcCoreService.requstServiceMethod(mContext, "statistic/feedback", bizparams, "com.kc.logic.submitfeedback", "uid");
		}
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// The dialog is dismissed before parsing, so a malformed reply still closes it.
		dismissProgressDialog();
		String jStr = intent.getStringExtra("msg");
		try {
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("code");
			// Code "0" means success; any other code toasts the server's "reason" text.
			if (retStr.equals("0")) {
				mContentEditText.setText(null);
				mToast.show("提交成功！！", Toast.LENGTH_SHORT);
				mBaseHandler.sendEmptyMessageDelayed(MSG_HIDE, 500);
			} else {
				// For "-99" with no usable network the method returns without any toast; with a
				// network the reason is still shown.
				if (retStr.equals("-99")) {
					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
						return;
					}
				}
				mToast.show(jData.getString("reason"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing "msg" extra, malformed JSON or a missing "code" all end here with the
			// generic failure toast.
			mToast.show("提交失败，请稍后再试！！", Toast.LENGTH_SHORT);
		}
	}

	private boolean isQQOrEmail(String text) {
		// Only plain spaces are removed, so " 12345 " is checked as "12345".
		text = text.replaceAll(" ", "");
		return KcUtil.checkQq(text) || KcUtil.checkMail(text);
	}

	public void hideInput(View view) {
		// Null-guarded because the delayed MSG_HIDE may arrive when no view is passed.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
