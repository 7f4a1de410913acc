/*
 * Common base for the app's screens. It wires the shared title bar, shows toasts, a reusable
 * progress dialog and yes/no dialogs, and starts other screens. It also sends server requests
 * whose replies arrive as a broadcast: a request shows the progress dialog, registers a reply
 * receiver for the given action, then asks the core service to call the server. onDestroy closes
 * the dialog and takes the screen out of the application's activity list.
 */
package com.quadalor.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.base.CustomToast;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;

/**
 * 界面基类：标题栏、提示、进度框、对话框等公共功能
 */
public class KcBaseActivity extends KcBaseLibActivity {
	protected TextView mTitleTextView;
	protected CustomToast mToast;
	/**
	 * Created on first use and reused for every later message.
	 */
	protected ProgressDialog mProgressDialog;
	private ImageView mLeftBtn;
	private TextView mRightTxtBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toast helper is built here, so showLongToast and mToast are only usable after
		// onCreate.
		mToast = new CustomToast(this);
	}

	/** 在setContentView之后调用，初始化布局中的标题栏(systitle) */
	protected void initTitleNavBar() {
		// All three views must exist in the content layout; otherwise setting the listeners below
		// throws a NullPointerException.
		mTitleTextView = (TextView) findViewById(R.id.sys_title_txt);
		mLeftBtn = (ImageView) findViewById(R.id.btn_nav_left);
		mRightTxtBtn = (TextView) findViewById(R.id.btn_nav_right_tv);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleLeftNavBtn();
			}
		});
		mRightTxtBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleRightNavBtn();
			}
		});
	}

	protected void showLeftNavaBtn(int resId) {
		mLeftBtn.setImageResource(resId);
		mLeftBtn.setVisibility(View.VISIBLE);
		// Requires initTitleNavBar first, since mLeftBtn is assigned there.
		findViewById(R.id.title_line_left).setVisibility(View.VISIBLE);
	}

	protected void showRightTxtBtn(String text) {
		mRightTxtBtn.setText(text);
		mRightTxtBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.title_line_right).setVisibility(View.VISIBLE);
	}

	/** 标题栏左按钮，默认返回 */
	protected void HandleLeftNavBtn() {
		finish();
	}

	/** 标题栏右按钮，由子类处理 */
	protected void HandleRightNavBtn() {
	}

	protected void setTitleGone() {
		findViewById(R.id.small_title).setVisibility(View.GONE);
	}

	protected void showLongToast(String text) {
		mToast.show(text, Toast.LENGTH_LONG);
	}

	protected void loadProgressDialog(String message) {
		// One dialog per screen: later calls only change the message and show it again.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	/** 可在任意线程调用，没有进度框时不做任何事 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 显示进度框，注册回复广播后以uid方式请求服务器，回复交给handleKcBroadcast */
	protected void request(String path, Hashtable<String, String> bizparams, String action, String tip) {
		loadProgressDialog(tip);
		unregisterKcBroadcast();
		kcBroadcastReceiver = new KcBroadcastReceiver();
		// The receiver is registered before the service is asked, so a fast reply is not missed.
		registerReceiver(kcBroadcastReceiver, new IntentFilter(action));
		KcCoreService.requstServiceMethod(mContext, path, bizparams, action, "uid");
	}

	protected void go2Activity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the screen with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 输入框为空(显示提示文字)时用小字，有输入时恢复布局中的字号 */
	protected void setEditTextTextSize(final EditText editText) {
		// Remembers the layout's size in pixels before any change, so it can be restored once text
		// is typed.
		final float inputSize = editText.getTextSize();
		// 14sp converted to pixels for the current screen; at a scaled density of 2.0 this gives
		// 28px.
		final float hintSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		TextWatcher watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Both sizes are already pixels, so COMPLEX_UNIT_PX avoids scaling them a second
				// time.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, s.length() == 0 ? hintSize : inputSize);
			}
		};
		editText.addTextChangedListener(watcher);
		// Applied once now, so text already in the box gets the right size without waiting for an
		// edit.
		watcher.afterTextChanged(editText.getText());
	}

	/** 禁止输入框弹出系统输入法（使用自定义数字键盘） */
	protected void hideDigitsIM(Activity activity, EditText editText) {
		KcUtil.hideDigitsIM(activity, editText);
	}

	protected boolean isLogin() {
		return KcUserConfig.checkHasAccount(mContext);
	}

	/** 未登录时提示登录（确定进入登录界面）并返回false */
	protected boolean isLogin(int msgId) {
		if (KcUserConfig.checkHasAccount(mContext)) {
			return true;
		}
		// The title joins the product name with the prompt string. Only the OK button opens the
		// login screen; cancel just closes the dialog.
		showYesNoDialog(DfineAction.product + getString(R.string.prompt), getString(msgId),
				getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						go2Activity(KcWelcomeLoginActivity.class, null);
					}
				}, null);
		return false;
	}

	protected void showYesNoDialog(int titleId, String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Uses the standard OK and Cancel strings for the buttons.
		showYesNoDialog(getString(titleId), message, getString(R.string.ok), getString(R.string.cancel),
				okListener, cancelListener);
	}

	protected void showYesNoDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new CustomDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create().show();
	}

	/** 单按钮提示框 */
	protected void showMessageDialog(int titleId, String message, int iconId,
			DialogInterface.OnClickListener okListener, Context context, String okText) {
		KcUtil.showMessageDialog(titleId, message, iconId, okListener, context, okText, null);
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog that is still showing, so the window does not outlive the
		// screen.
		dismissProgressDialog();
		// Screens that never registered are not in the list, and removing them then changes
		// nothing.
		KcApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
