/*
 * Builds a focusable popup menu from kc_more_dialog, sized from the screen dimensions, with a
 * transparent background. The constructor wires seven menu items to one shared click listener and
 * fills the name and phone fields from stored user values. Each item starts an activity and
 * dismisses the popup. The bill item first checks for an account; without one it shows a yes/no
 * CustomDialog whose OK button opens KcWelcomeLoginActivity. A release above the menu box also
 * dismisses the popup.
 */
package com.quadalor.activity.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.recharge.KcRechargeMainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.ui.KcFeedBackActivity;
import com.quadalor.activity.ui.KcHelpCenterActivity;
import com.quadalor.activity.ui.KcNoticeMsgActivity;
import com.quadalor.activity.ui.KcSearchBalanceActivity;
import com.quadalor.activity.ui.KcSettingActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.ViewUtil;

public class KcMorePopupWindow extends PopupWindow {

	private View mMenuView;
	private MainActivity context;
	private TextView tv_name, tv_phone;

	public KcMorePopupWindow(MainActivity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.kc_more_dialog, null);
		// wh[0] feeds the width and wh[1] the height; the width is half of wh[0] plus 80, e.g.
		// 1080 gives 620.
		int[] wh = ViewUtil.getScreenWH(context);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(wh[0] / 2 + 80);
		// 设置弹出窗体的高
		int popupHeight;
		// Multiplying before dividing keeps integer precision: a height of 1000 gives 31000 / 50 =
		// 620, plus 50 = 670, while 1920 takes the else branch and gives 1190.
		if (wh[1] < 1200) {
			popupHeight = wh[1] * 31 / 50 + 50;
		} else {
			popupHeight = wh[1] * 31 / 50;
		}

		this.setHeight(popupHeight);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.kc_more_dialogstyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// pop_layout's top is read at touch time, after layout, and compared with the
				// touch y measured relative to mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, so only a release above pop_layout has any effect.
				return true;
			}
		});
		// Runs after the content view is set, so the finds below resolve against the inflated
		// menu.
		initAndOclick(mMenuView);
	}

	/**
	 * The name and phone are read once, when the popup is built, so later changes to stored values
	 * show up only in a new instance.
	 */
	public void initAndOclick(View view) {
		view.findViewById(R.id.linear_notice).setOnClickListener(ButtonListener);
		view.findViewById(R.id.tv_balance).setOnClickListener(ButtonListener);
		view.findViewById(R.id.tv_recharge).setOnClickListener(ButtonListener);
		view.findViewById(R.id.tv_set).setOnClickListener(ButtonListener);
		view.findViewById(R.id.tv_help).setOnClickListener(ButtonListener);
		view.findViewById(R.id.tv_opinion).setOnClickListener(ButtonListener);
		view.findViewById(R.id.tv_bill).setOnClickListener(ButtonListener);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_name.setText(KcUserConfig.getDataString(context,
				"PREFS_ID_OF_KC"));
		tv_phone.setText(KcUserConfig.getDataString(context,
				"PREFS_PHONE_NUMBER"));
		// The return value of isShowNoticImage is passed straight in as the visibility, so it must
		// be a View visibility constant.
		view.findViewById(R.id.image_notice).setVisibility(
				MainActivity.isShowNoticImage());
	}

	/**
	 * This field initializer runs right after super(context) and before the rest of the
	 * constructor, so ButtonListener is already set when the constructor calls initAndOclick.
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_bill:
				// Without an account, isLogin shows the login prompt and the popup stays open,
				// because dismiss() is skipped.
				if (isLogin(R.string.seach_bill_login_prompt)) {
					KcCommStaticFunction.QueyAllCallLog(context);
					dismiss();
				} 				
				break;
			// 通知
			case R.id.linear_notice:
				go2Activity(KcNoticeMsgActivity.class, null);
				dismiss();
				break;
			//余额查询
			case R.id.tv_balance:
				go2Activity(KcSearchBalanceActivity.class, null);
				dismiss();
				break;
			//充值
			case R.id.tv_recharge:
				go2Activity(KcRechargeMainActivity.class, null);
				dismiss();
				break;
			//设置
			case R.id.tv_set:
				go2Activity(KcSettingActivity.class, null);
				dismiss();
				break;
			//帮助中心
			case R.id.tv_help:
				go2Activity(KcHelpCenterActivity.class, null);
				dismiss();
				break;
			//意见反馈
			case R.id.tv_opinion:
				go2Activity(KcFeedBackActivity.class, null);
				dismiss();
				break;

			// Any other view id only dismisses the popup.
			default:
				dismiss();
				break;
			}

		}
	};

	/**
	 * A null bundle starts the activity with no extras; the intent is launched from the
	 * MainActivity passed to the constructor.
	 */
	public void go2Activity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		context.startActivity(intent);
	}

	/**
	 * Returns at once: true when an account exists; otherwise it shows the prompt and returns
	 * false without waiting for an answer, leaving the OK choice to LoginBtnClickListener.
	 */
	protected boolean isLogin(int msgid) {
		boolean retbool = true;
		if (!KcUserConfig.checkHasAccount(context)) {
			retbool = false;
			// The title joins DfineAction.product with the prompt string; the cancel button gets
			// no listener.
			showYesNoDialog(
					DfineAction.product
							+ context.getResources().getString(R.string.prompt),
					msgid, new LoginBtnClickListener(), null);

		}
		return retbool;

	}

	protected void showYesNoDialog(String title, int messageId,
			DialogInterface.OnClickListener okBtmListener, DialogInterface.OnClickListener cancelBtnListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(messageId);
		builder.setPositiveButton(
				context.getResources().getString(R.string.ok), okBtmListener);
		builder.setNegativeButton(context.getResources().getString(
				R.string.cancel), cancelBtnListener);

		CustomDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Only opens the login activity; it neither dismisses the popup nor does anything with the
	 * which argument.
	 */
	private class LoginBtnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(context, KcWelcomeLoginActivity.class);
			context.startActivity(intent);
		}
	}
	
	
}
