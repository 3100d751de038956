/*
 * Robolectric tests of the about screen: the back arrow, the back key while the feedback panel is
 * open, the update check's toast, and the feedback form's send and cancel buttons. setUp starts a
 * fresh activity for each test, and panelOpen checks that the input panel and the main layout are
 * never shown or hidden together.
 */
package com.camera.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.melvabex.flashback.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
	private CameraAboutActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(CameraAboutActivity.class);
	}

	private void back() {
		View decor = activity.getWindow().getDecorView();
		// Both halves of the key press are sent because an activity acts on back on the up event,
		// so a down event alone would leave it open.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private boolean panelOpen() {
		boolean open = activity.findViewById(R.id.llInputMsg).getVisibility() == View.VISIBLE;
		// Each call to panelOpen also asserts that llInputMsg and rlMain swap visibility together.
		assertEquals(open, activity.findViewById(R.id.rlMain).getVisibility() == View.GONE);
		return open;
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	@Test
	public void backArrowCloses() {
		activity.findViewById(R.id.imgBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyClosesFeedbackPanelFirst() {
		activity.findViewById(R.id.rlfeedBack).performClick();
		assertTrue(panelOpen());
		back();
		assertFalse(panelOpen());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkForUpdateToastsAgentAnswer() {
		activity.findViewById(R.id.rlCheckUpdate).performClick();
		// The answer arrives through posted work, so no toast exists until the main looper runs.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsAddedSyncedAndMessageCleared() {
		CameraAboutView view = (CameraAboutView) activity.findViewById(R.id.root_camera_about_id);
		// The view's private fb field is read so the test checks the same conversation that the
		// form writes to.
		FeedbackAgent agent = ReflectionHelpers.getField(view, "fb");
		List<Reply> replies = agent.getDefaultConversation().getReplyList();
		int before = replies.size();
		activity.findViewById(R.id.rlfeedBack).performClick();

		// Text made only of spaces is rejected: the panel stays open and no reply is added.
		field(R.id.etMsg).setText("   ");
		activity.findViewById(R.id.btnOk).performClick();
		assertTrue(panelOpen());
		assertEquals(before, replies.size());

		field(R.id.etMsg).setText(" Too dark ");
		field(R.id.etQQ).setText(" 12345 ");
		field(R.id.etWeixin).setText("wx_me");
		activity.findViewById(R.id.btnOk).performClick();
		assertFalse(panelOpen());
		assertEquals("Too dark", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, replies.size());
		Reply reply = replies.get(before);
		// The toast and the contact map get trimmed text, but the reply keeps the QQ text as
		// typed, so " 12345 " followed by the next label produces the double space.
		assertEquals("Too dark qq号： 12345  微信号 ：wx_me", reply.content);
		assertEquals(Reply.STATUS_SENT, reply.status);
		UserInfo info = ReflectionHelpers.getField(agent, "mUserInfo");
		assertEquals("12345", info.getContact().get("qq"));
		assertEquals("wx_me", info.getContact().get("Weixin"));
		// Only the message field is cleared after sending, and the QQ field keeps its untrimmed
		// text.
		assertEquals("", field(R.id.etMsg).getText().toString());
		assertEquals(" 12345 ", field(R.id.etQQ).getText().toString());
	}

	@Test
	public void cancelClosesPanelAndKeepsText() {
		activity.findViewById(R.id.rlfeedBack).performClick();
		field(R.id.etMsg).setText("draft");
		activity.findViewById(R.id.btnCancel).performClick();
		assertFalse(panelOpen());
		assertEquals("draft", field(R.id.etMsg).getText().toString());
	}
}
