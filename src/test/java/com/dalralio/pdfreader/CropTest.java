/*
 * Drives the crop tab of a reader opened through Robolectric and checks each crop mode by the crop
 * status it stores and by the width of the current page's media box. Each test gets a fresh reader
 * from openBook and closes it in closeBook. fullWidth is read before any crop, so waitForWidth can
 * compare later widths against the uncropped page. Crops are started through cropTab, through a
 * long press, and through the manual crop view, which is dragged with touch events.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;

import com.dalralio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
	private ActivityController<PdfReaderActivity> controller;
	private PdfReaderActivity reader;
	/**
	 * Media box width of the first page shown, taken before any crop; every waitForWidth call
	 * compares against it.
	 */
	private float fullWidth;

	@Before
	public void openBook() throws Exception {
		controller = Books.open(null);
		reader = controller.get();
		fullWidth = width();
	}

	@After
	public void closeBook() {
		Books.close(controller);
	}

	private float width() {
		return reader.mDocument.getCurrentPage().getMediaBox().width();
	}

	/**
	 * Shows the menu bars only when they are hidden, since another menu key press would hide them
	 * again. It then opens the crop tab and clicks the given button, and idles the looper so the
	 * work the click posted runs before the caller asserts.
	 */
	private void cropTab(int button) {
		if (!reader.findViewById(R.id.tablogic_layout).isShown()) {
			Books.menuKey(reader);
		}
		reader.findViewById(R.id.tab_crop).performClick();
		assertTrue(reader.findViewById(R.id.tab_above_view_tab_corp).isShown());
		reader.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Polls until a page is loaded and whether its width is under 90% of fullWidth matches
	 * cropped; with a fullWidth of 600, cropped means narrower than 540.
	 */
	private void waitForWidth(String what, boolean cropped) throws InterruptedException {
		Books.until(what, () -> reader.mDocument.pageLoaded && reader.mDocument.getCurrentPage() != null
				&& (width() < fullWidth * 0.9F) == cropped);
	}

	/** Drags the manual crop view's left edge to a third of the screen. */
	private void dragLeftEdge() {
		// All three events share down time t, so the view reads them as one gesture. The actions
		// 0, 2 and 1 are MotionEvent's DOWN, MOVE and UP: down a tenth of the way across, then
		// move and lift at a third, all at mid-height.
		long t = SystemClock.uptimeMillis();
		Books.touch(reader, t, t, 0, reader.mWidth / 10.0F, reader.mHeight / 2.0F);
		Books.touch(reader, t, t + 20, 2, reader.mWidth / 3.0F, reader.mHeight / 2.0F);
		Books.touch(reader, t, t + 40, 1, reader.mWidth / 3.0F, reader.mHeight / 2.0F);
	}

	@Test
	public void cropTabTakesOffMarginsByHandOrToTheZoomedPartAndPutsThemBack() throws Exception {
		// With no crop set, the original button only shows the no_crop_current toast.
		cropTab(R.id.tab03_orginal_corp_button);
		assertEquals(reader.getString(R.string.no_crop_current), ShadowToast.getTextOfLatestToast());

		// Manual crop hides the bars and shows confirm. Cancelling after a drag leaves status 0,
		// so a drag alone changes nothing.
		cropTab(R.id.tab03_manle_corp_button);
		assertFalse(reader.findViewById(R.id.tablogic_layout).isShown());
		assertTrue(reader.findViewById(R.id.confirm_manualcrop).isShown());
		dragLeftEdge();
		reader.findViewById(R.id.cancel_manualcrop).performClick();
		assertFalse(reader.findViewById(R.id.confirm_manualcrop).isShown());
		assertEquals(0, reader.mSettings.getCropStatus());

		// Confirming the same drag stores status 2, and the page narrows below the 90% mark.
		cropTab(R.id.tab03_manle_corp_button);
		dragLeftEdge();
		reader.findViewById(R.id.confirm_manualcrop).performClick();
		assertEquals(2, reader.mSettings.getCropStatus());
		waitForWidth("page cropped by hand", true);
		assertFalse(reader.findViewById(R.id.confirm_manualcrop).isShown());

		// The manual button stays pressed while its mode is active. The original button then
		// brings back the full width.
		Books.menuKey(reader);
		reader.findViewById(R.id.tab_crop).performClick();
		assertTrue(reader.findViewById(R.id.tab03_manle_corp_button).isPressed());
		reader.findViewById(R.id.tab03_orginal_corp_button).performClick();
		waitForWidth("whole page", false);

		// Fitted width is read before zooming, so a view more than twice as wide proves the double
		// tap zoomed in. The waits around the two presses keep them apart from earlier input.
		int fitted = reader.mDocument.getCurrentView().getWidth();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Books.press(reader, 160, 200, 40);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Books.press(reader, 160, 200, 40);
		Books.until("zoomed page", () -> reader.mDocument.pageLoaded && reader.mDocument.getCurrentView() != null
				&& reader.mDocument.getCurrentView().getWidth() > 2 * fitted);
		// The see button needs a zoomed page. Its image_zoom_crop view sets status 3 when clicked
		// and hides itself, and the page then narrows to the zoomed part.
		cropTab(R.id.tab03_see_corp_button);
		assertTrue(reader.findViewById(R.id.image_zoom_crop).isShown());
		reader.findViewById(R.id.image_zoom_crop).performClick();
		assertEquals(3, reader.mSettings.getCropStatus());
		assertFalse(reader.findViewById(R.id.image_zoom_crop).isShown());
		waitForWidth("zoomed part", true);
	}

	@Test
	public void aLongPressBesideTheTextOffersTheCropChoices() throws Exception {
		reader.mSettings.setFlipPageStatus(false); // the settings screen's "page turn animation" off
		// A one-second press at mid-width and 60% of the height opens a dialog of crop choices.
		Books.press(reader, reader.mWidth / 2.0F, reader.mHeight * 0.6F, 1000);
		Dialog crop = ShadowDialog.getLatestDialog();
		assertTrue(crop.isShowing());
		// The second button crops to the text, which is status 1 and a narrower page.
		crop.findViewById(R.id.share_dialog_button2).performClick();
		assertEquals(1, reader.mSettings.getCropStatus());
		assertFalse(crop.isShowing());
		waitForWidth("page cropped to its text", true);

		Books.press(reader, reader.mWidth / 2.0F, reader.mHeight * 0.6F, 1000);
		crop = ShadowDialog.getLatestDialog();
		// The third button sets status 0 and opens the manual crop view instead.
		crop.findViewById(R.id.share_dialog_button3).performClick();
		assertEquals(0, reader.mSettings.getCropStatus());
		assertFalse(crop.isShowing());
		assertTrue(reader.findViewById(R.id.confirm_manualcrop).isShown());
	}
}
