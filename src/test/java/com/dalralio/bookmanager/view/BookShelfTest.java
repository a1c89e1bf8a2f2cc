/*
 * Robolectric tests of the main shelf screen on a 480 by 800 dp layout, driven through the Shelf
 * helper. They cover shelved books and their grid, the empty-shelf tips, categories with
 * passwords, select mode and moving, drag and drop, the book menu, downloads, opening a book in
 * the reader, and covers. Each test creates files with Shelf.pdf, adds rows with Shelf.shelve and
 * then calls Shelf.start. Results are read back from the views' texts and, through categories,
 * from the books provider. Static helpers type into dialogs, confirm alerts, build synthetic
 * touches, poll against a deadline and write the reader's thumbnail.
 */
package com.dalralio.bookmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.active.DownloadInfo;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.preview.BookIconFactory;
import com.dalralio.bookmanager.preview.ObjectBindView;
import com.dalralio.pdfreader.PdfReaderActivity;
import com.dalralio.pdfreader.PdfReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class BookShelfTest {
	/** The category each shelved file is filed under ("" for none), by file name. */
	static String categories() {
		// Rows are queried in _abspath order and printed as the file name, '=', and the category,
		// with a null category printed as nothing; for example, a filed under Study and b under
		// none gives "a.pdf=Study b.pdf=".
		StringBuilder text = new StringBuilder();
		Cursor cursor = Shelf.context().getContentResolver().query(BooksDBProvider.CONTENT_URI,
				new String[] { "_abspath", "_customize" }, null, null, "_abspath");
		while (cursor.moveToNext()) {
			String category = cursor.getString(1);
			text.append(new File(cursor.getString(0)).getName()).append('=')
					.append(category == null ? "" : category).append(' ');
		}
		cursor.close();
		// Trimming drops the space after the last entry, and an empty table gives the empty
		// string.
		return text.toString().trim();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void ok(Shelf shelf) {
		// Confirms the latest alert dialog and then settles the given shelf, like the instance
		// helper in the net-disk test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shelf.settle();
	}

	static MotionEvent touch(int action, float x, float y) {
		// The down time and the event time are both now, and the final 0 is the meta state.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** Presses the book long, carries it to the screen point and lets it go there. */
	static void drag(Shelf shelf, View book, int x, int y) {
		ListView list = shelf.find(R.id.shelf_books_list);
		int[] listAt = new int[2];
		int[] bookAt = new int[2];
		list.getLocationOnScreen(listAt);
		book.getLocationOnScreen(bookAt);
		// Touches go to the list in the list's own coordinates, so the list's screen offset is
		// subtracted from each screen point, and the 5 px shift puts the press inside the book
		// instead of on its edge.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, bookAt[0] - listAt[0] + 5, bookAt[1] - listAt[1] + 5));
		// The long click comes after the down event so the drag starts from the pressed point; the
		// move and up events below then carry the book to the target and drop it.
		book.performLongClick();
		shelf.settle();
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - listAt[0] + 5, y - listAt[1] + 5));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - listAt[0] + 5, y - listAt[1] + 5));
		// the drop on a category shrinks the book away first
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shelf.settle();
	}

	@Test
	public void shelfShowsTheShelvedBooksPaddedToFullRowsWithTitleAndCount() throws Exception {
		Shelf.card();
		for (String name : new String[] { "Books/b.pdf", "Books/a.pdf", "Books/c.pdf", "Books/d.pdf", "x/中文.pdf" }) {
			Shelf.shelve(Shelf.pdf(name));
		}
		// This file exists on the card but has no row, so it must not appear; only shelved rows
		// are listed.
		Shelf.pdf("Books/not shelved.pdf");
		Shelf shelf = Shelf.start();
		List<String> texts = Shelf.texts(shelf.view);
		assertTrue(texts.toString(), texts.containsAll(List.of("All books ( 5 ) ", "a", "b", "c", "d", "中文")));
		assertFalse(texts.contains("not shelved"));
		ListView list = shelf.find(R.id.shelf_books_list);
		// The first row's cell count is the number of columns, 4 here.
		int cells = ((ViewGroup) list.getChildAt(0)).getChildCount();
		assertEquals(4, cells);
		assertTrue(list.getChildCount() > 1);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every row has the same number of cells, so the 5 books fill 2 rows of 4, and the
			// last row is padded with 3 empty cells.
			assertEquals(cells, ((ViewGroup) list.getChildAt(i)).getChildCount());
		}
		// Only 5 cells hold a book layout, which shows the padding cells are empty.
		assertEquals(5, Shelf.all(list, R.id.item_layoutoffser).size());

		// The mode button switches to the folder view, which lists the parent folders of the
		// shelved files and no longer shows the All books title; a second click switches back.
		shelf.click(R.id.shelf_mode);
		texts = Shelf.texts(shelf.view);
		assertTrue(texts.toString(), texts.containsAll(List.of("Books by folder", "/storage/sdcard0/Books",
				"/storage/sdcard0/x", "Covers")));
		assertFalse(texts.contains("All books ( 5 ) "));
		shelf.click(R.id.shelf_mode);
		texts = Shelf.texts(shelf.view);
		assertTrue(texts.contains("All books ( 5 ) "));
		assertFalse(texts.contains("Books by folder"));
	}

	@Test
	public void emptyShelfShowsTheTips() {
		Shelf.card();
		Shelf shelf = Shelf.start();
		// An empty shelf shows only the title with the count 0, the two tips and the toolbar
		// labels, in exactly this order.
		assertEquals(List.of("All books ( 0 ) ", "Your shelf is empty.", "Tap Import to find the books on your storage.",
				"Import", "Select", "List", "More"), Shelf.texts(shelf.view));
	}

	@Test
	public void categoriesAreChosenCreatedLockedAndDeleted() throws Exception {
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		Shelf shelf = Shelf.start();
		shelf.activity.findViewById(R.id.classfication_layout).performClick();
		shelf.settle();
		// These are the default categories, in the order the list shows them.
		assertEquals(List.of("All books", "Novels", "Magazines", "Study", "Net disk", "New category"),
				Shelf.texts(shelf.find(R.id.shelf_category_list)));

		shelf.category("New category").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.category_name, "Poems");
		type(dialog, R.id.category_password, "secret");
		ok(shelf);
		// The new category is inserted before Net disk and New category, which stay last.
		assertEquals(List.of("All books", "Novels", "Magazines", "Study", "Poems", "Net disk", "New category"),
				Shelf.texts(shelf.find(R.id.shelf_category_list)));

		shelf.category("Study").performClick();
		shelf.settle();
		// An unlocked category with no books opens at once with the count 0.
		assertTrue(Shelf.texts(shelf.view).contains("Study ( 0 ) "));

		// a book filed under the locked category shows once the password is given
		Shelf.context().getContentResolver().update(BooksDBProvider.CONTENT_URI, values("_customize", "Poems"), null,
				null);
		// The update above has no selection, so it files every row, here only a.pdf, under Poems;
		// rescan is called after this direct write to the provider.
		ActivationManager.getInstance().rescan();
		shelf.category("Poems").performClick();
		shelf.settle();
		// Before the password is given, the locked category shows the count 0; a wrong password
		// shows the toast, and the category must be tapped again to retry.
		assertTrue(Shelf.texts(shelf.view).contains("Poems ( 0 ) "));
		type(ShadowDialog.getLatestDialog(), R.id.password_edit, "wrong");
		ok(shelf);
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		shelf.category("Poems").performClick();
		shelf.settle();
		type(ShadowDialog.getLatestDialog(), R.id.password_edit, "secret");
		ok(shelf);
		// After the right password the category shows its book and the count 1.
		assertTrue(Shelf.texts(shelf.view).toString(), Shelf.texts(shelf.view).containsAll(List.of("Poems ( 1 ) ", "a")));

		// Long-pressing the category and confirming removes it: the list returns to the defaults,
		// its book is filed under no category again, and its stored password is empty.
		shelf.category("Poems").performLongClick();
		ok(shelf);
		assertEquals(List.of("All books", "Novels", "Magazines", "Study", "Net disk", "New category"),
				Shelf.texts(shelf.find(R.id.shelf_category_list)));
		assertTrue(Shelf.texts(shelf.view).contains("All books ( 1 ) "));
		assertEquals("a.pdf=", categories());
		assertEquals("", AppSettings2.getPassword(Shelf.context(), "Poems"));

		// the net disk asks to sign in first
		shelf.category("Net disk").performClick();
		shelf.settle();
		assertTrue(Shelf.texts(shelf.view).containsAll(List.of("Net disk ( 0 ) ", "No files on the net disk")));
		// The sign-in prompt is read from the decor view of the latest dialog, which holds that
		// dialog's texts.
		assertTrue(Shelf.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Sign in to the net disk"));
	}

	/**
	 * Builds a ContentValues with one key and value, used for the provider updates in these tests.
	 */
	static ContentValues values(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		return values;
	}

	@Test
	public void aCategoryShowsItsOwnBooksAndALockedOnesAreHiddenFromAllBooks() throws Exception {
		Shelf.card();
		Uri a = Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		Uri b = Shelf.shelve(Shelf.pdf("Books/b.pdf"));
		Shelf.shelve(Shelf.pdf("Books/c.pdf"));
		// a is filed under Novels and b under Study, and saving a password for Study locks it.
		Shelf.context().getContentResolver().update(a, values("_customize", "Novels"), null, null);
		Shelf.context().getContentResolver().update(b, values("_customize", "Study"), null, null);
		AppSettings2.savePassword(Shelf.context(), "Study", "secret");
		Shelf shelf = Shelf.start();
		shelf.activity.findViewById(R.id.classfication_layout).performClick();
		shelf.settle();
		// All books then lists only a and c, because b is hidden by the lock; the comparison uses
		// a set, so the order of the books does not matter.
		assertEquals(Set.of("a", "c"), Set.copyOf(Shelf.texts(shelf.find(R.id.shelf_books_list))));
		shelf.category("Novels").performClick();
		shelf.settle();
		assertEquals(List.of("a"), Shelf.texts(shelf.find(R.id.shelf_books_list)));
	}

	@Test
	public void selectModeChecksBooksAndMovesThemToTheTappedCategory() throws Exception {
		Shelf.card();
		// Shelves twelve books named a to l.
		for (int i = 0; i < 12; i++) {
			Shelf.shelve(Shelf.pdf("Books/" + (char) ('a' + i) + ".pdf"));
		}
		Shelf shelf = Shelf.start();
		shelf.activity.findViewById(R.id.classfication_layout).performClick();
		shelf.settle();
		shelf.click(R.id.shelf_select);
		// The move tip shows the first time select mode is entered.
		View tip = shelf.activity.getClassificationToastView();
		assertEquals(View.VISIBLE, tip.getVisibility());
		shelf.book("a").performClick();
		shelf.book("b").performClick();
		// Checking a and b and then inverting leaves c to l checked; tapping c unchecks it again,
		// so d to l move to Novels.
		shelf.click(R.id.select_invert);
		shelf.book("c").performClick();
		shelf.category("Novels").performClick();
		shelf.settle();
		// ten books move at once
		assertEquals("a.pdf= b.pdf= c.pdf= d.pdf=Novels e.pdf=Novels f.pdf=Novels g.pdf=Novels h.pdf=Novels "
				+ "i.pdf=Novels j.pdf=Novels k.pdf=Novels l.pdf=Novels", categories());
		assertEquals(View.GONE, tip.getVisibility());
		// The move counted as one showing of the tip, and the Select label is back, so the move
		// also left select mode.
		assertEquals(1, AppSettings2.getMoveTime(Shelf.context()));
		assertTrue(Shelf.texts(shelf.view).contains("Select"));

		// more than ten move in the background
		shelf.click(R.id.shelf_select);
		// Twelve checked books all land in Study, and reopening Study shows the count 12.
		shelf.click(R.id.select_all);
		shelf.category("Study").performClick();
		shelf.settle();
		assertEquals("a.pdf=Study b.pdf=Study c.pdf=Study d.pdf=Study e.pdf=Study f.pdf=Study g.pdf=Study "
				+ "h.pdf=Study i.pdf=Study j.pdf=Study k.pdf=Study l.pdf=Study", categories());
		shelf.category("Study").performClick();
		shelf.settle();
		assertTrue(Shelf.texts(shelf.view).contains("Study ( 12 ) "));
	}

	@Test
	public void moveTipShowsOncePerStartAndAtMostThreeTimes() {
		Shelf.card();
		// movetime is preset to 2, so this start can show the tip once more before the counter
		// reaches 3.
		PreferenceManager.getDefaultSharedPreferences(Shelf.context()).edit().putInt("movetime", 2).commit();
		Shelf shelf = Shelf.start();
		View tip = shelf.activity.getClassificationToastView();
		shelf.click(R.id.shelf_select);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// Leaving and entering select mode again during the same start hides the tip, and the
		// count is 3 after that one showing.
		shelf.click(R.id.shelf_select);
		shelf.click(R.id.shelf_select);
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(3, AppSettings2.getMoveTime(Shelf.context()));
		// Clearing moveTipShown is like a new start, yet the tip stays hidden because the count
		// has already reached 3.
		AppSettings2.moveTipShown = false;
		shelf.click(R.id.shelf_select);
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void draggedBookMovesToACategoryOrIsDeletedInTheCorner() throws Exception {
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		File b = Shelf.pdf("Books/b.pdf");
		Shelf.shelve(b);
		Shelf shelf = Shelf.start();
		shelf.activity.findViewById(R.id.classfication_layout).performClick();
		shelf.settle();
		int[] at = new int[2];
		shelf.category("Study").getLocationOnScreen(at);
		// The drop point is 15 px above the top of the Study label on screen, and the drop files a
		// under Study.
		drag(shelf, shelf.book("a"), at[0], at[1] - 15);
		assertEquals("a.pdf=Study b.pdf=", categories());

		View root = shelf.activity.getWindow().getDecorView();
		// Dropping on the window's bottom-right pixel asks to delete; once confirmed, both b's row
		// and its file are gone.
		drag(shelf, shelf.book("b"), root.getWidth() - 1, root.getHeight() - 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Shelf.texts(dialog.getWindow().getDecorView()).contains(
				"Delete 1 book(s) from the shelf and from the storage?"));
		ok(shelf);
		assertEquals("a.pdf=Study", categories());
		assertFalse(b.exists());
		assertTrue(Shelf.texts(shelf.view).contains("All books ( 1 ) "));
	}

	@Test
	public void bookMenuShowsDetailsRenamesAndDeletes() throws Exception {
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		File b = Shelf.pdf("Books/b.pdf");
		Shelf.shelve(b);
		Shelf shelf = Shelf.start();
		// The menu key puts the shelf into a mode with one delete button per book, 2 here.
		shelf.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shelf.settle();
		assertEquals(2, Shelf.all(shelf.find(R.id.shelf_books_list), R.id.item_deletebtn).size());

		// In this mode a tap on a book opens the book menu, and the later taps reuse the same menu
		// dialog object.
		shelf.book("a").performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.book_info).performClick();
		assertTrue(Shelf.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
				.contains("/storage/sdcard0/Books/a.pdf"));

		shelf.book("a").performClick();
		menu.findViewById(R.id.book_rename).performClick();
		type(ShadowDialog.getLatestDialog(), R.id.rename_edit, "z");
		ok(shelf);
		// Renaming a to z renames the file in the same folder and updates its row, so the rows
		// sorted by path read "b.pdf= z.pdf=".
		assertTrue(new File(b.getParent(), "z.pdf").exists());
		assertEquals("b.pdf= z.pdf=", categories());
		assertTrue(Shelf.texts(shelf.view).containsAll(List.of("b", "z")));

		shelf.book("z").performClick();
		// Removing z through the menu removes its row.
		menu.findViewById(R.id.book_remove).performClick();
		ok(shelf);
		assertEquals("b.pdf=", categories());

		// the toolbar's delete asks for the checked books
		shelf.click(R.id.shelf_select);
		shelf.click(R.id.select_all);
		// The toolbar delete of the checked books removes both b's row and its file.
		shelf.click(R.id.select_delete);
		ok(shelf);
		assertEquals("", categories());
		assertFalse(b.exists());
	}

	/**
	 * Builds a download whose relative path is the bare file name, served from a shop folder.
	 */
	static DownloadInfo download(String name) {
		DownloadInfo info = new DownloadInfo();
		info.downloadUrl = "http://shop.example/files/" + name;
		info.relativePath = name;
		return info;
	}

	/** Runs the task on another thread, as a download does, and waits for it. */
	static void onDownloadThread(Runnable task) throws InterruptedException {
		// join gives up after 20 s without failing, so the asserts that follow catch a task that
		// has not finished.
		Thread thread = new Thread(task);
		thread.start();
		thread.join(20000);
	}

	/** Runs the app until the condition holds, for at most 20 seconds. */
	static void await(Shelf shelf, java.util.function.BooleanSupplier condition) throws InterruptedException {
		shelf.settle();
		// 400 rounds of a 50 ms sleep make about 20 s, and the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shelf.settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static BookDownloadView downloadView(Shelf shelf, String name) {
		// The download view is found inside the parent of the book's title view.
		return ((View) shelf.book(name).getParent()).findViewById(R.id.book_download);
	}

	@Test
	public void downloadsShowTheirStateAndProgressAndFailedOnesOfferARetry() throws Exception {
		Device.connect();
		Shelf.card();
		Shelf shelf = Shelf.start();
		// the store has no such file
		ActivationManager.getInstance().addDownload(download("none.pdf"));
		BookIconFactory icons = BookIconFactory.getInstance();
		// The file is missing from the store, so the download ends with the error icon, which is
		// compared by identity.
		await(shelf, () -> downloadView(shelf, "none").getBackground() == icons.getDownloadErrIcon());
		// In the error state the progress text is hidden.
		assertFalse(downloadView(shelf, "none").findViewById(R.id.download_progress).isShown());
		shelf.book("none").performClick();
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		// The retry dialog's title is the book name in curly quotes.
		assertEquals("\u201Cnone\u201D", shadowOf(retry).getTitle().toString());
		assertEquals("Download failed", shadowOf(retry).getMessage().toString());
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the retry the test waits until no download is running and the error icon is back.
		await(shelf, () -> ActivationManager.getInstance().getDownloadingCount() == 0
				&& downloadView(shelf, "none").getBackground() == icons.getDownloadErrIcon());

		// what a running download reports shows on its book
		BookItem book = (BookItem) downloadView(shelf, "none").getTag();
		// The status and the progress are set from a second thread, as a download would set them;
		// after settling there is no background, and the progress reads 37%.
		onDownloadThread(() -> {
			book.updateDownloadStatus(0x200);
			book.setProgress(37);
		});
		shelf.settle();
		TextView progress = downloadView(shelf, "none").findViewById(R.id.download_progress);
		assertNull(downloadView(shelf, "none").getBackground());
		assertTrue(progress.isShown());
		assertEquals("37%", progress.getText().toString());
		onDownloadThread(() -> {
			try {
				// The file is created before the download finishes, so the finished book opens in
				// the reader with its path.
				Shelf.pdf("Books/none.pdf");
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			book.setProgress(100);
			book.finishDownload();
		});
		shelf.settle();
		// Once the download has finished, its view is gone.
		assertEquals(View.GONE, downloadView(shelf, "none").getVisibility());
		shelf.book("none").performClick();
		shelf.settle();
		assertEquals("/storage/sdcard0/Books/none.pdf",
				shadowOf(shelf.activity).getNextStartedActivity().getStringExtra("abspath"));
	}

	@Test
	public void tappedBookOpensInTheReaderAndIsRedrawnOnReturn() throws Exception {
		Shelf.card();
		Uri a = Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		Shelf.shelve(Shelf.pdf("Books/b.pdf"));
		Shelf shelf = Shelf.start();
		shelf.book("a").performClick();
		shelf.settle();
		Intent intent = shadowOf(shelf.activity).getNextStartedActivity();
		// The reader intent carries the file path and the row's URI string as _id.
		assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/storage/sdcard0/Books/a.pdf", intent.getStringExtra("abspath"));
		assertEquals(a.toString(), intent.getStringExtra("_id"));
		Cursor cursor = Shelf.context().getContentResolver().query(a, new String[] { "_opencount", "_lasttime" }, null,
				null, null);
		// Opening the book increments its open count to 1 and stores a last-read time.
		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getInt(0));
		assertTrue(cursor.getLong(1) > 0);
		cursor.close();
		// the book read last comes first
		List<String> texts = Shelf.texts(shelf.find(R.id.shelf_books_list));
		// The book read last is listed before the other book.
		assertTrue(texts.toString(), texts.indexOf("a") < texts.indexOf("b"));

		// back from the reader, which left the book's thumbnail, the book gets it as its cover
		ObjectBindView cover = ((View) shelf.book("a").getParent()).findViewById(R.id.item_booklook);
		// The book starts with a default cover; after the thumbnail file is written, a pause and
		// resume lead to a redraw that replaces the default cover.
		assertTrue(defaultCover(cover));
		thumbnail("a");
		shelf.controller.pause().resume();
		shelf.settle();
		await(shelf, () -> !defaultCover(cover));
		assertFalse(PdfReaderApplication.closeCurrentBook());
	}

	@Test
	public void byReadTimeAscendingTheOpenedBookGoesAfterTheLastBook() throws Exception {
		Shelf.card();
		for (String name : new String[] { "a", "b", "c" }) {
			Shelf.shelve(Shelf.pdf("Books/" + name + ".pdf"));
		}
		// With these sort settings, the opened book moves from first to last while the other two
		// keep their order.
		AppSettings2.saveSortType(1, Shelf.context());
		AppSettings2.saveAscOrDesc(-1, Shelf.context());
		Shelf shelf = Shelf.start();
		List<String> before = Shelf.texts(shelf.find(R.id.shelf_books_list));
		assertEquals(3, before.size());
		shelf.book(before.get(0)).performClick();
		shelf.settle();
		assertEquals(List.of(before.get(1), before.get(2), before.get(0)), Shelf.texts(shelf.find(R.id.shelf_books_list)));
	}

	/** Whether the view shows one of the two default covers of a book without a thumbnail. */
	static boolean defaultCover(ObjectBindView view) {
		try {
			for (String name : new String[] { "defaultCoverIcon", "defaultCoverIcon1" }) {
				// Each field is read by reflection and compared by identity with the drawable the
				// view shows.
				Field field = BookIconFactory.class.getDeclaredField(name);
				field.setAccessible(true);
				if (view.getDrawable() == field.get(BookIconFactory.getInstance())) {
					return true;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return false;
	}

	/** Writes the cover the reader makes of a book's first page. */
	static void thumbnail(String name) throws IOException {
		// The thumbnail file lives in .pictures under the storage root, named by the book's cover
		// key plus .png, and holds a blank 60 by 80 RGB image.
		File file = new File(Device.STORAGE, ".pictures/" + ActivationUtil.toCoverKey(name) + ".png");
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	@Test
	public void booksShowTheReadersThumbnailElseADefaultCover() throws Exception {
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/a.pdf"));
		Shelf.shelve(Shelf.pdf("Books/b.pdf"));
		thumbnail("a");
		Shelf shelf = Shelf.start();
		ObjectBindView a = ((View) shelf.book("a").getParent()).findViewById(R.id.item_booklook);
		ObjectBindView b = ((View) shelf.book("b").getParent()).findViewById(R.id.item_booklook);
		await(shelf, () -> !defaultCover(a));
		// A book with a thumbnail gets a layered drawable, while the book without one keeps a
		// default cover.
		assertTrue(a.getDrawable() instanceof LayerDrawable);
		assertTrue(defaultCover(b));
	}
}
