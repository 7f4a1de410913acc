/*
 * Shows the web page whose address arrives in the launching intent under "ad_url" in a WebView. A
 * loading dialog covers the page while it loads. onCreate reads the address and then runs
 * initView, initData and initListener: find the views, build the dialog and start loading, then
 * attach the callbacks that close the dialog. The back label finishes the activity.
 */
package com.quadalor.activity.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taldara.R;

public class AllRightSiteAct extends Activity implements View.OnClickListener{

	private TextView mTvBack=null;
	private WebView mWvAllRightSite=null;
	private String mUrl=null;
	private ProgressDialog mProgressDialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_all_right_site);
		// Null when the intent has no such extra; isNetworkUrl then returns false and nothing is
		// loaded.
		mUrl=getIntent().getStringExtra("ad_url");
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		mTvBack=(TextView)findViewById(R.id.all_right_site_back);
		mWvAllRightSite=(WebView)findViewById(R.id.wv_all_right_site);
		mWvAllRightSite.getSettings().setAllowFileAccess(false);
	}
	
	private void initData(){
		mProgressDialog = new ProgressDialog(AllRightSiteAct.this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getResources().getString(R.string.weibo_loading));
		// Only http or https addresses load, and only then is the dialog shown; any other value
		// leaves the page blank with no dialog.
		if(URLUtil.isNetworkUrl(mUrl)){
			mProgressDialog.show();
			mWvAllRightSite.loadUrl(mUrl);
		}
	}
	
	private void initListener(){
		mTvBack.setOnClickListener(this);
		mWvAllRightSite.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onProgressChanged below may also dismiss this same dialog, so whichever callback
				// fires first closes it.
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
			}
		});
		mWvAllRightSite.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress==100&&mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the back label registers this activity as its listener, so other ids fall to the
		// default case.
		switch (v.getId()) {
		case R.id.all_right_site_back:
			finish();
			break;
		default:
			break;
		}
	}
}
