package com.quadalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldara.R;
import com.quadalor.activity.recharge.KcRechargePayTypesActivity;
import com.quadalor.base.ChargePackageItem;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.util.KcCommStaticFunction;

import java.util.ArrayList;

/**
 * When isDrCz is true, tapping a package does nothing beyond the network check.
 */
public class KcRechargeAdapter extends BaseAdapter {
	private Context mContext = null;
	private boolean isDrCz = false;
	private ArrayList<ChargePackageItem> data = null;
	private LayoutInflater mInflater;

	public KcRechargeAdapter(boolean isDrCz, Context ctx) {
		this.mContext = ctx;
		this.isDrCz = isDrCz;
		mInflater = LayoutInflater.from(ctx);
	}

	public void setData(ArrayList<ChargePackageItem> dataArr) {
		data = dataArr;
	}

	/**
	 * The number of packages, zero when no data has been set.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Returns the package at the given position, or null when no data has
	 * been set.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/**
	 * Use the array index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it. We only inflate a new View when the
		// convertView supplied by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.kc_charge_package_item, null);
			holder.chargeListItemLy = (RelativeLayout) convertView
					.findViewById(R.id.charge_list_item_ly);
			holder.chargeMoneyTvItem = (TextView) convertView
					.findViewById(R.id.charge_money_tv_item);
			holder.chargePackageNameTvItem = (TextView) convertView
					.findViewById(R.id.charge_package_name_tv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Fill the row: price (stored in cents), package name and click
		// listener.
		final ChargePackageItem item = data.get(position);
		// The price string must be a whole number of cents; a non-numeric or decimal value throws
		// NumberFormatException.
		int price = Integer.parseInt(item.getPrice());
		// Whole amounts show without decimals, e.g. 500 shows "5"; others go through float, e.g.
		// 550 shows "5.5".
		if (price % 100 == 0) {
			holder.chargeMoneyTvItem.setText("" + price / 100);
		} else {
			holder.chargeMoneyTvItem.setText(Float.parseFloat(item.getPrice()) / 100.f + "");
		}

		holder.chargePackageNameTvItem.setText(KcCommStaticFunction
				.ToDBC(item.getName()));
		holder.chargeListItemLy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				packageClickListener(item);
			}
		});
		// A null recommend flag throws here even though the result is never used.
		boolean recommend_flag = item.getRecommend_flag().equals("y");
		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout chargeListItemLy;
		private TextView chargeMoneyTvItem;
		private TextView chargePackageNameTvItem;

	}

	/**
	 * 点击列表项目事件,包括了"充值类别处理,支付页面的初始显示内容"
	 */
	private void packageClickListener(ChargePackageItem item) {
		// With no network only a toast is shown and no extras are sent.
		if (KcNetWorkTools.isNetworkAvailable(mContext)) {
			Intent intent = new Intent();
			intent.putExtra("brandid", item.getBid());
			intent.putExtra("goodsid", item.getGoods_id());
			intent.putExtra("mPrice", item.getPrice());
			intent.putExtra("mPakDesc", item.getName());
			intent.putExtra("mPromotion", item.getDes());

			// The pay-type screen receives the price still in cents, as the raw string.
			if (!isDrCz) {

				intent.setClass(mContext, KcRechargePayTypesActivity.class);
				// 正常充值
				mContext.startActivity(intent);
			}

		} else {
			Toast.makeText(mContext, R.string.not_network_connon_msg,
					Toast.LENGTH_SHORT).show();
		}
	}

}
