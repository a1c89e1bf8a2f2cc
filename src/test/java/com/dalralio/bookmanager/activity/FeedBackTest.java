/*
 * Drives the feedback screen, opened through the More screen of a launched main activity, and
 * checks what it shows, stores and sends. The helpers open a new FeedBack from the intent that
 * More starts, fill the mail and problem fields, and tap submit. They read toasts back through the
 * custom message view. Reports that reach the service are read from WebStandIn.reports, which each
 * sending test clears first. The screen keeps its draft and mail in preferences, so a second
 * opening in the same test shows what the first one left.
 */
package com.dalralio.bookmanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.view.BookShopViewTest;
import com.dalralio.standin.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Feedback from the More screen: its checks, the 500-character limit, the report reaching the service, and the
 * draft kept for the next opening.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	static final String MAIL = "reader@mail.example";

	FeedBack open(MainActivity main) {
		MoreActivity more = MoreActivityTest.openMore(main);
		more.findViewById(R.id.feedback_item).performClick();
		// The click only records the intent; building the activity from it with setup runs it
		// through create and resume, so its views and fields are ready.
		return Robolectric.buildActivity(FeedBack.class, shadowOf(more).getNextStartedActivity()).setup().get();
	}

	static String text(Toast toast) {
		// Gives null when no toast was shown or the toast has no custom view, so callers can
		// compare with assertEquals instead of failing on a cast.
		return toast == null || toast.getView() == null ? null
				: ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	static String toast() {
		return text(ShadowToast.getLatestToast());
	}

	static boolean shown(String message) {
		// Searches every toast shown so far, not just the latest, because a later toast may have
		// replaced the one the test waits for.
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> message.equals(text(t)));
	}

	static void send(FeedBack feedBack, String mail, String problem) {
		((EditText) feedBack.findViewById(R.id.useremail)).setText(mail);
		// A null problem leaves the field as it is, so the mail check can be tried on its own.
		if (problem != null) {
			feedBack.problemEdit.setText(problem);
		}
		feedBack.submitView.performClick();
	}

	@Test
	public void reportIsSentAndASentReportIsNotSentTwice() throws Exception {
		MainActivity main = BookShopViewTest.launch();
		WebStandIn.reports.clear();
		FeedBack feedBack = open(main);
		send(feedBack, MAIL, "The shelf forgets my sort order.");
		BookShopViewTest.await(feedBack::isFinishing);
		assertTrue(shown(feedBack.getString(R.string.feedbacksucc)));
		assertArrayEquals(new String[] { MAIL, "The shelf forgets my sort order." }, WebStandIn.reports.get(0));

		FeedBack again = open(main);
		// The mail and problem that were sent are filled in again when the screen reopens.
		assertEquals(MAIL, ((EditText) again.findViewById(R.id.useremail)).getText().toString());
		assertEquals("The shelf forgets my sort order.", again.problemEdit.getText().toString());
		again.submitView.performClick();
		// Sending the same report again is refused with the repeat toast, and the service still
		// holds only one report.
		assertEquals(again.getString(R.string.proinfotip_err_repeat), toast());
		assertEquals(1, WebStandIn.reports.size());
	}

	@Test
	public void failedReportIsKeptAsDraftAndSentNextTime() throws Exception {
		MainActivity main = BookShopViewTest.launch();
		WebStandIn.reports.clear();
		FeedBack feedBack = open(main);
		String port = System.getProperty("http.proxyPort");
		// With the HTTP proxy pointed at port 1 the request fails; the old value is put back in
		// finally so later requests reach the service again.
		System.setProperty("http.proxyPort", "1"); // the service cannot be reached
		try {
			send(feedBack, MAIL, "Covers stay grey.");
			String fail = feedBack.getString(R.string.feedbackfail);
			BookShopViewTest.await(() -> shown(fail));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After a failure the submit button is enabled again and the screen stays open, so the
		// user can retry.
		assertTrue(feedBack.submitView.isEnabled());
		assertFalse(feedBack.isFinishing());

		FeedBack again = open(main);
		// The unsent text comes back as the draft, and a plain tap on submit now sends it.
		assertEquals("Covers stay grey.", again.problemEdit.getText().toString());
		again.submitView.performClick();
		BookShopViewTest.await(again::isFinishing);
		assertEquals("Covers stay grey.", WebStandIn.reports.get(0)[1]);
	}

	@Test
	public void mailAndProblemAreCheckedAndTheProblemKeepsTo500Characters() throws Exception {
		FeedBack feedBack = open(BookShopViewTest.launch());
		send(feedBack, " ", "Text");
		assertEquals(feedBack.getString(R.string.emailinfotip), toast());
		// A mail of one space counts as missing and gets the missing-mail tip; a mail without a
		// domain suffix gets the format error instead.
		send(feedBack, "reader@mail", null);
		assertEquals(feedBack.getString(R.string.emailinfoerror), toast());
		send(feedBack, "reader.one@mail.example.org", "");
		assertEquals(feedBack.getString(R.string.proinfotip), toast());
		// The mail is saved in the feedback preferences once it passes its check, even though the
		// empty problem stops the send.
		assertEquals("reader.one@mail.example.org", feedBack.getSharedPreferences("feedback", 0).getString("email", null));

		char[] text = new char[620];
		Arrays.fill(text, 'a');
		feedBack.problemEdit.setText(new String(text));
		// 620 characters are cut to 500, both in the field and in problemText, and the
		// too-many-words toast is shown.
		assertEquals(500, feedBack.problemEdit.getText().length());
		assertEquals(500, feedBack.problemText.length());
		assertEquals(feedBack.getString(R.string.toomuchword), toast());
		ShadowLooper.idleMainLooper();
	}
}
