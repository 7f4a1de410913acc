/*
 * Lists previously bought packages from two parallel string lists in the intent, mNameData and
 * mInfoData, pairing entries by index into rows for a SimpleAdapter.
 */
package com.quadalor.activity.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldara.R;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史购买套餐：列出余额查询返回的套餐名称及生效时间
 */
public class KcRechargeHistoryPackageActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_charge_package_list);
		initTitleNavBar();
		mTitleTextView.setText("历史购买套餐");
		showLeftNavaBtn(R.drawable.title_back_jt);
		ArrayList<String> names = getIntent().getStringArrayListExtra("mNameData");
		ArrayList<String> infos = getIntent().getStringArrayListExtra("mInfoData");
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Loops over the name list's size and reads the info list at the same index, so both
		// extras must be present and the info list at least as long; three names need three infos.
		for (int i = 0; i < names.size(); i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", names.get(i));
			row.put("info", "生效时间：" + infos.get(i));
			data.add(row);
		}
		((ListView) findViewById(R.id.charge_package_listview)).setAdapter(new SimpleAdapter(mContext, data,
				R.layout.kc_charge_history_item, new String[] { "name", "info" }, new int[] { R.id.name_tv,
						R.id.info_tv }));
		KcApplication.getInstance().addActivity(this);
	}
}
