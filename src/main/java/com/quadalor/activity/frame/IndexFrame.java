/*
 * A fragment that shows a home web page in a WebView, with back, forward and refresh buttons. Once
 * the host activity exists, initView finds the views and configures the WebView, choosing a cache
 * mode from the current connectivity. initData then loads a URL built from a stored address and
 * device details and installs the client that routes links. initListener wires the buttons last.
 * The buttons open mProgressDialog through showProgressDialog, and onPageFinished closes it while
 * also revealing the WebView and hiding the placeholder image.
 */
package com.quadalor.activity.frame;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.activity.base.KcBaseFrame;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcUtil;
import com.quadalor.util.ViewUtil;

@SuppressLint("NewApi")
public class IndexFrame extends KcBaseFrame {
	private View mView = null;

	private WebView mWvShowHtml = null;
	private ImageView mIvMiniAdPiture = null;
	private ConnectivityManager manager = null;
	private NetworkInfo netInfo = null;

	private static final int MSG_LOADING_SPECIAL_PAGE = 0;
	private static final int MSG_LOADING_SPECIAL_REFSH = 1;
	private static final int MSG_LOADING_SPECIAL_GO = 2;
	private static final int MSG_LOADING_SPECIAL_BACK = 3;

	private ImageView next;
	private ImageView back;
	private ImageView refresh;
	private ProgressDialog mProgressDialog;

	/**
	 * The number goes into the arguments under "hello"; no shown code reads it back.
	 */
	static Fragment newInstance(String num) {
		IndexFrame f = new IndexFrame();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putString("hello", num);
		f.setArguments(args);

		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is captured here because initView and initData both use it for system services,
		// preferences and directories.
		mContext = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.kc_index_view, container, false);
		return mView;
	}

	/**
	 * The views exist only after onCreateView inflates mView, so setup runs here. initView must
	 * come first, because initData and initListener use the views it looks up.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化视图
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read once; the cache-mode choice below asks it for the network type.
		netInfo = manager.getActiveNetworkInfo();
		mWvShowHtml = (WebView) mView.findViewById(R.id.wv_adver_show);
		mIvMiniAdPiture = (ImageView) mView.findViewById(R.id.iv_ad_picture);
		next = (ImageView) mView.findViewById(R.id.iamgeView1);
		back = (ImageView) mView.findViewById(R.id.iamgeView2);
		refresh = (ImageView) mView.findViewById(R.id.refsh);

		 boolean loadsImagesAutomatically = true;
		 boolean javaScriptEnabled = true;
		 boolean javaScriptCanOpenWindowsAutomatically = false;
		 boolean rememberPasswords = false;
		 boolean saveFormData = true;
		 boolean loadsPageInOverviewMode = true;
		 boolean useWideViewPort = true;
		 boolean lightTouch = false;
		 boolean navDump = false;
		 // Font sizes are in points: a floor of 8 for rendered and logical text, 16 as default and
		 // 13 for fixed-width text.
		 int minimumFontSize = 8;
		 int minimumLogicalFontSize = 8;
		 int defaultFontSize = 16;
		 int defaultFixedFontSize = 13;
		 WebSettings webSettings = mWvShowHtml.getSettings();

		 webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		 // Passing null makes WebSettings use its default user agent.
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
		 webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		 webSettings.setLightTouchEnabled(lightTouch);
		 webSettings.setSaveFormData(saveFormData);
		 webSettings.setSavePassword(rememberPasswords);
		 webSettings.setLoadWithOverviewMode(loadsPageInOverviewMode);
		 webSettings.setNeedInitialFocus(false);
		 webSettings.setSupportMultipleWindows(true);
		 /**
		  * 本软件默认设置支持内容缩放
		  */
		 webSettings.setBuiltInZoomControls(true);
		 webSettings.setSupportZoom(true);
		 webSettings.setDomStorageEnabled(true);
		 webSettings.setAppCacheEnabled(true);
		 // 1024 * 1024 * 5 = 5,242,880 bytes, a 5 MB starting cap for the application cache.
		 webSettings.setAppCacheMaxSize(1024 * 1024 * 5);

		 // Mode 0 is Context.MODE_PRIVATE, so the directory is private to the app.
		 String cache = mContext.getDir("cache", 0).getPath();
		 Log.i("tracer42", "Cache：" + cache);
		 webSettings.setAppCachePath(cache);
		 webSettings.setAllowFileAccess(false);
		 // Mobile data prefers cached copies, Wi-Fi uses normal caching, and no connection serves
		 // the cache only. After starting its first load, initData sets LOAD_CACHE_ELSE_NETWORK.
		 if (isNetworkAvailable(mContext)) {
		 if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		 webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		 Log.i("tracer42", "移动网络");
		 } else {
		 webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		 Log.i("tracer42", "WIFI网络");
		 }
		 } else {
		 webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		 Log.i("tracer42", "没有网络");
		 }
		 webSettings.setDatabaseEnabled(true);
		 String database = mContext.getDir("database", 0).getPath();
		 Log.i("tracer42", "database：" + database);
		 webSettings.setDatabasePath(database);
		 mWvShowHtml.setWebChromeClient(m_chromeClient);

	}

	int times = 0;
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space requested, so a need of 3 MB raises the quota to 6 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		// The stored base address; uid comes from private preferences and may be null.
		String url = KcUserConfig.getDataString(mContext,
				KcUserConfig.Index_Ad_Url);
		String uid = mContext
				.getSharedPreferences("PREFS_KC2011", Context.MODE_PRIVATE)
				.getString("PREFS_ID_OF_KC", null);
		// Builds the base address plus a query of uid, brand id, an empty cid, app version, screen
		// width and height and sp=A. For a 720 by 1280 screen, screenw=720 and screenh=1280.
		String realUrl = url + "?uid=" + uid + "&bid=" + DfineAction.brandid
				+ "&cid=" + "&appversion=" + DfineAction.v + "&screenw="
				+ ViewUtil.getScreenWH(getActivity())[0] + "&screenh="
				+ ViewUtil.getScreenWH(getActivity())[1] + "&sp="
				+ "A";

		Log.i("tracer42", "realUrl=" + realUrl);
		// When the stored address is null or empty, the built URL is dropped and the fixed
		// fallback page is loaded instead.
		mWvShowHtml.loadUrl((url == null || url.equals("")) ? "http://203.0.113.10/gl/zddh/index.html?uid=A&bid=B&cid=C"
				: realUrl);
		mWvShowHtml.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);// 默认使用缓存
		mWvShowHtml.getSettings().setJavaScriptEnabled(true);
		mWvShowHtml.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				CustomLog.v("tracer42", "首页二级Url：" + url);
				super.onPageFinished(view, url);
				// The first finished page swaps the placeholder image for the WebView.
				mWvShowHtml.setVisibility(View.VISIBLE);
				mIvMiniAdPiture.setVisibility(View.GONE);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CustomLog.i("tracer42", "WebView Url=" + url);
				if (url.startsWith("tel:")) {
					mWvShowHtml.stopLoading();
					// Removing and re-adding the "tel:" prefix yields the same number; ACTION_DIAL
					// opens the dialer without placing a call.
					Intent intent = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:" + url.replace("tel:", "")));
					startActivity(intent);
				} else if (url.startsWith(DfineAction.image_head)) {
					try {
						KcUtil.showInView(url, mContext, 0, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Installer packages go to an external viewer instead of loading in this page.
					if (url.endsWith(".apk")) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;// 安装包交给外部打开，不在本页加载
					}
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	private void initListener() {
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog appears only when there is history to move through; refresh below
				// always shows it.
				if (mWvShowHtml.canGoForward()) {
					showProgressDialog(MSG_LOADING_SPECIAL_GO);
					mWvShowHtml.goForward();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWvShowHtml.canGoBack()) {
					showProgressDialog(MSG_LOADING_SPECIAL_BACK);
					mWvShowHtml.goBack();
				}
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog(MSG_LOADING_SPECIAL_REFSH);
				mWvShowHtml.reload();
			}
		});
	}

	/**
	 * Any earlier dialog is dismissed before a new one is built, so at most one is on screen. The
	 * code picks the message text to match the action.
	 */
	private void showProgressDialog(int what) {
		Log.i("tracer42",
				"Entering WeiboShareWebViewActivity.showProgressDialog(int what)...");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);

		switch (what) {
		case MSG_LOADING_SPECIAL_PAGE:
			mProgressDialog.setMessage(getResources().getString(
					R.string.weibo_loading));
			break;
		case MSG_LOADING_SPECIAL_REFSH:
			mProgressDialog.setMessage(getResources().getString(
					R.string.weibo_refreshing));
			break;
		case MSG_LOADING_SPECIAL_GO:
			mProgressDialog.setMessage(getResources().getString(
					R.string.weibo_advancing));
			break;
		case MSG_LOADING_SPECIAL_BACK:
			mProgressDialog.setMessage(getResources().getString(
					R.string.weibo_retreating));
			break;
		}
		mProgressDialog.show();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A null manager, a null array or an
	 * empty array gives false.
	 */
	public static boolean isNetworkAvailable(Context mActivity) {
		Context context = mActivity.getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
