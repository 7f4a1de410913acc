/*
 * Shows a full-width dialog anchored to the bottom of the screen, built from the kc_alert_dialog
 * layout: a Panel holding a title, four buttons and a divider image. The constructor inflates the
 * layout and binds every view field, then pins the window to the bottom at display width. After
 * that, each setter only writes text, a listener or a visibility into one of those bound views.
 * show() displays the dialog and then calls the panel's buttonOnTouch with the stored context.
 * Touching outside the dialog cancels it.
 */
package com.quadalor.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldara.R;

import org.miscwidgets.interpolator.EasingType;
import org.miscwidgets.interpolator.ElasticInterpolator;
import org.miscwidgets.widget.Panel;

public class CustomAlertDialog extends Dialog implements Panel.OnPanelListener{

	private Panel bottomPanel;
	private TextView mAlertDialogTitleTextView;
	private Button mAlertDialogButton1;
	private Button mAlertDialogButton2;
	private Button mAlertDialogButton3;
	private Button mAlertDialogButton4;
    private ImageView  imageView_line;

	private Window mWindow;
	private Context context;
	
	
	public CustomAlertDialog(Context context) {
		super(context, R.style.SystemNoticeDialog);
		this.context = context;
		// initView must run first because it binds the view fields every setter uses;
		// setViewSizeAndLocation then changes only window attributes.
		initView();
		setViewSizeAndLocation();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root view gets its layout parameters from
		// setContentView below.
		View contentView = inflater.inflate(R.layout.kc_alert_dialog, null);
		bottomPanel = (Panel)contentView.findViewById(R.id.alert_dialog);
		mAlertDialogTitleTextView=(TextView)contentView.findViewById(R.id.alert_dialog_title);
		mAlertDialogButton1=(Button)contentView.findViewById(R.id.alert_dialog_btn_1);
		mAlertDialogButton2=(Button)contentView.findViewById(R.id.alert_dialog_btn_2);
		mAlertDialogButton3=(Button)contentView.findViewById(R.id.alert_dialog_btn_3);
		mAlertDialogButton4=(Button)contentView.findViewById(R.id.alert_dialog_btn_4);
		imageView_line = (ImageView) contentView.findViewById(R.id.image_line);
		// Both panel callbacks are empty, so registering this dialog as the listener has no
		// visible effect yet.
		bottomPanel.setOnPanelListener(this);
		bottomPanel.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1, 0.3f));
		setContentView(contentView);
		setCanceledOnTouchOutside(true);
	}

	
	private void setViewSizeAndLocation() {
		mWindow = this.getWindow();
		mWindow.setGravity(Gravity.BOTTOM);// 设置dialog在界面中的属性
		android.view.WindowManager.LayoutParams lay = mWindow.getAttributes();
		// Only the width is replaced, in pixels (a 1080-pixel-wide display gives width 1080); the
		// height stays as the window attributes already had it.
		lay.width = mWindow.getWindowManager().getDefaultDisplay().getWidth();// 设置dialog宽度为屏幕宽度
		mWindow.setAttributes(lay);
	}

	/**
	 * A String argument resolves to this overload rather than Dialog.setTitle(CharSequence), which
	 * would set the window title instead of this TextView.
	 */
	public void setTitle(String titleString) {
		mAlertDialogTitleTextView.setText(titleString);
	}
	
	@Override
	public void setTitle(int titleId) {
		mAlertDialogTitleTextView.setText(titleId);
	}
	
	public void setButtonOneName(String buttonText) {
		mAlertDialogButton1.setText(buttonText);
	}
	
	/**
	 * The int overloads take string resource ids; an unknown id makes TextView.setText throw
	 * Resources.NotFoundException.
	 */
	public void setButtonOneName(int buttonTextId) {
		mAlertDialogButton1.setText(buttonTextId);
	}
	
	public void setButtonTwoName(String buttonText) {
		mAlertDialogButton2.setText(buttonText);
	}
	
	public void setButtonTwoName(int buttonTextId) {
		mAlertDialogButton2.setText(buttonTextId);
	}
	
	
	
	public void setButtonThirdName(String buttonText) {
		mAlertDialogButton3.setText(buttonText);
	}
	
	public void setButtonThirdName(int buttonTextId) {
		mAlertDialogButton3.setText(buttonTextId);
	}
	
	
	
	public void setButtonFourName(String buttonText) {
		mAlertDialogButton4.setText(buttonText);
	}
	
	public void setButtonFourName(int buttonTextId) {
		mAlertDialogButton4.setText(buttonTextId);
	}
	
	/**
	 * Each call replaces that button's previous listener; a click does not dismiss the dialog
	 * unless the listener calls dismiss().
	 */
	public void setButtonOneListener(android.view.View.OnClickListener listener) {
		mAlertDialogButton1.setOnClickListener(listener);
	}
	
	public void setButtonTwoListener(android.view.View.OnClickListener listener) {
		mAlertDialogButton2.setOnClickListener(listener);
	}
	
	public void setButtonThirdListener(android.view.View.OnClickListener listener) {
		mAlertDialogButton3.setOnClickListener(listener);
	}
	
	public void setButtonFourdListener(android.view.View.OnClickListener listener) {
		mAlertDialogButton4.setOnClickListener(listener);
	}
	
	@Override
	public void onPanelOpened(Panel panel) {
		
	}

	@Override
	public void onPanelClosed(Panel panel) {
		
	}

	@Override
	public void show() {
		// super.show() runs first so the window is on screen before the panel's buttonOnTouch is
		// called.
		super.show();
		if (bottomPanel != null) {
			bottomPanel.buttonOnTouch(context);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * GONE also removes the button's layout space, so the remaining buttons close the gap.
	 */
	public  void goneView4() {
		mAlertDialogButton4.setVisibility(View.GONE);		
	}
	
	public  void goneView3() {
		mAlertDialogButton3.setVisibility(View.GONE);		
	}
	
	// 隐藏分隔线和标题
	public void setMyCallDialog() {
		
		
		 // Hiding both the divider and the title leaves only the buttons visible.
		 if (imageView_line != null) {
			imageView_line.setVisibility(View.GONE);
		}
		
		 if (mAlertDialogTitleTextView != null) {
			 mAlertDialogTitleTextView.setVisibility(View.GONE);
		}
	}
}
