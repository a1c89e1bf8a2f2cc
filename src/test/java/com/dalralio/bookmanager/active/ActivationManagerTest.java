/*
 * Drives ActivationManager against a started shelf. A store download lands in Books on the card
 * with its certificate, a database row and a title count of 1. addDownload returns a distinct code
 * for each reason it queues nothing. The store scan keeps rows whose files exist and leftover
 * partial downloads. The licence check frees the shelved free PDF but not the .sxd book. The
 * intelligent scan walks only while AppState.scanRunning is set. tearDown resets that flag and
 * both singletons.
 */
package com.dalralio.bookmanager.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.folderlist.FolderAdapter;
import com.dalralio.bookmanager.folderlist.ItemState;
import com.dalralio.bookmanager.view.Shelf;
import com.dalralio.bookstore.cache.DownloadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {
	static final File CARD = Device.STORAGE;

	@Before
	public void setUp() {
		Shelf.card();
	}

	@After
	public void tearDown() {
		AppState.scanRunning = false;
		ActivationManager.destroy();
		StorageCoverManager.clearInstance();
	}

	/** Downloads go to the card, whatever other storage there is (as chosen on the More screen). */
	static ActivationManager downloadToCard() {
		// The autostore key of the customer preferences chooses the download root; here it is the
		// card.
		Shelf.context().getSharedPreferences("customer", 0).edit().putString("autostore", CARD.getPath()).commit();
		return ActivationManager.getInstance();
	}

	static void waitForDownloads(ActivationManager manager) throws InterruptedException {
		// Polls every 20 ms for up to 20 s until no download runs. It then idles the main looper
		// so the work queued for the main thread is done before the asserts.
		long end = System.currentTimeMillis() + 20000;
		while (manager.getDownloadingCount() > 0) {
			assertTrue("still downloading", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aFreeIssueDownloadsFromTheStoreOntoTheShelf() throws Exception {
		Device.connect();
		Shelf shelf = Shelf.start();
		downloadToCard();
		// The first address is the certificate and the second the PDF; both end up in Books on the
		// card.
		DownloadUtil.startDownload("http://shop.example/files/issue-108.cer", "http://shop.example/files/issue-108.pdf",
				shelf.activity, new Handler(Looper.getMainLooper()));
		waitForDownloads(ActivationManager.getInstance());
		shelf.settle();

		File book = new File(CARD, "Books/issue-108.pdf");
		assertTrue(read(book).startsWith("%PDF"));
		// No file with DOWNLOAD_SUFFIX remains once the download has finished.
		assertFalse(new File(book.getPath() + ActivationManager.DOWNLOAD_SUFFIX).exists());
		assertTrue(read(new File(CARD, "Books/issue-108.cer")).contains("<id>108</id>"));
		Cursor row = shelf.activity.getContentResolver().query(BooksDBProvider.CONTENT_URI, BooksDBProvider.PROJECTION,
				"_abspath=?", new String[] { book.getPath() }, null);
		assertTrue(row.moveToFirst());
		// Column 2 of PROJECTION holds 108, the id written in the downloaded certificate.
		assertEquals(108, row.getInt(2));
		row.close();
		assertEquals("All books ( 1 ) ", ((TextView) shelf.find(R.id.shelf_title)).getText().toString());
		assertTrue(ShadowToast.showedToast(shelf.activity.getString(R.string.bookdown_join) + "\nissue-108.pdf"));
	}

	@Test
	public void addDownloadTellsWhyItQueuesNothing() throws Exception {
		Shelf.start();
		ActivationManager manager = downloadToCard();
		DownloadInfo info = new DownloadInfo();
		// An info with no download URL gives code 1.
		assertEquals(1, manager.addDownload(info).getCode());

		info.downloadUrl = "http://shop.example/files/issue-205.pdf";
		// A plain file now sits where the Books folder should be, and the code for that case is 6.
		Device.delete(new File(CARD, "Books"));
		assertTrue(Shelf.pdf("Books").isFile());
		assertEquals(6, manager.addDownload(info).getCode());

		// After every storage root is marked removed, no disk is left to download to, giving code
		// 4. None of the three attempts queued anything.
		manager.coverManager.refreshRemovedDisks(manager.coverManager.getAllStoreDiskPaths());
		assertEquals(4, manager.addDownload(info).getCode());
		assertEquals(0, manager.getDownloadingCount());
	}

	@Test
	public void aBookAlreadyDownloadingOrOneBeyondTheLimitsIsNotQueued() throws Exception {
		Device.connect();
		Shelf.start();
		ActivationManager manager = downloadToCard();
		// maxwait 0 and maxrun 1 allow one running download and no waiting one.
		ActivationManager.appContext.getSharedPreferences("customer", 0).edit().putInt("maxwait", 0).putInt("maxrun", 1).commit();
		DownloadInfo info = new DownloadInfo();
		info.downloadUrl = "http://shop.example/files/issue-205.pdf";
		DownloadInfo other = new DownloadInfo();
		other.downloadUrl = "http://shop.example/files/issue-210.pdf";
		// Holding the download list keeps the first download from leaving it.
		synchronized (manager.downloads) {
			// The first add is accepted (0), the same URL again is refused as already queued (3),
			// and a second URL is refused by the limits (2).
			assertEquals(0, manager.addDownload(info).getCode());
			assertEquals(3, manager.addDownload(info).getCode());
			assertEquals(2, manager.addDownload(other).getCode());
		}
		// Only the accepted download runs; the refused one leaves no file.
		waitForDownloads(manager);
		assertTrue(new File(CARD, "Books/issue-205.pdf").isFile());
		assertFalse(new File(CARD, "Books/issue-210.pdf").exists());
	}

	@Test
	public void theStoreScanHoldsTheRowsWhoseFilesAreThereAndLeftoverDownloads() throws Exception {
		Shelf.shelve(Shelf.pdf("Books/Here.pdf"));
		Shelf.shelve(new File(CARD, "Books/Gone.pdf"));
		// Neither Gone.pdf nor this path exists on the card. The scan still keeps this row as an
		// interrupted download because of DOWNLOAD_SUFFIX, while Gone is dropped.
		Shelf.shelve(new File(CARD, "Books/Half.pdf" + ActivationManager.DOWNLOAD_SUFFIX));
		Shelf.start();
		ArrayList books = ActivationManager.getInstance().coverManager.getCoverObjects(null, Shelf.context(),
				new ScanResult(), true);
		assertEquals(2, books.size());
		for (Object item : books) {
			BookItem book = (BookItem) item;
			if ("Here".equals(book.getBaseName())) {
				assertEquals(ItemState.Normal, book.getItemState());
			} else {
				assertEquals("Half", book.getBaseName());
				assertEquals(ItemState.Down, book.getItemState());
				assertEquals(0x802, book.getDownloadStatus());
			}
		}
	}

	@Test
	public void onlyAFreeBookOnTheShelfPassesTheLicenceCheck() throws Exception {
		String free = ActivationUtil.getBookId("Free");
		String licensed = ActivationUtil.getBookId("Licensed");
		// Before the book manager has started, nothing is free.
		assertEquals(free, ActivationManager.checkBook(free));
		Shelf.shelve(Shelf.pdf("Books/Free.pdf"));
		Shelf.shelve(Shelf.pdf("Books/Licensed.sxd"));
		// A certificate beside the book frees nothing: none can be verified here.
		Files.write(new File(CARD, "Books/Licensed.cer").toPath(), "<magzine><id>7</id></magzine>".getBytes("UTF-8"));
		Shelf.start();

		// After the start, the shelved free PDF passes both checks (null) and the .sxd book is
		// returned unchanged. An id of no shelved book is returned as is, and null gives an empty
		// string.
		assertNull(ActivationManager.checkBook(free));
		assertNull(ActivationManager.checkFinishedBook(free));
		assertEquals(licensed, ActivationManager.checkBook(licensed));
		assertEquals(licensed, ActivationManager.checkFinishedBook(licensed));
		String unknown = ActivationUtil.getBookId("Elsewhere");
		assertEquals(unknown, ActivationManager.checkBook(unknown));
		assertEquals("", ActivationManager.checkBook(null));
		assertNull(ActivationManager.getActivationKey());
	}

	@Test
	public void stoppingTheIntelligentScanEndsItsWalk() throws Exception {
		Shelf.pdf("Books/Found/One.pdf");
		Shelf shelf = Shelf.start();
		FolderAdapter scanner = shelf.view.getScanner();
		// With the scanner stopped and scanRunning false, activate walks nothing, so One.pdf stays
		// unseen.
		scanner.stop();
		ActivationManager.reset();
		ActivationManager.activate(CARD.getPath(), scanner);
		assertFalse(scanner.hasUnimportedItems());

		// Once scanRunning is set, the same reset and activate calls walk the card and find
		// Books/Found/One.pdf.
		AppState.scanRunning = true;
		ActivationManager.reset();
		ActivationManager.activate(CARD.getPath(), scanner);
		assertTrue(scanner.hasUnimportedItems());
	}
}
