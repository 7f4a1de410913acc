/*
 * Shows dialer search results from the shared list `Resource.CONTACTIONFOLIST`, but only while
 * `KcDialFrame.searchInput` is set. The filter matches typed digits against copies of
 * `KcCoreService.CONTACTLIST` in four tiers: initials as digits (exact, then contained), full
 * pinyin as digits, and phone numbers. It tags each hit with a tier in `mIndex` and an offset in
 * `mMatchIndex`, then sorts by both. When nothing matches, it returns two action rows with
 * `mIndex` -10 for creating or extending a contact. `publishResults` swaps these into the shared
 * list, and `getView` picks the fields and highlighting by tier.
 */
package com.quadalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.activity.base.KcBaseAdapter;
import com.quadalor.activity.contacts.KcContactColllogDetailsActivity;
import com.quadalor.activity.frame.KcDialFrame;
import com.quadalor.base.CustomToast;
import com.quadalor.base.GetContactStringAbstract;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcCommStaticFunction;
import com.quadalor.util.KcUtil;
import com.quadalor.util.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KcDialListAdapter extends KcBaseAdapter implements Filterable {

	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Used only for the prompt to add an area code before a fixed-line number.
	 */
	private CustomToast mToast = null;
	public GetContactStringAbstract mgetContact = GetContactStringAbstract
			.InitialGetContact();

	private static final char MSG_JIANPAN_TRANSLATE_CLOSE = 0x01;

	public KcDialListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mToast = new CustomToast(context);
	}

	@Override
	public int getCount() {
		// Reports no rows unless a search is active and the result list exists, which hides the
		// list outside search.
		if (KcDialFrame.searchInput && Resource.CONTACTIONFOLIST != null) {
			return Resource.CONTACTIONFOLIST.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Outside search this returns 0 rather than a contact; `getCount` is 0 in that state, so
		// the list requests no rows.
		if (KcDialFrame.searchInput) {
			return Resource.CONTACTIONFOLIST.get(position);
		} else {
			return 0;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final KcContactItem item = (KcContactItem) getItem(position);

		CacheViewHolder cViewHolder;

		if (convertView == null) {
			cViewHolder = new CacheViewHolder();
			convertView = mInflater.inflate(R.layout.kc_dial_contact_search, null);
			cViewHolder.callViewLayout = (LinearLayout) convertView.findViewById(R.id.layout_information);
			cViewHolder.enterViewLayout = (LinearLayout) convertView.findViewById(R.id.layout_enter_detail);
			cViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.search_name_textview);
			cViewHolder.namePyTextView = (TextView) convertView.findViewById(R.id.search_namepy_textview);
			cViewHolder.phoneNumberTextView = (TextView) convertView.findViewById(R.id.search_number_textview);
			cViewHolder.BelongingToTextView = (TextView) convertView.findViewById(R.id.search_belongingto_textview);
			convertView.setTag(cViewHolder);

		} else {
			cViewHolder = (CacheViewHolder) convertView.getTag();
		}

		// An action row (-10) shows only its label and hides the detail views. Tiers 0 and 1
		// highlight the match in the initials, tier 2 in the full pinyin, and tier 3 in the phone
		// number. Any other value leaves the recycled views as they were.
		switch (item.mIndex) {
		// 快速新建联系人或加入已存在联系人
		case -10:
			cViewHolder.nameTextView.setText(item.mContactName);
			cViewHolder.namePyTextView.setVisibility(View.GONE);
			cViewHolder.BelongingToTextView.setVisibility(View.GONE);
			cViewHolder.phoneNumberTextView.setVisibility(View.GONE);
			cViewHolder.enterViewLayout.setVisibility(View.GONE);
			break;
		case 0:
		case 1:
			cViewHolder.nameTextView.setText(item.mContactName);
			// `KcUtil.formatHtml` gets the text, the typed input, the digit form of that text and
			// the tier, and its result becomes the highlighted text.
			cViewHolder.namePyTextView.setText(KcUtil.formatHtml(
					item.mContactFirstUpper, item.mContactPY, item.mInput,
					item.mContactFirstUpperToNumber, item.mIndex));
			cViewHolder.phoneNumberTextView.setText(item.mContactPhoneNumber);
			cViewHolder.BelongingToTextView.setText(item.mContactBelongTo);
			// Restores the views an action row hid, since this recycled row may have been one.
			showContactInfoView(cViewHolder);
			break;
		case 2:
			cViewHolder.nameTextView.setText(item.mContactName);
			cViewHolder.namePyTextView.setText(KcUtil.formatHtml(
					item.mContactPY, null, item.mInput,
					item.mContactPYToNumber, item.mIndex));
			cViewHolder.phoneNumberTextView.setText(item.mContactPhoneNumber);
			cViewHolder.BelongingToTextView.setText(item.mContactBelongTo);
			showContactInfoView(cViewHolder);
			break;
		case 3:
			cViewHolder.nameTextView.setText(item.mContactName);
			cViewHolder.namePyTextView.setText(item.mContactPY);
			cViewHolder.phoneNumberTextView.setText(KcUtil.formatHtml(
					item.mContactPhoneNumber, null, item.mInput, null,
					item.mIndex));
			cViewHolder.BelongingToTextView.setText(item.mContactBelongTo);
			showContactInfoView(cViewHolder);
			break;
		default:
			break;

		}

		cViewHolder.callViewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An action row compares its label with the `Resource` constants to choose between
				// creating a contact and adding to an existing one. It passes the typed digits and
				// returns without dialing.
				if (item.mIndex == -10) {
					if (item.mContactName.equals(Resource.CREATE_CONTACT)) {
						KcUtil.addContact(mContext, item.mInput);
					} else if (item.mContactName
							.equals(Resource.ADD_CURRENT_CONTACT)) {
						KcUtil.addCurrentContact(mContext, item.mInput);
					}
					return;
				}

				// Dials only when calling is supported and the row has a number. A fixed-line
				// number that `isFixedPhone` rejects as "invalid_phone_number" gets a toast
				// instead.
				if (KcCommStaticFunction.isSurportCall(mContext)
						&& item.mContactPhoneNumber != null) {
					// 判断是否是固话，如果固话未加区码，进行提示
					if (KcUtil.isFixedPhone(item.mContactPhoneNumber).equals(
							"invalid_phone_number")) {
						mToast.show("固话前加拨区号", Toast.LENGTH_SHORT);
					} else {
						KcCommStaticFunction.callNumberCommadUtil(
								item.mContactName, item.mContactPhoneNumber,
								item.mContactBelongTo, mContext);
					}

				}
			}
		});

		cViewHolder.enterViewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						KcContactColllogDetailsActivity.class);
				// The flag true marks contact mode, and the searched copy is passed, with its
				// matched number and area set by the phone tier.
				intent.putExtra("CONTACTDETAILS", true);
				intent.putExtra("CONTACTDETAILSDATA", item);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	// 搜索结果列表项的视图缓存
	private class CacheViewHolder {
		TextView nameTextView;
		TextView namePyTextView;
		TextView phoneNumberTextView;
		TextView BelongingToTextView;
		LinearLayout callViewLayout = null;
		LinearLayout enterViewLayout = null;
	}

	private void showContactInfoView(CacheViewHolder cViewHolder) {
		cViewHolder.namePyTextView.setVisibility(View.VISIBLE);
		cViewHolder.BelongingToTextView.setVisibility(View.VISIBLE);
		cViewHolder.phoneNumberTextView.setVisibility(View.VISIBLE);
		cViewHolder.enterViewLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public Filter getFilter() {
		// `Filter` runs `performFiltering` on a worker thread and `publishResults` on the UI
		// thread, so the shared result list is changed only on the UI thread.
		return new Filter() {

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// 清空列表
				Resource.CONTACTIONFOLIST.clear();
				// A null result is handled by leaving the list cleared before the adapter is
				// notified.
				ArrayList<KcContactItem> list = (ArrayList<KcContactItem>) results.values;

				if (list != null && list.size() > 0) {
					Resource.CONTACTIONFOLIST.addAll(list);
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence s) {
				FilterResults results = new FilterResults();
				ArrayList<KcContactItem> list = new ArrayList<KcContactItem>();
				String input = s.toString();
				for (KcContactItem contact : KcCoreService.CONTACTLIST) {
					// The search marks a copy, so the contacts that the lists show are not changed
					// while they are drawn.
					KcContactItem item = copyOf(contact);
					item.mInput = input;
					// Tiers run in order and the first that matches wins. For example, a contact
					// whose initials as digits are "546" gets tier 0 for input "546", and tier 1
					// with offset 1 for input "46".
					if ((item.mContactFirstUpperToNumber.equals(input))
							&& (!list.contains(item))) {
						item.mIndex = 0;
						item.mMatchIndex = 0;
						list.add(item);
					} else if (item.mContactFirstUpperToNumber.contains(input)
							&& (!list.contains(item))) {
						item.mIndex = 1;
						item.mMatchIndex = item.mContactFirstUpperToNumber
								.indexOf(input);
						list.add(item);
					} else if (item.mContactPYToNumber.contains(input)
							&& item.mContactFirstUpperToNumber.indexOf(input.charAt(0)) >= 0
							&& (!list.contains(item))) {
						// Each matching initial re-checks `contains`, so the item is added at most
						// once however many initials equal the first digit.
						char[] chars = item.mContactFirstUpperToNumber
								.toCharArray();
						// A pinyin match is taken only if some initial equals the first typed
						// digit; e.g. input "26" matching inside the pinyin needs a "2" among the
						// initials. Any other contact goes on to the phone-number check.
						for (char c : chars) {
							if (c == input.toCharArray()[0]
									&& (!list.contains(item))) {
								item.mIndex = 2;
								item.mMatchIndex = item.mContactPYToNumber
										.indexOf(input);
								list.add(item);
							}
						}

					} else if (item.phoneNumList != null
							&& item.phoneNumList.size() > 0) {
						// Numbers are tried in order; the first containing the input sets the
						// shown number and its area at the same index of `localNameList`. That
						// list must line up with `phoneNumList`, and once the item is added, the
						// remaining numbers are skipped.
						for (int i = 0; i < item.phoneNumList.size(); i++) {
							String phoneString = item.phoneNumList.get(i);
							if (phoneString.contains(input)
									&& (!list.contains(item))) {
								item.mIndex = 3;
								item.mMatchIndex = phoneString.indexOf(input);
								item.mContactPhoneNumber = phoneString;
								item.mContactBelongTo = item.localNameList
										.get(i);
								list.add(item);

							}

						}
					}

				}

				// Sorts by tier first and then by match offset, so a tier-1 hit at offset 0 comes
				// before one at offset 2, and both come after any tier-0 hit.
				Collections.sort(list, new Comparator<KcContactItem>() {
					@Override
					public int compare(KcContactItem item1, KcContactItem item2) {
						int x = item1.mIndex - item2.mIndex;

						if (x == 0) {
							x = item1.mMatchIndex - item2.mMatchIndex;
						}

						return x;

					}
				});

				// 快速创建联系人
				if (list.size() <= 0) {

					// With no match, two action rows carrying the typed input are offered, so the
					// list is never empty after a search.
					KcContactItem createItem = new KcContactItem();
					createItem.mContactName = Resource.CREATE_CONTACT;
					createItem.mIndex = -10;
					createItem.mInput = input;
					list.add(createItem);

					KcContactItem addItem = new KcContactItem();
					addItem.mContactName = Resource.ADD_CURRENT_CONTACT;
					addItem.mIndex = -10;
					addItem.mInput = input;
					list.add(addItem);

				}

				results.values = list;
				results.count = list.size();
				return results;
			}
		};
	}

	private static KcContactItem copyOf(KcContactItem item) {
		// The contact is written to a `Parcel` and read back through its `CREATOR`, which gives a
		// separate object. This relies on `writeToParcel` and `CREATOR` using the same field
		// order.
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewinds to the start, since reading from the write position would find no data.
		parcel.setDataPosition(0);
		KcContactItem copy = KcContactItem.CREATOR.createFromParcel(parcel);
		// The parcel goes back to the pool only after the copy has been read out of it.
		parcel.recycle();
		return copy;
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// Has no cases of its own, so every message goes only to the base adapter.
		super.handleBaseMessage(msg);
		switch (msg.what) {
		default:
			break;
		}
	}
}
