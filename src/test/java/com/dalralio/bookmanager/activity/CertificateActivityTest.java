/*
 * Drives the certificate screen end to end. A .sxd magazine is written to the card and shelved,
 * and the shelf starts with the network connected. The More screen's certificate item opens
 * CertificateActivity, which lists the magazine as the book to request. The server grants nothing,
 * so the wait dialog closes, the empty-list toast shows and the list stays empty. Select-all and
 * download then show the same toast and write no .cer file, and back finishes the screen.
 */
package com.dalralio.bookmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.view.BookShopViewTest;
import com.dalralio.bookmanager.view.Shelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The certificate manager from the More screen: it asks the licence server for the certificates of the shelf's
 * .sxd books; the server grants none, and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest {

	@Test
	public void shelfMagazinesAreAskedForAndTheRefusalLeavesTheListEmpty() throws Exception {
		Shelf.card();
		File magazine = new File(Device.STORAGE, "Books/Tech Monthly 2023-10.sxd");
		magazine.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(magazine)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		Shelf.shelve(magazine);
		Device.connect();
		Shelf shelf = Shelf.start();
		// Waits until the shelf shows the magazine's title, so the book manager has taken it in
		// before More opens.
		BookShopViewTest.await(() -> Shelf.texts(shelf.view).contains("Tech Monthly 2023-10"));
		MoreActivity more = MoreActivityTest.openMore(shelf.activity);
		more.findViewById(R.id.cer_manager_item).performClick();
		// Robolectric only records started activities, so the intent More started is built into
		// the activity here.
		CertificateActivity certificates = Robolectric.buildActivity(CertificateActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();

		assertEquals(magazine.getPath(), ((BookItem) certificates.books.get(0)).getFilePath());
		// This is the wait dialog shown while the server is asked; it must be closed once the
		// refusal arrives.
		Dialog wait = ShadowDialog.getLatestDialog();
		String empty = certificates.getString(R.string.catificate_list_empty);
		BookShopViewTest.await(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());
		assertTrue(certificates.selectedItems.isEmpty());
		assertEquals(0, ((ListView) certificates.findViewById(R.id.cer_books_list)).getAdapter().getCount());

		certificates.findViewById(R.id.cer_select_all_textview).performClick();
		certificates.findViewById(R.id.cer_download_textview).performClick();
		// Idling the looper runs the work queued by the clicks before the latest toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Device.STORAGE, "Books/Tech Monthly 2023-10.cer").exists());
		certificates.findViewById(R.id.cer_xml_back).performClick();
		assertTrue(certificates.isFinishing());
	}
}
