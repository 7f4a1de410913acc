/*
 * Backs the contact list with an in-memory list and draws a letter header above the first row of
 * each AlphabetIndexer section. getFilter replaces that list with matches from
 * KcCoreService.CONTACTLIST and marks it filtered, which hides all headers until setData supplies
 * a full list again. In select mode a row tap toggles the item in the selection set; otherwise it
 * opens the contact detail screen.
 */
package com.quadalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taldara.R;
import com.quadalor.activity.contacts.KcContactColllogDetailsActivity;
import com.quadalor.item.KcContactItem;
import com.quadalor.service.KcCoreService;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 联系人列表适配器：按首字母分组显示，支持搜索过滤；选择模式下点击行勾选联系人
 */
public class KcContactListAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<KcContactItem> mData = new ArrayList<KcContactItem>();
	private AlphabetIndexer mIndexer;
	/**
	 * Set once a filter result is published; headers are then hidden because the indexer's
	 * positions belong to the unfiltered list.
	 */
	private boolean mFiltered = false;
	private boolean mSelectMode = false;
	/**
	 * Holds items rather than positions, so a selection survives filtering; getSelected returns
	 * this same set object.
	 */
	private HashSet<KcContactItem> mSelected = new HashSet<KcContactItem>();

	public KcContactListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<KcContactItem> data) {
		mData = data;
		mFiltered = false;
	}

	public void setIndexer(AlphabetIndexer indexer) {
		mIndexer = indexer;
	}

	public void setSelectMode(boolean selectMode) {
		mSelectMode = selectMode;
	}

	public HashSet<KcContactItem> getSelected() {
		return mSelected;
	}

	/**
	 * Clears the set first, so false empties it; true adds only the rows now in mData, which after
	 * a filter are just the matches.
	 */
	public void selectAll(boolean all) {
		mSelected.clear();
		if (all) {
			mSelected.addAll(mData);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.kc_contact_list_item, null);
		}
		final KcContactItem item = mData.get(position);
		View sortLayout = convertView.findViewById(R.id.sort_key_layout);
		// -1 means no header. A header shows only on the row where its section starts: if section
		// B starts at row 5, row 5 shows "B" and rows 6 and 7 show none.
		int section = mIndexer == null || mFiltered ? -1 : mIndexer.getSectionForPosition(position);
		if (section >= 0 && mIndexer.getPositionForSection(section) == position) {
			((TextView) convertView.findViewById(R.id.sort_key)).setText(mIndexer.getSections()[section].toString());
			sortLayout.setVisibility(View.VISIBLE);
		} else {
			sortLayout.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.contact_nameview)).setText(item.mContactName);
		((TextView) convertView.findViewById(R.id.contact_num_view)).setText(item.mContactPhoneNumber);
		((TextView) convertView.findViewById(R.id.contact_local_view)).setText(item.mContactBelongTo);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.select_item_btn);
		check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
		// Recycled rows keep their last state, so visibility and the check mark are reset on every
		// bind.
		check.setChecked(mSelected.contains(item));
		convertView.findViewById(R.id.realtive_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectMode) {
					// remove returns false when the item was not selected, so this one call
					// decides between unselecting and selecting.
					if (!mSelected.remove(item)) {
						mSelected.add(item);
					}
					notifyDataSetChanged();
				} else {
					Intent intent = new Intent(mContext, KcContactColllogDetailsActivity.class);
					intent.putExtra("CONTACTDETAILS", true);
					intent.putExtra("CONTACTDETAILSDATA", item);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String input = constraint.toString();
				ArrayList<KcContactItem> list = new ArrayList<KcContactItem>();
				// Always searches the full contact list, not the current mData.
				for (KcContactItem item : KcCoreService.CONTACTLIST) {
					if (has(item.mContactName, input) || has(item.mContactFirstUpperToNumber, input)
							|| has(item.mContactPYToNumber, input) || has(item.mContactPhoneNumber, input)) {
						list.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mData = (ArrayList<KcContactItem>) results.values;
				mFiltered = true;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * A case-sensitive substring match that skips null fields; input "138" matches any number
	 * containing 138.
	 */
	private static boolean has(String field, String input) {
		return field != null && field.contains(input);
	}
}
