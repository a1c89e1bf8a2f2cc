/*
 * These tests drive the book search in two ways. In the first, the reader's search button opens
 * the search list, the chosen hit goes back to the reader as a result code, and the reader turns
 * to that page and draws the hit inverted. In the second, the SearchAction singleton is run
 * directly with a listener that logs each callback in order. The first test's reader controller is
 * closed in tearDown. The second test opens its own PdfDocument and must detach the listener and
 * clear the singleton's results itself, because the singleton keeps its state between runs.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.pdfreader.contents.ContentsItem;
import com.dalralio.pdfreader.search.SearchListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Searching the book: the list of hits, the page of the chosen hit, and the engine's search from a page on. */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {
	private ActivityController<PdfReaderActivity> reader;

	@After
	public void tearDown() {
		// JUnit makes a new instance for each test, so reader stays null in the test that never
		// opens one.
		if (reader != null) {
			Books.close(reader);
		}
	}

	/** Dark pixels among those of the rectangle, as a share. */
	private static float dark(Bitmap bitmap, int left, int top, int right, int bottom) {
		int dark = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// Only the low byte, the blue channel, is read. On the page's grey and
				// black-and-white pixels that byte stands for brightness, so anything below half
				// counts as dark.
				dark += (bitmap.getPixel(x, y) & 0xFF) < 0x80 ? 1 : 0;
			}
		}
		// The count is divided by the rectangle's area: a 50 by 8 rectangle has 400 pixels, and
		// 250 dark ones give 0.625.
		return dark / (float) ((right - left) * (bottom - top));
	}

	@Test
	public void searchListsHitsAndTheReaderMarksTheChosenOne() throws Exception {
		Device.mountStorage(true);
		File book = Books.book("book.pdf");
		reader = Books.fromShelf(book, Books.row(book, 1));
		PdfReaderActivity activity = reader.get();
		Books.waitForPage(activity, 1);
		activity.findViewById(R.id.top_search).performClick();
		// The reader starts the search list for a result, and the intent recorded here is what
		// builds it.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class, started.intent).setup().get();
		((EditText) search.findViewById(R.id.search_keyword)).setText("Needle");
		search.findViewById(R.id.search_button).performClick();
		ListView hits = (ListView) search.findViewById(R.id.search_result_list);
		// Two hits are not enough on their own: the status must also read "found", which shows the
		// search has finished and no more rows will come.
		Books.until("search end", () -> hits.getAdapter().getCount() == 2 && ((android.widget.TextView) search
				.findViewById(R.id.search_status)).getText().toString().startsWith(search.getString(R.string.search_found)));
		assertTrue(hits.getAdapter().getItem(1).toString().contains("needle"));
		hits.performItemClick(null, 1, 1);
		assertTrue(search.isFinishing());
		// The result code carries the chosen hit's page, which is 4 for the second row.
		assertEquals(4, shadowOf(search).getResultCode());

		// The two activities are built separately, so the search list's result is handed to the
		// reader by hand.
		shadowOf(activity).receiveResult(started.intent, shadowOf(search).getResultCode(), null);
		// After the turn, the word's rectangle must be mostly dark while the left margin of the
		// same line stays light, which shows that only the hit is inverted.
		Books.waitForPage(activity, 4);
		// "a needle here" sits on the third line; the hit is drawn inverted, white on black.
		Books.until("marked hit", () -> dark(activity.mReaderView.getBitmap(), 60, 138, 110, 146) > 0.5f
				&& dark(activity.mReaderView.getBitmap(), 5, 138, 30, 146) < 0.1f);
	}

	@Test
	public void searchFromAPageAddsItsHitsToTheEarlierOnes() throws Exception {
		Device.mountStorage(true);
		File book = Books.book("book.pdf");
		PdfDocument document = new PdfDocument();
		document.initOpen(book.getPath(), "", 5, null, 0);
		final List<String> events = new ArrayList<String>();
		SearchAction action = SearchAction.getInstance();
		action.setListener(new SearchCallback() {
			public void onNewDataRefresh() {
				events.add("hits");
			}

			public void onSearchEnd() {
				events.add("end");
			}

			public void onProcess() {
				events.add("page");
			}
		});
		// The arguments are the keyword, the first page to search and a flag: true starts a new
		// hit list, while false adds to the earlier hits, as the later runs show.
		action.setSearchInfo("needle", 1, true);
		action.startSearch();
		Books.until("search end", () -> events.contains("end"));
		// Each page searched logs "page", each batch of new hits logs "hits", and the run ends
		// with a single "end".
		assertEquals("[page, page, hits, page, page, hits, page, end]", events.toString());
		action.setSearchInfo("needle", 3, false);
		action.startSearch();
		// The first run logged eight events, at indices 0 to 7, so an "end" past index 7 can only
		// come from the second run.
		Books.until("second end", () -> events.lastIndexOf("end") > 7);
		// Searching from page 3 with the flag false keeps the two earlier hits and adds the one on
		// page 4.
		assertEquals(3, action.getArrSearchContent().size());
		assertEquals(4, ((ContentsItem) action.getArrSearchContent().get(2)).getPageNo());
		action.setSearchInfo("needle", 3, true);
		action.startSearch();
		Books.until("third end", () -> events.lastIndexOf("end") > 12);
		// With the flag true, the earlier hits are dropped and only the hit from page 3 onward
		// remains.
		assertEquals(1, action.getArrSearchContent().size());
		// The singleton outlives this test, so its listener and hit list are reset for the tests
		// that follow.
		action.setListener(null);
		action.clear();
		document.close();
	}
}
