/*
 * Shows one of two detail screens, chosen by the boolean extra "CONTACTDETAILS" (default true): a
 * saved contact's phone numbers, or one call log group's entries together with the caller's
 * numbers. In call log mode, initData searches KcCoreService.CONTACTLIST for a contact with the
 * same name and number. If none is found, the caller is treated as a stranger, which changes the
 * title, the right button and the company/position rows. initData must run after initTitleNavBar
 * and before initCurrentView: it writes the title, and the views read the items it builds. The
 * right button and options menu lead to editing, an add-contact dialog, or a background delete
 * whose outcome arrives in handleBaseMessage.
 */
package com.quadalor.activity.contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.SplashActivity;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.base.KcBaseAdapter;
import com.quadalor.activity.callBack.SendNoteObserver;
import com.quadalor.activity.util.CustomAlertDialog;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.item.KcCallLogListItem;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.KcUtil;

import java.util.ArrayList;

public class KcContactColllogDetailsActivity extends KcBaseActivity {
	
	private ListView mContactDetailsLstView;
	private TextView mContactNameTextView;
	private TextView contact_position_tv;
	private TextView contact_company_tv;
	
	private FrameLayout mCalllogDetailsFrameLayout;
	private TextView mCallLogNullTextView;
	private ListView mCalllogDetailsLstView;	
	
	/**
	 * Mode flag read from the intent; true selects contact details, false selects call log
	 * details.
	 */
	private boolean isContactView = true;
	private KcContactItem contactDetailsItem = null;
	private KcCallLogListItem calllogListItem = null;
	/**
	 * Built only in call log mode: a copy of the matched contact's fields, or a synthetic item for
	 * a stranger.
	 */
	private KcContactItem calllogOfContact = null;
	/**
	 * Set only in call log mode; true when no contact matched both the caller's name and number.
	 */
	private boolean isStranger;
	private SendNoteObserver noteObserver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kc_contact_callog_details);
		
		initTitleNavBar();
		// The observer is created only when the title bar produced a title view; it is then
		// registered on all SMS URIs, including descendants, until onDestroy.
		if(mTitleTextView!= null){
			noteObserver = new SendNoteObserver(mBaseHandler, mContext);
		}
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true,
				noteObserver);
		
		Intent intent = getIntent();
		
		showLeftNavaBtn(R.drawable.title_back_jt);					
		// initData sets mTitleTextView, so initTitleNavBar must already have run; initCurrentView
		// then renders the items initData built.
		initData(intent);
		initCurrentView();
		
		KcApplication.getInstance().addActivity(this);
	}
	
	private void initData(Intent intent) {		
		isContactView = intent.getBooleanExtra("CONTACTDETAILS", true);
		if ( isContactView ) {
			mTitleTextView.setText(getResources().getString(R.string.contact_detail_title));
			contactDetailsItem = (KcContactItem)intent.getParcelableExtra("CONTACTDETAILSDATA");
			if(contactDetailsItem != null){
				// Phone type codes are appended so that index k lines up with phoneNumList index
				// k; ContactDetailsAdapter reads both lists at the same position.
				contactDetailsItem.phoneTypeList.addAll(KcCoreService.findTypeBycontactId(mContext, contactDetailsItem.mContactId));
			}
			// A contact without a number list still gets one row, built from its single number and
			// location, with no operator.
			if(contactDetailsItem != null && contactDetailsItem.phoneNumList.size() <= 0){
				contactDetailsItem.phoneNumList.add(contactDetailsItem.mContactPhoneNumber);
				contactDetailsItem.localNameList.add(contactDetailsItem.mContactBelongTo);
				contactDetailsItem.operatorNameList.add("");
			}
		}
		else {
			mTitleTextView.setText(getResources().getString(R.string.call_detail_title));
			calllogListItem = (KcCallLogListItem)intent.getSerializableExtra("CALLLOGDETAILSDATA");
			if ( calllogListItem != null ) {
				
				// Look up the caller among the known contacts by name and number
				isStranger = true;
				// Matching needs equal names, with spaces removed from the call log name only, and
				// an exact number match. For example, a call from "Li Lei" at 123 matches contact
				// "LiLei" only if that contact's phoneNumList contains "123".
				for (KcContactItem item : KcCoreService.CONTACTLIST) {
					if (item != null && calllogListItem.getFirst().callName != null
							&& item.mContactName.equals(calllogListItem.getFirst().callName.replace(" ", ""))) {
						// i tracks the matched number's index, so the same slot is copied from the
						// parallel operator and location lists.
						int i = 0;
						for (String phoneNumStr : item.phoneNumList) {
							if (calllogListItem.getFirst().callNumber.equals(phoneNumStr)) {
								calllogOfContact = new KcContactItem();
								isStranger = false;
								if(item.phoneNumList != null && item.phoneNumList.size() > i){
									calllogOfContact.phoneNumList.add(item.phoneNumList.get(i));
								}
								if(item.operatorNameList != null && item.operatorNameList.size() > i){
									calllogOfContact.operatorNameList.add(item.operatorNameList.get(i));
								}
								if(item.localNameList != null && item.localNameList.size() > i){
									calllogOfContact.localNameList.add(item.localNameList.get(i));
								}
								calllogOfContact.mContactId = item.mContactId;
								calllogOfContact.mContactName = item.mContactName;							
								calllogOfContact.company = item.company;
								calllogOfContact.position = item.position;
								// Returning leaves initData at once, so the fallback branches
								// below run only when no contact matched.
								return;
							}
							i ++;
						}						
					}
				}
								
				// Stranger case: a one-row item is assembled from the newest call's name and
				// number and the group's location and operator.
				if (calllogOfContact == null) {
					calllogOfContact = new KcContactItem();
					calllogOfContact.mContactName = calllogListItem.getFirst().callName;
					calllogOfContact.mContactPhoneNumber = calllogListItem.getFirst().callNumber;
					calllogOfContact.mContactBelongTo = calllogListItem.getLocalName();
					calllogOfContact.phoneNumList.add(calllogOfContact.mContactPhoneNumber);
					calllogOfContact.localNameList.add(calllogOfContact.mContactBelongTo);
					calllogOfContact.operatorNameList.add(calllogListItem.getOperators());
				}else{
					if(calllogOfContact.phoneNumList.size() <= 0 ){
						calllogOfContact.phoneNumList.add(calllogOfContact.mContactPhoneNumber);
						calllogOfContact.localNameList.add(calllogOfContact.mContactBelongTo);
					}
				}
				
			}
		}
	}
	
	private void initCurrentView() {
		mContactDetailsLstView = (ListView)findViewById(R.id.contacts_details_lv);
		mContactNameTextView = (TextView)findViewById(R.id.contact_name_tv);
		
		contact_position_tv = (TextView)findViewById(R.id.contact_position_tv);
		contact_company_tv = (TextView)findViewById(R.id.contact_company_tv);
		
		mCalllogDetailsFrameLayout = (FrameLayout)findViewById(R.id.calllog_details_fl);
		mCallLogNullTextView = (TextView)findViewById(R.id.calllog_null_tv);
		mCalllogDetailsLstView = (ListView)findViewById(R.id.calllog_details_lv);
		
		// Company and position rows are shown only when their text is non-empty. Otherwise they
		// keep the visibility the layout gives them.
		if ( isContactView && contactDetailsItem != null ) {
			mCalllogDetailsFrameLayout.setVisibility(View.GONE);
			if(!KcUtil.isNull(contactDetailsItem.company)){
				contact_company_tv.setVisibility(View.VISIBLE);
				contact_company_tv.setText(contactDetailsItem.company);
			}			
			if(!KcUtil.isNull(contactDetailsItem.position)){
				contact_position_tv.setVisibility(View.VISIBLE);
				contact_position_tv.setText(contactDetailsItem.position);
			}		
			
			showContactDetailsView(contactDetailsItem);	
			showRightTxtBtn(getResources().getString(R.string.contact_detail_edit));
		}
		else if ( calllogListItem != null ) {
			// A stranger's number list is shown too, but the heading reads as a stranger label
			// rather than the caller's name.
			showContactDetailsView(calllogOfContact);
			
			String contactDetailsTitle;
			if ( isStranger ) {
				contactDetailsTitle = getResources().getString(R.string.call_strange_info);
				showRightTxtBtn(getResources().getString(R.string.contact_strange_add));
			}
			else {
				contactDetailsTitle = calllogListItem.getFirst().callName; 
				showRightTxtBtn(getResources().getString(R.string.contact_detail_edit));
				
				if(!KcUtil.isNull(calllogOfContact.company)){
					contact_company_tv.setVisibility(View.VISIBLE);
					contact_company_tv.setText(calllogOfContact.company);
				}			
				if(!KcUtil.isNull(calllogOfContact.position)){
					contact_position_tv.setVisibility(View.VISIBLE);
					contact_position_tv.setText(calllogOfContact.position);
				}		
				
			}			
			// Runs after showContactDetailsView, so this title overwrites the contact name set
			// there.
			showCalllogDetailsView(contactDetailsTitle, calllogListItem.getChilds());	
		}		
	}
		
	
	/**
	 * A null list leaves the views untouched. An empty list hides the list and shows the "no call
	 * log" text instead.
	 */
	private void showCalllogDetailsView(String contactName, ArrayList<KcCallLogItem> calllogList) {
		if (calllogList != null) {
			mContactNameTextView.setText(contactName);
			if (calllogList.size() > 0) {
				mCallLogNullTextView.setVisibility(View.GONE);
				mCalllogDetailsLstView.setVisibility(View.VISIBLE);
				CallLogDetailsAdapter adapter = new CallLogDetailsAdapter(mContext);	
				// Call log rows have no divider, while the contact number list uses
				// R.drawable.line.
				mCalllogDetailsLstView.setDivider(null);
				adapter.setData(calllogList);	
				mCalllogDetailsLstView.setAdapter(adapter);
			} else {
				mCalllogDetailsLstView.setVisibility(View.GONE);
				mCallLogNullTextView.setVisibility(View.VISIBLE);
			}			
		}//else do nothing
	}

	/**
	 * Fills the name view and binds the numbers adapter; a null item changes nothing on screen.
	 */
	private void showContactDetailsView(KcContactItem data) {
		if ( data != null ) {
			mContactNameTextView.setText(data.mContactName);
			ContactDetailsAdapter adapter = new ContactDetailsAdapter(mContext);
			adapter.setData(data);
			mContactDetailsLstView.setAdapter(adapter);
			KcCommStaticFunction.setListViewHeightBasedOnChildren(mContactDetailsLstView);
			mContactDetailsLstView.setDivider(getResources().getDrawable(R.drawable.line));
		}//else do nothing
	}
	
	@Override
	protected void HandleRightNavBtn() {
		if ( isContactView ) {
			KcUtil.updateContact(mContext, contactDetailsItem.mContactId);
		}
		else {
			 if ( isStranger ) {
				showAddDialog();
			 } else {
				 KcUtil.updateContact(mContext, calllogOfContact.mContactId);
			 }
		}
	}
	
	public void showAddDialog(){		
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		// The dialog title is the stranger's number. Views 3 and 4 are hidden, leaving two
		// choices: create a new contact or add to an existing one.
		dialog.setTitle(calllogOfContact.mContactPhoneNumber);
		dialog.setButtonOneName("新建联系人");
		dialog.setButtonTwoName("添加到已有联系人");
		dialog.goneView3();
		dialog.goneView4();
		dialog.setButtonOneListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons pass the number in the "phone" extra. A missing contacts app is
				// caught and only logged, and the dialog is closed either way.
				Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
				addContactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
				addContactIntent.putExtra("phone",calllogOfContact.mContactPhoneNumber);
				try {					
					mContext.startActivity(addContactIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.setButtonTwoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addContactIntent = new Intent(
						Intent.ACTION_INSERT_OR_EDIT);
				// Each setType call replaces the previous type, so the intent goes out with only
				// the raw_contact item type.
				addContactIntent.setType("vnd.android.cursor.item/person");
				addContactIntent
						.setType("vnd.android.cursor.item/contact");
				addContactIntent
						.setType("vnd.android.cursor.item/raw_contact");
				addContactIntent.putExtra("phone",calllogOfContact.mContactPhoneNumber);
				try {
					mContext.startActivity(addContactIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);		
		switch (msg.what) {
		case 400:
			dismissProgressDialog();
			mToast.show("删除联系人成功",Toast.LENGTH_SHORT);
			finish();			
			break;
		case 300:
			dismissProgressDialog();
			mToast.show("删除联系人失败",Toast.LENGTH_SHORT);
			break;
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	
		
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(noteObserver);
		super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delete and edit entries are added only in contact mode. Their ids 1 and 2 are the cases
		// handled in onOptionsItemSelected.
		if( isContactView ) {
			menu.clear();			
			menu.add(0, 1, 0,
					getResources().getString(R.string.contact_delete_contacts))
					.setIcon(R.drawable.menu_delete);
			
			menu.add(0, 2, 0,
					getResources().getString(R.string.contact_edit_contacts))
					.setIcon(R.drawable.menu_updatecontact);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 1:
			// Delete asks for confirmation first, then shows a progress dialog. It runs
			// KcUtil.deleteContact on a new thread with mBaseHandler, so the UI thread is not
			// blocked.
			showYesNoDialog(getResources().getString(R.string.contact_delete), getResources().getString(R.string.contact_delete_contacts_prompt),
					getResources().getString(R.string.ok), getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadProgressDialog("正在删除联系人信息，请稍后...");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									ArrayList<KcContactItem> contactList = new ArrayList<KcContactItem>();
									contactList.add(contactDetailsItem);
									KcUtil.deleteContact(mContext,mBaseHandler, contactList);
									
								}
							}).start();
						}
					}, null);
			
			return super.onOptionsItemSelected(item);
		case 2:
			KcUtil.updateContact(mContext, contactDetailsItem.mContactId);
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	
	/*********************** CallLogDetailsAdapter *********************/
	private class CallLogDetailsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<KcCallLogItem> data;
		
		public CallLogDetailsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setData(ArrayList<KcCallLogItem> data) {
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter is harmless before setData.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CallLogViewHolder holder;
			if(convertView == null){
				holder = new CallLogViewHolder();
				convertView = mInflater.inflate(R.layout.kc_calllog_details_item, null);
				holder.calllog_time_tv = (TextView)convertView.findViewById(R.id.calllog_time_tv);
				holder.call_type_tv = (TextView)convertView.findViewById(R.id.call_type_tv);
				holder.call_time_hour_tv = (TextView)convertView.findViewById(R.id.call_time_hour_tv);
				convertView.setTag(holder);
			}else{
				holder = (CallLogViewHolder)convertView.getTag();
			}
			KcCallLogItem calllogitem = (KcCallLogItem) getItem(position);
			// ctype "1" is shown as incoming and "2" as outgoing; every other value is shown as
			// missed.
			if(calllogitem.ctype.equals("1")){
				holder.call_type_tv.setText(getResources().getString(R.string.call_type_income));
			}else if(calllogitem.ctype.equals("2")){
				holder.call_type_tv.setText(getResources().getString(R.string.call_type_out));
			}else{
				holder.call_type_tv.setText(getResources().getString(R.string.call_type_miss));
			}
			String[] time = KcUtil.kc_times_conversion_forcallog_detail(calllogitem.calltimestamp);
			// The time fields are set only when the conversion returns at least a date part and an
			// hour part. Otherwise a reused row keeps its previous text.
			if(time != null && time.length >= 2){
				holder.calllog_time_tv.setText(time[0]);
				holder.call_time_hour_tv.setText(time[1]);
			}
			
			return convertView;
		}
		
	}
	
	private class CallLogViewHolder{
		private TextView calllog_time_tv;
		private TextView call_type_tv;
		private TextView call_time_hour_tv;
	}
	
	/*********************** ContactDetailsAdapter *********************/
	private class ContactDetailsAdapter extends KcBaseAdapter {
		private LayoutInflater mInflater;
		private KcContactItem data;

		public ContactDetailsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		private void setData(KcContactItem data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// setData must be called first, since data itself is dereferenced without a null
			// check.
			return data.phoneNumList == null ? 0 : data.phoneNumList.size();
		}

		@Override
		public Object getItem(int position) {
			return data.phoneNumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.kc_contact_details_item, null);
				holder.num_textview = (TextView) convertView
						.findViewById(R.id.contact_number);
				holder.local_textview = (TextView) convertView
						.findViewById(R.id.contact_local);
				holder.operator_textview = (TextView) convertView
						.findViewById(R.id.contact_operator);
				holder.contact_number_type = (TextView) convertView
						.findViewById(R.id.contact_number_type);
				holder.prog_call_content = (LinearLayout) convertView
						.findViewById(R.id.prog_call_content);
				holder.layout_content = (LinearLayout) convertView
						.findViewById(R.id.layout_content);
				holder.image_icon = (ImageView) convertView
						.findViewById(R.id.kc_callback_item_imagevew);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_phone_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each field starts empty. The try block stops at the first list that is too short or
			// type that fails to parse, and leaves the later fields empty. For example, with one
			// local name at position 1, local stays "" and shows as "无", and the operator and type
			// are skipped as well.
			String number = "";
			String local = "";
			String operators = "";
			String typeString = "";
			try {
				number = data.phoneNumList.get(position);	
				local = data.localNameList.get(position);
				operators = data.operatorNameList.get(position);	
				// The stored type string is parsed to an int and mapped through the platform's
				// phone type label resource.
				typeString = KcContactColllogDetailsActivity.this.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(data.phoneTypeList.get(position))));						
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.num_textview.setText(number);
			holder.tv_name.setText(number);
			holder.local_textview
					.setText(local != null && local.length() > 0 ? local : "无");	
			holder.operator_textview.setText( KcUtil.isNull(operators) ? "" : operators );
			
			// The number type label is shown only in contact mode.
			if(isContactView){
				holder.contact_number_type.setVisibility(View.VISIBLE);
				holder.contact_number_type.setText(typeString);
			}
						
			// Copies are captured for the click listener, because number and local are reassigned on
			// every bind.
			final String phoneNumber = number;
			final String local_name = local;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(phoneNumber != null) {
						// Tapping a row passes the contact name, the number and its location to
						// the shared call helper.
						KcCommStaticFunction.callNumberCommadUtil(
								ContactDetailsAdapter.this.data.mContactName,
								phoneNumber,
								local_name,
								KcContactColllogDetailsActivity.this.mContext);
					}
				}
			});	
			
			return convertView;
		}

		@Override
		protected void handleBaseMessage(Message msg) {
			super.handleBaseMessage(msg);
			switch (msg.what) {
			// On this message the row in viewHolderTemp is returned to its normal content.
			case MSG_JIANPAN_TRANSLATE_CLOSE:
				setCloseAnimation(viewHolderTemp);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Shared between the adapter's message handler and the animation helpers; it holds the row
	 * whose call overlay is being closed.
	 */
	private ViewHolder viewHolderTemp;
	private static final char MSG_JIANPAN_TRANSLATE_CLOSE = 1;
	private Animation mTranslateAnimation;

	/**
	 * Hides the normal content and shows the blue call overlay, then slides it in from
	 * SplashActivity.width to 0 over 500 ms. Always returns false.
	 */
	private boolean setStartAnimation(ViewHolder holder) {
		holder.image_icon.setVisibility(View.VISIBLE);
		holder.prog_call_content.setBackgroundColor(mContext.getResources()
				.getColor(R.color.blue));
		holder.prog_call_content.setVisibility(View.VISIBLE);
		holder.layout_content.setVisibility(View.GONE);

		mTranslateAnimation = new TranslateAnimation(SplashActivity.width, 0, 0,
				0);

		mTranslateAnimation.setDuration(500);
		holder.prog_call_content.startAnimation(mTranslateAnimation);

		return false;
	}

	/**
	 * Reverses setStartAnimation's visibility swap without an animation.
	 */
	private void setCloseAnimation(ViewHolder holder) {
		holder.layout_content.setVisibility(View.VISIBLE);
		holder.prog_call_content.setVisibility(View.GONE);
	}

	/**
	 * Holds the views of one number row, so getView avoids a findViewById call on every bind.
	 */
	private class ViewHolder {
		private TextView num_textview;
		private TextView local_textview;
		private TextView operator_textview;
		private TextView contact_number_type;
		private LinearLayout prog_call_content;
		private LinearLayout layout_content;
		private ImageView image_icon;
		private TextView tv_name;

	}

}
