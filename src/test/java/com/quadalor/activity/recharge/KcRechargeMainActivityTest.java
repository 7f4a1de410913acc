/*
 * Robolectric tests of KcRechargeMainActivity, the recharge main screen. They cover the goods list
 * from the server and its stored copy, the more button that expands the list, the pay-type screen
 * and card payment. They also cover the direct card-password recharge and goods ordered and priced
 * from stored JSON. Orders the screens send are read back from the test server's order list.
 */
package com.quadalor.activity.recharge;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

import com.quadalor.ScreenTest;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

public class KcRechargeMainActivityTest extends ScreenTest {

	/**
	 * Builds a fresh row view from the adapter with no view to reuse, so a row can be read whether
	 * or not the list has laid it out. KcRechargeAllCardPayTest uses it as well.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void goodsToCardPayment() throws Exception {
		login("13800138000", "123456");
		KcRechargeMainActivity m = open(KcRechargeMainActivity.class);
		final ListView list = m.findViewById(R.id.charge_package_listview);
		waitFor(() -> list.getAdapter() != null);
		// The goods from the server are kept as text under RechargeGoodsInfo.
		assertTrue(KcUserConfig.getDataString(app, "RechargeGoodsInfo").contains("充50元话费"));
		// One goods row shows until the more button is pressed; then all three show and the button
		// hides.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("充100元话费", text(row(list, 0), R.id.charge_package_name_tv_item));
		m.findViewById(R.id.tv_charge_type_more).performClick();
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(m.findViewById(R.id.tv_charge_type_more).isShown());
		row(list, 1).findViewById(R.id.charge_list_item_ly).performClick();
		KcRechargePayTypesActivity t = next(KcRechargePayTypesActivity.class);
		// The pay-type screen names the chosen goods and its amount.
		assertEquals("您选择的套餐：充50元话费，金额：50元", text(t.getWindow().getDecorView(), R.id.tv_chose_type));
		ListView types = t.findViewById(R.id.charge_package_listview);
		types.performItemClick(row(types, 2), 2, 2); // 支付宝: the stand-in takes no payment
		waitToast("充值未完成：本服务不受理付款");
		types.performItemClick(row(types, 0), 0, 0);
		KcRechargeAllCardPay c = next(KcRechargeAllCardPay.class);
		((EditText) c.findViewById(R.id.InputSerialField)).setText("1234567890123456");
		((EditText) c.findViewById(R.id.InputPwdField)).setText("12345678901234567");
		c.findViewById(R.id.DoChargeButton).performClick();
		// The card payment reaches the server, and the test waits for the dialog with the server's
		// reply.
		waitFor(() -> "充值未完成：本服务不受理付款".equals(dialog()));
		// The order sent by the card payment carries pay type 211 and goods id "2", the goods
		// chosen in row 1.
		Map<String, Object> order = server.getOrders().get(1);
		assertEquals("211", order.get("paytype"));
		assertEquals("2", order.get("goodsid"));
	}

	@Test
	public void cardPassword() throws Exception {
		login("13800138000", "123456");
		KcRechargeMainActivity m = open(KcRechargeMainActivity.class);
		final ListView list = m.findViewById(R.id.charge_package_listview);
		waitFor(() -> list.getAdapter() != null);
		EditText pwd = m.findViewById(R.id.edit_card_number);
		m.findViewById(R.id.btn_rechange).performClick();
		assertEquals(app.getString(R.string.charge_pwd_null), toast());
		// Digits typed one at a time are grouped by fours with spaces, so eleven digits read "1234
		// 5678 901".
		for (char d : "12345678901".toCharArray()) pwd.append(String.valueOf(d));
		assertEquals("1234 5678 901", pwd.getText().toString());
		// Eleven digits are refused; a twelfth lets the recharge go through as an order with pay
		// type 5.
		m.findViewById(R.id.btn_rechange).performClick();
		assertEquals(app.getString(R.string.charge_pwd_error), toast());
		pwd.append("2");
		m.findViewById(R.id.btn_rechange).performClick();
		waitFor(() -> "充值未完成：本服务不受理付款".equals(dialog()));
		Map<String, Object> order = server.getOrders().get(0);
		assertEquals("5", order.get("paytype"));
		assertEquals("40010", order.get("goodsid"));
	}

	@Test
	public void goodsSortedWithPricesInYuan() {
		// Three stored goods with sort_id 3, 7 and 5 and prices 500, 550 and 1000. The rows are
		// checked right after open, with no wait, since the list fills from this stored text.
		KcUserConfig.setData(app, "RechargeGoodsInfo", "[" + goods(3, "a", "500") + "," + goods(7, "b", "550") + ","
				+ goods(5, "c", "1000") + "]");
		KcRechargeMainActivity m = open(KcRechargeMainActivity.class);
		ListView list = m.findViewById(R.id.charge_package_listview);
		assertEquals("b", text(row(list, 0), R.id.charge_package_name_tv_item));
		m.findViewById(R.id.tv_charge_type_more).performClick();
		// Rows come in falling sort_id, 7, 5, 3. Each price shows divided by 100 with no trailing
		// zeros, so 550 shows 5.5 and 1000 shows 10.
		String[] names = { "b", "c", "a" }, prices = { "5.5", "10", "5" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(row(list, i), R.id.charge_package_name_tv_item));
			assertEquals(prices[i], text(row(list, i), R.id.charge_money_tv_item));
		}
		row(list, 0).findViewById(R.id.charge_list_item_ly).performClick();
		// The pay screen gets the raw stored price 550, not the shown 5.5.
		assertEquals("550", started().getStringExtra("mPrice"));
	}

	/**
	 * Builds one goods object of type money, with name used as both goods_id and name.
	 */
	private static String goods(int sort, String name, String price) {
		return "{\"sort_id\":" + sort + ",\"bid\":\"kc\",\"goods_id\":\"" + name + "\",\"recommend_flag\":\"n\",\"name\":\""
				+ name + "\",\"des\":\"\",\"price\":\"" + price
				+ "\",\"buy_limit\":\"0\",\"goods_type\":\"money\",\"total_flag\":\"y\"}";
	}
}
