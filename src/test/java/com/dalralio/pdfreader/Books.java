package com.dalralio.pdfreader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralio.Device;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The reader's test books, made with PDFBox on the storage card, and the reader started on them the
 * way the app starts it.
 */
final class Books {
	static final String PASSWORD = "secret";
	static final String ROWS = "content://com.dalralio.bookmanager.BooksDBProvider/currentTable";

	private Books() {
	}

	/**
	 * Five pages: page N says "Page N" and "The quick brown fox", pages 2 and 4 also "a needle
	 * here". The outline has Part one (page 1, with Section two on page 2) and Part two (page 3);
	 * "Page 1" links to page 4.
	 */
	static File book(String name) throws IOException {
		File file = new File(Device.mountStorage(false), name);
		try (PDDocument doc = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for (int i = 1; i <= 5; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					text.beginText();
					text.setFont(font, 40);
					text.newLineAtOffset(72, 680);
					text.showText("Page " + i);
					text.newLineAtOffset(0, -60);
					text.showText("The quick brown fox");
					if (i == 2 || i == 4) {
						text.newLineAtOffset(0, -60);
						text.showText("a needle here");
					}
					text.endText();
				}
			}
			PDAnnotationLink link = new PDAnnotationLink();
			link.setRectangle(new PDRectangle(72, 670, 128, 45));
			PDPageFitDestination target = new PDPageFitDestination();
			target.setPage(doc.getPage(3));
			PDActionGoTo goTo = new PDActionGoTo();
			goTo.setDestination(target);
			link.setAction(goTo);
			doc.getPage(0).getAnnotations().add(link);
			PDDocumentOutline outline = new PDDocumentOutline();
			PDOutlineItem one = item(doc, "Part one", 0);
			one.addLast(item(doc, "Section two", 1));
			outline.addLast(one);
			outline.addLast(item(doc, "Part two", 2));
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.save(file);
		}
		return file;
	}

	private static PDOutlineItem item(PDDocument doc, String title, int page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		PDPageFitDestination destination = new PDPageFitDestination();
		destination.setPage(doc.getPage(page));
		item.setDestination(destination);
		return item;
	}

	/** The book, opening with PASSWORD only. */
	static File locked(String name) throws IOException {
		File file = book(name);
		try (PDDocument doc = Loader.loadPDF(file)) {
			doc.protect(new StandardProtectionPolicy("owner", PASSWORD, new AccessPermission()));
			doc.save(file);
		}
		return file;
	}

	/** The book's shelf row, as the shelf inserts it, with the page to start on. */
	static Uri row(File file, int page) {
		ContentValues values = new ContentValues();
		values.put("_abspath", file.getAbsolutePath());
		values.put("_mark5page", page);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(ROWS), values);
	}

	/** Starts the reader as the shelf does: the path and the row's full URI as extras. */
	static ActivityController<PdfReaderActivity> fromShelf(File file, Uri row) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfReaderActivity.class);
		intent.putExtra(PdfReaderActivity.INTENT_EXTRA_DATE, file.getAbsolutePath());
		intent.putExtra(PdfReaderActivity.INTENT_EXTRA_DATA_ID, row.toString());
		return Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
	}

	/**
	 * Opens the book from the shelf as the app does and waits for its first page; with none, the test book on an
	 * emptied storage card.
	 */
	static ActivityController<PdfReaderActivity> open(File book) throws IOException, InterruptedException {
		if (book == null) {
			Device.mountStorage(true);
			book = book("book.pdf");
		}
		ActivityController<PdfReaderActivity> reader = fromShelf(book, row(book, 1));
		waitForPage(reader.get(), 1);
		return reader;
	}

	/** Presses the menu key, which shows or hides the reader's menu panel. */
	static void menuKey(Activity reader) {
		reader.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowLooper.idleMainLooper();
	}

	/** Starts the reader as another app does: a VIEW intent on the file. */
	static ActivityController<PdfReaderActivity> view(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		intent.setClass(RuntimeEnvironment.getApplication(), PdfReaderActivity.class);
		return Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
	}

	/** Leaves the reader as the app does, so that the next test starts afresh; with none, does nothing. */
	static void close(ActivityController<PdfReaderActivity> reader) {
		if (reader == null) {
			return;
		}
		PdfReaderActivity activity = reader.get();
		if (activity.mDocument != null) {
			activity.destoryOpenThread();
			activity.destoryViewThread();
			activity.destoryRenderThread();
			activity.mDocument.closeDocument();
		}
		reader.pause().stop().destroy();
	}

	/** A touch at x, y: a press and, after the given time, its release. */
	static void press(Activity activity, float x, float y, long millis) {
		long time = SystemClock.uptimeMillis();
		touch(activity, time, time, MotionEvent.ACTION_DOWN, x, y);
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		touch(activity, time, time + millis, MotionEvent.ACTION_UP, x, y);
	}

	/** A quick drag from x1, y1 to x2, y2. */
	static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
		long time = SystemClock.uptimeMillis();
		touch(activity, time, time, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) {
			touch(activity, time, time + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(activity, time, time + 60, MotionEvent.ACTION_UP, x2, y2);
	}

	static void touch(Activity activity, long downTime, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Whether the bitmap shows a page with text: dark pixels on light ones. */
	static boolean hasInk(Bitmap bitmap) {
		int dark = 0;
		int light = 0;
		for (int y = 0; bitmap != null && y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				if ((bitmap.getPixel(x, y) & 0xFF) < 0x80) {
					dark++;
				} else {
					light++;
				}
			}
		}
		return dark > 0 && light > dark;
	}

	/** The shown view, in any of the app's windows, that reads text; null if none. */
	static View shown(Activity activity, String text) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		for (View window : windows.getViews()) {
			View found = find(window, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, for at most a minute. */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + what);
	}

	/** Waits until the reader shows the page. */
	static void waitForPage(PdfReaderActivity activity, int page) throws InterruptedException {
		until("page " + page, () -> activity.mDocument != null && activity.mDocument.pageLoaded
				&& activity.mDocument.getPageIndex() == page && activity.mDocument.getCurrentView() != null);
	}
}
