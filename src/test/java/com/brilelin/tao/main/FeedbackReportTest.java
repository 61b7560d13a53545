/*
 * Covers goods error reports opened from the detail screen and user feedback opened from settings.
 * Both screens share ActCommon's dialog field and the same input, submit and QQ-label ids, so one
 * submit helper and one copy test serve both. submit fills the two fields, taps submit and waits
 * for the answer dialog, whose title tells success from R.string.str_upload_failed. What was sent
 * is then read back from the server's recorded goodsReport and feedback bodies.
 */
package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Report a goods error, send feedback, copy the support QQ number. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest extends Screens {
	ActGoodsReport report() {
		// Reaches the report screen through the detail page's report button, as a user would.
		return tap(detail(), R.id.image_report_error, ActGoodsReport.class);
	}

	ActUserFB feedback() {
		// Feedback is reached from the feedback row of a freshly opened settings screen.
		return tap(open(ActSetting.class, new Intent(app, ActSetting.class)), R.id.layout_feedback, ActUserFB.class);
	}

	/** Submits and waits for the answer dialog; returns its title. */
	static String submit(ActCommon screen, String content, String contact) {
		((EditText) screen.findViewById(R.id.edittext_input_content)).setText(content);
		((EditText) screen.findViewById(R.id.edittext_input_contact)).setText(contact);
		// The answer arrives asynchronously, so the wait below polls for up to 8 s until the
		// dialog and its action button exist.
		screen.findViewById(R.id.button_submit).performClick();
		assertTrue(Host.await(() -> screen.dialog != null && screen.dialog.findViewById(R.id.dlg_btn_action) != null, 8000));
		return ((TextView) screen.dialog.findViewById(R.id.dlg_title_text)).getText().toString();
	}

	String str(int id) {
		return app.getString(id);
	}

	@Test
	public void reportFromDetailSendsTagsAndContact() throws Exception {
		ActGoodsReport r = report();
		EditText desc = r.findViewById(R.id.edittext_input_content);
		// The first tap selects a tag and the second removes it; each selected tag adds its text
		// and "。", giving "价格不对。质量不好。".
		r.findViewById(R.id.layout_tags).findViewWithTag("价格不对").performClick();
		r.findViewById(R.id.layout_tags).findViewWithTag("价格不对").performClick();
		r.findViewById(R.id.layout_tags).findViewWithTag("质量不好").performClick();
		assertEquals("价格不对。质量不好。", desc.getText().toString());

		assertFalse(str(R.string.str_upload_failed).equals(submit(r, desc.getText().toString(), "qq 42")));
		JSONObject sent = server.received("goodsReport").get(0);
		// The report carries pid 51001 together with the built description and the contact text
		// unchanged.
		assertEquals(51001, sent.getInt("pid"));
		assertEquals("价格不对。质量不好。", sent.getString("desc"));
		assertEquals("qq 42", sent.getString("contact"));
		// After a successful answer the action button finishes the screen; after a failed one it
		// only clears the dialog.
		r.dialog.findViewById(R.id.dlg_btn_action).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void reportRefusesEmptyAndShowsFailureAnswer() {
		ActGoodsReport r = report();
		// An empty submission is refused with a toast; Host.run(300) gives any stray request time
		// to arrive before checking that none did.
		r.findViewById(R.id.button_submit).performClick();
		assertEquals(str(R.string.str_empty_warnning), ShadowToast.getTextOfLatestToast());
		Host.run(300);
		assertTrue(server.received("goodsReport").isEmpty());

		// a blank description passes the app but the server refuses it (code 101)
		assertEquals(str(R.string.str_upload_failed), submit(r, " ", ""));
		r.dialog.findViewById(R.id.dlg_btn_action).performClick();
		// Dismissing sets the dialog field back to null and keeps the screen open so the user can
		// try again.
		assertNull(r.dialog);
		assertFalse(r.isFinishing());
	}

	@Test
	public void feedbackFromSettingsReachesServer() throws Exception {
		ActUserFB fb = feedback();
		assertFalse(str(R.string.str_upload_failed).equals(submit(fb, "列表打不开", "138")));
		JSONObject sent = server.received("feedback").get(0);
		assertEquals("列表打不开", sent.getString("content"));
		assertEquals("138", sent.getString("contact"));
		fb.dialog.findViewById(R.id.dlg_btn_action).performClick();
		assertTrue(fb.isFinishing());
	}

	@Test
	public void feedbackRefusesEmptyAndShowsFailureAnswer() {
		ActUserFB fb = feedback();
		// Same refusal as the report screen; the 300 ms run lets any stray request land before the
		// empty check.
		fb.findViewById(R.id.button_submit).performClick();
		assertEquals(str(R.string.str_empty_warnning), ShadowToast.getTextOfLatestToast());
		Host.run(300);
		assertTrue(server.received("feedback").isEmpty());

		// a blank content passes the app but the server refuses it (code 101)
		assertEquals(str(R.string.str_upload_failed), submit(fb, " ", ""));
		fb.dialog.findViewById(R.id.dlg_btn_action).performClick();
		assertNull(fb.dialog);
		assertFalse(fb.isFinishing());
	}

	@Test
	public void qqNumberIsCopied() {
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		for (Activity screen : new Activity[] { feedback(), report() }) {
			// Clearing first means each screen's copy is seen on its own, and both must place the
			// same number.
			clip.setText("");
			screen.findViewById(R.id.text_qq_label).performClick();
			assertEquals(str(R.string.str_copy_that), ShadowToast.getTextOfLatestToast());
			assertEquals("123456789", clip.getText().toString());
		}
	}
}
