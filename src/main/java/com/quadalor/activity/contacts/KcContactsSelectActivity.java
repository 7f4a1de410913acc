/*
 * Reuses the contact list layout in select mode. It hides two views, fills the adapter from a copy
 * of the service's contact list, and refreshes the count label whenever the adapter reports a
 * change. Confirming deletes the chosen contacts on a background thread, which reports back
 * through the handler with 400 for success or 300 for failure.
 */
package com.quadalor.activity.contacts;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.adapter.KcContactListAdapter;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;

import java.util.ArrayList;

/**
 * 批量删除联系人：选中联系人后确认删除
 */
public class KcContactsSelectActivity extends KcBaseActivity implements View.OnClickListener {
	private KcContactListAdapter mAdapter;
	private TextView mSelectNumView;
	private Button mSelectAllButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_contacts_list);
		findViewById(R.id.layout_add_contact).setVisibility(View.GONE);
		findViewById(R.id.aazz).setVisibility(View.GONE);
		findViewById(R.id.select_contact_button_layout).setVisibility(View.VISIBLE);
		mSelectNumView = (TextView) findViewById(R.id.select_contact_num);
		mSelectNumView.setVisibility(View.VISIBLE);
		mSelectAllButton = (Button) findViewById(R.id.selectAllButton);
		mSelectAllButton.setOnClickListener(this);
		findViewById(R.id.confirmButton).setOnClickListener(this);
		mAdapter = new KcContactListAdapter(this);
		mAdapter.setSelectMode(true);
		// A copy is passed, so later changes to the shared list do not alter this screen's rows.
		mAdapter.setData(new ArrayList<KcContactItem>(KcCoreService.CONTACTLIST));
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showSelectNum();
			}
		});
		((ListView) findViewById(R.id.contactlistview)).setAdapter(mAdapter);
		showSelectNum();
		KcApplication.getInstance().addActivity(this);
	}

	private void showSelectNum() {
		int num = mAdapter.getSelected().size();
		mSelectNumView.setText("已选择" + num + "个联系人");
		// Shows cancel-all only when every row is selected and the list is not empty; with 0 of 0
		// rows it stays on select all.
		mSelectAllButton.setText(num > 0 && num == mAdapter.getCount() ? "取消全选" : "全选");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selectAllButton) {
			// Selects all if at least one row is unselected, otherwise clears all; with 3 of 5
			// selected this selects all.
			mAdapter.selectAll(mAdapter.getSelected().size() < mAdapter.getCount());
			return;
		}
		// Copied because the deletion thread reads this list while the user can still change the
		// adapter's selection.
		final ArrayList<KcContactItem> selected = new ArrayList<KcContactItem>(mAdapter.getSelected());
		if (selected.size() == 0) {
			mToast.show("请选择要删除的联系人", Toast.LENGTH_SHORT);
		} else {
			showYesNoDialog("删除联系人", "确定要删除选中的" + selected.size() + "个联系人吗？", "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadProgressDialog("正在删除联系人信息，请稍后...");
							new Thread() {
								public void run() {
									// The handler is passed so the result can be posted back to
									// handleBaseMessage on the UI thread.
									KcUtil.deleteContact(mContext, mBaseHandler, selected);
								}
							}.start();
						}
					}, null);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case 400:
			dismissProgressDialog();
			mToast.show("删除联系人成功", Toast.LENGTH_SHORT);
			finish();
			break;
		case 300:
			dismissProgressDialog();
			mToast.show("删除联系人失败", Toast.LENGTH_SHORT);
			break;
		}
	}
}
