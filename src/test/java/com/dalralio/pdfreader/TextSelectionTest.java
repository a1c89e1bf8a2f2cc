/*
 * These tests long-press the word "quick" on page 1 and use the buttons of the selection popup.
 * Copy is tested first, then dragging the right handle widens the selection. The popup's bookmark,
 * web search, in-book search and translate buttons follow; with no dictionary installed, translate
 * offers an install dialog. setUp waits for the page's pixels so the press lands on drawn text.
 * click moves the popup to its right-hand buttons when the wanted one is not shown.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.pdfreader.search.SearchListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A long press on a word selects it, and the selection's popup acts on the word. */
@RunWith(RobolectricTestRunner.class)
public class TextSelectionTest {
	private Context context;
	private ActivityController<PdfReaderActivity> reader;
	private PdfReaderActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.mountStorage(true);
		context = RuntimeEnvironment.getApplication();
		File book = Books.book("book.pdf");
		reader = Books.fromShelf(book, Books.row(book, 1));
		activity = reader.get();
		Books.waitForPage(activity, 1);
		// The page is on screen once its pixels are drawn.
		Books.until("page pixels", () -> Books.hasInk(activity.mReaderView.getBitmap()));
	}

	@After
	public void tearDown() {
		Books.close(reader);
	}

	/** Long-presses the word "quick" of "The quick brown fox". */
	private void selectQuick() throws InterruptedException {
		// The press lands at x 100, y 112, where "quick" sits on the first line.
		Books.press(activity, 100, 112, 700);
		// The selection counts as made once the popup's copy button is on screen.
		Books.until("selection popup", () -> Books.shown(activity, context.getString(R.string.select_button_copy)) != null);
	}

	/** Selects "quick" and clicks the popup's button. */
	private void selectQuickAndClick(int button) throws InterruptedException {
		selectQuick();
		click(button);
	}

	private void click(int button) {
		View view = Books.shown(activity, context.getString(button));
		// The popup shows only some of its buttons at a time, and the switch-right button reveals
		// the rest.
		if (view == null) {
			Books.shown(activity, context.getString(R.string.select_button_switch_right)).performClick();
			view = Books.shown(activity, context.getString(button));
		}
		view.performClick();
	}

	@Test
	public void longPressSelectsTheWordAndTheHandleWidensIt() throws Exception {
		selectQuickAndClick(R.string.select_button_copy);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("quick", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The right handle, dragged to the end of the line, takes in the words up to there.
		selectQuick();
		// A copy of the right handle's point is taken and used as the start of the drag.
		Point handle = new Point(TextSelectAction.getInstanse().getSelectCursorPointRight());
		long time = SystemClock.uptimeMillis();
		Books.touch(activity, time, time, MotionEvent.ACTION_DOWN, handle.x, handle.y);
		for (int i = 1; i <= 5; i++) {
			// Five moves, each 22 pixels further right and all 28 pixels down, come 20 ms apart;
			// the finger lifts 110 pixels right of the handle at 120 ms.
			Books.touch(activity, time, time + i * 20, MotionEvent.ACTION_MOVE, handle.x + i * 22, handle.y + 28);
		}
		Books.touch(activity, time, time + 120, MotionEvent.ACTION_UP, handle.x + 110, handle.y + 28);
		click(R.string.select_button_copy);
		// The widened selection copies the whole "quick brown fox", shows the copy toast and hides
		// the handles.
		assertEquals("quick brown fox", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(context.getString(R.string.select_copy_text), ShadowToast.getTextOfLatestToast());
		assertFalse(TextSelectAction.getInstanse().isSelectCursorShown());
	}

	@Test
	public void popupBookmarksSearchesAndLooksUpTheWord() throws Exception {
		selectQuickAndClick(R.string.select_button_bookmark);
		// The bookmark is stored under the key "1" for page 1 and takes the selected word as its
		// title.
		assertEquals("quick", BookmarkManager.getInstance().findBookmark("1").getTitle());

		ShadowActivity shadow = shadowOf(activity);
		selectQuickAndClick(R.string.select_button_baidu);
		Intent web = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web search opens a view intent whose address ends with the word as the wd parameter.
		assertTrue(web.getDataString().endsWith("wd=quick"));

		selectQuickAndClick(R.string.select_button_pdf);
		ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
		assertEquals(SearchListActivity.class.getName(), search.intent.getComponent().getClassName());
		// The in-book search starts the search list for a result, with the word as its keyword.
		assertEquals("quick", search.intent.getStringExtra("KEY_SEARCH_KEYWORD"));

		// No dictionary app is installed: the reader offers to install one.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		selectQuickAndClick(R.string.select_button_translate);
		Dialog install = ShadowDialog.getLatestDialog();
		assertTrue(install.isShowing());
		// Checking is turned off again so the store intent started by the confirm button can be
		// recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		install.findViewById(R.id.goto_dialog_button_confirm).performClick();
		assertEquals("market://details?id=com.socialnmobile.colordict", shadow.getNextStartedActivity().getDataString());
	}
}
