/*
 * A LinearLayout that inflates its own text view and shows a string resource as underlined text.
 */
package com.quadalor.activity.util;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldara.R;

/**
 * 带下划线的链接样式文字
 */
public class TextURLView extends LinearLayout {
	private TextView mUrlTextView;

	public TextURLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.kc_common_url_textview, this, true);
		mUrlTextView = (TextView) findViewById(R.id.tv_url_view);
	}

	public void setText(int resId) {
		// The resource text is wrapped in <u> tags and parsed by Html.fromHtml, so any markup
		// characters in it are interpreted rather than shown.
		mUrlTextView.setText(Html.fromHtml("<u>" + getResources().getString(resId) + "</u>"));
	}
}
