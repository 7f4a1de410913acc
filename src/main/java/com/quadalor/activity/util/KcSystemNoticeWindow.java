/*
 * Shows a full-width notice banner from kc_system_notice at the top of the screen. Its title is
 * padded down by the status bar height so the text clears the status bar. Callers fill the title,
 * content and button text through setters and supply the button's click listener. Tapping the hide
 * image, or releasing below the content area, dismisses the banner.
 */
package com.quadalor.activity.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldara.R;

public class KcSystemNoticeWindow extends PopupWindow {

	private View mMenuView;
	private Context context;
    private TextView tv_title,tv_content;
	private ImageView image_hide;
	private Button btn_go;
	public KcSystemNoticeWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.kc_system_notice, null);
		

		// 设置背景透明度
		
		mMenuView.findViewById(R.id.rative_top).getBackground().setAlpha(120);
		image_hide = (ImageView)mMenuView.findViewById(R.id.image_hide);
		btn_go = (Button)mMenuView.findViewById(R.id.image_go);
		tv_title = (TextView)mMenuView.findViewById(R.id.tv_title);
		tv_content = (TextView)mMenuView.findViewById(R.id.tv_content);
		Rect frame = new Rect();
		// frame.top is the top of the activity window's visible area and is used as the status bar
		// height; a top of 60 gives a title padding of 78.
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		tv_title.setPadding(0, statusBarHeight+18, 0, 0);// 让标题文字避开状态栏
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.kc_system_dialogstyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// layout_content's height is read at touch time, so a release with y greater than
				// it, below the content area, dismisses the banner.
				int height = mMenuView.findViewById(R.id.layout_content).getHeight();
				int y = (int) event.getY();
				 System.out.println("height=" + height+"  y="+y);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				return true;
			}
		});
		initAndOclick();
	}

	
	
	public void initAndOclick() {
		
		image_hide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();	
			}
		});
		// This touch listener dismisses on the first touch event and returns false, so the event
		// still reaches the click listener above, which also calls dismiss().
		image_hide.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		
		
	}
	
	/**
	 * Sets the banner title.
	 */
	public void setTtile(String content){
		
		tv_title.setText(content);
	}
	
	public void setContent(String content){
		
		tv_content.setText(content);
	}

	public void setBtnText(String content){
		
		btn_go.setText(content);
	}
	
	/**
	 * The window does not dismiss itself when btn_go is clicked; the caller's listener must do
	 * that if needed.
	 */
	public void setButtonOnClickListener(View.OnClickListener onClickListener) {
		
		btn_go.setOnClickListener(onClickListener);
	
	}
}
