/*
 * Shows the bundled terms-of-service page in a WebView and records the user's choice. Declining
 * stores false for the show flag, closes this screen and calls the application's exit. Accepting
 * calls exit first, then stores agreement plus the checkbox state as the show flag and starts the
 * splash screen. The underlined link opens a second bundled terms page in KcHtmlActivity.
 */
package com.quadalor.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.SplashActivity;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;

/**
 *
 * 服务条款
 */
public class KcProvisionActivity extends KcBaseActivity{
    private WebView webView;
    private LinearLayout layout_no_check;
    private CheckBox img_no_check;
    private TextView mServiceTerms;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kc_provision_dialog);


        String urlsString="file:///android_asset/provision.html";

        webView=(WebView)findViewById(R.id.webview);
        mServiceTerms = (TextView) findViewById(R.id.service_terms);
        webView.loadUrl(urlsString);
        
        img_no_check=(CheckBox)findViewById(R.id.img_show_check);
        layout_no_check=(LinearLayout)findViewById(R.id.layout_no_check);
        KcApplication.getInstance().addActivity(this);
        
        // The checkbox starts ticked, so accepting without touching it stores true for the show
        // flag.
        img_no_check.setChecked(true);
        mServiceTerms.setText(Html.fromHtml("<u>"+DfineAction.product+"服务条款</u>"));
        mServiceTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startFunction();
				
			}
		});
    }
    //不同意服务条款，退出应用
    public void noButton(View v) {
    	KcUserConfig.setData(mContext, KcUserConfig.JKEY_YESORNOT_SHOW, false);
		System.out.println("=="+img_no_check.isChecked());
		finish();	
		KcApplication.getInstance().exit();		
	}
    //同意服务条款，跳转到启动页
    public void yesButton(View v) {
    	// Exit runs before the agreement is saved; the splash screen is started only afterwards.
    	KcApplication.getInstance().exit();
    	KcUserConfig.setData(mContext, KcUserConfig.JKEY_AGREE_SERVISE, true);
    	KcUserConfig.setData(mContext, KcUserConfig.JKEY_YESORNOT_SHOW, img_no_check.isChecked());
    	Intent slashIntent=new Intent(mContext,SplashActivity.class);
    	startActivity(slashIntent);
		finish();
	}

    /**
     * Returns true, consuming the key, for the first back press and for search, so back cannot
     * leave this screen without a choice; repeated back events and all other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                || keyCode == KeyEvent.KEYCODE_SEARCH) ;
    }
    
    public void startFunction() {
    	
		String urlTo="file:///android_asset/service_term_one.html";
		Intent intent=new Intent(mContext,KcHtmlActivity.class);
		intent.putExtra("flag", "false");
		intent.putExtra("url", urlTo);
		intent.putExtra("title","服务协助");
		startActivity(intent);
		
	}
}
