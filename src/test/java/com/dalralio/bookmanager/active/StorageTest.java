/*
 * Tests how the book manager follows storage roots, each a child of /storage. A media broadcast
 * mounting a second card adds its books to the shelf title and shows a mount toast, and removing
 * the card takes them away again. Listing the roots gives each root a Books folder, and
 * refreshMountStoreDisks reports roots that appeared or vanished. A volume mounted inside the card
 * ends up in mountedDisks. tearDown drops the singletons, clears the recorded mount event and
 * deletes the second card so each test starts with one card.
 */
package com.dalralio.bookmanager.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.view.Shelf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The storage roots are the children of /storage: the card /storage/sdcard0 and a second card beside it. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	static final File CARD = Device.STORAGE;
	static final File SECOND_CARD = new File("/storage/sdcard1");

	@Before
	public void setUp() {
		Shelf.card();
		Device.delete(SECOND_CARD);
	}

	@After
	public void tearDown() {
		ActivationManager.destroy();
		StorageCoverManager.clearInstance();
		StorageCoverManager.setMountEvent("", "");
		Device.delete(SECOND_CARD);
	}

	/** Runs the main looper until the shelf's title reads so; a storage change waits 5 s before it looks. */
	static void waitForTitle(TextView title, String text) throws InterruptedException {
		// Idles the main looper, then polls every 20 ms for up to 30 s, idling again after each
		// wait.
		long end = System.currentTimeMillis() + 30000;
		ShadowLooper.idleMainLooper();
		while (!text.contentEquals(title.getText())) {
			assertTrue("still " + title.getText(), System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void aSecondCardIsMountedAndRemovedWithItsBooks() throws Exception {
		Shelf.shelve(Shelf.pdf("Books/First.pdf"));
		File second = new File(SECOND_CARD, "Books/Second.pdf");
		// The second card's book is shelved before its file exists, so the start counts only
		// First.
		Shelf.shelve(second);
		Shelf shelf = Shelf.start();
		TextView title = shelf.find(R.id.shelf_title);
		assertEquals("All books ( 1 ) ", title.getText().toString());

		second.getParentFile().mkdirs();
		// Copying First gives the second card a real PDF to count once the mount broadcast
		// arrives.
		Files.copy(new File(CARD, "Books/First.pdf").toPath(), second.toPath());
		shelf.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(SECOND_CARD)));
		waitForTitle(title, "All books ( 2 ) ");
		assertTrue(ShadowToast.showedToast(shelf.activity.getString(R.string.storedisk_mount)));

		Device.delete(SECOND_CARD);
		shelf.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(SECOND_CARD)));
		waitForTitle(title, "All books ( 1 ) ");
		shelf.settle();
		// The removal alone is told.
		assertEquals("sdcard1 " + shelf.activity.getString(R.string.storedisk_umount),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyChildOfTheStorageFolderIsARootWithABooksFolder() {
		SECOND_CARD.mkdirs();
		// After the roots are listed, both cards are in the list and the second card has a Books
		// folder.
		ArrayList roots = StorageCoverManager.getInstance().getAllStoreDiskPaths();
		assertTrue(roots.contains(CARD.getPath()));
		assertTrue(roots.contains(SECOND_CARD.getPath()));
		assertTrue(new File(SECOND_CARD, "Books").isDirectory());
	}

	@Test
	public void theMountDiffNamesNewCardsAndMissingOnes() {
		StorageCoverManager manager = StorageCoverManager.getInstance();
		SECOND_CARD.mkdirs();
		// The diff map holds lists under "mounted" and "umounted"; right after sdcard1 appears, it
		// is the only new root and none are gone.
		HashMap diff = manager.refreshMountStoreDisks();
		assertEquals(Arrays.asList(SECOND_CARD.getPath()), diff.get("mounted"));
		assertEquals(Arrays.asList(), diff.get("umounted"));
		ArrayList mounted = (ArrayList) diff.get("mounted");
		// A folder inside a root is no root of its own.
		mounted.add(CARD + "/usb");
		// sdcard1 joins the roots, while the card's usb folder is filtered out.
		manager.refreshMountedDisks(mounted);
		assertTrue(manager.getAllStoreDiskPaths().contains(SECOND_CARD.getPath()));
		assertFalse(manager.getAllStoreDiskPaths().contains(CARD + "/usb"));

		// With sdcard1 deleted, the next diff names it as unmounted and nothing as mounted.
		Device.delete(SECOND_CARD);
		diff = manager.refreshMountStoreDisks();
		assertEquals(Arrays.asList(), diff.get("mounted"));
		assertEquals(Arrays.asList(SECOND_CARD.getPath()), diff.get("umounted"));
	}

	@Test
	public void aVolumeMountedInsideTheCardIsToldAsMounted() throws Exception {
		Shelf shelf = Shelf.start();
		ActivationManager manager = ActivationManager.getInstance();
		// The loop compares references, so it waits for a mount change to put a new list in
		// mountedDisks rather than edit the old one.
		ArrayList<String> before = manager.mountedDisks;
		File usb = new File(CARD, "usb");
		usb.mkdirs();
		shelf.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
		long end = System.currentTimeMillis() + 30000;
		while (manager.mountedDisks == before) {
			assertTrue("no mount change", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// The new list holds only the usb folder, although it lies inside the card.
		assertEquals(Arrays.asList(usb.getPath()), manager.mountedDisks);
		shelf.settle();
		assertTrue(ShadowToast.showedToast(shelf.activity.getString(R.string.storedisk_mount)));
	}
}
