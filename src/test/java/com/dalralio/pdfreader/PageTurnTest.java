/*
 * Checks page turning by the on-screen buttons and by the multi-turn pad, and the order in which
 * Back closes panels. open writes two settings-screen booleans to the default shared preferences
 * before the reader starts, so each test calls it once, first, with its own pair. click idles the
 * main looper after every click, so posted work runs before the next check.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.dalralio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageTurnTest {
	private ActivityController<PdfReaderActivity> controller;
	private PdfReaderActivity reader;

	/** Opens the book with the settings screen's turn mode and turn buttons choices. */
	private void open(boolean traditional, boolean buttons) throws Exception {
		// commit writes the values at once, so the reader started next reads them.
		android.content.Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.vertival_scroll), traditional)
				.putBoolean(app.getString(R.string.removeflipbutton), buttons).commit();
		controller = Books.open(null);
		reader = controller.get();
	}

	@After
	public void closeBook() {
		Books.close(controller);
	}

	private void click(int id) {
		reader.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens the side menu through top_content on the menu bars and checks that it opened.
	 */
	private void openSideMenu() {
		Books.menuKey(reader);
		click(R.id.top_content);
		assertTrue(reader.menuScrollLayout.isOpen());
	}

	@Test
	public void turnButtonsTurnPagesAndFade() throws Exception {
		open(true, true);
		assertTrue(reader.findViewById(R.id.button_next).isShown());
		click(R.id.button_next);
		Books.waitForPage(reader, 2);
		// One second after the turn, the buttons have faded to alpha 255 − 8 × 28 = 31.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(255 - 8 * 28, reader.mRAlpha);
		click(R.id.button_prev);
		Books.waitForPage(reader, 1);

		// With the side menu open, a tap on prev is tried while the reader is on page 1.
		openSideMenu();
		click(R.id.button_prev);
		assertFalse("the tap closes the side menu only", reader.menuScrollLayout.isOpen());
		assertEquals(1, reader.mDocument.getPageIndex());
	}

	@Test
	public void thePadTurnsPagesShowsTheMenuAndGivesWayToTheSideMenu() throws Exception {
		// With the traditional option off, the side buttons are not in the layout at all, and the
		// pad shows after two seconds.
		open(false, true);
		assertEquals(null, reader.findViewById(R.id.button_next));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(reader.mMulTurnPageToolbar.isShowing());
		ViewGroup pad = (ViewGroup) reader.mMulTurnPageToolbar.getContentView();
		// Pad children by index: 5 and 7 turn forward, 1 turns back and 4 shows the menu bars, as
		// the page waits and the final check prove.
		pad.getChildAt(5).findViewById(R.id.mul_img).performClick();
		Books.waitForPage(reader, 2);
		pad.getChildAt(7).findViewById(R.id.mul_img).performClick();
		Books.waitForPage(reader, 3);
		pad.getChildAt(1).findViewById(R.id.mul_img).performClick();
		Books.waitForPage(reader, 2);
		pad.getChildAt(4).findViewById(R.id.mul_img).performClick();
		assertTrue(reader.findViewById(R.id.tablogic_layout).isShown());

		// Opening the side menu hides the pad, and closing the menu brings the pad back.
		click(R.id.top_content);
		assertFalse(reader.mMulTurnPageToolbar.isShowing());
		reader.menuScrollLayout.toggle();
		assertTrue(reader.mMulTurnPageToolbar.isShowing());
	}

	@Test
	public void backClosesThePenBarThenTheCommentBarThenLeavesOnTheSecondPress() throws Exception {
		// Each Back press closes one layer: the pen bar, then the comment bar. After that a press
		// gives the exit toast, and only the next press finishes the reader.
		open(true, false);
		Books.menuKey(reader);
		click(R.id.tab_annot);
		AnnotationTest.tool(reader, R.drawable.comment_layout_control_pen);
		assertTrue(reader.findViewById(R.id.comment_pen_control_layout).isShown());
		reader.onBackPressed();
		assertFalse(reader.findViewById(R.id.comment_pen_control_layout).isShown());
		assertTrue(reader.findViewById(R.id.comment_control_listview).isShown());
		reader.onBackPressed();
		assertFalse(reader.findViewById(R.id.comment_control_listview).isShown());
		assertFalse(reader.isFinishing());

		reader.onBackPressed();
		assertEquals(reader.getString(R.string.activ_exit), ShadowToast.getTextOfLatestToast());
		reader.onBackPressed();
		Books.until("reader closed", reader::isFinishing);
		// The reader is already finishing; the field is cleared so closeBook is handed null and
		// not this controller.
		controller = null;
	}
}
