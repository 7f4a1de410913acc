/*
 * Builds a dialog from the same layout as KcDialogActivity through a Builder. The setters store
 * the title, message, button texts and listeners; create inflates the layout, fills it and wires
 * the buttons. The Builder keeps the inflated layout, so setMyDialog and getCheck work only after
 * create has run on that Builder.
 */
package com.quadalor.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldara.R;

/**
 * 自定义对话框：标题、内容、确定/取消按钮，可选“不再提示”勾选框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Called in the constructor, before any content is set, because a window feature must be
		// requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Assigned by create and used by setButton, setMyDialog and getCheck; null until create is
		 * called.
		 */
		private View layout;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The resource overloads resolve the string with the builder's context and delegate to the
		 * String setter.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getResources().getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getResources().getString(message));
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each call inflates a fresh layout and replaces the stored one, so a later
			// setMyDialog or getCheck refers to the dialog created last.
			final CustomDialog dialog = new CustomDialog(context);
			layout = LayoutInflater.from(context).inflate(R.layout.kc_dialog_com_myself, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			setButton(dialog, R.id.positiveButton, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** 按钮点击后先交给监听器，再关闭对话框；没有文字的按钮不显示 */
		private void setButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) layout.findViewById(id);
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						// which carries DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, so one
						// listener can serve both buttons.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}

		/** 显示“不再提示”勾选框（create之后调用） */
		public void setMyDialog() {
			layout.findViewById(R.id.layout_no_check).setVisibility(View.VISIBLE);
		}

		public boolean getCheck() {
			return ((CheckBox) layout.findViewById(R.id.img_show_check)).isChecked();
		}
	}
}
