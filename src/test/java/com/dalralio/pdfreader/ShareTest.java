/*
 * These tests share parts of the open page: the whole page, a region traced with a finger, and a
 * tapped rectangle. Each share opens a dialog whose buttons either save a JPEG under Screenshots
 * on the mounted storage or start another app's activity. The helpers chain together. shareTab
 * opens the share tab and picks a tool, press checks that the dialog shows a thumbnail and then
 * clicks a button, saved waits for the save toast and then for the file, and started polls for the
 * next started activity. Saved names carry the book name, the page, a letter for the kind of share
 * and a running number, as E0, E1 and E2 show in turn.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.dalralio.Device;
import com.dalralio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private ActivityController<PdfReaderActivity> controller;
	private PdfReaderActivity reader;
	private File shots;

	@Before
	public void openBook() throws Exception {
		// mountStorage returns the storage root, and the pictures are expected in its Screenshots
		// folder.
		shots = new File(Device.mountStorage(true), "Screenshots");
		File book = Books.book("book.pdf");
		controller = Books.fromShelf(book, Books.row(book, 1));
		reader = controller.get();
		Books.waitForPage(reader, 1);
	}

	@After
	public void closeBook() {
		Books.close(controller);
	}

	private void shareTab(int button) {
		Books.menuKey(reader);
		reader.findViewById(R.id.tab_share).performClick();
		// The tools can be pressed only once the share tab's panel is shown.
		assertTrue(reader.findViewById(R.id.tab_above_view_tab_share).isShown());
		reader.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Shares the whole page and presses a button of the share dialog. */
	private void shareFullPage(int button) {
		shareTab(R.id.tab04_full_share_button);
		press(ShadowDialog.getLatestDialog(), button);
	}

	private static void press(Dialog dialog, int button) {
		assertTrue(dialog.isShowing());
		// The dialog must already hold a thumbnail bitmap of what is being shared.
		assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.thumb_imageview)).getDrawable()).getBitmap());
		dialog.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private File shot(String name) throws InterruptedException {
		File file = new File(shots, name);
		// Writing the file happens in the background, so the test polls until the file exists.
		Books.until(name, file::exists);
		return file;
	}

	/** Waits until the reader tells the picture is written, and gives its file. */
	private File saved(String name) throws InterruptedException {
		Books.until("saved " + name, () -> reader.getString(R.string.save_file_ok).equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts makes the next saved call wait for a fresh save message instead of
		// matching this one again.
		ShadowToast.reset();
		return shot(name);
	}

	private Intent started() throws InterruptedException {
		Intent[] next = new Intent[1];
		// A lambda can capture only effectively final locals, so the polled intent is kept in a
		// one-element array.
		Books.until("an activity", () -> (next[0] = shadowOf(reader).getNextStartedActivity()) != null);
		return next[0];
	}

	/** What the app a picture is shared with reads: a content address, which the intent lets it read. */
	private byte[] lent(Intent intent) throws Exception {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The receiving app can read the content address only when the read grant flag is set on
		// the intent.
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = reader.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	/** A view of a window other than the activity's, such as a popup. */
	static View windowView(int id) {
		// Popups have their own root view outside the activity's hierarchy, so every root view
		// known to the window manager is searched, and the first shown view with the id is
		// returned.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View view = WindowManagerGlobal.getInstance().getRootView(name).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		throw new AssertionError("no window shows " + id);
	}

	@Test
	public void thePageGoesToAFileToMailToWeixinAndToWeibo() throws Exception {
		shareFullPage(R.id.save_btn);
		File saved = saved("book-1-E0.jpg");
		// The saved picture is as wide as the reader's full-page bitmap.
		assertEquals(reader.getEntiredBitmap().getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
		MediaScanner scanner = ((PdfReaderApplication) reader.getApplication()).getAppHelper();
		// The scanner's private flag is polled by reflection so the media scan has finished before
		// the next share.
		Books.until("media scan", () -> ReflectionHelpers.<Boolean>getField(scanner, "scanCompleted"));

		shareFullPage(R.id.weixin_btn);
		// Without the com.tencent.mm package installed, the weixin button only shows a toast.
		assertEquals(reader.getString(R.string.weixin_not_installed), ShadowToast.getTextOfLatestToast());
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Registering a PackageInfo with the shadow package manager makes the package count as
		// installed for the next share.
		shadowOf(reader.getPackageManager()).installPackage(weixin);
		shareFullPage(R.id.pengyouquan_btn);
		Intent moments = started();
		assertEquals("com.tencent.mm", moments.getPackage());
		// The pengyouquan button sends scene 1 together with the page as image bytes.
		assertEquals(1, moments.getIntExtra("scene", 0));
		assertTrue(moments.getByteArrayExtra("imageData").length > 0);

		shareFullPage(R.id.mail_btn);
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/jpeg", mail.getType());
		assertArrayEquals(Files.readAllBytes(shot("book-1-E1.jpg").toPath()), lent(mail));

		shareFullPage(R.id.sinaweibo_btn);
		// The started intent wraps the actual send intent in EXTRA_INTENT.
		Intent weibo = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, weibo.getAction());
		assertArrayEquals(Files.readAllBytes(shot("book-1-E2.jpg").toPath()), lent(weibo));

		shareFullPage(R.id.cancel_btn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTornPartAndARectangleOfThePageAreShared() throws Exception {
		shareTab(R.id.tab04_apart_share_button);
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(reader.getString(R.string.hit_share_part), shadowOf(hint).getMessage().toString());
		// The negative button dismisses the hint, after which a path can be traced on the page.
		hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		long time = android.os.SystemClock.uptimeMillis();
		float[][] path = { { 40, 80 }, { 200, 80 }, { 200, 240 }, { 40, 240 }, { 41, 81 } };
		for (int i = 0; i < path.length; i++) {
			// The action codes are those of MotionEvent, so 0 is down, 1 is up and 2 is move. The
			// path runs round the square from 40,80 to 200,240 and ends one pixel from its start,
			// with events 20 ms apart.
			int action = i == 0 ? 0 : i == path.length - 1 ? 1 : 2;
			Books.touch(reader, time, time + i * 20, action, path[i][0], path[i][1]);
		}
		// The share dialog for the torn part is a new dialog, so the hint dialog itself must not
		// match.
		Books.until("torn part", () -> ShadowDialog.getLatestDialog() != hint && ShadowDialog.getLatestDialog().isShowing());
		press(ShadowDialog.getLatestDialog(), R.id.save_btn);
		assertTrue(saved("book-1-L0.jpg").length() > 0);

		shareTab(R.id.tabshare_rect_share_button);
		float x = reader.mWidth / 2.0F;
		float y = reader.mHeight / 2.0F;
		long now = android.os.SystemClock.uptimeMillis();
		// Down and up at the page's centre, 50 ms apart, make a tap; the tap brings up a popup
		// whose button is reached through windowView.
		Books.touch(reader, now, now, 0, x, y);
		Books.touch(reader, now, now + 50, 1, x, y);
		windowView(R.id.cmt_pop_del).performClick();
		ShadowLooper.idleMainLooper();
		press(ShadowDialog.getLatestDialog(), R.id.save_btn);
		// The rectangle placed by the tap is saved as a picture 200 pixels wide.
		assertEquals(200, BitmapFactory.decodeFile(saved("book-1-R0.jpg").getPath()).getWidth());
	}

	@Test
	public void aBookWithoutAnExtensionSavesItsPage() throws Exception {
		// The reader opened in setup is closed first, and then a copy of the book with no
		// extension is opened; the saved name still begins with book.
		Books.close(controller);
		File book = Books.book("book");
		controller = Books.fromShelf(book, Books.row(book, 1));
		reader = controller.get();
		Books.waitForPage(reader, 1);
		shareFullPage(R.id.save_btn);
		assertTrue(saved("book-1-E0.jpg").length() > 0);
	}
}
