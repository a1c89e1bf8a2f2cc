/*
 * Tests the shelf's file manager and intelligent scan on a 480 by 800 dp screen. Files are made on
 * the prepared storage, some of them shelved, and then the import view is driven by clicks and
 * long clicks. Helpers find an item's cell by its name label, open its action dialog and press a
 * button, confirm alerts, and read the list's texts and the shelved paths from BooksDBProvider.
 * Expected lists are flat texts per item: the name, then the type or Folder, then the size or item
 * count.
 */
package com.dalralio.bookmanager.folderlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.preview.BookIconFactory;
import com.dalralio.bookmanager.view.Shelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class FolderAdapterTest {
	/** The shelved files by name. */
	static List<String> shelved() {
		// The query sorts by _abspath and only file names are kept, so comparisons do not depend
		// on the storage root.
		List<String> names = new ArrayList<String>();
		Cursor cursor = Shelf.context().getContentResolver().query(BooksDBProvider.CONTENT_URI,
				new String[] { "_abspath" }, null, null, "_abspath");
		while (cursor.moveToNext()) {
			names.add(new File(cursor.getString(0)).getName());
		}
		cursor.close();
		return names;
	}

	/** The file manager's item with the name, as its cell. */
	static View item(Shelf shelf, String name) {
		for (View label : Shelf.all(shelf.find(R.id.shelf_folder_list), R.id.item_folder_name)) {
			if (name.contentEquals(((TextView) label).getText())) {
				// The label's parent is the whole cell, the view that takes clicks and long
				// clicks.
				return (View) label.getParent();
			}
		}
		// The failure names the item and everything the list shows.
		throw new AssertionError("no item " + name + " in " + Shelf.texts(shelf.find(R.id.shelf_folder_list)));
	}

	static void open(Shelf shelf, String name) {
		item(shelf, name).performClick();
		// Settling after the click lets the opened folder load before the list is read.
		shelf.settle();
	}

	/** Opens the item's action dialog and taps the button. */
	static void action(Shelf shelf, String name, int button) {
		item(shelf, name).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shelf.settle();
	}

	static void ok(Shelf shelf) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shelf.settle();
	}

	static List<String> listed(Shelf shelf) {
		return Shelf.texts(shelf.find(R.id.shelf_folder_list));
	}

	@Test
	public void fileManagerBrowsesTheStorageAndActsOnItsItems() throws Exception {
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		Shelf.pdf("Books/b.pdf");
		Shelf.pdf("x/c.pdf");
		Files.write(new File(Device.STORAGE, "Books/notes.txt").toPath(), "hello".getBytes());
		Shelf shelf = Shelf.start();
		shelf.click(R.id.shelf_import);
		// At /storage the only entry is sdcard0, with 2 items: the Books and x folders.
		assertEquals(List.of("sdcard0", "Folder", "2 items"), listed(shelf));
		assertEquals("/storage", ((TextView) shelf.find(R.id.shelf_folder_path)).getText().toString());
		open(shelf, "sdcard0");
		assertEquals(List.of("Books", "Folder", "3 items", "x", "Folder", "1 items"), listed(shelf));
		open(shelf, "Books");
		// In Books the unshelved b comes before the shelved a, then notes.txt. Each PDF is 193
		// bytes and the note is 5, the length of hello.
		assertEquals(List.of("b", "PDF", "193.00 B", "a", "PDF", "193.00 B", "notes.txt", "TXT", "5.00 B"),
				listed(shelf));

		// other files get their type's icon
		ImageView icon = item(shelf, "notes.txt").findViewById(R.id.item_folder_img);
		// A file that is not a book gets a layered icon, while a PDF reuses the single shared PDF
		// cover icon.
		assertTrue(icon.getDrawable() instanceof LayerDrawable);
		assertSame(BookIconFactory.getInstance().getPdfCoverIcon(),
				((ImageView) item(shelf, "b").findViewById(R.id.item_folder_img)).getDrawable());
		open(shelf, "b");
		// Opening a book starts an activity with the book's absolute path in the abspath extra.
		assertEquals("/storage/sdcard0/Books/b.pdf",
				shadowOf(shelf.activity).getNextStartedActivity().getStringExtra("abspath"));
		// For an unshelved book the book_info button adds it to the shelf. For a shelved one the
		// same button reads Remove from shelf and takes the book off.
		action(shelf, "b", R.id.book_info);
		assertEquals(List.of("a.pdf", "b.pdf"), shelved());
		item(shelf, "a").performLongClick();
		assertTrue(Shelf.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Remove from shelf"));
		ShadowDialog.getLatestDialog().findViewById(R.id.book_info).performClick();
		shelf.settle();
		assertEquals(List.of("b.pdf"), shelved());

		// Renaming to e renames both the file on storage and its shelf entry, and keeps the .pdf
		// extension.
		action(shelf, "b", R.id.book_rename);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.rename_edit)).setText("e");
		ok(shelf);
		assertEquals(List.of("e.pdf"), shelved());
		assertTrue(new File(Device.STORAGE, "Books/e.pdf").isFile());

		// Removing notes.txt and confirming deletes the file from storage.
		action(shelf, "notes.txt", R.id.book_remove);
		ok(shelf);
		assertFalse(new File(Device.STORAGE, "Books/notes.txt").exists());
		// books on the shelf come after the others
		assertEquals(List.of("a", "PDF", "193.00 B", "e", "PDF", "193.00 B"), listed(shelf));

		shelf.click(R.id.folder_up);
		// The folder's info shows its path and its item count.
		action(shelf, "x", R.id.book_info_folder);
		assertTrue(Shelf.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("/storage/sdcard0/x\n1 items"));
		shelf.click(R.id.folder_up);
		assertEquals(List.of("sdcard0", "Folder", "2 items"), listed(shelf));
		shelf.click(R.id.folder_up);
		// Going up past /storage leaves the file manager and shows the shelf again, still with one
		// book.
		assertEquals(View.VISIBLE, shelf.find(R.id.shelf_books_layout).getVisibility());
		assertTrue(Shelf.texts(shelf.view).contains("All books ( 1 ) "));
	}

	@Test
	public void intelligentScanFindsTheBooksUnderAFolderAndImportsTheCheckedOrAll() throws Exception {
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		Shelf.pdf("Books/b.pdf");
		Shelf.pdf("x/y/c.pdf");
		Shelf.pdf("x/.hidden/d.pdf");
		Shelf shelf = Shelf.start();
		shelf.click(R.id.shelf_import);
		open(shelf, "sdcard0");
		shelf.activity.findViewById(R.id.switcher_result_local).performClick();
		shelf.settle();
		// From sdcard0 the scan finds books in subfolders but skips the hidden folder, so d is
		// missing. The shelved a is listed after an On shelf header.
		assertEquals(List.of("b", "PDF", "193.00 B", "c", "PDF", "193.00 B", "On shelf", "a", "PDF", "193.00 B"),
				listed(shelf));

		((CheckBox) item(shelf, "c").findViewById(R.id.intelligen_scan_checkbox)).setChecked(true);
		// Import checked shelves only c, and no cancel toast appears. Import all then adds b and
		// returns to the shelf with three books.
		shelf.click(R.id.folder_import_checked);
		assertEquals(List.of("a.pdf", "c.pdf"), shelved());
		assertNotEquals("Import cancelled", ShadowToast.getTextOfLatestToast());

		shelf.click(R.id.folder_import_all);
		assertEquals(List.of("a.pdf", "b.pdf", "c.pdf"), shelved());
		assertEquals(View.VISIBLE, shelf.find(R.id.shelf_books_layout).getVisibility());
		assertTrue(Shelf.texts(shelf.view).toString(), Shelf.texts(shelf.view).containsAll(
				List.of("All books ( 3 ) ", "a", "b", "c")));
	}

	@Test
	public void booksAreListedByNameLowerBeforeUpperCaseAndLettersBeforeChineseByPinyin() throws Exception {
		Shelf.card();
		// Files named 中文, B, 安, b and a are expected in the order a, b, B, 安, 中文. Latin letters
		// come first with lower case before upper, then Chinese ordered by pinyin, an for 安 before
		// zhong for 中.
		for (String name : new String[] { "中文", "B", "安", "b", "a" }) {
			Shelf.pdf("Books/" + name + ".pdf");
		}
		Shelf shelf = Shelf.start();
		shelf.click(R.id.shelf_import);
		open(shelf, "sdcard0");
		open(shelf, "Books");
		List<String> names = new ArrayList<String>();
		for (View label : Shelf.all(shelf.find(R.id.shelf_folder_list), R.id.item_folder_name)) {
			names.add(((TextView) label).getText().toString());
		}
		assertEquals(List.of("a", "b", "B", "安", "中文"), names);
	}

	@Test
	public void aRowOutOfRangeFallsBackToTheFirst() throws Exception {
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		Shelf.shelve(Shelf.pdf("Books/b.pdf"));
		Shelf shelf = Shelf.start();
		shelf.click(R.id.shelf_import);
		open(shelf, "sdcard0");
		open(shelf, "Books");
		for (int id : new int[] { R.id.shelf_books_list, R.id.shelf_folder_list }) {
			android.widget.ListAdapter adapter = ((ListView) shelf.find(id)).getAdapter();
			RowItems first = (RowItems) adapter.getItem(0);
			// Asking for the row at getCount, one past the end, must give the same items as row 0,
			// in both the shelf list and the folder list.
			RowItems beyond = (RowItems) adapter.getItem(adapter.getCount());
			assertEquals(first.items, beyond.items);
		}
	}
}
