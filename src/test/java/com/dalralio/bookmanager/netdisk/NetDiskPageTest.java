/*
 * Drives the shelf's net-disk category through one Robolectric test: it signs in as a fresh user,
 * uploads a shelved book, files it under a category and then deletes it. Each step clicks shelf
 * views, confirms the latest alert dialog through ok, and then waits in awaitNetDisk until
 * NetDiskOperateService stops reporting busy before the shown texts are read. The shelf field is
 * assigned once Shelf.start has run and is shared by every helper, so the helpers can only be used
 * after that point.
 */
package com.dalralio.bookmanager.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.view.BookShopViewTest;
import com.dalralio.bookmanager.view.Shelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The net-disk category of the shelf: sign in, list, upload a book, file it under a category, delete it, all
 * through the net-disk service.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiskPageTest {
	Shelf shelf;

	/**
	 * Presses the positive button of the most recent alert dialog, confirming whatever the
	 * previous click opened, and then settles the shelf so the next step reads the result.
	 */
	void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shelf.settle();
	}

	/** Waits for the net-disk thread to answer and the shelf to show it. */
	void awaitNetDisk() throws Exception {
		// The net-disk work runs on its own thread, so this polls the busy flag first and settles
		// the shelf only once the service is idle.
		BookShopViewTest.await(() -> !NetDiskOperateService.isBusy());
		shelf.settle();
	}

	/**
	 * Collects the texts under the shelf's root view, so the asserts match whole labels such as
	 * the category title together with its count.
	 */
	List<String> shown() {
		return Shelf.texts(shelf.view);
	}

	@Test
	public void signInUploadMoveAndDelete() throws Exception {
		// The test starts signed out, so choosing the net disk opens the sign-in dialog that the
		// following lines fill in.
		NetDiskSession.setLoggedIn(false);
		Shelf.card();
		Shelf.shelve(Shelf.pdf("Books/Garden.pdf"));
		Device.connect();
		shelf = Shelf.start();
		shelf.activity.findViewById(R.id.classfication_layout).performClick();
		shelf.settle();

		shelf.category("Net disk").performClick();
		shelf.settle();
		// The user name gets System.nanoTime appended, so each run signs in as a new user whose
		// disk is empty, which the ( 0 ) count below relies on.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.netdisk_user)).setText("reader" + System.nanoTime());
		((EditText) login.findViewById(R.id.netdisk_password)).setText("secret");
		ok();
		awaitNetDisk();
		assertTrue(NetDiskSession.isLoggedIn());
		// The count label ends with a space, so each expected string must match the label exactly,
		// spaces included.
		assertTrue(shown().toString(), shown().containsAll(List.of("Net disk ( 0 ) ", "No files on the net disk")));

		// upload: check the book on the shelf, tap the net disk
		shelf.category("All books").performClick();
		shelf.settle();
		shelf.click(R.id.shelf_select);
		shelf.book("Garden").performClick();
		shelf.category("Net disk").performClick();
		shelf.settle();
		ok();
		awaitNetDisk();
		// The category is tapped again after the upload so that the file list is fetched afresh
		// and shows the new count of 1.
		shelf.category("Net disk").performClick();
		awaitNetDisk();
		assertTrue(shown().toString(), shown().containsAll(List.of("Net disk ( 1 ) ", "Garden.pdf")));

		// move: check it on the net disk, tap a category
		shelf.click(R.id.shelf_select);
		shelf.book("Garden.pdf").performClick();
		shelf.category("Novels").performClick();
		awaitNetDisk();
		// The first entry of the page's file list is the uploaded book, and after the move its
		// customize field holds the category name.
		BookItem stored = (BookItem) NetDiskPage.getInstance(shelf.activity).getFiles().get(0);
		assertEquals("Novels", stored.getCustomize());
		// Leaves select mode, so the delete step below can switch it on again from a known state.
		shelf.click(R.id.shelf_select);

		// delete
		shelf.category("Net disk").performClick();
		awaitNetDisk();
		shelf.click(R.id.shelf_select);
		shelf.book("Garden.pdf").performClick();
		shelf.click(R.id.select_delete);
		ok();
		awaitNetDisk();
		assertEquals(shelf.activity.getString(R.string.netdisk_deletefile_succ), ShadowToast.getTextOfLatestToast());
		// The file disappears from the current view at once; the refresh below then confirms that
		// the count is back to 0.
		assertFalse(shown().contains("Garden.pdf"));
		shelf.click(R.id.shelf_select);
		shelf.category("Net disk").performClick();
		awaitNetDisk();
		assertTrue(shown().toString(), shown().contains("Net disk ( 0 ) "));
	}
}
