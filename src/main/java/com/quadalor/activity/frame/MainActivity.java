package com.quadalor.activity.frame;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseFrameActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.activity.util.KcMorePopupWindow;
import com.quadalor.activity.util.KcMoreToastInfoWindow;
import com.quadalor.activity.util.KcSystemNoticeWindow;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUpdateAPK;
import com.quadalor.util.KcUtil;
import com.quadalor.util.ViewUtil;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class MainActivity extends KcBaseFrameActivity {

	public static boolean isEnterCallScreen = false;
	public static boolean isNotice = false;

	private TextView tv_index, tv_calllog, tx_contact;

	private String system_tip;
	private String link;

	ContentResolver mContentResolver;
	private static final String TAG = "MainActivity";
	/**
	 * 绘图资源
	 */
	private Resources resources;
	// 存放Fragment
	private ArrayList<Fragment> fragmentsList;
	// ViewPaper组件
	private ViewPager mPager;
	/**
	 * 当前页卡编号
	 */
	private int currIndex = 0;
	/**
	 * 底部线条的宽度
	 */
	private int bottomLineWidth;
	/**
	 * 动画图片偏移量
	 */
	private int offset = 0;
	private int offset_middle = 0;
	/**
	 * 动画图片
	 */
	private ImageView ivBottomLine;
	private LinearLayout layout_more;
	private LinearLayout layout_top;

	private static ImageView image_tab_more_notice;

	/* 版本更新消息ID */
	private final char MSG_UPDATE = 0;
	private final char AUTOREGISTER_TOAST = 1;
	private static final char MSG_ID_Show_toast_Message = 3;
	private EditText editText;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.kc_main_frame);
		resources = getResources();
		Intent intent = getIntent();
		// 系统拨号（tel:）的号码交给拨号盘，并显示拨号页
		if (Intent.ACTION_DIAL.equals(intent.getAction()) && intent.getData() != null) {
			intent.putExtra("systemCallNumber", intent.getData().getSchemeSpecificPart()).putExtra("isSkip", true);
		}

		KcApplication.getInstance().addActivity(this);

		// 初始化控件
		InitView();
		// 初始化控件的宽度
		InitWidth();
		// 初始化ViewPaper
		InitViewPager();
		showToastFirstTime();
		mContentResolver = getContentResolver();
		link = intent.getStringExtra("messagelink");
		if(link!= null && link.length()>0){
			KcUtil.showInView(link, mContext, 0, null);
		}
		// Only an upgrade URL longer than five characters counts as set, and "manual" upgrades are
		// never prompted at start.
		if (KcUserConfig.getDataString(mContext, "JKey_UpgradeUrl").length() > 5
				&& !KcUserConfig.getDataString(mContext, "JKey_UpgradeMandatory").equals("manual")) {
			// 判断当天用户弹出版本更新提示的次数
			if (IsNeedupgradeForTipsNumber()) {
				// handleBaseMessage answers MSG_UPDATE by opening the upgrade dialog.
				mBaseHandler.sendEmptyMessage(MSG_UPDATE);
			}
		}
		if (intent.getBooleanExtra("isSkip", false)) {
			MyOnClickListener listener = new MyOnClickListener(1);
			listener.onClick(null);
		}
		KcUtil.loadCurActivityInfo(mContext);

		requestSysMsg();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("HomeExit", true);
	}

	// 初始化控件
	private void InitView() {
		editText = (EditText) findViewById(R.id.test);
		KcUtil.hideDigitsIM(this, editText);
		tv_calllog = (TextView) findViewById(R.id.text_calllog);
		tx_contact = (TextView) findViewById(R.id.text_contact);
		tv_index = (TextView) findViewById(R.id.text_index);

		String indexTitle = KcUserConfig.getDataString(mContext, KcUserConfig.Index_Ad_Title);
		if (indexTitle != null && !indexTitle.equals("")) {
			tv_index.setText(indexTitle);
		}

		image_tab_more_notice = (ImageView) findViewById(R.id.image_tab_more_notice);

		if (KcUserConfig.getDataBoolean(mContext, "jkey_pushread", true)) {
			image_tab_more_notice.setVisibility(View.GONE);
		} else {
			image_tab_more_notice.setVisibility(View.VISIBLE);
		}
		layout_more = (LinearLayout) findViewById(R.id.layout_more);
		layout_top = (LinearLayout) findViewById(R.id.linear_top);
		tv_index.setOnClickListener(new MyOnClickListener(0));
		tv_calllog.setOnClickListener(new MyOnClickListener(1));
		tx_contact.setOnClickListener(new MyOnClickListener(2));
		layout_more.setOnClickListener(onclickListener);
		// 设置整个控件透明态
		layout_more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.layout_more) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						layout_more.getBackground().setAlpha(255);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						layout_more.getBackground().setAlpha(100);
					}
				}
				return false;
			}
		});
	}

	// 方法...初始化ViewPage
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		indexFrame = IndexFrame.newInstance("IndexFrame Activity.");
		contactFrame = KcContactFrame.newInstance("contactFrame Activity.");
		dialFragment = KcDialFrame.newInstance("dialFragment Activity.");
		// The order of this list sets the page index: 0 is index, 1 is dial, 2 is contacts, and
		// the tab listeners and line animation use the same numbering.
		fragmentsList.add(indexFrame);
		fragmentsList.add(dialFragment);
		fragmentsList.add(contactFrame);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));

		// 给viewpager添加一个改变页面的监听
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 keeps all three fragments alive, so switching tabs does not recreate the
		// index, dial or contact pages.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
		startAnimation();
	}

	Fragment indexFrame;
	Fragment contactFrame;
	Fragment dialFragment;

	// 方法。。。初始化底线
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
		// 获取分辨率对象
		DisplayMetrics dm = new DisplayMetrics();
		// 获取分辨率相关数据
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取底层动画线条的宽度
		bottomLineWidth = ViewUtil.getViewWh(ivBottomLine)[0];
		// 获取屏幕宽度
		int screenW = dm.widthPixels;
		// 获取“更多”区域的宽度
		int moreW = ViewUtil.getViewWh(layout_more)[0];
		CustomLog.i(TAG, "moreW=" + moreW + " bottomLineWidth=" + bottomLineWidth);
		// 去掉“更多”区域后，剩余宽度三等分
		offset = (int) ((screenW - moreW) / 3.0);
		offset_middle = (screenW - moreW) / 3 - bottomLineWidth;

	}

	// 点击区域
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 得到被点击的id

			switch (v.getId()) {
			case R.id.layout_more: {
				moreTap();
				break;
			}
			default:
				break;
			}
		}
	};

	KcMorePopupWindow menuWindow;

	// 弹出更多菜单
	public void moreTap() {
		menuWindow = new KcMorePopupWindow(this, null);
		menuWindow.showAtLocation(layout_top, Gravity.TOP | Gravity.RIGHT, 5,
				ViewUtil.getViewLocationOnScreen(layout_top)[1] + layout_top.getHeight());
	}

	KcMoreToastInfoWindow toastWindow;

	// 显示引导提示窗
	public void showMoreToast() {
		toastWindow = new KcMoreToastInfoWindow(this, toastOnClick);
		toastWindow.showAtLocation(layout_top, Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	/* 关闭引导提示窗 */
	private View.OnClickListener toastOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toastWindow.dismiss();
		}
	};

	// ViewPager的监听器
	// 当ViewPager中页面的状态发生改变时调用
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// 根据选中的页面和之前的页面移动底线
		@Override
		public void onPageSelected(int position) {
			System.out.println("====pageselect==" + position);
			// animation stays null when the new position equals currIndex or is outside 0 to 2, so
			// the setFillAfter call below depends on the pager only reporting a change to one of
			// the three pages.
			Animation animation = null;
			// The from/to X values assume the line sits at offset_middle / 2 on page 0 and near
			// offset * i + offset / 2 on page i, so changing offset or offset_middle means
			// updating every branch here together.
			switch (position) {
			case 0:
				// 1 -> 0
				if (currIndex == 1) {
					animation = new TranslateAnimation(offset / 2 + offset, offset_middle / 2, 0, 0);
					// 2 -> 0
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(offset / 2 + offset * 2, offset_middle / 2, 0, 0);
				}
				break;
			case 1:
				// 0 -> 1
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset_middle / 2,
							offset + offset / 2 - bottomLineWidth / 2, 0, 0);

					// 2 -> 1
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(offset / 2 + offset * 2, offset + offset_middle / 2, 0, 0);

				}
				break;
			case 2:
				// 0 -> 2
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset_middle / 2,
							offset + offset + offset / 2 - bottomLineWidth / 2, 0, 0);
					// 1 -> 2
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(offset_middle / 2 + offset,
							offset + offset + offset / 2 - bottomLineWidth / 2, 0, 0);
				}
				break;
			}
			// currIndex must be updated only after the branch above has read it, since each case
			// chooses its start position from the previous page.
			currIndex = position;
			// 保持动画停留在最后一帧的位置
			animation.setFillAfter(true);
			// 应用动画的时间
			animation.setDuration(200);
			// 开始动画start
			ivBottomLine.startAnimation(animation);
		}
	}

	/**
	 * 线动画
	 */
	public void startAnimation() {
		// Moves the line to its page 0 position almost at once; fill-after keeps it there, because
		// the ImageView's layout position itself never changes.
		Animation animation = new TranslateAnimation(0, offset_middle / 2, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(10);// 动画时间
		ivBottomLine.startAnimation(animation);
	}

	/** 头标点击监听 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {

			mPager.setCurrentItem(index);
			if (currIndex == 0) {
				System.out.println("========11");
			}

		}
	};

	/* 注销广播接收器 */
	public void onDestroy() {
		super.onDestroy();
		if (kcBroadcastReceiver != null) {
			unregisterReceiver(kcBroadcastReceiver);
		}
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");

		/* 系统公告 */
		try {
			String msgTitle = null;
			String msgBody = null;
			String msg_id_all = "";
			String context_all = "";
			String url = null;
			String redirect_type = null;
			String redirect_target = null;
			String redirect_btn_text = null;
			JSONObject jObj = new JSONObject(jStr);
			// A "result" that is missing or not a number throws here and is swallowed by the catch
			// below, so nothing is stored or shown.
			int result = Integer.valueOf(jObj.getString("result"));
			JSONObject mJSONObject;
			JSONArray mJSONArray;
			switch (result) {
			case 0:
				Object value = jObj.get("favourable_info");
				if (value != null) {
					KcUserConfig.setData(mContext, "jkey_recharge_message", value.toString());
				}
				value = jObj.get("pay_info");
				if (value != null) {
					KcUtil.removePayInfo(mContext); /*
													 * 清除 充值页面状态信息
													 */
					KcUserConfig.setData(mContext, "jkey_recharge_title", value.toString());
				}
				value = jObj.get("flag");
				if (value != null) {
					KcUserConfig.setData(mContext, "appserver_sysmsg__flag", value.toString());
				}
				mJSONArray = jObj.getJSONArray("syslist");
				if (mJSONArray != null) {
					int len = mJSONArray.length();
					// Each entry overwrites the earlier fields, so only the last non-null fields
					// of the list reach the notice; a null entry stops the loop early.
					for (int i = 0; i < len; i++) {
						value = mJSONArray.get(i);
						if (value == null) {
							break;
						}
						mJSONObject = (JSONObject) value;
						if (mJSONObject != null) {
							value = mJSONObject.get("content");
							if (value != null) {
								msgBody = value.toString();
							}
							value = mJSONObject.get("title");
							if (value != null) {
								msgTitle = value.toString();
							}
							value = mJSONObject.get("redirect_target");
							if (value != null) {
								redirect_target = value.toString();
							}
							value = mJSONObject.get("redirect_type");
							if (value != null) {
								redirect_type = value.toString();
							}
							value = mJSONObject.get("url");
							if (value != null) {
								url = URLDecoder.decode(value.toString());
							}
							value = mJSONObject.get("redirect_btn_text");
							if (value != null) {
								redirect_btn_text = value.toString();
							}
							if (mJSONObject != null) {
								value = mJSONObject.get("id");
								if (value != null) {
									String id = value.toString();
								}
							}

						}
					}
					// isShowSystem is checked last because it raises the daily count; a notice
					// without a title or body therefore does not use up the day's one showing.
					if (KcUtil.isNull(msgTitle) || KcUtil.isNull(msgBody) || !isShowSystem()) {
						return;
					}
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("id", msg_id_all);
					bundle.putString("context", context_all);
					bundle.putString("title", msgTitle);
					bundle.putString("url", url);
					bundle.putString("msgBody", msgBody);
					bundle.putString("redirect_target", redirect_target);
					bundle.putString("redirect_type", redirect_type);
					bundle.putString("redirect_btn_text", redirect_btn_text);
					msg.setData(bundle);
					msg.what = 1;
					// Posted with what = 1, which handleBaseMessage turns into the system notice
					// window after half a second.
					mBaseHandler.sendMessageDelayed(msg, 500);
				}

				break;
			}

			CustomLog.i(TAG, "msgBody=" + msgBody + "  msgTitle= " + msgTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SysNoticeListener implements View.OnClickListener {
		private String url = null;
		private String urlType = null;
		private KcSystemNoticeWindow kcSystemNoticeWindow;

		public SysNoticeListener(final String type, final String target, final KcSystemNoticeWindow kcSystemNoticeWindow) {
			this.urlType = type;
			this.url = target;
			this.kcSystemNoticeWindow = kcSystemNoticeWindow;
		}

		public void onClick(View v) {
			kcSystemNoticeWindow.dismiss();
			systemNoticBtn(urlType, url);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_UPDATE:
			updialog();
			break;
		case 1:
			String type = msg.getData().getString("redirect_type");
			String target = msg.getData().getString("redirect_target");
			String url = msg.getData().getString("url");
			// A non-empty url takes the place of redirect_target as the link opened by the notice
			// button.
			if (url != null && url.length() > 0) {
				target = url;
			}
			KcSystemNoticeWindow systemNoticeWindow = new KcSystemNoticeWindow(this, toastOnClick);
			systemNoticeWindow.showAtLocation(layout_top, Gravity.CENTER, 0, 0);
			systemNoticeWindow.setTtile((String) msg.getData().get("title"));
			systemNoticeWindow.setContent((String) msg.getData().get("msgBody"));
			systemNoticeWindow.setBtnText((String) msg.getData().get("redirect_btn_text"));
			systemNoticeWindow.setButtonOnClickListener(new SysNoticeListener(type, target, systemNoticeWindow));
			break;
		
		case MSG_ID_Show_toast_Message:
			showMoreToast();
			KcUserConfig.setData(mContext, "jkey_show_daohange", false);
			break;
		default:
			break;
		}
	}

	private void showToastFirstTime() {
		if (KcUserConfig.getDataBoolean(mContext, "jkey_show_daohange", true)) {
			// The 600 ms delay runs off the main thread, and the guide window is then shown on the
			// handler; its MSG_ID_Show_toast_Message case clears the flag so this happens only once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(600);
						Message message = mBaseHandler.obtainMessage();
						message.what = MSG_ID_Show_toast_Message;
						mBaseHandler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/** 系统公告中的按钮按下去所执行的操作 */
	private void systemNoticBtn(String type, String msglink) {
		/* 打开本地activity */
		if ("in".equals(type)) {
			KcUtil.showInView(msglink, mContext, 0, null);
		}
		/* 使用默认流浏览器打开，不使用内嵌浏览器 */
		else if ("out".equals(type)) {
			Uri uri = Uri.parse(msglink);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// 返回
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		CustomLog.i(TAG, "onKeyDown");
		// Back is first offered to the contact page while it is visible; only if that does not
		// consume it does the normal handling run.
		if (KcContactFrame.isVisibleToUserContact && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (KcContactFrame.onKeyDownListener())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void showNoticImage() {
		if (image_tab_more_notice != null)
			image_tab_more_notice.setVisibility(View.VISIBLE);
	}

	public static void hideNoticImage() {
		if (image_tab_more_notice != null)
			image_tab_more_notice.setVisibility(View.GONE);
	}

	/**
	 * Reports VISIBLE when the view has not been created yet.
	 */
	public static int isShowNoticImage() {
		int value = View.VISIBLE;
		if (image_tab_more_notice != null)
			value = image_tab_more_notice.getVisibility();
		return value;
	}

	public void requestSysMsg() {
		// While the first-run guide flag is still set, no system message receiver is registered
		// and no request is sent.
		if (KcUserConfig.getDataBoolean(mContext, "jkey_show_daohange", true)) {

		} else {
			// Any earlier receiver is unregistered before a new one is made, so a second call does
			// not leave two registered.
			unregisterKcBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kc.logic.sysmsg");
			// 注册本已定义类型广播
			kcBroadcastReceiver = new KcBroadcastReceiver();
			this.registerReceiver(kcBroadcastReceiver, filter);
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			// Sends back the flag from the last reply, which handleKcBroadcast stores under the
			// same key.
			bizparams.put("flag", KcUserConfig.getDataString(mContext, "appserver_sysmsg__flag"));
			KcCoreService.requstServiceMethod(mContext, "config/sysmsg", bizparams,
					"com.kc.logic.sysmsg", "auto");
		}
	}
	/* 升级提示的 操作 */
	private class UpgradeOkBtnListener implements android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			KcUpdateAPK mUpdateAPK = new KcUpdateAPK(mContext);
			mUpdateAPK.NotificationDowndload(KcUserConfig.getDataString(mContext, "JKey_UpgradeUrl"), true, null);
		}
	}
	public void updialog() {
		CustomDialog.Builder builder;
		CustomDialog dialog;
		builder = new CustomDialog.Builder(mContext);
		builder.setTitle(R.string.upgrade_check_title);
		builder.setMessage(KcUserConfig.getDataString(mContext, "JKey_UpgradeInfo"));
		builder.setPositiveButton(getResources().getString(R.string.set_update_now), new UpgradeOkBtnListener());
		builder.setNegativeButton(getResources().getString(R.string.set_update_no),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 强制更新 取消退出程序
						if (KcUserConfig.getDataString(mContext, "JKey_UpgradeMandatory").equals("force")) {
							KcApplication.getInstance().exit();
						}
					}
				});

		dialog = builder.create();
		dialog.show();
	}
	/** 判断升级提示一天需要提示的次数 */
	@SuppressLint("SimpleDateFormat")
	public boolean IsNeedupgradeForTipsNumber() {
		boolean needUpgradeTip = false;
		int currentTipsNumber = 0;
		// parseInt throws if the stored count is empty or not a number.
		int needTipsNum = Integer.parseInt(KcUserConfig.getDataString(mContext, "jkey_upgradetipsnumber"));
		String date;
		String currentdate;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = simpleDateFormat.format(new Date());
		/* 如果 当前日期和保存的是日期相同 */
		currentdate = KcUserConfig.getDataString(mContext, "jkey_upgrade_day");
		// On the first run the stored day is set to today, so the count below is read rather than
		// reset.
		if (currentdate.length() == 0) {
			currentdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			KcUserConfig.setData(mContext, "jkey_upgrade_day", currentdate);
		}
		// On a new day the counter is reset to 0; on the same day the stored count is compared
		// with the allowed number per day.
		if (!date.equals(currentdate)) {
			currentdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			KcUserConfig.setData(mContext, "jkey_upgrade_day", currentdate);
			KcUserConfig.setData(mContext, "jkey_upgradecurrenttipsnumber", 0);
		} else {
			currentTipsNumber = KcUserConfig.getDataInt(mContext, "jkey_upgradecurrenttipsnumber");
		}
		// Each true result raises the stored count, so with a limit of 2 the third call on the
		// same day returns false.
		if (currentTipsNumber < needTipsNum) {
			KcUserConfig.setData(mContext, "jkey_upgradecurrenttipsnumber", currentTipsNumber + 1);
			needUpgradeTip = true;
		}
		return needUpgradeTip;
	}

	@SuppressLint("SimpleDateFormat")
	public boolean isShowSystem() {
		boolean shouldShow = false;
		int currentTipsNumber = 0;
		// System notices are limited to one per calendar day, tracked under their own day and
		// count keys.
		int needTipsNum = 1;
		String date;
		String currentdate;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = simpleDateFormat.format(new Date());
		/* 如果 当前日期和保存的是日期相同 */
		currentdate = KcUserConfig.getDataString(mContext, "jkey_system_upgrade_day");

		if (currentdate.length() == 0) {
			currentdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			KcUserConfig.setData(mContext, "jkey_system_upgrade_day", currentdate);
		}
		if (!date.equals(currentdate)) {
			currentdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			KcUserConfig.setData(mContext, "jkey_system_upgrade_day", currentdate);
			KcUserConfig.setData(mContext, "jkey_system_tip_count", 0);
		} else {
			currentTipsNumber = KcUserConfig.getDataInt(mContext, "jkey_system_tip_count");
		}
		if (currentTipsNumber < needTipsNum) {
			KcUserConfig.setData(mContext, "jkey_system_tip_count", currentTipsNumber + 1);
			shouldShow = true;
		}
		return shouldShow;
	}
}
