package com.quadalor.base;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KcUserConfigTest {

	@Test
	public void defaultsAndTheAccountRule() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("", KcUserConfig.getDataString(ctx, "service_phone"));
		assertEquals(0, KcUserConfig.getDataInt(ctx, "jkey_testaccesspointstate"));
		assertFalse(KcUserConfig.getDataBoolean(ctx, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, false));
		assertFalse(KcUserConfig.checkHasAccount(ctx));
		KcUserConfig.setData(ctx, "PREFS_ID_OF_KC", "80000001");
		assertFalse(KcUserConfig.checkHasAccount(ctx));
		KcUserConfig.setData(ctx, "PREFS_PASSWORD_OF_KC", "abc123");
		assertTrue(KcUserConfig.checkHasAccount(ctx));
		// the file IndexFrame reads directly
		assertEquals("80000001", ctx.getSharedPreferences("PREFS_KC2011", Context.MODE_PRIVATE).getString("PREFS_ID_OF_KC", null));
	}
}
