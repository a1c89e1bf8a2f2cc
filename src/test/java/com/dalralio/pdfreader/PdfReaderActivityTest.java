/*
 * Starts the reader the ways the shelf and other apps do, through Books helpers: from a shelf row,
 * by a view intent on a file, or by a new intent to a running reader. Each test then checks the
 * page the reader lands on, the shelf row it reads or writes through the content resolver, and how
 * it leaves. Storage is mounted before each test. start records the controller, so tearDown closes
 * a reader only when one was started. Password tests wait on the latest AlertDialog's message,
 * since the prompt and the wrong-password dialog differ only in that message.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

/** Opening, leaving and keeping the reading state of a book, as the shelf and other apps start the reader. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderActivityTest {
	private Context context;
	/**
	 * Null until a test starts a reader; tearDown skips the close while it stays null.
	 */
	private ActivityController<PdfReaderActivity> reader;

	@Before
	public void setUp() {
		Device.mountStorage(true);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (reader != null) {
			Books.close(reader);
		}
	}

	private PdfReaderActivity start(ActivityController<PdfReaderActivity> started) {
		reader = started;
		return started.get();
	}

	/**
	 * Queries the URI and fails the test when it has no row; the caller closes the cursor.
	 */
	private Cursor row(Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		return cursor;
	}

	private String text(int id) {
		return context.getString(id);
	}

	@Test
	public void opensFromShelfOnTheStoredPage() throws Exception {
		File book = Books.book("book.pdf");
		// Books.row stores page 3 in the book's row, and opening from the shelf lands there. The
		// book has five pages.
		PdfReaderActivity activity = start(Books.fromShelf(book, Books.row(book, 3)));
		Books.waitForPage(activity, 3);
		assertEquals(5, activity.mDocument.getPageCount());
	}

	@Test
	public void viewIntentFindsTheShelfRowOfTheFile() throws Exception {
		File book = Books.book("book.pdf");
		Uri uri = Books.row(book, 4);
		// The view intent carries only the file, so reaching page 4 shows the file's row was
		// found; opening also stamps _lasttime.
		PdfReaderActivity activity = start(Books.view(book));
		Books.waitForPage(activity, 4);
		Cursor cursor = row(uri);
		assertTrue(cursor.getLong(cursor.getColumnIndex("_lasttime")) > 0);
		cursor.close();
	}

	@Test
	public void viewIntentOfANewFileAddsAShelfRow() throws Exception {
		File book = Books.book("other.pdf");
		PdfReaderActivity activity = start(Books.view(book));
		Books.waitForPage(activity, 1);
		// other.pdf has no row, so opening it adds one. The row is found by canonical path and has
		// an _opencount of 1.
		Cursor cursor = context.getContentResolver().query(Uri.parse(Books.ROWS), null, "_abspath=?",
				new String[] { book.getCanonicalPath() }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("1", cursor.getString(cursor.getColumnIndex("_opencount")));
		cursor.close();
	}

	@Test
	public void viewIntentToTheOpenReaderOpensTheOtherBook() throws Exception {
		File first = Books.book("first.pdf");
		File second = Books.book("second.pdf");
		PdfReaderActivity activity = start(Books.fromShelf(first, Books.row(first, 3)));
		Books.waitForPage(activity, 3);
		// newIntent reaches the running activity, which switches to the second file and starts on
		// page 1.
		reader.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(second)));
		Books.waitForPage(activity, 1);
		assertEquals(second.getPath(), activity.mDocument.getDocument().fileName());
	}

	@Test
	public void failedOpenShowsToastAndLeaves() throws Exception {
		File bad = new File(Device.STORAGE, "bad.pdf");
		// A plain text file given a .pdf name.
		try (FileWriter writer = new FileWriter(bad)) {
			writer.write("not a pdf");
		}
		PdfReaderActivity activity = start(Books.view(bad));
		// The activity is not yet finishing when the failure toast shows. It finishes once the
		// looper has moved on three seconds.
		Books.until("toast", () -> text(R.string.open_file_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Books.until("finish", activity::isFinishing);
	}

	/**
	 * Polls until the newest dialog is a showing AlertDialog whose message equals hint, then
	 * returns it. Matching the message tells the first prompt apart from a prompt shown again.
	 */
	private AlertDialog passwordDialog(String hint) throws InterruptedException {
		Books.until("password dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& hint.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void asksForThePasswordAgainUntilItIsRight() throws Exception {
		File book = Books.locked("locked.pdf");
		PdfReaderActivity activity = start(Books.fromShelf(book, Books.row(book, 2)));
		AlertDialog dialog = passwordDialog(text(R.string.prompt_password));
		((EditText) dialog.findViewById(R.id.input_password)).setText("wrong");
		// A wrong password brings the dialog back with the wrong_password message, and the book is
		// not opened.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog = passwordDialog(text(R.string.wrong_password));
		((EditText) dialog.findViewById(R.id.input_password)).setText(Books.PASSWORD);
		// The right password closes the dialog and opens page 1 of five.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Books.waitForPage(activity, 1);
		assertFalse(dialog.isShowing());
		assertEquals(5, activity.mDocument.getPageCount());
	}

	@Test
	public void cancellingThePasswordLeaves() throws Exception {
		File book = Books.locked("locked.pdf");
		PdfReaderActivity activity = start(Books.view(book));
		// The negative button cancels, and the reader finishes without opening the book.
		passwordDialog(text(R.string.prompt_password)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Books.until("finish", activity::isFinishing);
	}

	@Test
	public void certificateDownloadIsRefusedAndThePasswordAskedAgain() throws Exception {
		// After Device.connect, the neutral button's certificate download ends in the failure
		// toast. The prompt is shown again and the document stays unopened.
		Device.connect();
		File book = Books.locked("locked.pdf");
		PdfReaderActivity activity = start(Books.fromShelf(book, Books.row(book, 1)));
		AlertDialog dialog = passwordDialog(text(R.string.prompt_password));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Books.until("refusal", () -> text(R.string.catificate_download_failed).equals(ShadowToast.getTextOfLatestToast()));
		passwordDialog(text(R.string.prompt_password));
		assertFalse(activity.mDocument.isOpened());
	}

	@Test
	public void backTwiceClosesTheBookAndRecordsIt() throws Exception {
		File book = Books.book("book.pdf");
		PdfReaderActivity activity = start(Books.fromShelf(book, Books.row(book, 1)));
		Books.waitForPage(activity, 1);
		// The first Back only shows the exit toast; the second finishes the reader.
		activity.onBackPressed();
		assertEquals(text(R.string.activ_exit), ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		Books.until("finish", activity::isFinishing);
		// The exiting dialog carries reader_exiting_tips and is already dismissed once finishing
		// is seen. The book is closed, and its path heads the newline-separated history.
		TextView exiting = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info);
		assertEquals(text(R.string.reader_exiting_tips), exiting.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.mDocument.isOpened());
		String history = PreferenceManager.getDefaultSharedPreferences(context).getString(HistoryManager.KEY_HISTORY, "");
		assertEquals(book.getAbsolutePath(), history.split("\n")[0]);
	}

	@Test
	public void pauseKeepsThePageAndRotationKeepsReading() throws Exception {
		File book = Books.book("book.pdf");
		Uri uri = Books.row(book, 1);
		reader = Books.fromShelf(book, uri);
		PdfReaderActivity activity = reader.get();
		Books.waitForPage(activity, 1);
		// gotoPage(1, true) reaches what waitForPage counts as page 2, so the index here is
		// zero-based.
		activity.mDocument.gotoPage(1, true);
		Books.waitForPage(activity, 2);
		// Pausing writes the shown page, 2, into the row's _mark5page column.
		reader.pause();
		Cursor cursor = row(uri);
		assertEquals(2, cursor.getInt(cursor.getColumnIndex("_mark5page")));
		cursor.close();
		reader.resume();
		// A landscape configuration change keeps page 2, sets the target width to the activity's
		// new width and redraws a view wider than zero.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = context.getResources().getConfiguration();
		reader.configurationChange(landscape);
		Books.waitForPage(activity, 2);
		assertEquals(activity.mWidth, activity.mDocument.targetWidth);
		assertTrue(activity.mDocument.getCurrentView().getWidth() > 0);
	}
}
