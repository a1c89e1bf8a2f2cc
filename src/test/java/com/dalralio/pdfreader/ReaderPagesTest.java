/*
 * Exercises page display and navigation for a book opened from its shelf row: drawing and the
 * thumbnail, turning by buttons, keys and swipes, link taps and the go-to dialog, zoom, the
 * brightness drag, pair display and crop storage. setUp makes the book and a row on page 1. open
 * starts the reader from that row and waits for the given page. tearDown closes the last
 * controller that open stored, so a test that closes its reader reopens one with open before it
 * returns.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.preview.BookIconFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

/** Showing, turning, zooming and cropping pages of a book opened from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {
	private Context context;
	private ActivityController<PdfReaderActivity> reader;
	private File book;
	private Uri row;

	@Before
	public void setUp() throws Exception {
		Device.mountStorage(true);
		context = RuntimeEnvironment.getApplication();
		book = Books.book("book.pdf");
		row = Books.row(book, 1);
	}

	@After
	public void tearDown() {
		if (reader != null) {
			Books.close(reader);
		}
	}

	private PdfReaderActivity open(int page) throws InterruptedException {
		reader = Books.fromShelf(book, row);
		Books.waitForPage(reader.get(), page);
		return reader.get();
	}

	/**
	 * Stores a boolean under the string resource's key; commit writes it before the reader starts.
	 */
	private void setting(int key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(key), value).commit();
	}

	@Test
	public void drawsThePageAndWritesTheShelfThumbnail() throws Exception {
		BookIconFactory.init(context);
		PdfReaderActivity activity = open(1);
		Books.until("page pixels", () -> Books.hasInk(activity.mReaderView.getBitmap()));
		// The thumbnail is named by the MD5 of "book" as 32 hex digits; %032x puts back leading
		// zeros that BigInteger's value would drop.
		String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("book".getBytes())));
		File thumbnail = new File(Device.STORAGE, ".pictures/" + hash + ".png");
		Books.until("thumbnail", () -> thumbnail.length() > 0);
	}

	@Test
	public void buttonsKeysAndSwipesTurnPages() throws Exception {
		// Sets the flip-button preference before open, so mNextButton and mPrevButton can be
		// clicked.
		setting(AppSettings.SETTING_REMOVE_FLIPBUTTON, true);
		PdfReaderActivity activity = open(1);
		activity.mNextButton.performClick();
		Books.waitForPage(activity, 2);
		// DPAD_DOWN turns forward. A right-to-left swipe turns forward, and the reverse swipe
		// turns back.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		Books.waitForPage(activity, 3);
		Books.swipe(activity, 280, 400, 40, 400);
		Books.waitForPage(activity, 4);
		Books.swipe(activity, 40, 400, 280, 400);
		Books.waitForPage(activity, 3);
		activity.mPrevButton.performClick();
		Books.waitForPage(activity, 2);
	}

	@Test
	public void linkOpensGoToDialogAndJumpBackReturns() throws Exception {
		PdfReaderActivity activity = open(1);
		Books.until("page pixels", () -> Books.hasInk(activity.mReaderView.getBitmap()));
		// A tap on "Page 1", which links to page 4, offers that page in the go-to dialog.
		Books.press(activity, 90, 81, 40);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		Books.until("go-to dialog", () -> activity.mGotoDialog != null && activity.mGotoDialog.isShowing());
		EditText number = (EditText) activity.mGotoDialog.findViewById(R.id.pageno_editText);
		assertEquals("4", number.getText().toString());
		// 9 is refused with the goto_pageno_error toast, and the dialog stays open.
		number.setText("9");
		activity.mGotoDialog.findViewById(R.id.goto_dialog_button_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.goto_pageno_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.mGotoDialog.isShowing());
		number.setText("4");
		// Enter on the field confirms like the button. The jump to 4 then lets jump-back return to
		// page 1.
		number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Books.waitForPage(activity, 4);
		assertFalse(activity.mGotoDialog.isShowing());
		activity.findViewById(R.id.top_jump_pre).performClick();
		Books.waitForPage(activity, 1);
	}

	/** Two taps; the reader takes no double tap within 500 ms of the last one, nor of the clock's start. */
	private static void doubleTap(PdfReaderActivity activity) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Books.press(activity, 160, 200, 40);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Books.press(activity, 160, 200, 40);
	}

	@Test
	public void doubleTapZoomsInAndBack() throws Exception {
		PdfReaderActivity activity = open(1);
		// Zoomed means a view more than twice the fitted width; zoomed back means exactly the
		// fitted width again.
		int fitted = activity.mDocument.getCurrentView().getWidth();
		doubleTap(activity);
		Books.until("zoomed page", () -> activity.mDocument.pageLoaded && activity.mDocument.getCurrentView() != null
				&& activity.mDocument.getCurrentView().getWidth() > 2 * fitted);
		doubleTap(activity);
		Books.until("fitted page", () -> activity.mDocument.pageLoaded && activity.mDocument.getCurrentView() != null
				&& activity.mDocument.getCurrentView().getWidth() == fitted);
	}

	@Test
	public void dragAlongTheLeftEdgeSetsTheBrightness() throws Exception {
		PdfReaderActivity activity = open(1);
		// Unchecking the system box lets a drag up the left edge set the level. A drag from y 400
		// to 100 is expected to give about 0.5.
		activity.findViewById(R.id.system_brig).performClick();
		Books.swipe(activity, 20, 400, 20, 100);
		assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.1f);
		// The level popup shows during the drag and is gone two seconds later; by then the level
		// has been saved under screen_light.
		assertTrue(activity.mReaderView.lightPopup.isShowing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(activity.mReaderView.lightPopup.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("screen_light"));
	}

	@Test
	public void pairDisplayShowsTwoPagesSideBySide() throws Exception {
		PdfReaderActivity activity = open(1);
		// Pair display asks for landscape and sets display model 1. The test waits until page 2
		// loads beside page 1, and next then lands on page 3.
		activity.findViewById(R.id.top_pair_display).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(1, AppSettings.getSettingInstanse().getmPageDisplayModel());
		Books.until("second page", () -> activity.mDocument.getPage(2) != null && activity.mDocument.pageLoaded);
		activity.mNextButton.performClick();
		Books.waitForPage(activity, 3);
	}

	@Test
	public void autoCropIsKeptInTheBookRow() throws Exception {
		PdfReaderActivity activity = open(1);
		float fullWidth = activity.mDocument.getCurrentPage().getMediaBox().width();
		// Auto crop narrows the page below 80% of its width, and pausing stores status 1 in the
		// row's _extra column.
		activity.findViewById(R.id.tab03_auto_corp_button).performClick();
		Books.until("cropped page", () -> activity.mDocument.pageLoaded && activity.mDocument.getCurrentPage() != null
				&& activity.mDocument.getCurrentPage().getMediaBox().width() < fullWidth * 0.8f);
		reader.pause();
		Cursor cursor = context.getContentResolver().query(row, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("_extra")));
		cursor.close();
		Books.close(reader);
		// The shared status is reset before reopening, so a status of 1 on the new reader must
		// come from the row.
		AppSettings.getSettingInstanse().setCropStatus(0);
		PdfReaderActivity again = open(1);
		assertEquals(1, again.mSettings.getCropStatus());
		assertNotEquals(fullWidth, again.mDocument.getCurrentPage().getMediaBox().width(), 1);
	}

	/**
	 * Turns to the first page and returns a clone of its media box, so later changes to the page
	 * leave the returned array as it was.
	 */
	private float[] box(PdfReaderActivity activity) throws InterruptedException {
		activity.mDocument.turnPageTo(0, true);
		Books.until("page", () -> activity.mDocument.pageLoaded && activity.mDocument.getCurrentPage() != null);
		return activity.mDocument.getCurrentPage().mMediabox.clone();
	}

	/**
	 * Pausing makes the reader write its crop into the row. The method reads _extra and
	 * _mark6page, then resumes the reader for the next step.
	 */
	private String[] stored() {
		reader.pause();
		Cursor cursor = context.getContentResolver().query(row, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		String[] values = { cursor.getString(cursor.getColumnIndex("_extra")), cursor.getString(cursor.getColumnIndex("_mark6page")) };
		cursor.close();
		reader.resume();
		return values;
	}

	@Test
	public void cropMarksGiveTheCropOfEachModeAndAreStoredBack() throws Exception {
		PdfReaderActivity activity = open(1);
		AppSettings settings = activity.mSettings;
		// Mode 2 with three marks on the 612 by 792 page: across from 0.1 × 612 = 61.2 to 0.9 ×
		// 612 = 550.8, and up from 0 to 792 × (1 − 0.2) = 633.6.
		settings.checkBookHasCrop("2", "0.1I0.9II0.2");
		assertEquals(2, settings.getCropStatus());
		assertArrayEquals(new float[] { 61.2f, 0, 550.8f, 633.6f }, box(activity), 0.1f);
		assertArrayEquals(new String[] { "2", "0.1I0.9II0.2" }, stored());

		// Mode 3 with four marks: across from 0.25 × 612 = 153 to 0.75 × 612 = 459. Up, the
		// expected 396 and 0 match 792 × (1 − 0.5) and 792 × (1 − 1.0).
		settings.checkBookHasCrop("3", "0.25I0.75II0.5III1.0");
		assertArrayEquals(new float[] { 153, 0, 459, 396 }, box(activity), 0.1f);
		assertArrayEquals(new String[] { "3", "0.25I0.75II0.5III1.0" }, stored());

		// Mode 2 with only two marks is not accepted: the status falls to 0, the full 612 by 792
		// box returns and "0" is stored.
		settings.checkBookHasCrop("2", "0.1I0.9");
		assertEquals(0, settings.getCropStatus());
		assertArrayEquals(new float[] { 0, 0, 612, 792 }, box(activity), 0.1f);
		assertEquals("0", stored()[0]);
	}
}
