/*
 * Sends feedback through the send helper, which fills the contact and message fields of
 * KcFeedBackActivity and presses the button. It then checks what the server stub received and how
 * the screen reports success or a refusal.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;

import android.widget.EditText;

import java.util.Map;

import org.junit.Test;

import com.quadalor.ScreenTest;
import com.taldara.R;

public class KcFeedBackActivityTest extends ScreenTest {

	private KcFeedBackActivity send(String contact, String message) {
		KcFeedBackActivity f = open(KcFeedBackActivity.class);
		((EditText) f.findViewById(R.id.edit_qq)).setText(contact);
		((EditText) f.findViewById(R.id.edit_opinnon)).setText(message);
		f.findViewById(R.id.feedback_btn).performClick();
		return f;
	}

	@Test
	public void feedbackIsSent() throws Exception {
		login("13800138000", "123456");
		final KcFeedBackActivity f = send("someone@example.com", "拨号很清楚");
		// The counter counts down from 200, so the five characters typed leave 195.
		assertEquals("还剩195字", text(f, R.id.input_hint_tv));
		waitToast("提交成功！！");
		Map<String, Object> got = server.getFeedbacks().get(0);
		assertEquals("拨号很清楚", got.get("content"));
		assertEquals("someone@example.com", got.get("email"));
		assertEquals("13800138000", got.get("mobile"));
		// On success the message field is emptied and the counter goes back to 200.
		assertEquals("", ((EditText) f.findViewById(R.id.edit_opinnon)).getText().toString());
		assertEquals("还剩200字", text(f, R.id.input_hint_tv));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		login("13800138000", "123456");
		send("abc", "很好");
		// Three letters are refused as a contact, and an empty message is refused next.
		assertEquals(app.getString(R.string.feedback_qqoryxerror), toast());
		send("12345", "");
		assertEquals(app.getString(R.string.feedback_content_isnull), toast());
		StringBuilder longText = new StringBuilder();
		while (longText.length() <= 200) longText.append("长");
		send("", longText.toString());
		assertEquals(app.getString(R.string.feedback_content_error), toast());
		// blanks pass the screen's check; the server's refusal is shown
		send("", "   ");
		waitToast("反馈内容不能为空");
		// None of the refused sends reached the server's feedback list.
		assertTrue(server.getFeedbacks().isEmpty());
	}
}
