/*
 * Robolectric tests of KcRechargeAllCardPay, the card payment screen: the card and password checks
 * for each pay kind, and the offers link built from the stored recharge title and message.
 * screen() opens the screen with fixed goods and pay-type extras. pay() tells a refused input,
 * shown by its toast, from one that sent an order to the test server.
 */
package com.quadalor.activity.recharge;

import static org.junit.Assert.*;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.quadalor.ScreenTest;
import com.quadalor.activity.ui.KcFavourableActivity;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

public class KcRechargeAllCardPayTest extends ScreenTest {

	private KcRechargeAllCardPay screen(String kind, String promotion) {
		// Goods id "1" and pay type "211" stay fixed; only the pay kind and promotion vary between
		// calls.
		Intent i = new Intent(app, KcRechargeAllCardPay.class).putExtra("goodsid", "1").putExtra("mPakDesc", "充100元话费")
				.putExtra("mPayTypeDesc", "充值卡").putExtra("mPayType", "211").putExtra("mPayKind", kind)
				.putExtra("mPromotion", promotion);
		return Robolectric.buildActivity(KcRechargeAllCardPay.class, i).setup().get();
	}

	/** The toast after paying with this card and password, or "sent" when the order went out. */
	private String pay(String kind, String card, String pwd) throws Exception {
		KcRechargeAllCardPay c = screen(kind, "");
		((EditText) c.findViewById(R.id.InputSerialField)).setText(card);
		((EditText) c.findViewById(R.id.InputPwdField)).setText(pwd);
		// Both counts are taken before the click. A new toast means the input was refused on the
		// spot; otherwise the test waits for the server's order list to grow.
		int before = server.getOrders().size(), toasts = ShadowToast.shownToastCount();
		c.findViewById(R.id.DoChargeButton).performClick();
		if (ShadowToast.shownToastCount() > toasts) return toast();
		waitFor(() -> server.getOrders().size() > before);
		return "sent";
	}

	/**
	 * Repeats the digits 0 to 9 up to n characters; digits(12), for example, is "012345678901".
	 */
	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) sb.append(sb.length() % 10);
		return sb.toString();
	}

	@Test
	public void cardLengthsPerKind() throws Exception {
		login("13800138000", "123456");
		String cardNull = app.getString(R.string.charge_card_null), pwdNull = app.getString(R.string.charge_pwd_null),
				cardBad = app.getString(R.string.charge_card_error), pwdBad = app.getString(R.string.charge_pwd_error);
		// Kind 701 accepts a 16-digit card with a 17-digit password. A 10-digit card also passes
		// the card check, since only the password is faulted with it, while a 15-digit card is
		// refused.
		assertEquals(cardNull, pay("701", "", "12345678"));
		assertEquals(pwdNull, pay("701", digits(10), ""));
		assertEquals("sent", pay("701", digits(16), digits(17)));
		assertEquals(cardBad, pay("701", digits(15), digits(8)));
		assertEquals(pwdBad, pay("701", digits(10), digits(9)));
		// Kind 702 takes a 15-digit card with a 19-digit password, and refuses a 16-digit card or
		// an 18-digit password.
		assertEquals("sent", pay("702", digits(15), digits(19)));
		assertEquals(cardBad, pay("702", digits(16), digits(19)));
		assertEquals(pwdBad, pay("702", digits(15), digits(18)));
	}

	@Test
	public void offersShownFromTheStoredText() throws Exception {
		KcUserConfig.setData(app, "jkey_recharge_title", "充值送话费");
		KcUserConfig.setData(app, "jkey_recharge_message", "充100元送20元");
		// a money good of the server, paid by card
		ListView goods = open(KcRechargeMainActivity.class).findViewById(R.id.charge_package_listview);
		waitFor(() -> goods.getAdapter() != null);
		KcRechargeMainActivityTest.row(goods, 0).findViewById(R.id.charge_list_item_ly).performClick();
		ListView types = next(KcRechargePayTypesActivity.class).findViewById(R.id.charge_package_listview);
		types.performItemClick(KcRechargeMainActivityTest.row(types, 0), 0, 0);
		// The screen is reached by the first goods on the recharge main screen and then the first
		// pay type.
		TextView more = next(KcRechargeAllCardPay.class).findViewById(R.id.showpackinfo);
		// The link text is the stored title followed by 更多优惠>>. Its ClickableSpan opens
		// KcFavourableActivity with the stored message.
		assertEquals("充值送话费更多优惠>>", more.getText().toString());
		Spannable s = (Spannable) more.getText();
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(more);
		KcFavourableActivity f = next(KcFavourableActivity.class);
		assertEquals("充100元送20元", text(f, R.id.favourableInfoView));
		// Back from the offers screen returns to the recharge main screen.
		f.findViewById(R.id.back1).performClick();
		assertEquals(KcRechargeMainActivity.class.getName(), screen(started()));
	}
}
