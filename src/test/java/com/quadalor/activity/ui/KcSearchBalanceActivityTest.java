/*
 * Checks the balance screen against accounts set up on the server stub. It covers the total
 * balance, the package end date and history count, the package history list and the bill page. It
 * then covers an expired package, no package, and a refused query.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.quadalor.KcTestAccessPoint;
import com.quadalor.ScreenTest;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

import stubs.server.KcServer;

public class KcSearchBalanceActivityTest extends ScreenTest {

	@Test
	public void balancePackagesAndBill() throws Exception {
		KcServer.Account a = login("13800138000", "123456");
		// Amounts are in cents: basic 1234 plus gift 100 gives 1334, shown as 13.34元, while 12.34
		// is stored as the basic balance alone.
		a.basic = 1234;
		a.gift = 100;
		server.addPackage(a.uid, "回拨月套餐", "300", "2024-01-01 00:00:00", "2024-01-31 23:59:59");
		server.addPackage(a.uid, "回拨年套餐", "3000", "2024-02-01 00:00:00", "2099-01-31 23:59:59");
		new KcTestAccessPoint(app).run();
		KcSearchBalanceActivity b = open(KcSearchBalanceActivity.class);
		final View v = b.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.tv_balance).equals("13.34元"));
		assertEquals("12.34", KcUserConfig.getDataString(app, "BASICBALANCE"));
		// With two packages, the later of their two end dates is the one shown.
		assertEquals("2099-01-31 23:59:59", text(v, R.id.tv_date));
		assertEquals(b.getString(R.string.balance_money_date_intrudtion), text(v, R.id.tv_date_info));
		assertEquals("历史购买套餐详情(2)个", text(v, R.id.tv_type_history));
		b.findViewById(R.id.tv_type_history).performClick();
		KcRechargeHistoryPackageActivity h = next(KcRechargeHistoryPackageActivity.class);
		ListView list = h.findViewById(R.id.charge_package_listview);
		// The adapter's view at position 1 is the second package, whose name is expected as 年套餐
		// although it was added as 回拨年套餐.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("年套餐", text(row, R.id.name_tv));
		assertEquals("生效时间：2024-02-01 00:00:00", text(row, R.id.info_tv));
		b.findViewById(R.id.tv_history).performClick();
		Intent bill = started();
		assertEquals(KcHtmlActivity.class.getName(), screen(bill));
		// The bill link is the server URL with /account_log.html?uid= and the account's uid.
		assertEquals(server.getUrl() + "/account_log.html?uid=" + a.uid, bill.getStringExtra("url"));
	}

	@Test
	public void expiredOrNoPackageAndRefusal() throws Exception {
		KcServer.Account a = login("13800138000", "123456");
		server.addPackage(a.uid, "月套餐", "300", "2024-01-01 00:00:00", "2024-01-31 23:59:59");
		final View v = open(KcSearchBalanceActivity.class).getWindow().getDecorView();
		// The only package has already ended, so the screen shows the ended-package text and its
		// explanation.
		waitFor(() -> text(v, R.id.tv_date).equals(app.getString(R.string.check_package_date_end)));
		assertEquals(app.getString(R.string.check_package_date_end_info), text(v, R.id.tv_date_info));
		// A second account with no packages shows the no-package text and hides the history entry.
		login("13900139000", "123456");
		final View none = open(KcSearchBalanceActivity.class).getWindow().getDecorView();
		waitFor(() -> text(none, R.id.tv_date).equals(app.getString(R.string.check_no_package)));
		assertEquals(View.GONE, none.findViewById(R.id.tv_type_history).getVisibility());
		// A wrong stored password makes the server refuse the query, and the server's reason is
		// shown.
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "000000");
		open(KcSearchBalanceActivity.class);
		waitToast("账号或密码错误，请重新登录");
	}
}
