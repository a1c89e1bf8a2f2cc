/*
 * Checks that buying and downloading issue 107 leaves its book row without a mark, and that a
 * later launch of the app, once its store is opened again, fills that row with the server's page
 * and picture. Both halves read the row through the books content provider with mark(). The second
 * half builds a fresh MainActivity from the launcher intent instead of reusing the first one.
 */
package com.dalralio.bookstore.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.Store;
import com.dalralio.bookstore.activity.BookDetailActivity;
import com.dalralio.standin.Billing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookmarkSyncActionTest {

	@Test
	public void nextStoreVisitCopiesTheServersMarksIntoTheBookRows() throws Exception {
		MainActivity activity = Store.open();
		Store.register(activity, "reader@mail.example", "secret1");
		Billing.pay(Store.server, "reader@mail.example", "107");
		BookDetailActivity detail = Store.detail(activity, "tech", 7, 0);
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		File book = new File(AppSettings2.getAutoStoreDownloadDirectory(activity), "issue-107.pdf");
		Store.until(book::isFile);
		// Right after the download the row holds page 0 and no picture, so mark() gives "0|null".
		// The marks are copied only on the later visit.
		assertEquals("0|null", mark(activity));

		// the next start opens the store again, and its home page brings the marks
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		MainActivity next = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		next.findViewById(R.id.network_layout).performClick();
		// The test polls instead of asserting once, because the marks arrive with a network reply.
		// The row must end as page 2 with the inside picture address.
		Store.until(() -> "2|http://shop.example/images/inside-107.png".equals(mark(next)));
	}

	/** Page and picture of the book row of issue 107. */
	static String mark(MainActivity activity) {
		Cursor row = activity.getContentResolver().query(BooksDBProvider.CONTENT_URI, BooksDBProvider.PROJECTION, "_mark1=?",
				new String[] { "107" }, null);
		try {
			assertTrue(row.moveToFirst());
			// Columns 3 and 4 of the provider's projection are read as page and picture. A null
			// picture string becomes the text "null" when concatenated.
			return row.getInt(3) + "|" + row.getString(4);
		} finally {
			row.close();
		}
	}
}
