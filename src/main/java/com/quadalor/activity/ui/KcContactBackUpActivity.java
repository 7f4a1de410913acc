/*
 * Shows local and server contact counts and the last backup and restore times, and backs up or
 * restores contacts through server requests. Info and backup replies both refresh the server count
 * and backup time. A restore reply hands the contact array to a background thread, which inserts
 * only contacts whose numbers are all new and then reports the count through the handler. A
 * successful restore stores the time locally and, when anything was added, reloads the service's
 * contact list.
 */
package com.quadalor.activity.ui;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * 通讯录备份：把手机联系人备份到服务器，或把服务器上的联系人恢复到手机（号码已在手机中的联系人不重复添加）
 */
public class KcContactBackUpActivity extends KcBaseActivity implements View.OnClickListener {
	private static final String ACTION_INFO = "com.kc.logic.contact_info";
	private static final String ACTION_BACKUP = "com.kc.logic.contact_backup";
	private static final String ACTION_RESTORE = "com.kc.logic.contact_restore";
	/**
	 * Preference key for the last restore time, which is kept on the device rather than read from
	 * the server.
	 */
	private static final String JKEY_RENEW_TIME = "jkey_contact_renew_time";
	private static final char MSG_RESTORED = 1;
	private TextView mServerNumView;
	private TextView mBackupTimeView;
	private TextView mRenewTimeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_contact_backup);
		initTitleNavBar();
		mTitleTextView.setText("通讯录备份");
		showLeftNavaBtn(R.drawable.title_back_jt);
		((TextView) findViewById(R.id.backup_phone_num)).setText("本地联系人：" + KcCoreService.CONTACTLIST.size() + "个");
		mServerNumView = (TextView) findViewById(R.id.backup_phone_servernum);
		mBackupTimeView = (TextView) findViewById(R.id.backup_phone_time);
		mRenewTimeView = (TextView) findViewById(R.id.rew_backup_phone_time);
		showRenewTime();
		findViewById(R.id.manual_backup_id).setOnClickListener(this);
		findViewById(R.id.renew_backup_id).setOnClickListener(this);
		KcApplication.getInstance().addActivity(this);
		// The info query runs on open to fill in the server count and backup time.
		request("contacts/info", null, ACTION_INFO, "正在查询网络联系人，请稍候...");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.manual_backup_id) {
			// An empty local list skips the dialog and sends nothing.
			if (KcCoreService.CONTACTLIST.size() == 0) {
				mToast.show("手机中没有联系人，无需备份", Toast.LENGTH_SHORT);
				return;
			}
			showYesNoDialog("备份联系人", "备份将覆盖网络上已有的联系人，确定备份吗？", "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backup();
						}
					}, null);
		} else {
			showYesNoDialog("恢复联系人", "确定将网络上的联系人恢复到手机吗？", "确定", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							request("contacts/restore", null, ACTION_RESTORE, "正在恢复联系人，请稍候...");
						}
					}, null);
		}
	}

	private void backup() {
		try {
			JSONArray contacts = new JSONArray();
			for (KcContactItem item : KcCoreService.CONTACTLIST) {
				JSONObject contact = new JSONObject();
				contact.put("name", item.mContactName);
				// Each phone list becomes a JSON array of number strings, such as
				// {"name":"A","phones":["123","456"]}.
				contact.put("phones", new JSONArray(item.phoneNumList));
				contacts.put(contact);
			}
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			bizparams.put("contacts", contacts.toString());
			request("contacts/backup", bizparams, ACTION_BACKUP, "正在备份联系人，请稍候...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		try {
			JSONObject jData = new JSONObject(intent.getStringExtra("msg"));
			String result = jData.getString("result");
			// Any non-zero result closes the dialog. A -99 with no network stays silent; other
			// cases show the server's reason.
			if (!"0".equals(result)) {
				dismissProgressDialog();
				if (!"-99".equals(result) || KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
					mToast.show(jData.getString("reason"), Toast.LENGTH_SHORT);
				}
			} else if (ACTION_RESTORE.equals(intent.getAction())) {
				restore(jData.getJSONArray("contacts"));
			} else {
				// Info and backup replies share this path, so both must carry count and
				// backup_time.
				dismissProgressDialog();
				mServerNumView.setText("网络联系人：" + jData.getString("count") + "个");
				String time = jData.getString("backup_time");
				mBackupTimeView.setText("上次备份时间：" + (time.length() > 0 ? time : "从未备份"));
				if (ACTION_BACKUP.equals(intent.getAction())) {
					mToast.show("联系人备份成功", Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			mToast.show(getResources().getString(R.string.request_failinfo), Toast.LENGTH_SHORT);
		}
	}

	/** 后台写入手机通讯录，完成后发MSG_RESTORED，arg1为新增人数（失败为-1） */
	private void restore(final JSONArray contacts) {
		new Thread() {
			public void run() {
				int added = 0;
				try {
					// Seeded with every local number. add returns false for a number already seen,
					// which marks the contact as known. Numbers from earlier contacts in this
					// batch also enter the set, so a later contact sharing a number is skipped.
					HashSet<String> have = new HashSet<String>();
					for (KcContactItem item : KcCoreService.CONTACTLIST) {
						have.addAll(item.phoneNumList);
					}
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject contact = contacts.getJSONObject(i);
						JSONArray phones = contact.getJSONArray("phones");
						boolean known = false;
						for (int j = 0; j < phones.length(); j++) {
							// The loop does not stop at a match, so every number of the contact
							// lands in the set.
							known |= !have.add(phones.getString(j));
						}
						if (known) {
							continue;
						}
						// Index of this contact's raw-contact insert. The name and phone rows
						// point back to it, so they join the new contact inside one batch.
						int back = ops.size();
						ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
								.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
						ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
								.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
								.withValue(StructuredName.DISPLAY_NAME, contact.getString("name")).build());
						for (int j = 0; j < phones.length(); j++) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
									.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phones.getString(j))
									.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
						}
						added++;
					}
					if (added > 0) {
						// All inserts apply in one batch; with no new contacts the batch is
						// skipped and added stays 0.
						getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, even after contacts were counted, reports -1, so the screen
					// shows the failure toast instead of a count.
					added = -1;
				}
				// Posted on failure too, so the progress dialog is closed in every case.
				mBaseHandler.obtainMessage(MSG_RESTORED, added, 0).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		if (msg.what == MSG_RESTORED) {
			dismissProgressDialog();
			if (msg.arg1 < 0) {
				mToast.show("恢复联系人失败，请稍后再试", Toast.LENGTH_SHORT);
				return;
			}
			// The restore time is saved even when 0 contacts were added.
			KcUserConfig.setData(mContext, JKEY_RENEW_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			showRenewTime();
			mToast.show("成功恢复" + msg.arg1 + "个联系人", Toast.LENGTH_SHORT);
			if (msg.arg1 > 0) {
				// Reloads only when contacts were inserted, so the local list then includes them.
				KcCoreService.loadContactsAndLocal(mContext);
			}
		}
	}

	private void showRenewTime() {
		String time = KcUserConfig.getDataString(mContext, JKEY_RENEW_TIME);
		mRenewTimeView.setText("上次恢复时间：" + (time.length() > 0 ? time : "从未恢复"));
	}
}
