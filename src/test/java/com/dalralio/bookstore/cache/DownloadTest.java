/*
 * Drives the store's book downloads under Robolectric: one test buys a book from its detail page,
 * the other passes links straight to the download listener of the store's web page. Each step
 * waits through Store.until for a file on disk or for a tip toast, whose text the toast helper
 * builds from a string resource and a file name. The asserts therefore follow the order in which
 * the app shows its tips.
 */
package com.dalralio.bookstore.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookstore.Store;
import com.dalralio.bookstore.activity.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * LazyApplication loads the application only when a test first needs it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadTest {

	@Test
	public void storeBookDownloadsOntoTheShelfOnce() throws Exception {
		MainActivity activity = Store.open();
		BookDetailActivity detail = Store.detail(activity, "story book 5", 1, 0);
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		// The first buy queues the download, so the tip uses the join title and names the file.
		toast(activity, R.string.bookdown_join, "issue-205.pdf");
		File book = new File(AppSettings2.getAutoStoreDownloadDirectory(activity), "issue-205.pdf");
		Store.until(book::isFile);
		// A finished download must start with the four bytes of a PDF header, read as ASCII.
		assertEquals("%PDF", new String(Files.readAllBytes(book.toPath()), 0, 4, "US-ASCII"));

		activity.findViewById(R.id.bookshelf_layout).performClick();
		TextView shelf = (TextView) activity.findViewById(R.id.shelf_title);
		// Once the shelf is open, its title counts one book when the download is listed.
		Store.until(() -> shelf.getText().toString().contains("( 1 )"));

		// A second buy of the same book must not fetch it again: the tip says the file is already
		// on the card.
		detail.findViewById(R.id.localshop_bookdetail_buy).performClick();
		toast(activity, R.string.bookdown_existinsdcard, "issue-205.pdf");
	}

	@Test
	public void storePagesDownloadBooksAndIssuesWithTheirTips() throws Exception {
		MainActivity activity = Store.open();
		((AdapterView<?>) activity.findViewById(R.id.categoryGalleryView)).performItemClick(null, 4, 4);
		WebView page = (WebView) activity.findViewById(R.id.localshop_body_webview);
		assertEquals("http://shop.example/pages/downloads.html", shadowOf(page).getLastLoadedUrl());
		DownloadListener downloads = shadowOf(page).getDownloadListener();
		File books = new File(AppSettings2.getAutoStoreDownloadDirectory(activity));

		downloads.onDownloadStart("http://shop.example/files/issue-210.pdf", "", "", "application/pdf", 0);
		toast(activity, R.string.bookdown_join, "issue-210.pdf");
		// A link typed as a certificate is still taken as a book, and the tip is expected to name
		// it with a .pdf ending.
		downloads.onDownloadStart("http://shop.example/files/issue-108.cer", "", "", "application/x-x509-ca-cert", 0);
		toast(activity, R.string.bookdown_join, "issue-108.pdf");
		Store.until(() -> new File(books, "issue-210.pdf").isFile() && new File(books, "issue-108.pdf").isFile());

		downloads.onDownloadStart("http://shop.example/files/issue-210.pdf", "", "", "application/pdf", 0);
		toast(activity, R.string.bookdown_existinsdcard, "issue-210.pdf");
		// a paid issue is not served to a device that hasn't bought it
		downloads.onDownloadStart("http://shop.example/files/issue-101.cer", "", "", "application/x-x509-ca-cert", 0);
		toast(activity, R.string.bookdown_dealing_unknow, null);
		// A link to a plain HTML page must show no tip, so the toast count is taken before and
		// compared after.
		int shown = ShadowToast.shownToastCount();
		downloads.onDownloadStart("http://shop.example/pages/offer.html", "", "", "text/html", 0);
		assertEquals(shown, ShadowToast.shownToastCount());
		// The earlier copy of issue 210 stays on disk after the repeated request.
		assertTrue(new File(books, "issue-210.pdf").isFile());
	}

	/** Waits for a download tip: its title and the book's name. */
	static void toast(MainActivity activity, int title, String name) {
		// With no name the toast text is the title alone; otherwise the name follows on a new
		// line.
		String text = activity.getString(title) + (name == null ? "" : "\n" + name);
		Store.until(() -> ShadowToast.showedToast(text));
	}
}
