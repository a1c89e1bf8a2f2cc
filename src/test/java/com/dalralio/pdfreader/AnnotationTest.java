/*
 * Exercises the reader's comment tools on the five-page test book, which openBook opens from the
 * shelf before each test. Tests press tools in the comment bar by the image each tool shows, draw
 * with synthetic touch events and read back the elements the reader keeps for page 1. Some tests
 * then close the reader, which writes the notes into the PDF or into a cache file, and check the
 * result with PDFBox or by reopening the book. The controller field is shared by the helpers and
 * closeBook; tests that close the reader themselves set it to null, which Books.close skips.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.dalralio.Device;
import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.pdfreader.comment.CmtEle;
import com.dalralio.pdfreader.comment.CmtPage;
import com.dalralio.pdfreader.comment.CmtText;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnnotationTest {
	/**
	 * The book file of the current test; the locked-book test replaces it.
	 */
	private File book;
	/**
	 * Controller of the running reader; null once a test has closed it itself.
	 */
	private ActivityController<PdfReaderActivity> controller;
	private PdfReaderActivity reader;

	@Before
	public void openBook() throws Exception {
		// Mounts the storage card before the test book is written onto it.
		Device.mountStorage(true);
		book = Books.book("book.pdf");
		open();
	}

	/**
	 * Starts the reader on the current book and waits for its first page; tests call it again to
	 * reopen the book after closing it.
	 */
	private void open() throws Exception {
		controller = Books.open(book);
		reader = controller.get();
	}

	@After
	public void closeBook() {
		Books.close(controller);
	}

	/**
	 * Opens the comment bar from the menu panel and checks that it has taken the place of the tab
	 * layout.
	 */
	private void commentBar() {
		Books.menuKey(reader);
		reader.findViewById(R.id.tab_annot).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(reader.findViewById(R.id.comment_control_listview).isShown());
		assertFalse(reader.findViewById(R.id.tablogic_layout).isShown());
	}

	private void tool(int drawable) {
		tool(reader, drawable);
	}

	/** Presses the tool of the comment tool bar that shows the given image. */
	static void tool(PdfReaderActivity reader, int drawable) {
		// Tools are looked up in the first row of the list only; each image carries its drawable
		// id as an Integer tag.
		ViewGroup row = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.comment_control_listview)).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			View image = row.getChildAt(i).findViewById(R.id.imageview_item);
			if (((Integer) image.getTag()).intValue() == drawable) {
				image.performClick();
				// Idles the looper so that the tool's click handling has run before the next
				// touch.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// A missing drawable fails the test at once instead of drawing with the previous tool.
		throw new AssertionError("no tool " + drawable);
	}

	private void drag(float x1, float y1, float x2, float y2) {
		// All four events share the down time t. Actions 0, 2, 2, 1 are down, move, move and up,
		// 20 ms apart, with the first move at the midpoint: drag(40, 150, 200, 150) passes through
		// (120, 150).
		long t = SystemClock.uptimeMillis();
		Books.touch(reader, t, t, 0, x1, y1);
		Books.touch(reader, t, t + 20, 2, (x1 + x2) / 2, (y1 + y2) / 2);
		Books.touch(reader, t, t + 40, 2, x2, y2);
		Books.touch(reader, t, t + 60, 1, x2, y2);
		ShadowLooper.idleMainLooper();
	}

	/** Writes into the text dialog that a tap with the text or note tool opens. */
	private void write(String text) {
		// The dialog must already be showing; its view is an EditText, and the positive button
		// commits the text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Lists the types of page 1's elements in stored order, leaving out those marked deleted.
	 */
	private List<Integer> types() {
		List<Integer> types = new ArrayList<Integer>();
		CmtPage page = reader.mComment.findCommentPage(1);
		// findCommentPage can give null when the page has no comments; that is read as no
		// elements.
		for (Object o : page == null ? new ArrayList() : page.eleList()) {
			CmtEle ele = (CmtEle) o;
			if (ele.getState() != CmtEle.STATE_DEL) {
				types.add(Integer.valueOf(ele.type()));
			}
		}
		return types;
	}

	private void click(int id) {
		reader.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Draws one element with each tool and checks the line on screen. It then checks the pen's
	 * undo, redo and cancel, saves into the PDF and reopens, and finally removes everything.
	 */
	@Test
	public void eachToolDrawsOnThePageAndThePdfKeepsIt() throws Exception {
		commentBar();
		tool(R.drawable.comment_layout_control_word);
		drag(40, 80, 100, 80);
		tool(R.drawable.comment_layout_control_line);
		drag(40, 150, 200, 150);
		// The bitmap has the reader's size, so the page draws in the same coordinates as the
		// touches.
		Canvas screen = new Canvas(Bitmap.createBitmap(reader.mWidth, reader.mHeight, Bitmap.Config.ARGB_8888));
		reader.mReaderView.drawTo(screen);
		// The first line drawn on the canvas is the red line comment, and its ends match the drag
		// within one pixel.
		ShadowCanvas.LinePaintHistoryEvent line = shadowOf(screen).getDrawnLine(0);
		assertEquals("the page shows the line", 0xFFFF0000, line.paint.getColor());
		assertEquals(40, line.startX, 1);
		assertEquals(150, line.startY, 1);
		assertEquals(200, line.stopX, 1);
		tool(R.drawable.comment_layout_control_arrow);
		drag(40, 180, 200, 220);
		tool(R.drawable.comment_layout_control_rect);
		drag(40, 240, 120, 300);
		tool(R.drawable.comment_layout_control_circle);
		drag(150, 240, 250, 300);
		tool(R.drawable.comment_layout_control_text);
		drag(40, 320, 40, 320);
		write("hello");
		tool(R.drawable.comment_layout_control_cmt);
		drag(250, 320, 250, 320);
		write("note");
		// One type per tool, in drawing order: word, line, arrow, rect, circle, text, note.
		assertEquals(List.of(3, 2, 10, 4, 5, 1, 6), types());

		tool(R.drawable.comment_layout_control_pen);
		assertTrue(reader.findViewById(R.id.comment_pen_control_layout).isShown());
		// Two pen strokes make nine elements while the pen bar is open.
		drag(60, 100, 120, 130);
		drag(130, 100, 190, 130);
		// Undo drops the second stroke (8), return brings it back (9), and cancel discards both
		// strokes and hides the pen bar (7).
		click(R.id.comment_pen_control_undo);
		assertEquals(8, types().size());
		click(R.id.comment_pen_control_return);
		assertEquals(9, types().size());
		click(R.id.comment_pen_control_cancel);
		assertEquals(7, types().size());
		assertFalse(reader.findViewById(R.id.comment_pen_control_layout).isShown());
		tool(R.drawable.comment_layout_control_pen);
		drag(60, 100, 120, 130);
		// Confirm keeps the single stroke, appended as type 11.
		click(R.id.comment_pen_control_confirm);
		assertEquals(List.of(3, 2, 10, 4, 5, 1, 6, 11), types());

		click(R.id.comment_layout_close);
		assertFalse(reader.findViewById(R.id.comment_control_listview).isShown());
		// Closing the reader writes the notes into the file; controller is cleared so that
		// closeBook skips it.
		Books.close(controller);
		controller = null;
		List<String> kinds = new ArrayList<String>();
		try (PDDocument doc = Loader.loadPDF(book)) {
			for (PDAnnotation a : doc.getPage(0).getAnnotations()) {
				// The test book's own Link annotation on page 1 is skipped; notes that carry text
				// get their contents appended.
				if (!"Link".equals(a.getSubtype())) {
					kinds.add(a.getSubtype() + (a.getContents() == null ? "" : " " + a.getContents()));
				}
			}
		}
		// The arrow is stored as a Line too, and the pen stroke as Ink.
		assertEquals(List.of("Highlight", "Line", "Line", "Square", "Circle", "FreeText hello", "Text note", "Ink"), kinds);

		// Reopening reads the notes back from the PDF with the same types in the same order.
		open();
		assertEquals(List.of(3, 2, 10, 4, 5, 1, 6, 11), types());
		commentBar();
		tool(R.drawable.comment_layout_control_remove);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(), types());
	}

	/**
	 * The first drag is expected to mark exactly one word; the second, lower on the page, is
	 * expected to add nothing.
	 */
	@Test
	public void theHighlightToolMarksTheWordDraggedAlongAndBlankPaperNothing() throws Exception {
		commentBar();
		tool(R.drawable.comment_layout_control_word);
		drag(85, 112, 125, 112);
		drag(40, 300, 280, 300);
		Books.close(controller);
		controller = null;
		try (PDDocument doc = Loader.loadPDF(book)) {
			List<PDAnnotation> marks = new ArrayList<PDAnnotation>(doc.getPage(0).getAnnotations());
			marks.removeIf(a -> "Link".equals(a.getSubtype()));
			// Only one annotation remains besides the link, so the drag over blank paper added
			// none.
			assertEquals(1, marks.size());
			assertEquals("Highlight", marks.get(0).getSubtype());
			PDRectangle box = marks.get(0).getRectangle();
			// The stripper's regions are measured from the top of the page, 792 high.
			PDFTextStripperByArea area = new PDFTextStripperByArea();
			// The highlight's PDF box is flipped into top-based coordinates by subtracting its top
			// edge from the page height.
			area.addRegion("mark", new Rectangle2D.Float(box.getLowerLeftX(), 792 - box.getUpperRightY(),
					box.getWidth(), box.getHeight()));
			area.extractRegions(doc.getPage(0));
			// The text inside the highlight's box must be just the word quick.
			assertEquals("quick", area.getTextForRegion("mark").trim());
		}
	}

	/**
	 * Returns the newest element of page 1 from the raw list, which can include deleted ones; page
	 * 1 must already have a comment page, or this throws.
	 */
	private CmtEle last() {
		ArrayList list = reader.mComment.findCommentPage(1).eleList();
		return (CmtEle) list.get(list.size() - 1);
	}

	/** Picks a colour and a size in the open style dialog and confirms it. */
	private static void style(Dialog dialog, int color, int size, int percent) {
		assertTrue(dialog.isShowing());
		// Idles first so the grids have their child views before getChildAt is called.
		ShadowLooper.idleMainLooper();
		if (color >= 0) {
			((GridView) dialog.findViewById(R.id.GrideColor)).getChildAt(color).performClick();
		}
		if (size >= 0) {
			((GridView) dialog.findViewById(R.id.GrideSelection)).getChildAt(size).performClick();
		}
		if (percent >= 0) {
			((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(percent);
		}
		dialog.findViewById(R.id.confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	/** Taps an annotation: its menu shows. */
	private void select(float x, float y) {
		// A 40 ms press makes a tap; the extra 500 ms of idling lets delayed work run before the
		// menu is looked up.
		Books.press(reader, x, y, 40);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Checks that each tool keeps its own style, that the pen's choices reach the preferences, and
	 * that a tapped element can be restyled, turned into an underline, edited and deleted.
	 */
	@Test
	public void eachToolKeepsItsStyleAndATappedNoteIsRestyledEditedAndDeleted() throws Exception {
		commentBar();
		tool(R.drawable.comment_layout_control_pen);
		click(R.id.pen_style_control);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// For the pen, the dialog hides the fill label and the highlight type choice.
		assertEquals(View.GONE, dialog.findViewById(R.id.TextView02).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.type_layout).getVisibility());
		// Colour 1, size 4 and 50 percent are expected to give the stroke colour 0x7F0000FF and
		// width 5; the alpha saved below is 127, which is 0x7F.
		style(dialog, 1, 4, 50);
		drag(60, 100, 120, 130);
		assertEquals(0x7F0000FF, last().color());
		assertEquals(5.0F, last().width(), 0);
		click(R.id.comment_pen_control_confirm);
		tool(R.drawable.comment_layout_control_line);
		drag(40, 150, 200, 150);
		// The line stays red with width 2 after the pen was restyled, so styles are kept per tool.
		assertEquals("the line keeps its own style", 0xFFFF0000, last().color());
		assertEquals(2.0F, last().width(), 0);
		// Pausing saves the pen's choices under keys that end in the tool's drawable id.
		controller.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reader);
		assertEquals(1, prefs.getInt("colorid" + R.drawable.comment_layout_control_pen, 0));
		assertEquals(4, prefs.getInt("sizeid" + R.drawable.comment_layout_control_pen, 0));
		assertEquals(127, prefs.getInt("alpha" + R.drawable.comment_layout_control_pen, 0));
		controller.resume();

		tool(R.drawable.comment_layout_control_rect);
		drag(40, 240, 120, 300);
		tool(R.drawable.comment_layout_control_word);
		drag(40, 80, 100, 80);
		tool(R.drawable.comment_layout_control_text);
		drag(40, 320, 40, 320);
		write("hello");
		click(R.id.comment_layout_close);

		// (80, 240) lies inside the rectangle drawn from (40, 240) to (120, 300), so the rectangle
		// is the element selected.
		select(80, 240);
		assertEquals(CmtEle.TYPE_RECT, reader.mComment.curEle().type());
		// The menu is in a window of its own, so its items are found through ShareTest.windowView.
		ShareTest.windowView(R.id.cmt_menu_style).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Clicking the fill label makes the colour choice set the fill: colour 3 gives 0xFFFFFF00.
		dialog.findViewById(R.id.TextView02).performClick();
		style(dialog, 3, -1, -1);
		assertEquals(0xFFFFFF00, reader.mComment.curEle().getmFillColor());

		// (70, 80) lies on the highlight dragged from x 40 to 100 at y 80.
		select(70, 80);
		CmtEle mark = reader.mComment.curEle();
		assertEquals(CmtEle.TYPE_HIGHLIGHT, mark.type());
		ShareTest.windowView(R.id.cmt_menu_style).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// A highlight's style dialog shows the type choice; picking underline with nothing else
		// changed turns the same element into an underline.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.type_layout).getVisibility());
		dialog.findViewById(R.id.textview_underline).performClick();
		style(dialog, -1, -1, -1);
		assertEquals(CmtEle.TYPE_UNDERLINE, mark.type());

		// (45, 330) is next to the text tapped at (40, 320); its menu is used to edit the text to
		// bye and then to delete it.
		select(45, 330);
		ShareTest.windowView(R.id.cmt_menu_edit).performClick();
		write("bye");
		assertEquals("bye", ((CmtText) reader.mComment.curEle()).string());
		ShareTest.windowView(R.id.cmt_menu_del).performClick();
		// The text is gone, and the restyled highlight is now type 12, after pen, line and
		// rectangle.
		assertEquals(List.of(11, 2, 4, 12), types());

		commentBar();
		// The underline tool draws an underline directly.
		tool(R.drawable.comment_layout_control_underline);
		drag(40, 112, 280, 112);
		assertEquals(CmtEle.TYPE_UNDERLINE, last().type());
	}

	/**
	 * Builds a single-pointer event whose tool type is stylus, with the same down time and event
	 * time, and sends it to the reader.
	 */
	private void stylus(int action, float x, float y, long time) {
		MotionEvent.PointerProperties pen = new MotionEvent.PointerProperties();
		pen.toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.x = x;
		at.y = y;
		MotionEvent event = MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] { pen },
				new MotionEvent.PointerCoords[] { at }, 0, 0, 1, 1, 0, 0, 0, 0);
		reader.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Down, move and up are 20 ms apart; the move jumps straight to the end point.
	 */
	private void stylusStroke(float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		stylus(MotionEvent.ACTION_DOWN, x1, y1, t);
		stylus(MotionEvent.ACTION_MOVE, x2, y2, t + 20);
		stylus(MotionEvent.ACTION_UP, x2, y2, t + 40);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Clicks the image at the given position of the floating tool bar's grid, which is in a window
	 * of its own.
	 */
	private void floatingTool(int position) {
		ViewGroup grid = (ViewGroup) ShareTest.windowView(R.id.CmtGridView);
		grid.getChildAt(position).findViewById(R.id.img).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * On a Z8 model a stylus writes without the comment bar being opened and brings up the
	 * floating tool bar.
	 */
	@Test
	public void theZ8StylusWritesWithTheFloatingToolBarAtHand() throws Exception {
		// The reader opened by openBook is closed so that the book is reopened with the Z8 flag
		// already set.
		Books.close(controller);
		// The flag is static and shared, so it is reset in finally for the tests that follow.
		AppSettings2.isZ8Model = true;
		try {
			open();
			stylusStroke(60, 100, 120, 130);
			assertTrue(reader.mCmtToolbar.isShowing());
			// The stroke alone added one pen element (type 11).
			assertEquals(List.of(11), types());
			// Position 5 clears the page's elements.
			floatingTool(5);
			assertEquals(List.of(), types());
			stylusStroke(60, 100, 120, 130);
			// After 600 ms a finger press ends the writing, leaving nothing to undo.
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			Books.press(reader, 200, 300, 40);
			assertFalse("a finger ends the writing", reader.mCDV.canUnDo());
			// Position 4 opens the style dialog with its size choice, which is then cancelled.
			floatingTool(4);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.size_select_layout).getVisibility());
			dialog.findViewById(R.id.cancel).performClick();
			// Position 7 hides the tool bar; the stroke written after the clearing remains as type
			// 11.
			floatingTool(7);
			assertFalse(reader.mCmtToolbar.isShowing());
			assertEquals(List.of(11), types());

			// With pen writing off in the settings, a stylus stroke adds nothing.
			reader.mSettings.setZ8PenWrite(false);
			stylusStroke(60, 200, 120, 230);
			assertEquals("stylus writing is off", List.of(11), types());
		} finally {
			AppSettings2.isZ8Model = false;
		}
	}

	/** Opens the locked book, giving its password when asked. */
	private void openLocked() throws InterruptedException {
		// The shelf row starts on page 1. The test waits for the password dialog before the page,
		// because the page is awaited only after the password is given.
		controller = Books.fromShelf(book, Books.row(book, 1));
		reader = controller.get();
		Books.until("password dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_password)).setText(Books.PASSWORD);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Books.waitForPage(reader, 1);
	}

	/**
	 * A locked book's notes are expected in a file named as the book plus .cmt, and they must be
	 * read back from it when the book opens again.
	 */
	@Test
	public void aLockedBookKeepsItsNotesInTheCacheBesideIt() throws Exception {
		Books.close(controller);
		book = Books.locked("locked.pdf");
		openLocked();
		commentBar();
		tool(R.drawable.comment_layout_control_line);
		drag(40, 150, 200, 150);
		click(R.id.comment_layout_close);
		Books.close(controller);
		controller = null;
		// Closing the reader must leave the .cmt file beside the book.
		assertTrue(new File(book.getPath() + ".cmt").exists());

		openLocked();
		// The line appears once loading from the cache has finished, so the test waits instead of
		// checking at once.
		Books.until("notes from the cache", () -> types().equals(List.of(2)));
	}
}
