/*
 * Shows a web page inside a WebView wrapped in a ScrollView, with the URL, the title and display
 * flags taken from the launching Intent. init chooses the label and click action of a bottom
 * button by comparing the title with resource strings, then configures WebSettings and loads the
 * URL. It also installs clients that route link clicks, reveal extra views once a page finishes,
 * and show a loading dialog on every page start. That dialog closes on whichever comes first:
 * progress reaching 100, the third or later page finish, a 15-second background timer, or onPause.
 * onDestroy hides the WebView, clears its state and cache files, and destroys it 500 ms later.
 */
package com.quadalor.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class KcHtmlActivity extends KcBaseActivity {
	private final String TAG = "KcHtmlActivity";
	private WebView mWebView;
	private String title;
	private Button mWebViewButton;
	private Button servicebutton;
	private ScrollView ScrollContainer;
	String flagbutton = "";
	private LinearLayout upomp_uid_layout;
	private LinearLayout upomp_line_layout;
	private LinearLayout upomp_type_layout;

	private TextView upomp_uid;
	private TextView upomp_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_html);
		upomp_uid_layout = (LinearLayout) findViewById(R.id.upomp_uid_layout);
		upomp_line_layout = (LinearLayout) findViewById(R.id.upomp_line_layout);
		upomp_type_layout = (LinearLayout) findViewById(R.id.upomp_type_layout);
		upomp_uid = (TextView) findViewById(R.id.upomp_uid);
		upomp_type = (TextView) findViewById(R.id.upomp_type);
		initTitleNavBar();
		showLeftNavaBtn(R.drawable.title_back_jt);
		init();
		// Registers this activity with the application object through addActivity.
		KcApplication.getInstance().addActivity(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		mWebView = (WebView) findViewById(R.id.webview);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// A missing title becomes "" so the equals comparisons below and in
		// shouldOverrideUrlLoading cannot throw, and the title bar is hidden.
		if (title == null) {
			title = "";
			setTitleGone();
		}
		mTitleTextView.setText(title);
		ScrollContainer = (ScrollView) findViewById(R.id.Scroll_Container);

		// Kept as final locals so the WebViewClient callbacks can read them long after init
		// returns.
		final String flag = intent.getStringExtra("flag");
		final String uidflag = intent.getStringExtra("uidflag");
		final String mPakDesc = intent.getStringExtra("mPakDesc");

		mWebViewButton = (Button) findViewById(R.id.webbiewbutton);
		servicebutton=(Button)findViewById(R.id.servicebutton);
		// The first matching title wins. In the user-agreement branch only servicebutton is
		// changed, and when nothing matches mWebViewButton is hidden.
		if (title.equals(getResources().getString(
				R.string.favourate_button_tariff))) {
			mWebViewButton.setOnClickListener(mWebViewButtonTariffListener);
			mWebViewButton.setText(getResources().getString(
					R.string.html_see_favourate));
		} else if (title.equals(getResources().getString(
				R.string.set_rechargeprompt))) {
			mWebViewButton.setOnClickListener(mWebViewButtonRechargeListener);
			mWebViewButton.setText(getResources().getString(
					R.string.favourate_button_recharge));
		} else if (title.equals(getResources().getString(
				R.string.vip_top_title))) {
			mWebViewButton.setOnClickListener(mWebViewButtonRechargeListener);
			mWebViewButton.setText(getResources().getString(
					R.string.html_wantbe_vip));
		}else if(title.equals("用户协议书")){
			servicebutton.setVisibility(View.VISIBLE);
			servicebutton.setText(getResources().getString(R.string.regiter_service_btn));
			servicebutton.setOnClickListener(goLogin);
		} else if (title.equals(getResources().getString(R.string.welcome_main_clause))) {
			mWebViewButton.setText(getResources().getString(R.string.welcome_main_agree));
			mWebViewButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			// Hidden here, but onPageFinished shows it again whenever the "flag" extra is "true".
			mWebViewButton.setVisibility(View.GONE);
		}

		// The url extra may be null; the load below is wrapped so a failure is only printed.
		String url = intent.getStringExtra("url");
		CustomLog.i(TAG, "url = " + url);

		boolean loadsImagesAutomatically = true;
		boolean javaScriptEnabled = true;
		boolean javaScriptCanOpenWindowsAutomatically = false;
		boolean rememberPasswords = true;
		boolean saveFormData = true;
		boolean useWideViewPort = true;
		boolean lightTouch = false;
		boolean navDump = false;
		int minimumFontSize = 8;
		int minimumLogicalFontSize = 8;
		int defaultFontSize = 16;
		int defaultFixedFontSize = 13;

		WebSettings webSettings = mWebView.getSettings();

		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// A null user agent makes the WebView use its default string.
		webSettings.setUserAgentString(null);
		webSettings.setUseWideViewPort(useWideViewPort);
		webSettings.setLoadsImagesAutomatically(loadsImagesAutomatically);
		webSettings.setJavaScriptEnabled(javaScriptEnabled);
		webSettings
				.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);
		webSettings.setMinimumFontSize(minimumFontSize);
		webSettings.setMinimumLogicalFontSize(minimumLogicalFontSize);
		webSettings.setDefaultFontSize(defaultFontSize);
		webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
		webSettings.setNavDump(navDump);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setLightTouchEnabled(lightTouch);
		webSettings.setSaveFormData(saveFormData);
		webSettings.setSavePassword(rememberPasswords);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		try{
			mWebView.loadUrl(url);
		}catch(Exception e1){
			e1.printStackTrace();
		}
		
		mWebView.requestFocus(View.FOCUS_DOWN);
		// Downloads are not handled here; the URL is handed to an ACTION_VIEW Intent so another
		// app fetches it.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// times counts page finishes over the whole activity life and is never reset, so
				// the first two finishes keep the dialog and the third and later ones dismiss it.
				times++;
				if (times > 2) {
					dismissProgressDialog();
				}
				try {
					// A "flag" of "true" shows the button even when the title branch in init hid
					// it.
					if (flag != null && flag.equals("true")) {
						mWebViewButton.setVisibility(View.VISIBLE);
					}
					// With uidflag "true", three layouts appear, filled with the stored
					// "PREFS_ID_OF_KC" value and the mPakDesc extra.
					if (uidflag != null && uidflag.equals("true")) {
						upomp_uid_layout.setVisibility(View.VISIBLE);
						upomp_line_layout.setVisibility(View.VISIBLE);
						upomp_type_layout.setVisibility(View.VISIBLE);
						upomp_uid.setText(KcUserConfig.getDataString(
								mContext, "PREFS_ID_OF_KC"));
						upomp_type.setText(mPakDesc);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CustomLog.i(TAG, url);
				// On the upomp payment page every link goes to an external viewer. Otherwise, URLs
				// starting with DfineAction.image_head go to KcUtil.showInView and return early
				// without scrolling, and all other URLs load in this WebView.
				if (title.equals(getResources().getString(
						R.string.charge_paytypes_upomp))) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					if (url.startsWith(DfineAction.image_head)) {
						try {
							KcUtil.showInView(url, mContext,0,null);
							mWebView.stopLoading();
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							return true;
						}
					}
					view.loadUrl(url);
				}
				// Posted so the scroll runs on the UI thread after the current layout, moving the
				// ScrollView back up by 6000 px so the new page starts at the top.
				ScrollContainer.post(new Runnable() {
					public void run() {
						ScrollContainer.scrollBy(0, -6000);
					}
				});
				// Returning true stops the WebView from loading the URL itself, since each branch
				// above already handled it.
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				CustomLog.i(TAG, url);
				ScrollContainer.post(new Runnable() {
					public void run() {
						ScrollContainer.scrollBy(0, -6000);
					}
				});
				try {
					loadProgressDialog(getResources().getString(
							R.string.html_loading));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Caps the dialog at about 15 seconds per page start, even when neither progress
				// 100 nor enough page finishes arrive.
				new Thread(new Runnable() {
					@SuppressLint("ShowToast")
					public void run() {
						try {
							Thread.sleep(15000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						dismissProgressDialog();
					}
				}).start();
			}

		});

		// Closes the dialog when progress reaches 100, independently of the times counter.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					dismissProgressDialog();
				}
			}
		});
	}
	
	/**
	 * Shared by every onPageFinished call; starts at 0 for each new activity instance.
	 */
	int times = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and falls through to the default behaviour only
		// when there is nothing to go back to.
		if(keyCode==KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the dialog from outliving the visible page.
		dismissProgressDialog();
	}

	// 清除网页缓存
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
				mWebView.getSettings().setBuiltInZoomControls(true);
				mWebView.setVisibility(View.GONE);
				// Only destroy is delayed by 500 ms. The clear calls below run right away on the
				// still-live WebView, so they must stay before the posted Runnable fires.
				mBaseHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mWebView != null) {
							mWebView.destroy();
						}
					}
				}, 500);
				mWebView.freeMemory();
				mWebView.clearSslPreferences();
				mWebView.clearView();
				mWebView.clearFormData();
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.clearMatches();
			}

			// Deletes the direct entries of the WebView cache directory, then the directory
			// itself. Any exception here falls to the outer catch and is printed.
			File file = CacheManager.getCacheFileBaseDir();
			if (file != null && file.exists() && file.isDirectory()) {
				for (File item : file.listFiles()) {
					item.delete();
				}
				file.delete();
			}

			// The WebView databases are deleted only when SDK_VERSON is above HONEYCOMB.
			if (KcUserConfig.SDK_VERSON > Build.VERSION_CODES.HONEYCOMB) {
				mContext.deleteDatabase("webview.db");
				mContext.deleteDatabase("webviewCache.db");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs the click event and closes this page before opening KcFavourableActivity; the new
	 * activity still starts, because finish only schedules the close.
	 */
	private View.OnClickListener mWebViewButtonTariffListener = new View.OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hllCostInfoClick");
			finish();
			Intent intent = new Intent();
			intent.setClass(mContext, KcFavourableActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Logs the click event, closes this page, then passes "200" to KcUtil.showInView.
	 */
	private View.OnClickListener mWebViewButtonRechargeListener = new View.OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hmmRechargeClick");
			finish();
			KcUtil.showInView("200", mContext,0,null);
		}
	};
	/**去登陆页面*/
	private View.OnClickListener goLogin=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only closes this page, returning to whatever screen opened it.
			finish();
		}
	};
	

	@Override
	protected void onResume() {
		// Paired with disablePlatformNotifications in onStop, so notifications are on only between
		// resume and stop.
		WebView.enablePlatformNotifications();
		super.onResume();
	}

	@Override
	protected void onStop() {
		WebView.disablePlatformNotifications();
		super.onStop();
	}
}
