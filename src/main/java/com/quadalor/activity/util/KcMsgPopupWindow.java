/*
 * Shows a wrap-content popup that asks whether to delete one notice, identified by the id given to
 * the constructor. The delete button calls KcUtil.delNotice with the host activity and that id,
 * then dismisses the popup. The cancel button and a release above pop_layout only dismiss it.
 */
package com.quadalor.activity.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.taldara.R;
import com.quadalor.util.KcUtil;
import com.quadalor.util.ViewUtil;

public class KcMsgPopupWindow extends PopupWindow {

	private View mMenuView;
	private String msgId;
	private Activity context;
	/**
	 * Public so callers can read the size of the content; the values are measured by
	 * ViewUtil.getViewWh on the inflated view before it is attached to any window.
	 */
	public int viewW,viewH;
	public KcMsgPopupWindow(Activity context, String id) {
		super(context);
		this.context = context;
		// msgId is used only by the delete branch and is passed on unchanged, so a null id reaches
		// delNotice as it is.
		this.msgId = id;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.kc_msg_delete_dialog, null);
		viewW = ViewUtil.getViewWh(mMenuView)[0];
		viewH= ViewUtil.getViewWh(mMenuView)[1];

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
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

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// All touches on the content are consumed; only a release with y above
				// pop_layout's top closes the popup.
				return true;
			}
		});
		initAndOclick(mMenuView);
	}

	public void initAndOclick(View view) {
		view.findViewById(R.id.tv_delete).setOnClickListener(ButtonListener);
		view.findViewById(R.id.tv_delete_no).setOnClickListener(ButtonListener);
	}
	/**
	 * Initialized as a field, so it is set before the constructor reaches initAndOclick.
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_delete:
				// Deletion runs before dismiss(), using the Activity as the context.
				KcUtil.delNotice(context, msgId);
				dismiss();
				break;
			// 取消
			case R.id.tv_delete_no:
				dismiss();
				break;
			default:
				dismiss();
				break;
			}

		}
	};
	
}
