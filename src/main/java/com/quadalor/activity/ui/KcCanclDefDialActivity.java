/*
 * Single-button screen that clears the preferred-activity settings recorded for this app's package
 * and confirms with a toast.
 */
package com.quadalor.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;

/**
 * 取消默认拨号：清除本应用被设为默认拨号程序的设置
 */
public class KcCanclDefDialActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_cancl_def_dial);
		initTitleNavBar();
		mTitleTextView.setText("取消默认拨号");
		showLeftNavaBtn(R.drawable.title_back_jt);
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only affects preferences set for this package; the user chooses again the next
				// time such an intent is resolved.
				getPackageManager().clearPackagePreferredActivities(getPackageName());
				mToast.show("已取消默认拨号设置", Toast.LENGTH_SHORT);
			}
		});
		KcApplication.getInstance().addActivity(this);
	}
}
