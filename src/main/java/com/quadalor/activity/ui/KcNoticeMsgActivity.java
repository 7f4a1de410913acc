/*
 * Message center that lists notices through KcMsgAdapter, with an empty-state text view. A
 * broadcast receiver registered in onCreate turns either notice action into a
 * MSG_PROGRESS_QUERY_NOTICE message on mBaseHandler. handleBaseMessage then copies the static
 * notices into the view list and refreshes the adapter. Opening the screen marks pushes as read
 * and hides the main screen's notice icon. The options menu offers a clear-all item that deletes
 * every notice after a confirmation dialog.
 */
package com.quadalor.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.adapter.KcMsgAdapter;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcUtil;

/**
 * 消息中心
 * 
 */
public class KcNoticeMsgActivity extends KcBaseActivity {

	private TextView message_content;
	ListView message_listView;
	/**
	 * char constants used as Message.what codes; they widen to int 0 and 1 in the switch.
	 */
	private static final char MSG_PROGRESS_QUERY_NOTICE = 0;
	private static final char MSG_PROGRESS_LOAD_NOTICE = 1;
	private KcMsgAdapter mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_msg_center);
		initTitleNavBar();
		mTitleTextView
				.setText(getResources().getString(R.string.message_top_title));
		showLeftNavaBtn(R.drawable.title_back_jt);

		IntentFilter ift = new IntentFilter();
		ift.addAction(DfineAction.ACTION_LOAD_NOTICE);
		ift.addAction(DfineAction.ACTION_SHOW_NOTICE);
		// Unregistered in onDestroy; the two must stay paired, or the receiver outlives the
		// activity.
		registerReceiver(LoadOrShowNoticeBr, ift);
		
		init();

		KcApplication.getInstance().addActivity(this);
	}

	private BroadcastReceiver LoadOrShowNoticeBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions post the same reload message; no branch here sends
			// MSG_PROGRESS_LOAD_NOTICE.
			if (action != null
					&& action.equals(DfineAction.ACTION_LOAD_NOTICE)) {
				mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_NOTICE);
			} else if (action != null
					&& action.equals(DfineAction.ACTION_SHOW_NOTICE)) {
				mBaseHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_NOTICE);
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		if (LoadOrShowNoticeBr != null) {
			unregisterReceiver(LoadOrShowNoticeBr);
		}
	}

	public void init() {
		message_listView = (ListView) findViewById(R.id.message_listView);
		message_content = (TextView) findViewById(R.id.message_content);

		// The text view replaces the list whenever the adapter reports no items.
		message_listView.setEmptyView(message_content);

		// The adapter receives mBaseHandler, so it can post messages back into this activity's
		// handler.
		mListAdapter = new KcMsgAdapter(this, mBaseHandler);
		message_listView.setAdapter(mListAdapter);

		// Viewing the message center counts as reading pushes, so the flag is set and the main
		// screen's indicator is hidden.
		KcUserConfig.setData(KcApplication.getContext(), "jkey_pushread",
				true);
		MainActivity.hideNoticImage();
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// Base handling runs first, then this screen's own codes.
		super.handleBaseMessage(msg);
		switch (msg.what) {

		case MSG_PROGRESS_QUERY_NOTICE: // 复制公告到listview

			KcUtil.copyStaticNoticeToViewList();
			// The adapter is set again before notifying, so the list picks up the freshly copied
			// notices.
			message_listView.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
			break;

		case MSG_PROGRESS_LOAD_NOTICE: // 显示公告加载中
			message_content.setText(getResources().getString(
					R.string.message_loadingnotice));
			break;

		default:
			break;
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps the item from being added again each time the menu is prepared.
		menu.clear();
		// Item id 2 is the value matched in onOptionsItemSelected.
		menu.add(0, 2, 0, getResources().getString(R.string.dial_clean_allrecord))
				.setIcon(R.drawable.menu_delete);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			new CustomDialog.Builder(mContext)
					.setTitle(
							DfineAction.product
									+ getResources()
											.getString(R.string.prompt))
					.setMessage(
							getResources().getString(
									R.string.message_clean_ornot))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									// Notices are deleted only on the positive button; the
									// negative button just closes the dialog.
									KcUtil.delAllNotice(mContext);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {

								}
							}).create().show();
			break;
		default:
			break;
		}
		// The base class still sees every item after the switch.
		return super.onOptionsItemSelected(item);
	}
}
