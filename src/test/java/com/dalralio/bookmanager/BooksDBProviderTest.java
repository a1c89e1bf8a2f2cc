/*
 * Exercises the books content provider through the app's own paths. A book passed to updateBook
 * gets a row and loses it again, and opening it sets its _opencount. Renaming a category rewrites
 * only that category's rows. The bulk import through INSRTPDFCONTENT_URI skips paths already
 * present. setUp prepares the card, and tearDown drops the ActivationManager and
 * StorageCoverManager singletons so one test's shelf does not reach the next.
 */
package com.dalralio.bookmanager;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalralio.Device;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.view.Shelf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BooksDBProviderTest {
	ContentResolver resolver;

	@Before
	public void setUp() {
		Shelf.card();
		resolver = Shelf.context().getContentResolver();
	}

	@After
	public void tearDown() {
		ActivationManager.destroy();
		StorageCoverManager.clearInstance();
	}

	/**
	 * Runs the query and closes the cursor after reading its size; a null selection counts every
	 * row.
	 */
	int count(Uri uri, String selection, String... args) {
		Cursor cursor = resolver.query(uri, null, selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The file manager's item of a book file, as it lists the folder. */
	static BookItem fileItem(File file) {
		// collectFiles fills the list with the file manager's items for the given files; with one
		// book file, the first entry is that book's item.
		ArrayList books = new ArrayList();
		ActivationManager.collectFiles(new File[] { file }, books);
		return (BookItem) books.get(0);
	}

	@Test
	public void aBookPutOnTheShelfIsCountedInItsRowAndTakenOffWithIt() throws Exception {
		File file = Shelf.pdf("Books/Novel.pdf");
		Shelf shelf = Shelf.start();
		ActivationManager manager = ActivationManager.getInstance();
		manager.updateBook(fileItem(file), true);
		assertEquals(1, count(BooksDBProvider.CONTENT_URI, "_abspath=?", file.getPath()));
		BookItem book = StorageCoverManager.peekInstance().findCoverObject(file.getPath());
		manager.openBook(book);
		shelf.settle();
		assertEquals(1, count(book.getDbUri(), "_opencount=?", "1"));

		manager.updateBook(fileItem(file), false);
		assertEquals(0, count(BooksDBProvider.CONTENT_URI, null));
	}

	@Test
	public void renamingACategoryMovesOnlyItsBooks() throws Exception {
		String[] names = { "A", "B", "C" };
		String[] categories = { "Novels", "Novels", "Poems" };
		for (String name : names) {
			Shelf.shelve(Shelf.pdf("Books/" + name + ".pdf"));
		}
		Shelf.start();
		BookItem[] books = new BookItem[3];
		for (int i = 0; i < 3; i++) {
			books[i] = StorageCoverManager.peekInstance().findCoverObject(Device.STORAGE + "/Books/" + names[i] + ".pdf");
			books[i].setCustomizeAndSave(categories[i]);
		}
		// Book A renames Novels to Stories, which moves A and B but leaves C: 2 rows in Stories, 1
		// in Poems.
		books[0].updateCustomize("Novels", "Stories");
		assertEquals(2, count(BooksDBProvider.CONTENT_URI, "_customize=?", "Stories"));
		assertEquals(1, count(BooksDBProvider.CONTENT_URI, "_customize=?", "Poems"));
		// updateSortCustomize on Stories empties the category of both its books, so 2 rows now
		// have an empty _customize.
		BookItem.updateSortCustomize("Stories");
		assertEquals(2, count(BooksDBProvider.CONTENT_URI, "_customize=?", ""));
	}

	@Test
	public void theImportSkipsPathsAlreadyThere() {
		ContentValues known = new ContentValues();
		known.put("_abspath", "/storage/sdcard0/Books/Known.pdf");
		resolver.insert(BooksDBProvider.CONTENT_URI, known);
		ContentValues fresh = new ContentValues();
		fresh.put("_abspath", "/storage/sdcard0/Books/New.pdf");
		// Only 1 of the three values is inserted: known is already in the table, and the second
		// fresh repeats the first within the batch. The table ends with 2 rows.
		assertEquals(1, resolver.bulkInsert(BooksDBProvider.INSRTPDFCONTENT_URI,
				new ContentValues[] { known, fresh, fresh }));
		assertEquals(2, count(BooksDBProvider.CONTENT_URI, null));
	}
}
