/*
 * Checks the menu bars that the menu key toggles: the title, the page counter, the bookmark button
 * and the jump-back button. It also checks that pair display refuses the crop and comment tabs.
 * Each test opens a fresh reader, which starts at 1/5, and closes it afterwards. drag is also used
 * by LightTabTest; it moves a seek bar with touch events, so the bar's own touch handling runs.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {
	private ActivityController<PdfReaderActivity> controller;
	private PdfReaderActivity reader;

	@Before
	public void openBook() throws Exception {
		controller = Books.open(null);
		reader = controller.get();
	}

	@After
	public void closeBook() {
		Books.close(controller);
	}

	private String text(int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that Robolectric's shadow recorded for the background drawable, so
	 * selector drawables can be compared by id.
	 */
	private int background(int id) {
		return shadowOf(reader.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Drags the seek bar's thumb to the given fraction of its track. */
	static void drag(SeekBar bar, float fraction) {
		long t = SystemClock.uptimeMillis();
		// Padding is left out of the track. For a bar 300 wide with 20 of padding on each side,
		// 0.75 gives x = 20 + 0.75 × 260 = 215.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2.0F;
		// Down, move and up all share down time t and land on the same point, so the thumb jumps
		// there as it would for a tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void menuKeyShowsTheBarsWhoseButtonsMarkJumpAndGoBack() throws Exception {
		View bars = reader.findViewById(R.id.tablogic_layout);
		// The bars start hidden. The first menu key shows them, with no jump-back button, since no
		// jump has been made yet.
		assertFalse(bars.isShown());
		Books.menuKey(reader);
		assertTrue(bars.isShown());
		assertEquals("book", text(R.id.top_title));
		assertEquals("1/5", text(R.id.default_pageno_title));
		assertFalse(reader.findViewById(R.id.top_jump_pre).isShown());
		assertEquals(R.drawable.no_bookmark_selector, background(R.id.top_bookmark));

		// Adding a bookmark shows the success toast and hides the bars, and the button then
		// carries the delete drawable.
		reader.findViewById(R.id.top_bookmark).performClick();
		assertEquals(reader.getString(R.string.add_bookmark_succ), ShadowToast.getTextOfLatestToast());
		assertFalse(bars.isShown());
		Books.menuKey(reader);
		assertEquals(R.drawable.bookmark_deletor, background(R.id.top_bookmark));

		// Three quarters of the track lands on page 4 of 5.
		drag((SeekBar) reader.findViewById(R.id.default_SeekBar), 0.75F);
		Books.waitForPage(reader, 4);
		// Two presses hide the bars and show them again; the checks that follow then see page 4,
		// which has no bookmark, and the jump-back button that the seek made visible.
		Books.menuKey(reader);
		Books.menuKey(reader);
		assertEquals("4/5", text(R.id.default_pageno_title));
		assertEquals(R.drawable.no_bookmark_selector, background(R.id.top_bookmark));
		assertTrue(reader.findViewById(R.id.top_jump_pre).isShown());
		// Jump-back returns to page 1, where the seek started.
		reader.findViewById(R.id.top_jump_pre).performClick();
		Books.waitForPage(reader, 1);

		// While the bars are showing, the menu key hides them.
		Books.menuKey(reader);
		assertFalse(bars.isShown());
	}

	@Test
	public void twoPagesSideBySideRefuseCroppingAndComments() throws Exception {
		Books.menuKey(reader);
		// Pair display sets display model 1. The test waits for that and for a loaded page before
		// it tries the tabs.
		reader.findViewById(R.id.top_pair_display).performClick();
		Books.until("two pages", () -> AppSettings.getSettingInstanse().getmPageDisplayModel() == 1
				&& reader.mDocument.pageLoaded);
		String refused = reader.getString(R.string.pair_page_display_model_tips);
		Books.menuKey(reader);
		reader.findViewById(R.id.tab_crop).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertFalse(reader.findViewById(R.id.tab_above_view_tab_corp).isShown());
		// The toast record is cleared, so the next assertion proves that the comment tab shows the
		// refusal itself.
		ShadowToast.reset();
		reader.findViewById(R.id.tab_annot).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertFalse(reader.findViewById(R.id.comment_control_listview).isShown());
	}
}
