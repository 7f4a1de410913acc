/*
 * Shows kc_more_toast_info as a focusable popup with a transparent background, sized to the full
 * screen dimensions returned by ViewUtil.getScreenWH. A touch anywhere on its content dismisses
 * it, and the constructor wires no other interaction.
 */
package com.quadalor.activity.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.taldara.R;
import com.quadalor.util.ViewUtil;

public class KcMoreToastInfoWindow extends PopupWindow {

	private View mMenuView;
	private Context context;

	public KcMoreToastInfoWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.kc_more_toast_info, null);
		int[] wh = ViewUtil.getScreenWH(context);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(wh[0]);
		// 设置弹出窗体的高
		this.setHeight(wh[1]);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.kc_more_dialogstyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听，触摸任意位置即销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Every event, including the first ACTION_DOWN, dismisses the popup, so a single
			// contact closes it before any move or release.
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

	public void initAndOclick(View view) {
	}

}
