/*
 * Shows the device contact list in a fragment, with a search box as the list header, an on-screen
 * numeric keypad that types into that box, and an A-Z side bar that jumps to letter sections and
 * highlights them. The contact data lives in the static lists KcCoreService.CONTACTLIST and
 * COMMON_CONTACTLIST. Broadcasts become base-handler messages that rebuild the adapter from those
 * lists, while typed keywords go through the adapter's filter. initView needs the root view that
 * onCreateView stores, and the side bar and floating letter hint are wired only once the AsyncTask
 * posts UpdateUi. onDestroy releases the receiver and the hint window that setup registered.
 */
package com.quadalor.activity.frame;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.activity.base.KcBaseFrame;
import com.quadalor.activity.contacts.KcContactsSelectActivity;
import com.quadalor.adapter.IndexCursor;
import com.quadalor.adapter.KcContactListAdapter;
import com.quadalor.base.CustomLog;
import com.quadalor.base.db.provider.KcCommonContactHistory;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class KcContactFrame extends KcBaseFrame {
	public static final String TAG = "KcContactFrame";

	/**
	 * Static, so it points at the add-contact bar of the most recently initialised instance; the
	 * static onKeyDownListener depends on that.
	 */
	static LinearLayout layout_add_contact;
	/**
	 * These char codes are widened to int and compared with Message.what in handleBaseMessage; the
	 * receiver sends each of them as an empty message.
	 */
	private static final char OPERATION_NOTIFY_DATASET = 0;
	private static final char CURRENT_LOAD_CONTENT = 1;
	private static final char OPERATION_RESET_CONTACTS = 3;
	private ListView mContactListView = null;
	private EditText ctsKeywordEdt;
	private ImageView deleteImage;
	private KcContactListAdapter adapter = null;
	private LinearLayout titleLayout;
	private TextView sorkey_title;
	private TextView mCurrentLetterView;
	private String mCurrentLetter = "A";
	private Handler mHandle = new Handler();
	/**
	 * -100 is the sentinel for "no side-bar letter highlighted yet"; otherwise it holds the view
	 * id of the highlighted letter TextView.
	 */
	private int oldid = -100;
	/**
	 * Parallel to mAzStr: index m pairs the side-bar view id with its letter, so both arrays must
	 * keep 27 entries in the same order.
	 */
	private final int[] mAzId = { R.id.az01, R.id.az02, R.id.az03, R.id.az04, R.id.az05, R.id.az06, R.id.az07, R.id.az08, R.id.az09, R.id.az10, R.id.az11,
			R.id.az12, R.id.az13, R.id.az14, R.id.az15, R.id.az16, R.id.az17, R.id.az18, R.id.az19, R.id.az20, R.id.az21, R.id.az22, R.id.az23, R.id.az24,
			R.id.az25, R.id.az26, R.id.az27 };
	private final String[] mAzStr = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private InputMethodManager imm;
	private int scrollState;
	private View mAtoZView;
	private WindowManager windowManager;
	private LinearLayout loadcontactLinearlayout;
	private TextView loadcontactTextView;
	private Button loadcontactButton;
	/**
	 * Counts presses of the empty-list load button; handleBaseMessage treats more than one press
	 * with a still-empty list as a persistent failure.
	 */
	private int loadPressCount = 0;
	private static LinearLayout mInputKeyboard;
	private AlphabetIndexer indexer;
	/**
	 * Section order for the AlphabetIndexer; a section index from the indexer is turned back into
	 * its heading letter with charAt, so this must match the side-bar order.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static boolean searchInput = false;
	public static boolean isVisibleToUserContact = false;
	/**
	 * Last first-visible position seen by onScroll, so the section title text and margin are reset
	 * only when the top row actually changes.
	 */
	private int lastFirstVisibleItem = -1;
	/**
	 * Runs on the main thread and only forwards the action as a message, so the list rebuild
	 * happens in handleBaseMessage; other actions are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (DfineAction.REFERSHLISTACTION.equals(action)) {
				mBaseHandler.sendEmptyMessage(OPERATION_NOTIFY_DATASET);
			} else if (DfineAction.CURRENT_LOGD_CONTACTLISTACTION.equals(action)) {
				mBaseHandler.sendEmptyMessage(CURRENT_LOAD_CONTENT);
			}

		}
	};

	/**
	 * Stores the given text under the "hello" argument key before the fragment is attached.
	 */
	static Fragment newInstance(String hello) {
		KcContactFrame newFragment = new KcContactFrame();
		Bundle args = new Bundle();
		args.putString("hello", hello);
		newFragment.setArguments(args);
		CustomLog.i(TAG, "newInstance");
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		CustomLog.i(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs here rather than in onCreate because it reads the view inflated in
		// onCreateView, which the fragment lifecycle calls first.
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		searchInput = false;
		initView();
		CustomLog.i(TAG, "onActivityCreated");

	}

	/**
	 * Root view from onCreateView; every findViewById in this class goes through it, so it must be
	 * set before initView.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kc_contacts_list, container, false);
		CustomLog.i(TAG, "onCreateView");
		return view;

	}

	private void initView() {
		layout_add_contact = (LinearLayout) view.findViewById(R.id.layout_add_contact);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		sorkey_title = (TextView) view.findViewById(R.id.sorkey_title);

		// The header added below occupies list position 0, so contact indexes throughout this
		// class are offset by one from list positions.
		mContactListView = (ListView) view.findViewById(R.id.contactlistview);

		
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// search box shown as the list header
		FrameLayout mHeaderLayout = (FrameLayout) layoutInflater.inflate(R.layout.kc_contacts_editext,
				null);
		// The header is added before setAdapter, and it is added even when no adapter is set yet.
		mContactListView.setFocusable(false);
		mContactListView.addHeaderView(mHeaderLayout);

		ctsKeywordEdt = (EditText) view.findViewById(R.id.cts_keyword);
		ctsKeywordEdt.addTextChangedListener(new textChangedListener());

		deleteImage = (ImageView) view.findViewById(R.id.deleteImage);

		deleteImage.setOnClickListener(new deleteTextListener());
		loadcontactLinearlayout = (LinearLayout) view.findViewById(R.id.empty);
		loadcontactTextView = (TextView) view.findViewById(R.id.empty_tv);
		loadcontactButton = (Button) view.findViewById(R.id.empty_btn);
		adapter = new KcContactListAdapter(getActivity());

		layout_add_contact.setOnClickListener(onclickListener);
		// Each press asks the service to reload and bumps loadPressCount, which handleBaseMessage uses to
		// decide whether to give up and show the final empty message.
		loadcontactButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KcCoreService.loadContactsAndLocal(mContext);
				loadPressCount++;
			}
		});
		
		// With contacts already loaded, the adapter gets the common contacts followed by
		// CONTACTLIST, as a refresh message shows them.
		if (KcCoreService.CONTACTLIST.size() > 0) {
			ArrayList<KcContactItem> showData = new ArrayList<KcContactItem>();
			showData.addAll(KcCoreService.COMMON_CONTACTLIST);
			showData.addAll(KcCoreService.CONTACTLIST);
			adapter.setData(showData);
			mContactListView.setAdapter(adapter);
			mContactListView.setVisibility(View.VISIBLE);
			loadcontactLinearlayout.setVisibility(View.GONE);
		} else {
			mContactListView.setVisibility(View.GONE);
			loadcontactLinearlayout.setVisibility(View.VISIBLE);
			loadcontactButton.setVisibility(View.VISIBLE);
			loadcontactTextView.setText(getActivity().getResources().getString(R.string.contacts_contactsnull));
		}
		
		// The indexer reads adapter data through IndexCursor, sorting column 1 into the sections
		// of alphabet; onScroll uses it to map positions to heading letters.
		indexer = new AlphabetIndexer(new IndexCursor(adapter), 1, alphabet);
		adapter.setIndexer(indexer);
		mInputKeyboard = (LinearLayout) view.findViewById(R.id.input_keyboard);
		setupControlers();
		view.findViewById(R.id.DigitHideButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputKeyboard.setVisibility(View.GONE);
			}
		});
		mContactListView.setOnScrollListener(new ListViewScrollListener());
		view.findViewById(R.id.DigitHideButton).setOnClickListener(mDigintHindeButtonListener);
		
		// Registered with the activity here and unregistered in onDestroy; both broadcast actions
		// end up in handleBaseMessage.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DfineAction.REFERSHLISTACTION);
		filter.addAction(DfineAction.CURRENT_LOGD_CONTACTLISTACTION);
		getActivity().registerReceiver(mReceiver, filter);
		hideDigitsIM();
		// Its background step is empty; it only delays side-bar and hint setup until onPostExecute
		// on the main thread.
		new GetContacts().execute();
		
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each button sends its KeyEvent key code, so it acts like the matching hardware key.

			switch (v.getId()) {
			case R.id.DigitOneButton:
				keyPressed(KeyEvent.KEYCODE_1);
				break;
			case R.id.DigitTwoButton:
				keyPressed(KeyEvent.KEYCODE_2);
				break;
			case R.id.DigitThreeButton:
				keyPressed(KeyEvent.KEYCODE_3);
				break;
			case R.id.DigitFourButton:
				keyPressed(KeyEvent.KEYCODE_4);
				break;
			case R.id.DigitFiveButton:
				keyPressed(KeyEvent.KEYCODE_5);
				break;
			case R.id.DigitSixButton:
				keyPressed(KeyEvent.KEYCODE_6);
				break;
			case R.id.DigitSevenButton:
				keyPressed(KeyEvent.KEYCODE_7);
				break;
			case R.id.DigitEightButton:
				keyPressed(KeyEvent.KEYCODE_8);
				break;
			case R.id.DigitNineButton:
				keyPressed(KeyEvent.KEYCODE_9);
				break;
			case R.id.DigitZeroButton:
				keyPressed(KeyEvent.KEYCODE_0);
				break;
			case R.id.DigitDeleteButton:
				keyPressed(KeyEvent.KEYCODE_DEL);
				break;
			}
		}
	};
	private DisapearThread disapearThread = new DisapearThread();

	// Sends a key press from the on-screen keypad to the search box
	private void keyPressed(int keyCode) {
		// Feeding a synthetic ACTION_DOWN to the EditText lets it insert or delete the character
		// itself, which then fires textChangedListener and filters the list.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		ctsKeywordEdt.onKeyDown(keyCode, event);
		// After each keystroke the list goes back to its first row, the search header, so the
		// filtered results show from the top.
		mContactListView.setSelection(0);
		// When delete empties the box, the adapter is refreshed explicitly in addition to the
		// watcher's reset to the full list.
		if (keyCode == KeyEvent.KEYCODE_DEL && ctsKeywordEdt.getText().toString().length() <= 0) {
			adapter.notifyDataSetChanged();
		}
	}

	private void setupControlers() {

		view.findViewById(R.id.DigitZeroButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitOneButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitTwoButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitThreeButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitFourButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitFiveButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitSixButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitSevenButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitEightButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitNineButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitDeleteButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitHideButton).setOnClickListener(onClickListener);
		view.findViewById(R.id.DigitDeleteButton).setOnLongClickListener(new mDigintButtonLongListener());
		// The keypad container shares the add-contact click handler, whose switch ignores every id
		// except layout_add_contact.
		view.findViewById(R.id.input_keyboard).setOnClickListener(onclickListener);
		
	}

	// Floating letter hint shown while picking a letter from the A-Z bar
	private void populateFastClick() {

		// Created once and added as a window overlay; the FLAG_NOT_FOCUSABLE and
		// FLAG_NOT_TOUCHABLE flags let touches and focus pass through to the fragment.
		if (mCurrentLetterView == null) {
			mCurrentLetterView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_popup_char_hint,
					null);
			mCurrentLetterView.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			try {
				windowManager.addView(mCurrentLetterView, lp);
			} catch (Exception e) {
				// If adding fails, mCurrentLetterView stays non-null but detached, so later
				// setText and visibility calls still work without showing anything.
				e.printStackTrace();
			}

		}
	}

	// Touch handling for the A-Z side bar
	public void SetUPLetterNavio() {
		mAtoZView = view.findViewById(R.id.aazz);
		// The child count is read once at setup; letters added to the bar later would not be
		// hit-tested.
		int count = ((LinearLayout) mAtoZView).getChildCount();

		mAtoZView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Event coordinates are relative to the bar, matching the children's hit rects,
				// which are in the parent's coordinate space.
				int checkWidth = (int) event.getX();
				int checkHeight = (int) event.getY();

				Rect frame = new Rect();
				v.getHitRect(frame);
				// DOWN and MOVE are handled the same way; returning true on DOWN is what keeps
				// later MOVE events coming, and a touch that hits no letter returns false and ends
				// the gesture for this listener.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					for (int i = 0; i < count; i++) {
						View view = ((ViewGroup) mAtoZView).getChildAt(i);
						view.getHitRect(frame);
						if (frame.contains(checkWidth, checkHeight)) {
							showUpLetter(view);
							return true;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					for (int i = 0; i < count; i++) {
						View view = ((ViewGroup) mAtoZView).getChildAt(i);
						view.getHitRect(frame);
						if (frame.contains(checkWidth, checkHeight)) {
							showUpLetter(view);
							return true;
						}
					}
				}
				return false;
			}
		});

	}

	private void showUpLetter(View v) {
		// The letter comes from each side-bar child's tag, so the tags must equal the first
		// letters stored in mContactFirstLetter (compared ignoring case).
		mCurrentLetter = (String) v.getTag();

		// The "*" tag jumps to position 1, the first row after the header, and clears the old
		// highlight without showing the hint or changing oldid.
		if ("*".equals(mCurrentLetter)) {
			mContactListView.setSelection(1);
			if (oldid != -100) {
				((TextView) view.findViewById(oldid)).setTextColor(mContext.getResources()
						.getColor(R.color.contact_a_to_Z_text_bg));
			}
		} else {
			mCurrentLetterView.setText(mCurrentLetter);
			mCurrentLetterView.setVisibility(View.VISIBLE);
			// Only one letter is highlighted at a time: the previous one gets the normal color
			// back before oldid moves to the touched letter.
			if (oldid == -100) {
				oldid = v.getId();
				
				((TextView) view.findViewById(oldid)).setTextColor(mContext.getResources()
						.getColor(R.color.croci));
			} else {
				((TextView) view.findViewById(oldid)).setTextColor(mContext.getResources()
						.getColor(R.color.contact_a_to_Z_text_bg));
				oldid = v.getId();
				((TextView) view.findViewById(oldid)).setTextColor(mContext.getResources()
						.getColor(R.color.croci));
			}
		}

		// hide the letter hint after 700 ms
		mHandle.removeCallbacks(disapearThread);
		mHandle.postDelayed(disapearThread, 700);

		// Searches CONTACTLIST only; for example, with first letters #, A, A, B, touching B finds
		// index 3 and selects list position 4, plus the common rows shown above CONTACTLIST.
		int index = indexOfFirstLetter(KcCoreService.CONTACTLIST, mCurrentLetter);
		if (index != -1) {
			mContactListView.setSelection(index + 1 + adapter.getCount() - KcCoreService.CONTACTLIST.size());// skip the list header and the common rows
		}

	}

	/**
	 * Returns the index of the first contact whose first letter matches, or -1.
	 */
	private int indexOfFirstLetter(List<KcContactItem> list, String letter) {
		int size = list.size();
		for (int i = 0; i < size; i ++) {
			if (letter.equalsIgnoreCase("" + list.get(i).mContactFirstLetter.charAt(0))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case OPERATION_NOTIFY_DATASET:
			// Resets the adapter to CONTACTLIST and clears any search state before the visibility
			// and common-contact handling below.
			DataSetChangedNotify("");

			if (KcCoreService.CONTACTLIST.size() > 0) {
				mContactListView.setVisibility(View.VISIBLE);
				loadcontactLinearlayout.setVisibility(View.GONE);
			} else {

				mContactListView.setVisibility(View.GONE);
				loadcontactLinearlayout.setVisibility(View.VISIBLE);
				loadcontactButton.setVisibility(View.VISIBLE);
				loadcontactTextView.setText(R.string.contacts_contactsnull);
				// loadPressCount above 1 means the load button was pressed at least twice and the list is
				// still empty, so the retry button, title bar and add bar are hidden and a grey
				// message is shown.
				if (loadPressCount > 1) {
					loadcontactButton.setVisibility(View.GONE);
					loadcontactTextView.setText(Html.fromHtml("<font color='#B0B0B0'>"
							+ getActivity().getResources().getString(R.string.contact_no_admin) + "</font>"));
					loadcontactTextView.setTextSize(18);

					titleLayout.setVisibility(View.GONE);
					layout_add_contact.setVisibility(View.GONE);
				}
			}

			// Clearing the box fires the text watcher, which runs DataSetChangedNotify("") again;
			// the combined list built below is set afterwards, so it is what stays shown.
			ctsKeywordEdt.setText("");
			mInputKeyboard.setVisibility(View.GONE);
			ArrayList<KcContactItem> showContact = new ArrayList<KcContactItem>();
			// selectContact is called only when COMMON_CONTACTLIST is empty, before that list is
			// read.
			if (KcCoreService.COMMON_CONTACTLIST.size() == 0) {
				KcCommonContactHistory.selectContact(mContext);
			}
			// Common contacts come first and all contacts follow, which is why onScroll treats
			// positions below COMMON_CONTACTLIST.size() as the common block.
			showContact.addAll(KcCoreService.COMMON_CONTACTLIST);
			showContact.addAll(KcCoreService.CONTACTLIST);
			adapter.setData(showContact);
			adapter.notifyDataSetChanged();
			break;

		case CURRENT_LOAD_CONTENT:
			// Shows the loading text in the empty-state area and hides the list and retry button
			// until a refresh message arrives.
			mContactListView.setVisibility(View.GONE);
			loadcontactButton.setVisibility(View.GONE);
			loadcontactTextView.setText(R.string.contacts_loadingcontacts);
			break;

		default:
			break;
		}

	}

	private class ListViewScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// keep the floating section title in sync with the first visible item
			if (KcCoreService.CONTACTLIST != null) {
				int countSize = KcCoreService.CONTACTLIST.size();
				
				// While the top row is inside the common-contacts block, the letter hint is hidden
				// and the side-bar highlight is cleared.
				if(firstVisibleItem<KcCoreService.COMMON_CONTACTLIST.size()){
					if(mCurrentLetterView!=null){
						mCurrentLetterView.setVisibility(View.INVISIBLE);
					}
					if (oldid != -100) {
						((TextView) KcContactFrame.this.view.findViewById(oldid)).setTextColor(mContext.getResources()
								.getColor(R.color.contact_a_to_Z_text_bg));
					}
				}else if (KcCoreService.CONTACTLIST != null && mCurrentLetterView != null && countSize > 0) {
					// Position 0 is the search header, which has no section, so the floating title
					// is hidden.
					if(firstVisibleItem == 0){// list header
						titleLayout.setVisibility(View.GONE);
					}else{
						if(titleLayout.getVisibility()!=View.VISIBLE){
							titleLayout.setVisibility(View.VISIBLE);
						}
						
						
						// Subtracting 1 turns the list position into an adapter position; the
						// section index picks the heading letter from alphabet.
						int section = indexer.getSectionForPosition(firstVisibleItem -1);
						int nextSecPosition = indexer.getPositionForSection(section + 1);
						if(firstVisibleItem != lastFirstVisibleItem){
							MarginLayoutParams params = (MarginLayoutParams) titleLayout.getLayoutParams();
							params.topMargin = 0;
							titleLayout.setLayoutParams(params);
							sorkey_title.setText(String.valueOf(alphabet.charAt(section)));
						}
						
						// When the next section starts at the top row, the title is pushed up by
						// the overlap. For example, a row bottom of 20 and a title height of 50
						// give a top margin of -30.
						if(nextSecPosition == firstVisibleItem){
							View childView = view.getChildAt(0);
							
							if(childView !=null){
								int headerTop = 0;
								int titleHeight = titleLayout.getHeight();
								int bottom = childView.getBottom();
								MarginLayoutParams params = (MarginLayoutParams) titleLayout.getLayoutParams();
								
								if(bottom < titleHeight){
									headerTop = bottom - titleHeight;
									params.topMargin = headerTop;
									titleLayout.setLayoutParams(params);
								}else{
									// Resets the margin only when it is non-zero, to avoid a
									// layout pass on every scroll event.
									if(params.topMargin!=0){
										headerTop = 0;
										params.topMargin = headerTop;
										titleLayout.setLayoutParams(params);
									}
								}
							}
						}
						
						lastFirstVisibleItem = firstVisibleItem;
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView v, int newState) {
			switch (newState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				try {
					System.err.println("****" + v.getFirstVisiblePosition());
					String contactPinYin;
					// Position 0 is the header, so the first contact is used; otherwise the header
					// and the common block are subtracted. For example, with 3 common contacts,
					// position 6 maps to CONTACTLIST index 2.
					if (v.getFirstVisiblePosition() == 0) {
						contactPinYin = KcCoreService.CONTACTLIST.get(v.getFirstVisiblePosition()).mContactFirstLetter;
					} else {
						// A position inside the common block gives a negative index; the exception
						// is caught below and the highlight is left unchanged.
						contactPinYin = KcCoreService.CONTACTLIST.get(v.getFirstVisiblePosition() - 1 - KcCoreService.COMMON_CONTACTLIST.size()).mContactFirstLetter;
					}
					mCurrentLetter = contactPinYin.substring(0, 1);
					CustomLog.i(TAG, "mCurrentLetter = "+mCurrentLetter);
					// Starts at 1, so "#" is never highlighted from scrolling; the matching mAzId
					// entry replaces the old highlight only if it differs.
					for (int m = 1; m < mAzStr.length; m++) {
						if (mCurrentLetter.equals(mAzStr[m])) {
							if (mAzId[m] != oldid) {// highlight the new letter
								if (oldid != -100) {
									((TextView) view.findViewById(oldid)).setTextColor(mContext.getResources()
											.getColor(R.color.contact_a_to_Z_text_bg));
								}
								oldid = mAzId[m];
								((TextView) view.findViewById(oldid)).setTextColor(mContext.getResources()
										.getColor(R.color.croci));
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				System.err.println("滚动中");
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				System.err.println("开始滚动");
				break;
			}
			// Any touch scroll hides the keypad and brings back the add-contact bar.
			if (newState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				mInputKeyboard.setVisibility(View.GONE);
				layout_add_contact.setVisibility(View.VISIBLE);
			}
		}

	}

	private class GetContacts extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// set up the A-Z bar and the letter hint
			mHandle.post(new UpdateUi());
		}
	}

	private class UpdateUi implements Runnable {
		@Override
		public void run() {
			// The touch listener installed here calls showUpLetter, which needs the hint view, and
			// populateFastClick creates it in the same runnable.
			SetUPLetterNavio();
			populateFastClick();
		}
	}

	private class deleteTextListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			// setText("") fires the text watcher, which restores the full list; an already empty
			// box is left untouched.
			if (ctsKeywordEdt.getText().length() > 0) {
				ctsKeywordEdt.setText("");
				ctsKeywordEdt.setSelection(0);
			}

		}
	}

	// Adjusts the search box and filters the list as the keyword changes
	private class textChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Records an analytics event on every change, including clearing, then filters with
			// the whole current text.
			MobclickAgent.onEvent(mContext, "gnContactSearchInput");
			String keyword = s.toString();
			DataSetChangedNotify(keyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The 13 and 15 text sizes and the delete icon follow whether the box is empty or not.
			if (s.length() == 0) {
				ctsKeywordEdt.setTextSize(13);
				deleteImage.setVisibility(View.GONE);
			} else {
				ctsKeywordEdt.setTextSize(15);
				deleteImage.setVisibility(View.VISIBLE);

			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Item ids 1 and 2 match the ids given in onPrepareOptionsMenu.
		case 1:
			intent = new Intent();
			intent.setClass(getActivity(), KcContactsSelectActivity.class);
			intent.putExtra("BATCHREMOVE", true);
			startActivity(intent);
			break;
		case 2:
			KcUtil.addContact(mContext, "");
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
		// Clearing first avoids duplicating the two items each time the menu is prepared; the add
		// bar is hidden while the menu is up.
		menu.clear();
		menu.add(0, 1, 0, getActivity().getResources().getString(R.string.contacts_menu_del)).setIcon(
				R.drawable.menu_delete);
		menu.add(0, 2, 0, getActivity().getResources().getString(R.string.contacts_menu_add)).setIcon(
				R.drawable.menu_addcontact);
		layout_add_contact.setVisibility(View.GONE);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Static flag, so it reflects the last visibility change of any instance.
			isVisibleToUserContact = true;
			CustomLog.i(TAG, "setUserVisibleHint" + isVisibleToUser);
		} else {
			CustomLog.i(TAG, "setUserVisibleHint" + isVisibleToUser);
			isVisibleToUserContact = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Back-key helper: returns true when it consumed the key by hiding a visible keypad and
	 * showing the add bar, false otherwise. It needs initView to have set the static
	 * mInputKeyboard.
	 */
	public static boolean onKeyDownListener() {
		boolean isBack;
		if (mInputKeyboard.getVisibility() == View.VISIBLE) {
			mInputKeyboard.setVisibility(View.GONE);
			layout_add_contact.setVisibility(View.VISIBLE);
			isBack = true;
		} else {
			isBack = false;
		}
		return isBack;
	}

	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			// Hides the hint only when scrollState equals SCROLL_STATE_IDLE; it is not assigned in
			// this class, so it keeps its initial value of zero.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				mCurrentLetterView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private OnClickListener mDigintHindeButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mInputKeyboard.setVisibility(View.GONE);
			layout_add_contact.setVisibility(View.VISIBLE);
		}

	};

	private class mDigintButtonLongListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returns true only when it actually cleared text, so a long press on an empty box is
			// not consumed.
			boolean isClean = false;
			if (ctsKeywordEdt.getText().length() > 0) {
				ctsKeywordEdt.setText("");
				ctsKeywordEdt.setSelection(0);
				isClean = true;
			}
			return isClean;
		}

	}

	private OnClickListener onclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_add_contact:
				// Opens the system insert-contact screen with an empty phone; if no activity can
				// handle it, the error is logged and nothing else happens.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, "");

				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
					return;
				}
				break;

			default:
				break;
			}
		}

	};

	private void DataSetChangedNotify(CharSequence keyword) {
		// A non-empty keyword goes through the adapter's Filter, which publishes its results to
		// the adapter on the main thread.
		if (keyword.length() > 0) {
			searchInput = true;
			adapter.getFilter().filter(keyword);
		} else {
			if (searchInput) {
				searchInput = false;
			}
			// An empty keyword shows a copy of CONTACTLIST without common contacts; calling
			// setAdapter again also sends the list back to its top.
			ArrayList<KcContactItem> showCTList = new ArrayList<KcContactItem>();
			showCTList.addAll(KcCoreService.CONTACTLIST);
			adapter.setData(showCTList);
			mContactListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void hideDigitsIM() {
		ctsKeywordEdt.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On API level 10 and below the input type is set to TYPE_NULL; newer levels hide
				// the soft keyboard and turn off its show-on-focus through reflection.
				if (Build.VERSION.SDK_INT <= 10) {
					ctsKeywordEdt.setInputType(InputType.TYPE_NULL);
				} else {
					getActivity().getWindow().setSoftInputMode(
							LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					try {
						Class<EditText> cls = EditText.class;
						Method setSoftInputShownOnFocus; 
						// Both method names are tried; a name missing on the running platform
						// throws, and the error is logged, so whichever exists takes effect.
						setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
						setSoftInputShownOnFocus.setAccessible(true);
						setSoftInputShownOnFocus.invoke(ctsKeywordEdt, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Class<EditText> cls = EditText.class;
						Method setShowSoftInputOnFocus;
						setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
						setShowSoftInputOnFocus.setAccessible(true);
						setShowSoftInputOnFocus.invoke(ctsKeywordEdt, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mInputKeyboard.setVisibility(View.VISIBLE);
				layout_add_contact.setVisibility(View.GONE);
				// Returning false lets the EditText still handle the touch, so it gains focus and
				// places the cursor while the custom keypad is shown instead of the soft one.
				return false;
			}
		});
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Closes any soft keyboard already open when the listener is installed.
		 imm.hideSoftInputFromWindow(ctsKeywordEdt.getWindowToken(), 0);// close soft keyboard
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mInputKeyboard.getVisibility() == View.GONE) {
			layout_add_contact.setVisibility(View.VISIBLE);
		}
		// An empty CONTACTLIST triggers a reload on every resume; results arrive later through the
		// broadcasts handled in mReceiver.
		if (KcCoreService.CONTACTLIST.size() <= 0) {
			KcCoreService.loadContactsAndLocal(mContext);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (windowManager != null) {
			// Removes the hint overlay so the window does not outlive the fragment, and clears
			// windowManager so it is removed only once.
			windowManager.removeView(mCurrentLetterView);
			windowManager = null;
		}
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}
}
