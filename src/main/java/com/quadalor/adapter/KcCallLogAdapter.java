/*
 * Fills a list view from the shared static list `KcCoreService.callLogViewList` and reads it live
 * on every call. Each entry groups several calls, and its first call supplies the name, number,
 * type and time shown. `getView` recycles rows through a view holder and binds the type icon, the
 * title with the call count, the area, the operator and the time. Tapping a row dials. Tapping the
 * "more" area opens the details screen. A long press compares the call with
 * `KcCoreService.CONTACTLIST` and opens the dialog for either a saved contact or a stranger.
 */
package com.quadalor.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.activity.base.KcBaseAdapter;
import com.quadalor.activity.contacts.KcContactColllogDetailsActivity;
import com.quadalor.activity.util.CustomAlertDialog;
import com.quadalor.item.KcCallLogItem;
import com.quadalor.item.KcCallLogListItem;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.KcUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 通话记录列表的适配器
 */
public class KcCallLogAdapter extends KcBaseAdapter {

	private LayoutInflater mInflater = null;

	private static final char MSG_JIANPAN_TRANSLATE_CLOSE = 0x01;

	public static boolean iscall = false;

	private Context mContext = null;
	private ViewHolder viewHolderTemp;

	private Animation mTranslateAnimation;
	
	/**
	 * Reset to true at the start of every long press and cleared only when a contact matches, so
	 * each long press recomputes it before it chooses a dialog.
	 */
	private boolean isStranger= true;//判断他是否是陌生人
	/**
	 * Holds the contact matched by the last long press; it is non-null whenever `isStranger` is
	 * false.
	 */
	private KcContactItem calllogOfContact = null;

	/**
	 * The context is kept to inflate rows, read colors, start activities and build the choice
	 * dialogs.
	 */
	public KcCallLogAdapter(Context context, Handler tHandler) {
		mInflater = LayoutInflater.from(context);
		mContext = context;

	}

	@Override
	public int getCount() {
		// The size is read from the shared list each time, so the row count follows whatever that
		// list holds at layout time.
		return KcCoreService.callLogViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return KcCoreService.callLogViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the shared list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		String mTitle = null;

		String phoneNumStr = null;

		String mTime = null;
		final KcCallLogItem callLogItem;
		// The group for this row; only its first call is used for the title, number, type and
		// time.
		KcCallLogListItem callLogListItem = KcCoreService.callLogViewList.get(position);
		callLogItem = callLogListItem.getFirst();

		// Defaults to "1", so a group with no first call still shows the incoming icon, with an
		// empty title.
		String callType = "1";
		String local = callLogListItem.getLocalName();
		// The placeholder is only for display; the area passed to dialing is read again raw from
		// the list item further down.
		if (local == null || local.isEmpty()) {
			local = "未知区域";
		}
		// Counts the calls in the group, used for the "(n)" suffix on the title.
		final int callCount = callLogListItem.getChilds().size();
		
		//增加运营商字段
		String operatore = callLogListItem.getOperators();

		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once, then cached with `setTag`. A
		// recycled row gets its holder back from `getTag`, and every view below is set again
		// because it still carries the previous row's values.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.kc_calllog_list_item, null);
			// Inflating with no parent leaves the root without list layout params, so they are set
			// here: full width, height wraps content.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			viewHolder = new ViewHolder();
			viewHolder.prog_list_layout = (LinearLayout) convertView.findViewById(R.id.prog_list_text);
			viewHolder.prog_more_layout = (LinearLayout) convertView.findViewById(R.id.prog_more_info);
			viewHolder.prog_parent = (LinearLayout) convertView.findViewById(R.id.parent);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.prog_list_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.prog_list_title);
			viewHolder.content_phone = (TextView) convertView.findViewById(R.id.prog_list_content);
			viewHolder.content_local = (TextView) convertView.findViewById(R.id.prog_list_content_local);
			viewHolder.button = (ImageView) convertView.findViewById(R.id.prog_list_button);
			viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			viewHolder.content_operators = (TextView) convertView.findViewById(R.id.content_operators);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 记录类型
		viewHolder.icon.setVisibility(View.VISIBLE);
		if (callLogItem != null) {

			callType = callLogItem.ctype;

			mTitle = callLogItem.callName;

			phoneNumStr = callLogItem.callNumber;

			mTime = KcUtil.kc_times_conversion_forcallog(callLogItem.calltimestamp);

			// A call with no saved name shows its number as the title.
			if (KcUtil.isNull(mTitle)) {
				mTitle = phoneNumStr;
			}

			// A title equal to the number, meaning no name, is drawn in the no-call color and a
			// named one in black. Both branches are needed because a recycled row keeps its old
			// color.
			if (phoneNumStr.equals(mTitle)) {
				viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.calllog_nocall_color));
			} else {
				viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.Black));
			}
		}

		// Type "1" shows the incoming icon, "2" the outgoing one, and "3" or any other value the
		// missed-call icon.
		if ("1".equals(callType)) {
			viewHolder.icon.setImageResource(R.drawable.incall);
		} else if ("2".equals(callType)) {
			viewHolder.icon.setImageResource(R.drawable.tocall);
		} else if ("3".equals(callType)) {
			viewHolder.icon.setImageResource(R.drawable.noincall);
		} else {
			viewHolder.icon.setImageResource(R.drawable.noincall);
		}
		
		//设置运营商
		viewHolder.content_operators.setText(operatore);
		
		// 记录标题
		viewHolder.title.setText(mTitle);
		viewHolder.title.setVisibility(View.VISIBLE);

		// 记录内容
		viewHolder.content_phone.setVisibility(View.GONE);

		// 本地区域显示
		viewHolder.content_local.setVisibility(View.VISIBLE);

		// This replaces the title set just above. For example, a group of 3 calls titled "A" shows
		// "A (3)", while a single call shows "A".
		if (callCount > 1) {
			viewHolder.title.setText(mTitle + " (" + callCount + ")");
		} else {
			viewHolder.title.setText(mTitle);
		}

		viewHolder.content_local.setText(local);

		// 更新记录时间
		viewHolder.text_time.setText(mTime);

		// 更新记录图标显示
		viewHolder.button.setVisibility(View.VISIBLE);
		// Leaves a 5-pixel gap on the right of the button image.
		viewHolder.button.setPadding(0, 0, 5, 0);

		// The values are captured at bind time, and each bind installs new listeners, so a
		// recycled row acts on its current data.
		final String callname = mTitle;
		final String callnumber = phoneNumStr;
		final String localName = callLogListItem.getLocalName();

		// 为更多记录按钮设置侦听器
		viewHolder.prog_more_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The group is looked up again by position at tap time, so this shows whatever the
				// shared list holds at that index when tapped.
				showDetail(position);
				return;
			}
		});

		// 为一条记录条设置侦听器
		viewHolder.prog_list_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row with no number does nothing when tapped.
				if (callnumber != null) {
					KcCommStaticFunction.callNumberCommadUtil(callname, callnumber, localName, mContext);
				}
			}

		});

		// A contact matches when its name equals the call name with spaces removed, and one of its
		// numbers equals the call number exactly. For example, a call named "A B" matches a
		// contact named "AB". The inner break stops at the first equal number, but the outer loop
		// goes on, so the last matching contact wins.
		viewHolder.prog_list_layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				System.out.println("a===-----------------------" );
				isStranger = true;
				calllogOfContact =null;
				for(KcContactItem item:KcCoreService.CONTACTLIST){
				    System.out.println("a==mContactName="+item.mContactName );
				    System.out.println("a==callLogItem.callName="+callLogItem.callName );
					// The null check on item runs after item.mContactName was already read above,
					// so a null entry in CONTACTLIST still throws before reaching it. An entry
					// without a stored name matches no contact.
					if(item!=null&&callLogItem.callName!=null&&item.mContactName.equals(callLogItem.callName.replace(" ", ""))){
						System.out.println("a==电话个数="+item.phoneNumList.size() );
						for(String phoneNumStr :item.phoneNumList){
							System.out.println("a==item.phoneNumList="+phoneNumStr);
							System.out.println("a==callLogItem.callNumber="+callLogItem.callNumber);
							if(callLogItem.callNumber.equals(phoneNumStr)){
								calllogOfContact = item;
								isStranger = false;
								System.out.println("a==不是陌生人");
								break;
							}
						}
					}
				}
				// Both dialogs take the same number, name and area, and only the contact dialog
				// also needs the matched contact's id.
				if(isStranger){
					showStrangerChoices(callnumber, callname, localName);
				}else{
					showContactChoices(calllogOfContact.mContactId,callnumber, callname, localName);
				}

					
				// Returning true consumes the long press, so the row's click listener does not
				// also dial.
				return true;
			}
		});

		return convertView;
	}

	// 记录列表项的视图缓存
	private class ViewHolder {

		LinearLayout prog_list_layout;
		LinearLayout prog_more_layout;

		LinearLayout prog_parent;

		ImageView icon;
		TextView title;
		TextView content_phone;
		TextView content_local;
		ImageView button;
		TextView text_time;
		TextView content_operators;//运营商

	}

	/**
	 * The flag false marks call-log mode for the details screen, and the whole group is passed so
	 * that it can list every call in it.
	 */
	public void showDetail(int position) {
		Intent mIntent = new Intent(mContext, KcContactColllogDetailsActivity.class);
		mIntent.putExtra("CONTACTDETAILS", false);
		mIntent.putExtra("CALLLOGDETAILSDATA", KcCoreService.callLogViewList.get(position));
		mContext.startActivity(mIntent);
	}
	
	/**
	 * 通话记录已保存为联系人长按弹出框
	 * @param contactId
	 * @param number
	 * @param Name
	 * @param local 
	 */
	public void showContactChoices(final String contactId,final String number, final String Name, final String local) {
		// Offers three actions for a number saved as a contact: delete the record, dial, or edit
		// the contact. `goneView4` hides the dialog's fourth button slot.
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		dialog.setTitle(Name);
		dialog.setButtonOneName("删除本条记录");
		dialog.setButtonTwoName("拨打");
		dialog.setButtonThirdName("编辑");
		dialog.goneView4();
		dialog.setButtonOneListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button logs an analytics event before it acts and then dismisses the
				// dialog.
				MobclickAgent.onEvent(mContext, "diLongClickDeleteClick");
				KcCoreService.delCallLog(mContext, number);
				dialog.dismiss();
			}
		});
		dialog.setButtonTwoListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "dhLongClickDialClick");
				if (number != null) {
					KcCommStaticFunction.callNumberCommadUtil(Name, number,
							local, mContext);
				}
				dialog.dismiss();
			}
		});
		dialog.setButtonThirdListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The id comes from the contact matched in the long-press scan.
				KcUtil.updateContact(mContext, contactId);
				dialog.dismiss();
				
			}
		});
		
		dialog.show();

	}
	
	/**
	 * 通话记录未保存为联系人长按时
	 * @param number
	 * @param Name
	 * @param local
	 */
	public void showStrangerChoices(final String number, final String Name, final String local) {
		// Offers four actions for a number not saved as a contact. The first two match the contact
		// dialog; the last two open the system contacts app with the number prefilled.
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		dialog.setTitle(Name);
		dialog.setButtonOneName("删除本条记录");
		dialog.setButtonTwoName("拨打");
		dialog.setButtonThirdName("新建联系人");
		dialog.setButtonFourName("加至已有联系人");
		dialog.setButtonOneListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "diLongClickDeleteClick");
				KcCoreService.delCallLog(mContext, number);
				dialog.dismiss();
			}
		});
		dialog.setButtonTwoListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "dhLongClickDialClick");
				if (number != null) {
					KcCommStaticFunction.callNumberCommadUtil(Name, number,
							local, mContext);
				}
				dialog.dismiss();
			}
		});
		dialog.setButtonThirdListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system editor for a new contact with the phone field already filled.
				Intent addContactIntent = new Intent(
						ContactsContract.Intents.Insert.ACTION);
				addContactIntent
						.setData(ContactsContract.Contacts.CONTENT_URI);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				// If no app handles the intent, the exception is printed and the dialog still
				// closes instead of crashing.
				try {
					mContext.startActivity(addContactIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		
		dialog.setButtonFourdListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With `ACTION_INSERT_OR_EDIT` the user picks an existing contact or creates one,
				// and the number is added to it.
				Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				addContactIntent.setType("vnd.android.cursor.item/person");
				addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				addContactIntent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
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
		// The switch has no cases of its own, so every message is handled only by the base
		// adapter.
		super.handleBaseMessage(msg);
		switch (msg.what) {
		default:
			break;
		}
	}

}
