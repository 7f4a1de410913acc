/*
 * A dial-pad screen, hosted as a pager page. Keypad buttons feed synthetic key events into the
 * number field. A text watcher on that field switches between a filtered contact-match list and
 * the call log list. The call button registers a receiver and then broadcasts the dial action, so
 * validating and placing the call happens in diaBroadcastReceiver. List refreshes, banner page
 * changes and the system tip all arrive as messages on mBaseHandler and are handled in
 * handleBaseMessage. onCreateView must run before onActivityCreated, because initData and adView
 * look up every widget through the inflated view.
 */
package com.quadalor.activity.frame;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.activity.base.KcBaseFrame;
import com.quadalor.activity.ui.KcSystemDetailActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.adapter.KcCallLogAdapter;
import com.quadalor.adapter.KcDialListAdapter;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCallLogManagement;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.KcUtil;
import com.quadalor.util.Resource;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class KcDialFrame extends KcBaseFrame {
	private static final String TAG = "KcDialFrame";
	private KcDialListAdapter adapter = null;
	/**
	 * Only compared against "valid" in the OPERATION_NETWORK_INVALID case of handleBaseMessage.
	 */
	private String mActivityState = "valid";
	/**
	 * Guards the one-time creation of mToneGenerator in initTonePlayer.
	 */
	private Object mToneGeneratorLock = new Object();
	private ToneGenerator mToneGenerator;
	/**
	 * Message codes for handleBaseMessage; the char values widen to int when compared with
	 * msg.what.
	 */
	private static final char MSG_TOAST_INVALID_PHONENUMBER = 0;
	private static final char OPERATION_NETWORK_INVALID = 1;
	private static final char MSG_PROGRESS_QUERY_CALLLOG = 2;
	private static final char MSG_PROGRESS_LOADING_COMPLETION = 3;
	private static final char MSG_CALLLOG_fresh = 4;
	private static final char MSG_CURRENT_PAGE = 5;
	private final char MSG_GETPULLMSG = 8;
	private EditText mEditText = null;
	private ListView mListView = null;
	private KcCallLogAdapter mListAdapter;
	private TextView mCalllogNullPro;
	private ListView calllog_listView;
	private ProgressDialog mProgressBar;
	/**
	 * Becomes true the first time the call button registers diaBroadcastReceiver; onDestroy
	 * unregisters that receiver only when this is set.
	 */
	private boolean isCall = false;
	/**
	 * Static, so the keypad layout of the most recently initialised instance is the one held here.
	 */
	public static LinearLayout mDialLayout;
	private Button call_button;
	private ImageButton imageShowOrNotPan;
	private LinearLayout linear_show_pan;
	private LinearLayout linear_show_pan_click;
	private LinearLayout mEditDiaImgLayout;
	private InputMethodManager imm;
	/**
	 * Static flag, true while the number field holds any text, set by PhoneNumberTextWatcher.
	 */
	public static boolean searchInput = false;
	private ImageButton mDeleteCharacterButton;
	public static final String RECEIVER_SET_EDITTECT_NULL = "RECEIVER_SET_EDITTECT_NULL";
	/**
	 * Cleared when the user opens the tip detail, so showSystemTip will not show the tip again in
	 * this instance.
	 */
	public boolean isSystemShow = true;
	private AudioManager audioManager;
	private RelativeLayout layout_system_tipLayout;
	private TextView tv_detail;
	private TextView tv_system_tip;
	/**
	 * Number taken from the host activity's intent in onCreate; initData puts it in the field once
	 * and then nulls it.
	 */
	private String systemCallNumber;

	private int[] imageResId;// 图片ID
	private List<ImageView> imageViews; // 滑动的图片集合
	private List<View> dots; // 图片标题正文的那些点

	private FrameLayout adFrameLayout;
	private View view;// 上下文view
	private TextView tv_title;// 图片标题
	private ViewPager viewPager;
	/**
	 * Shared between ScrollTask on the executor thread and MyPageChangeListener on the UI thread.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private String[] titles; // 图片标题

	private ScheduledExecutorService scheduledExecutorService; // 定时程序

	/**
	 * Builds a new instance and stores the greeting in its arguments under the key "hello".
	 */
	static Fragment newInstance(String greeting) {
		KcDialFrame newFragment = new KcDialFrame();
		Bundle bundle = new Bundle();
		bundle.putString("hello", greeting);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	// 拨号广播
	private BroadcastReceiver diaBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The dial path accepts only numbers of at least three characters with no '*' or '#'.
			// A '+' is allowed only as the first character. Shorter non-empty input or input
			// containing '*' or '#' gets an invalid-number toast; an empty field is silently
			// ignored.
			String action = intent.getAction();
			if (action != null && action.equals(DfineAction.ACTION_DIAL_CALL)) {
				String phone = mEditText.getText().toString().trim();
				if (phone.length() >= 3 && !phone.contains("*")
						&& !phone.contains("#")) {

					if (phone.contains("+")) {

						// A '+' anywhere but index 0 is rejected, e.g. "86+139" gives indexOf 2
						// and a toast, while "+86139..." continues.
						if (phone.indexOf("+") > 0) {
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.invalide_phone),
									Toast.LENGTH_SHORT).show();
						} else {
							MobclickAgent.onEvent(getActivity(), "d3GallPhoneClick");
							// Dashes and spaces are stripped before validation, so "139-1234 5678"
							// is checked as "13912345678".
							phone = phone.trim().replaceAll("-", "")
									.replaceAll(" ", "");
							boolean iscallsuc = true;
							if (KcCoreService.checkPhone(phone)) {

								KcContactItem item =null;
								try {
									 // The first row of the contact-match adapter is the best
									 // match for the typed digits.
									 item = ((KcContactItem) mListView
											.getAdapter().getItem(0));
									// An mIndex of -10 marks a placeholder row rather than a real
									// contact, so it is treated as no match.
									if (item.mIndex == -10) {
										item = null;
									}
								} catch (Exception e) {
									 // An empty adapter or a null row throws here, and the call
									 // falls back to dialing the bare number.
									 item = null;
								} finally {
									
									// The contact's name and belonging info are passed only when
									// its stored number is longer than three characters and equals
									// the cleaned input exactly.
									if (item != null
											&& item.mContactPhoneNumber != null
											&& item.mContactPhoneNumber
													.length() > 3
											&& item.mContactPhoneNumber
													.equals(phone)) {
										iscallsuc = KcCommStaticFunction
												.callNumberCommadUtil(	
														item.mContactName,
														item.mContactPhoneNumber,
														item.mContactBelongTo,
														getActivity());
									} else {

										iscallsuc = KcCommStaticFunction
												.callNumberCommadUtil("",
														phone, "",
														getActivity());
									}
									// Runs in the finally block, so the field is cleared after any
									// call attempt, whatever the result.
									mEditText.getText().clear();
									Log.i("dialer_dev",
											"iscallsuc=" + iscallsuc);

								}
							} else {

								Toast.makeText(
										getActivity(),
										getActivity()
												.getResources()
												.getString(
														R.string.invalide_phone),
										Toast.LENGTH_SHORT).show();

							}

							if (iscallsuc) {
								mEditText.getText().clear();
							}

						}

					} else {

						MobclickAgent.onEvent(getActivity(), "d3GallPhoneClick");
						// Same handling as the leading-plus branch above, for numbers with no '+'.
						phone = phone.trim().replaceAll("-", "")
								.replaceAll(" ", "");
						boolean iscallsuc = true;
						if (KcCoreService.checkPhone(phone)) {

							KcContactItem item = null;
							try {
								 item = ((KcContactItem) mListView.getAdapter().getItem(0));
								if (item.mIndex == -10) {
									item = null;
								}
							} catch (Exception e) {
								 item = null;
							} finally {
								
								if (item != null
										&& item.mContactPhoneNumber != null
										&& item.mContactPhoneNumber.length() > 3
										&& item.mContactPhoneNumber
												.equals(phone)) {
									iscallsuc = KcCommStaticFunction
											.callNumberCommadUtil(
													item.mContactName,
													item.mContactPhoneNumber,
													item.mContactBelongTo,
													getActivity());
								} else {

									iscallsuc = KcCommStaticFunction
											.callNumberCommadUtil("", phone,
													"", getActivity());
								}
								mEditText.getText().clear();
								Log.i("dialer_dev", "iscallsuc=" + iscallsuc);
							}

						} else {

							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.invalide_phone),
									Toast.LENGTH_SHORT).show();
						}

						if (iscallsuc) {
							mEditText.getText().clear();
						}
					}

				} else {// 判断是否输入为空
					if (phone.length() > 0) {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.invalide_phone),
								Toast.LENGTH_SHORT).show();
					}
				}

			} else if (action.equals(DfineAction.ACTION_SHOW_CALLLOG)) {
				// Asks the handler to rebuild the call log adapter.
				mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
			}

		}

	};

	// 显示最新通话
	private BroadcastReceiver ShowCallLogBr = new BroadcastReceiver() {
		// Registered in onActivityCreated and unregistered in onDestroy. Any ACTION_SHOW_CALLLOG
		// broadcast triggers a call log rebuild.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DfineAction.ACTION_SHOW_CALLLOG)) {
				mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity can start this screen with a "systemCallNumber" extra to pre-fill the
		// field.
		Intent intent = getActivity().getIntent();
		if(intent!=null){
			if(intent.hasExtra("systemCallNumber")){
				systemCallNumber = intent.getStringExtra("systemCallNumber");
			}
			
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData has to run first, since it binds mEditText and the lists that hideDigitsIM and
		// the handler cases use. The system tip is shown 500 ms later through MSG_GETPULLMSG.
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		initData();
		IntentFilter ift1 = new IntentFilter();
		ift1.addAction(DfineAction.ACTION_SHOW_CALLLOG);
		getActivity().registerReceiver(ShowCallLogBr, ift1);
		initTonePlayer();
		bindBroadcastReceiver();// 设置通话广播
		hideDigitsIM();
		mBaseHandler.sendEmptyMessageDelayed(MSG_GETPULLMSG, 500);
		// adView assigns adFrameLayout, which PhoneNumberTextWatcher toggles, so text edits are
		// expected only after this method finishes.
		adView();
		if (scheduledExecutorService != null) {
			// A rebuilt view would otherwise leave the previous executor still posting page
			// changes.
			scheduledExecutorService.shutdown();// 视图重建时停掉上一个
		}
		// Advances the banner first after 4 seconds and then every 5 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每5秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 5,
				TimeUnit.SECONDS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in view; initData, adView and the delete-button touch feedback
		// all search it.
		view = inflater
				.inflate(R.layout.kc_dial_layout, container, false);
		System.out.println("onCreateView =====");
		return view;
	}

	public KcDialFrame() {
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dial receiver is registered lazily on the first call-button press, so it is
		// unregistered only when isCall shows that happened.
		if (diaBroadcastReceiver != null && isCall) {
			getActivity().unregisterReceiver(diaBroadcastReceiver);
		}
		if(setcallbroadcastreceiver != null){
			getActivity().unregisterReceiver(setcallbroadcastreceiver);
		}
		if(ShowCallLogBr!=null){
			getActivity().unregisterReceiver(ShowCallLogBr);
		}
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// Messages come from the receivers, ScrollTask, DisplayCallLogTask and the delayed tip
		// request. Each is handled on mBaseHandler's thread.
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_TOAST_INVALID_PHONENUMBER:
			Toast.makeText(getActivity(),
					mContext.getString(R.string.phone_form_error),
					Toast.LENGTH_SHORT).show();
			break;
		case OPERATION_NETWORK_INVALID:
			if ("valid".equals(mActivityState)) {
			}
			break;
		case MSG_PROGRESS_QUERY_CALLLOG:
			// An empty shared call log list shows the placeholder text instead.
			if (KcCoreService.callLogs.size() > 0) {
				mCalllogNullPro.setVisibility(View.GONE);
			} else {
				mCalllogNullPro.setVisibility(View.VISIBLE);
			}
			// Rebuilds the call log adapter from KcCoreService.callLogs each time.
			changerAdapter();
			break;
		case MSG_PROGRESS_LOADING_COMPLETION:
			if (mProgressBar != null) {
				mProgressBar.dismiss();
			}
			break;
		case MSG_CALLLOG_fresh:
			refreshListview();
			break;
		case MSG_CURRENT_PAGE:
			// Moves the banner to the index that ScrollTask has already advanced.
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
			break;
		case MSG_GETPULLMSG:
			showSystemTip();
			break;
		default:
			break;
		}
	}

	private void keyPressed(int keyCode) {
		// A synthetic ACTION_DOWN makes the EditText insert or delete at its cursor, as a hardware
		// key would.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		mEditText.onKeyDown(keyCode, event);
		// The empty-log placeholder shows only when the field is empty and there are no call logs.
		if (mEditText.getText().toString().length() == 0
				&& KcCoreService.callLogs.size() == 0) {
			mCalllogNullPro.setVisibility(View.VISIBLE);
		} else {
			mCalllogNullPro.setVisibility(View.GONE);
		}
		// A delete that empties the field clears the shared match list and hides it; any other key
		// makes the match list visible.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& mEditText.getText().toString().length() <= 0) {
			Resource.CONTACTIONFOLIST.clear();
			adapter.notifyDataSetChanged();
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds widgets from view, pre-fills the number if one was handed over, and wires all keypad
	 * listeners.
	 */
	public void initData() {
		tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		mEditText = (EditText) view.findViewById(R.id.PhoneNumberView);
		// Used once: the number is shown in large text with the cursor at its end, then the field
		// is nulled.
		if (!KcUtil.isNull(systemCallNumber)) {
			mEditText.setText(systemCallNumber);
			mEditText.setTextSize(28);
			mEditText.setSelection(mEditText.getText().length());
			systemCallNumber = null;
		}
		tv_system_tip = (TextView) view.findViewById(R.id.tv_system_tip);
		layout_system_tipLayout = (RelativeLayout) view
				.findViewById(R.id.layout_tip);
		call_button = (Button) view.findViewById(R.id.CallButton);
		imageShowOrNotPan = (ImageButton) view.findViewById(R.id.ShowPanButton);
		linear_show_pan = (LinearLayout) view.findViewById(R.id.layout_show_pan);
		linear_show_pan_click = (LinearLayout) view.findViewById(R.id.layout_show_pan_click);
		mDialLayout = (LinearLayout) view.findViewById(R.id.input_keyboard);
		mListView = (ListView) view.findViewById(R.id.listview);
		
		// Starts the first call log load; the rebuild and the delayed refresh arrive later as
		// handler messages.
		new DisplayCallLogTask().execute();
		
		mEditText = (EditText) view.findViewById(R.id.PhoneNumberView);
		mCalllogNullPro = (TextView) view.findViewById(R.id.calllog_null_pro);
		calllog_listView = (ListView) view.findViewById(R.id.calllog_list);
		// Resource.dialPhoneNumber is a hand-off from elsewhere. It is normalised by
		// getValidPhoneNumber, shown with TYPE_NULL input so no soft keyboard appears, and reset
		// to "" so it is consumed only once.
		if (!"".equals(Resource.dialPhoneNumber)) {
			String tel = KcUtil.getValidPhoneNumber(getActivity(),
					Resource.dialPhoneNumber);
			if (tel != null) {
				mEditText.setInputType(InputType.TYPE_NULL);
				mEditText.setText(tel);
				mEditText.requestFocus();
				Resource.dialPhoneNumber = "";
			}
		}
		tv_detail.setOnClickListener(onclickListener);

		// The watcher is attached after both pre-fills, so those setText calls do not trigger
		// filtering.
		mEditText.addTextChangedListener(new PhoneNumberTextWatcher());
		adapter = new KcDialListAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.ic_list_dividing_line));
		mEditDiaImgLayout = (LinearLayout) view
				.findViewById(R.id.edit_dia_img_layout);
		// Clearing the listener keeps taps on this row from reaching the click handler.
		mEditDiaImgLayout.setOnClickListener(null);
		// Scrolling either list collapses the keypad to leave more room for rows.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hidePad();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		calllog_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hidePad();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Every button shares onclickListener, which branches on the view id.
		imageShowOrNotPan.setOnClickListener(onclickListener);
		call_button.setOnClickListener(onclickListener);
		mDialLayout.setOnClickListener(onclickListener);
		linear_show_pan_click.setOnClickListener(onclickListener);
		linear_show_pan.setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitOneButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitTwoButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitThreeButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitFourButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitFiveButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitSixButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitSevenButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitEightButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitNineButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitDeleteButton).setOnClickListener(
				onclickListener);
		view.findViewById(R.id.DigitDeleteButton).setOnLongClickListener(
				onLongClickListener);

		view.findViewById(R.id.StarButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.JinHaoButton).setOnClickListener(onclickListener);
		view.findViewById(R.id.DigitZeroButton).setOnClickListener(
				onclickListener);
		view.findViewById(R.id.DigitZeroButton).setOnLongClickListener(
				onLongClickListener);
		mDeleteCharacterButton = (ImageButton) view
				.findViewById(R.id.DeleteCharacterButton);
		mDeleteCharacterButton.setOnClickListener(onclickListener);
		mDeleteCharacterButton.setOnLongClickListener(onLongClickListener);
		view.findViewById(R.id.DigitDeleteButton).setOnTouchListener(
				onTouchListener);
		imageShowOrNotPan.setOnTouchListener(onTouchListener);

	}

	/**
	 * Gives press feedback by dimming the background alpha to 100 on down and restoring 255 on up.
	 * Returning false lets the click and long-click listeners still fire.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.ShowPanButton) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					imageShowOrNotPan.getBackground().setAlpha(255);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageShowOrNotPan.getBackground().setAlpha(100);
				}
			}
			if (v.getId() == R.id.DigitDeleteButton) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					view.findViewById(R.id.DigitDeleteButton).getBackground()
							.setAlpha(255);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.findViewById(R.id.DigitDeleteButton).getBackground()
							.setAlpha(100);
				}
			}
			return false;
		}
	};

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the ordinary click for the same button
			// does not also fire.
			boolean consumed = false;
			switch (v.getId()) {
			case R.id.DigitZeroButton: {
				// Long-pressing 0 types '+', as on a phone keypad.
				keyPressed(KeyEvent.KEYCODE_PLUS);
				consumed = true;
				break;
			}
			case R.id.DeleteCharacterButton:
			case R.id.DigitDeleteButton: {
				// Long-pressing delete clears the whole field, then sends DEL so keyPressed takes
				// its empty-field branch and hides the match list.
				mEditText.getText().clear();
				keyPressed(KeyEvent.KEYCODE_DEL);
				consumed = true;
				break;
			}
			}
			return consumed;
		}
	};

	/**
	 * Plays a DTMF tone for 100 ms off the UI thread. A negative tone is ignored, and the tone is
	 * skipped when the ringer is silent or on vibrate.
	 */
	class ThreadPlayTone extends Thread {
		int tone = -1;

		public ThreadPlayTone(int t) {
			tone = t;
		}

		@Override
		public void run() {
			if (tone >= 0) {
				// The AudioManager is fetched lazily and cached in the shared field by whichever
				// tone thread runs first.
				if(audioManager == null){
					audioManager = (AudioManager) getActivity()
							.getSystemService(Context.AUDIO_SERVICE);
				}
				
				int ringerMode = audioManager.getRingerMode();
				if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
						|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {

				} else {
					if (mToneGenerator != null) {
						mToneGenerator.startTone(tone, 100);
					}
				}
			}
		}
	}

	private void playTone(int tone) {
		// Keypad tones play only when the user setting is on; it defaults to off. Each press
		// starts its own thread.
		boolean soundOn = KcUserConfig.getDataBoolean(getActivity(),
				KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false);
		if (soundOn) {
			new ThreadPlayTone(tone).start();
		}
	}

	// 隐藏数字小面板
	private void hidePad() {
		// Collapses the keypad and shows the small bar that can reopen it.
		linear_show_pan.setVisibility(View.VISIBLE);
		if (mDialLayout.getVisibility() == View.VISIBLE) {

			mDialLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * 显示或隐藏数字键盘
	 */
	private void showhidePad() {
		
		// Hiding also reveals the reopen bar; showing leaves that bar's visibility as it is.
		if (mDialLayout.getVisibility() == View.VISIBLE) {
			
			mDialLayout.setVisibility(View.GONE);
			linear_show_pan.setVisibility(View.VISIBLE);
		} else {
			
			mDialLayout.setVisibility(View.VISIBLE);
		}
		
	}

	private void showPad() {
		// Acts only when the keypad is GONE, so an INVISIBLE keypad is left unchanged.
		if (mDialLayout.getVisibility() == View.GONE) {
			mDialLayout.setVisibility(View.VISIBLE);
			linear_show_pan.setVisibility(View.GONE);
		}
	}

	/*
	 * 设置电话
	 */
	private void bindBroadcastReceiver() {
		// Base-class receivers are dropped first, then the set-number receiver is registered;
		// onDestroy unregisters it.
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sangcall.action.setcallphone");
		getActivity().registerReceiver(setcallbroadcastreceiver, filter);
	}

	private BroadcastReceiver setcallbroadcastreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fills the field from the "callNumber" extra, shows the keypad, puts the cursor after
			// the last digit and switches the host's pager to page index 1.
			mDialLayout.setVisibility(View.VISIBLE);

			String callNumber = intent.getStringExtra("callNumber");
			mEditText.setText(callNumber);
			mEditText.requestFocus();
			mEditText.setSelection(callNumber.length());
			((ViewPager) getActivity().findViewById(R.id.vPager)).setCurrentItem(1);// 显示拨号页
		}
	};

	private void initTonePlayer() {
		int defaultValue = 1;
		ContentResolver cr = getActivity().getContentResolver();
		String key = "dtmf_tone";
		Settings.System.getInt(cr, key, defaultValue);
		synchronized (mToneGeneratorLock) {
			{
				if (mToneGenerator == null) {
					try {
						// The tones play on the music stream at volume 60 on ToneGenerator's 0 to
						// 100 scale. Setting the activity's volume control stream lets the
						// hardware volume keys adjust that same stream.
						mToneGenerator = new ToneGenerator(
								AudioManager.STREAM_MUSIC, 60);
						getActivity().setVolumeControlStream(
								AudioManager.STREAM_MUSIC);
					} catch (RuntimeException e) {
						// If construction throws, the generator stays null, and ThreadPlayTone
						// checks for null before playing.
						mToneGenerator = null;
					}
				}
			}
		}
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu.FIRST + 1 is the clear-all item added in onPrepareOptionsMenu. It asks for
		// confirmation before deleting every call log through KcCoreService.
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			new CustomDialog.Builder(getActivity())
					.setTitle(
							DfineAction.product
									+ getResources()
											.getString(R.string.prompt))
					.setMessage(
							getActivity().getResources().getString(
									R.string.dial_clean_sure))
					.setPositiveButton(
							getActivity().getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									KcCoreService.delAllCallLog(getActivity());// 清空calllogs
								}
							})
					.setNegativeButton(
							getActivity().getResources().getString(
									R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyOptionsMenu() {
		
		super.onDestroyOptionsMenu();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open, and the clear-all item is offered only while the
		// number field is empty.
		menu.clear();
		if (mEditText != null
				&& mEditText.getText().toString().length() == 0) {
			menu.add(Menu.NONE, Menu.FIRST + 1, 0,
					getResources().getString(R.string.dial_clean_allrecord))
					.setIcon(R.drawable.menu_delete);

		}
		super.onPrepareOptionsMenu(menu);
	}

	public void changerAdapter() {
		// Copies the shared call logs into the list the adapter reads, then installs a fresh
		// adapter.
		KcCallLogManagement.copyStaticCallLogsToViewList();
		mListAdapter = new KcCallLogAdapter(getActivity(), mBaseHandler);
		calllog_listView.setAdapter(mListAdapter);
		calllog_listView.setDivider(getResources().getDrawable(
				R.drawable.line));
	}

	public void refreshListview() {
		// Refreshes in place, so it depends on changerAdapter having already created mListAdapter.
		KcCallLogManagement.copyStaticCallLogsToViewList();
		mListAdapter.notifyDataSetChanged();
	}

	// 隐藏数字键盘
	private void hideDigitsIM() {
		
		// Stops the soft keyboard from opening when the field is touched, while keeping the cursor
		// usable.
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// On API 10 and below, a TYPE_NULL input type keeps the keyboard away.
				if (Build.VERSION.SDK_INT <= 10) {
					mEditText.setInputType(InputType.TYPE_NULL);
				}else{
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   
					    try {  
					        // Two focus-keyboard setters are looked up by name through reflection.
					        // Any lookup or call that throws is only logged, and the next one is
					        // still tried.
					        Class<EditText> cls = EditText.class;  
					        Method setSoftInputShownOnFocus;  
					        setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);  
					        setSoftInputShownOnFocus.setAccessible(true);  
					        setSoftInputShownOnFocus.invoke(mEditText, false);  
					    } catch (Exception e) {  
					        e.printStackTrace();  
					    }
					
					
					
					 try {  
					        Class<EditText> cls = EditText.class;  
					        Method setShowSoftInputOnFocus;  
					        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);  
					        setShowSoftInputOnFocus.setAccessible(true);  
					        setShowSoftInputOnFocus.invoke(mEditText, false);  
					    } catch (Exception e) {  
					        e.printStackTrace();  
					    }
				}
				
			
				// Returning false lets the EditText still handle the touch and place the cursor.
				// The keypad is shown instead of the keyboard.
				mDialLayout.setVisibility(View.VISIBLE);
				return false;
			}
		});
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides any keyboard already showing when the screen first appears.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ShowPanButton: {
				showhidePad();
				break;
			}
			case R.id.DigitOneButton: {
				keyPressed(KeyEvent.KEYCODE_1);
				playTone(ToneGenerator.TONE_DTMF_1);
				break;
			}
			case R.id.DigitTwoButton: {
				keyPressed(KeyEvent.KEYCODE_2);
				playTone(ToneGenerator.TONE_DTMF_2);
				break;
			}
			case R.id.DigitThreeButton: {
				keyPressed(KeyEvent.KEYCODE_3);
				playTone(ToneGenerator.TONE_DTMF_3);
				break;
			}
			case R.id.DigitFourButton: {
				// The tone is started before the key event here, unlike the other digits; both
				// still happen on the same click.
				playTone(ToneGenerator.TONE_DTMF_4);
				keyPressed(KeyEvent.KEYCODE_4);
				break;
			}
			case R.id.DigitFiveButton: {
				keyPressed(KeyEvent.KEYCODE_5);
				playTone(ToneGenerator.TONE_DTMF_5);
				break;
			}
			case R.id.DigitSixButton: {
				keyPressed(KeyEvent.KEYCODE_6);
				playTone(ToneGenerator.TONE_DTMF_6);
				break;
			}
			case R.id.DigitSevenButton: {
				keyPressed(KeyEvent.KEYCODE_7);
				playTone(ToneGenerator.TONE_DTMF_7);
				break;
			}
			case R.id.DigitEightButton: {
				keyPressed(KeyEvent.KEYCODE_8);
				playTone(ToneGenerator.TONE_DTMF_8);
				break;
			}
			case R.id.DigitNineButton: {
				keyPressed(KeyEvent.KEYCODE_9);
				playTone(ToneGenerator.TONE_DTMF_9);
				break;
			}
			case R.id.StarButton: {
				keyPressed(KeyEvent.KEYCODE_STAR);
				playTone(ToneGenerator.TONE_DTMF_S);
				break;
			}

			case R.id.DigitZeroButton: {
				keyPressed(KeyEvent.KEYCODE_0);
				playTone(ToneGenerator.TONE_DTMF_0);
				break;
			}
			case R.id.JinHaoButton: {
				keyPressed(KeyEvent.KEYCODE_POUND);
				playTone(ToneGenerator.TONE_DTMF_P);
				break;
			}
			case R.id.DeleteCharacterButton:
			case R.id.DigitDeleteButton: {
				keyPressed(KeyEvent.KEYCODE_DEL);
				playTone(ToneGenerator.TONE_DTMF_D);
				break;
			}

			case R.id.CallButton: {
				// The dial receiver is registered only on the first press. isCall then blocks a
				// second registration, and each press broadcasts ACTION_DIAL_CALL to it.
				unregisterKcBroadcast();
				IntentFilter ift = new IntentFilter();
				ift.addAction(DfineAction.ACTION_DIAL_CALL);
				if (!isCall)
					getActivity().registerReceiver(diaBroadcastReceiver, ift);
				isCall = true;
				getActivity().sendBroadcast(
						new Intent(DfineAction.ACTION_DIAL_CALL));
				break;
			}
			case R.id.layout_show_pan_click:
				showPad();
				break;
			case R.id.tv_detail:
				// Hides the tip for the rest of this instance and opens the detail screen.
				isSystemShow = false;
				layout_system_tipLayout.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(), KcSystemDetailActivity.class);
				startActivity(intent);
				break;

			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Executors cannot be restarted after shutdown, so a new one is made when the page becomes
		// visible. This happens only if one already exists, which means onActivityCreated has run.
		if (isVisibleToUser) {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				// 当Activity显示出来后，每5秒钟切换一次图片显示
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
						4, 5, TimeUnit.SECONDS);
			}
			CustomLog.i(TAG, "setUserVisibleHintdial" + isVisibleToUser);
		} else {
			CustomLog.i(TAG, "setUserVisibleHintdial" + isVisibleToUser);
			if (scheduledExecutorService != null
					&& !scheduledExecutorService.isShutdown()) {
				scheduledExecutorService.shutdown();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// 显示系统提示
	public void showSystemTip() {
		// Both stored strings must be longer than one character and the user must not have
		// dismissed the tip, e.g. title "Tip" and message "Hi" show as "Tip: Hi".
		String title = KcUserConfig.getDataString(getActivity(),
				"jkey_recharge_title");
		String message = KcUserConfig.getDataString(getActivity(),
				"jkey_recharge_message");
		System.out.println("===u" + title);
		if (layout_system_tipLayout != null && title.length() > 1
				&& message.length() > 1 && isSystemShow) {
			layout_system_tipLayout.setVisibility(View.VISIBLE);
			tv_system_tip.setText(title + ": " + message);
		}
	}

	/**
	 * Switches the screen between search mode, with a non-empty field, and log mode, with an empty
	 * field.
	 */
	class PhoneNumberTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			// A non-empty field gets 28-point text and hides the banner; an empty field returns to
			// 16-point text and shows the banner again.
			if (input.length() > 0) {
				searchInput = true;
				mEditText.setTextSize(28);
				adFrameLayout.setVisibility(View.GONE);
			} else {
				searchInput = false;
				mEditText.setTextSize(16);
				adFrameLayout.setVisibility(View.VISIBLE);
			}
			CustomLog.i(TAG, "输入的内容:" + s.toString());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence message, int start,
				int before, int count) {
			// Non-empty input filters the contact-match adapter, whose Filter publishes its
			// results asynchronously. Empty input hides the matches and shows the call log.
			String input = message.toString();
			if (input.length() > 0) {
				calllog_listView.setVisibility(View.GONE);
				adapter.getFilter().filter(input);
			} else {
				mListView.setVisibility(View.GONE);
				calllog_listView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 初始化广告条窗口
	 */
	public void adView() {
		// 载入图片
		imageResId = new int[] { R.drawable.ad_piture_01,
				R.drawable.ad_piture_02, R.drawable.ad_piture_03 };
		// One title slot per image; onPageSelected shows titles[position].
		titles = new String[imageResId.length];
		adFrameLayout = (FrameLayout) view.findViewById(R.id.ad_frame);
		imageViews = new ArrayList<ImageView>();
		// 初始化图片资源
		for (int i = 0; i < imageResId.length; i++) {
			// Each image gets its own ImageView stretched with FIT_XY; MyAdapter adds these same
			// views to the pager and removes them again.
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(mLayoutParams);
			imageViews.add(imageView);
		}

		// Three indicator dots are looked up by fixed ids, matching the three images, since
		// onPageSelected indexes them by page position.
		dots = new ArrayList<View>();
		dots.add(view.findViewById(R.id.v_dot0));
		dots.add(view.findViewById(R.id.v_dot1));
		dots.add(view.findViewById(R.id.v_dot2));

		tv_title = (TextView) view.findViewById(R.id.tv_title);

		viewPager = (ViewPager) view.findViewById(R.id.ad_viewpager);
		// The page listener keeps currentItem, the title and the dots in step with swipes as well
		// as auto-scrolls.
		viewPager.setAdapter(new MyAdapter());// 设置适配器
		viewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置Page页面监听事件
	}

	// 图片切换任务
	private class ScrollTask implements Runnable {

		public void run() {
			// Runs on the executor thread and only changes the index. The ViewPager itself is
			// moved on the handler thread through MSG_CURRENT_PAGE.
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps around, e.g. with three images index 2 becomes (2 + 1) % 3 = 0.
				currentItem = (currentItem + 1) % imageViews.size();
				mBaseHandler.sendEmptyMessage(MSG_CURRENT_PAGE);
			}
		}

	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows the image id array, which has the same length as imageViews.
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the ImageView itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));

			// The same prebuilt view is returned as the page key.
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Remembers the focused dot so it can be reset when another page is selected.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in sync after a manual swipe, so auto-scroll continues from the
			// page the user chose. For example, going from page 0 to 2 resets dot 0 and focuses
			// dot 2.
			currentItem = position;
			tv_title.setText(titles[position]);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}
	
	// 查询本地通话记录
	class DisplayCallLogTask extends AsyncTask<Void, Void, Void>{  
		@Override
		protected Void doInBackground(Void... arg0) {
			// The background step only posts a message; the adapter rebuild itself runs on the
			// handler's thread.
			mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A second, in-place refresh follows 500 ms after the rebuild request.
			mBaseHandler.sendEmptyMessageDelayed(MSG_CALLLOG_fresh,500);
		}
		

	}
	
	

}
