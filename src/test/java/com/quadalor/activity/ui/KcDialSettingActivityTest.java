/*
 * Opens dial settings from the settings screen for a logged-in account and picks rows in the order
 * 0, 3, 1, 2. After each pick it checks both the stored mode and the tick image each of the four
 * rows shows.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.quadalor.ServerTest;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings → dial settings: a row stores userDialValue and moves the tick. */
public class KcDialSettingActivityTest extends ServerTest {

	@Test
	public void pickingARowStoresTheModeAndMovesTheTick() {
		login("13800138000", "123456");
		Robolectric.setupActivity(KcSettingActivity.class).findViewById(R.id.relative_call_set).performClick();
		KcDialSettingActivity screen = next(KcDialSettingActivity.class);
		int[] rows = { R.id.dial_def_type, R.id.dial_shou_type, R.id.dial_intelligence_type, R.id.dial_direct_type };
		int[] ticks = { R.id.select_diasetting_defalut_icon, R.id.select_diasetting_shou_icon,
				R.id.select_diasetting_intelligence_icon, R.id.select_diasetting_direct_icon };
		// Pick 0 clicks nothing: it checks the starting state, where an unset value reads as "0"
		// through the given default.
		for (int picked : new int[] { 0, 3, 1, 2 }) {
			if (picked > 0) screen.findViewById(rows[picked]).performClick();
			assertEquals(String.valueOf(picked), KcUserConfig.getDataString(app, "userDialValue", "0"));
			for (int i = 0; i < ticks.length; i++) {
				ImageButton tick = (ImageButton) screen.findViewById(ticks[i]);
				// Each tick is identified by the drawable resource it was created from:
				// sel_yes_img on the picked row, transparent on the other three.
				assertEquals(i == picked ? R.drawable.sel_yes_img : R.drawable.transparent, shadowOf(tick.getDrawable()).getCreatedFromResId());
			}
		}
		// Clicking the default row's tick icon itself, rather than its row, also stores 0.
		screen.findViewById(R.id.select_diasetting_defalut_icon).performClick();
		assertEquals("0", KcUserConfig.getDataString(app, "userDialValue"));
	}
}
