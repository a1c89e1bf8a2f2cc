/*
 * Checks bookmarks both through the reader's top bookmark button and directly through the
 * BookmarkManager singleton. The manager saves a book's bookmarks as rows keyed by the book's
 * absolute path and loads them back from there. Each direct test sets the manager's context first
 * and releases the singleton at the end.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.BooksDBProvider;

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

/** The reader's bookmarks of a book, kept in the shelf's database. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
	private Context context;
	private ActivityController<PdfReaderActivity> reader;
	private File book;

	@Before
	public void setUp() throws Exception {
		Device.mountStorage(true);
		context = RuntimeEnvironment.getApplication();
		book = Books.book("book.pdf");
	}

	@After
	public void tearDown() {
		if (reader != null) {
			Books.close(reader);
		}
	}

	/**
	 * Inserts a shelf row starting on the page, opens the reader from it and waits until that page
	 * shows; the controller is kept for tearDown.
	 */
	private PdfReaderActivity open(int page) throws InterruptedException {
		reader = Books.fromShelf(book, Books.row(book, page));
		Books.waitForPage(reader.get(), page);
		return reader.get();
	}

	@Test
	public void bookmarkOfThePageIsAddedKeptAndDeleted() throws Exception {
		PdfReaderActivity activity = open(2);
		// On a page without a bookmark, the button adds one and shows the success toast.
		activity.findViewById(R.id.top_bookmark).performClick();
		assertEquals(context.getString(R.string.add_bookmark_succ), ShadowToast.getTextOfLatestToast());
		Books.close(reader);

		activity = open(2);
		// After reopening, the bookmark is found under the page key "2", so closing the reader
		// kept it.
		assertNotNull(BookmarkManager.getInstance().findBookmark("2"));
		// With a bookmark on the page, the button asks first, and the positive button deletes it.
		activity.findViewById(R.id.top_bookmark).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(BookmarkManager.getInstance().findBookmark("2"));
		Books.close(reader);

		open(2);
		// The deletion also holds after reopening: no bookmarks are loaded.
		assertEquals(0, BookmarkManager.getInstance().size());
	}

	@Test
	public void savedBookmarksLoadAgainAndReplaceTheirRows() {
		BookmarkManager manager = BookmarkManager.getInstance();
		manager.setContext(context);
		String path = book.getAbsolutePath();
		// The third argument is the key that findBookmark uses; a title containing # is refused
		// with false.
		assertTrue(manager.saveBookmark("Chapter", "1", "3", false));
		assertTrue(manager.saveBookmark("Later", "2", "5", false));
		assertFalse(manager.saveBookmark("a#b", "3", "4", false));
		manager.saveBookmarks(path);
		// Saving twice still leaves two rows for the path, so each save replaces the book's rows
		// instead of adding to them.
		manager.saveBookmarks(path);
		Cursor rows = context.getContentResolver().query(BooksDBProvider.BOOKMARKS_URI, null, "bookmarkskey=?", new String[] { path }, null);
		assertEquals(2, rows.getCount());
		rows.close();
		// Another path has no rows, so its load gives none.
		manager.loadBookmarks("other.pdf");
		assertEquals(0, manager.size());
		manager.loadBookmarks(path);
		assertEquals(2, manager.size());
		assertEquals("Later", manager.findBookmark("5").getTitle());
		manager.removeBookmark(manager.findBookmark("3"));
		manager.removeBookmark(manager.findBookmark("5"));
		// Saving with no bookmarks left removes the path's rows, so the following load finds zero.
		manager.saveBookmarks(path);
		manager.loadBookmarks(path);
		assertEquals(0, manager.size());
		BookmarkManager.release();
	}

	@Test
	public void renamingToATitleWithStoredDelimitersKeepsEveryBookmark() {
		BookmarkManager manager = BookmarkManager.getInstance();
		manager.setContext(context);
		String path = book.getAbsolutePath();
		assertTrue(manager.saveBookmark("Chapter", "1", "3", false));
		assertTrue(manager.saveBookmark("Later", "2", "5", false));
		// Titles containing *, @ or # are expected not to replace the saved ones: after saving and
		// loading, both bookmarks are there with their first titles.
		manager.updateTitle(manager.findBookmark("3"), "Part *1");
		manager.updateTitle(manager.findBookmark("5"), "Notes @ #2");
		manager.saveBookmarks(path);
		manager.loadBookmarks(path);
		assertEquals(2, manager.size());
		assertEquals("Chapter", manager.findBookmark("3").getTitle());
		assertEquals("Later", manager.findBookmark("5").getTitle());
		BookmarkManager.release();
	}
}
