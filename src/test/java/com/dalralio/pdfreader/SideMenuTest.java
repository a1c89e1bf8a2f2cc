/*
 * The test writes annotations into the test book with PDFBox, opens it in the reader and walks the
 * side menu's outline, bookmark and note tabs. It checks each tab's rows, that picking a row turns
 * to its page and closes the menu, that a note group folds and unfolds, and that deleting a note
 * from the menu reaches the file. The final check reloads the book with PDFBox after the reader
 * has been closed.
 */
package com.dalralio.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.Device;
import com.dalralio.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	private File book;
	private ActivityController<PdfReaderActivity> controller;
	private PdfReaderActivity reader;

	/** The test book with a highlight on page 2, and a text and a pop-up note on page 3. */
	static File annotatedBook() throws IOException {
		File file = Books.book("book.pdf");
		try (PDDocument doc = Loader.loadPDF(file)) {
			PDAnnotationHighlight mark = new PDAnnotationHighlight();
			// A PDRectangle takes x, y, width and height in PDF points, so this one covers 72 to
			// 472 across and 605 to 655 up. The quad points list the same corners: top-left,
			// top-right, bottom-left and bottom-right.
			mark.setRectangle(new PDRectangle(72, 605, 400, 50));
			mark.setQuadPoints(new float[] { 72, 655, 472, 655, 72, 605, 472, 605 });
			// PDFBox numbers pages from zero, so index 1 is the book's page 2.
			doc.getPage(1).getAnnotations().add(mark);
			PDPage three = doc.getPage(2);
			PDAnnotationFreeText text = new PDAnnotationFreeText();
			text.setRectangle(new PDRectangle(72, 300, 200, 30));
			// The appearance string sets 12-point Helvetica and a blue fill, since the rg operator
			// takes RGB values 0 0 1.
			text.setDefaultAppearance("/Helv 12 Tf 0 0 1 rg");
			text.setContents("see here");
			three.getAnnotations().add(text);
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(400, 200, 20, 20));
			note.setContents("remember");
			three.getAnnotations().add(note);
			// The annotated document is written over the same file that was loaded.
			doc.save(file);
		}
		return file;
	}

	@Before
	public void openBook() throws Exception {
		Device.mountStorage(true);
		book = annotatedBook();
		controller = Books.open(book);
		reader = controller.get();
	}

	@After
	public void closeBook() {
		Books.close(controller);
	}

	/** Opens the side menu on its last tab, then shows the given one. */
	private void openSideMenu(int tab) {
		Books.menuKey(reader);
		reader.findViewById(R.id.top_content).performClick();
		assertTrue(reader.findViewById(R.id.meunscrollLayout).isShown());
		// When the menu opens, the menu layout is shown and the tablogic layout is hidden.
		assertFalse(reader.findViewById(R.id.tablogic_layout).isShown());
		if (tab != 0) {
			reader.findViewById(tab).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Outline and bookmark rows are plain TextViews, while note rows keep their text in a
			// child view.
			TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.annot_item_text);
			rows.add(text.getText().toString());
		}
		return rows;
	}

	private void click(ListView list, int position) {
		// A child's index is used as its position, which holds while every row fits on screen.
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void contentsBookmarksAndNotesLeadToTheirPages() throws Exception {
		Books.menuKey(reader);
		// Pressing the bookmark button on page 1 adds the bookmark that the bookmarks tab later
		// lists.
		reader.findViewById(R.id.top_bookmark).performClick();

		openSideMenu(0);
		ListView outline = (ListView) reader.findViewById(R.id.bookmark_outline_list);
		// The outline loads asynchronously, and its nested section is indented by four spaces.
		Books.until("outline", () -> outline.getChildCount() == 3);
		assertEquals(List.of("Part one", "    Section two", "Part two"), rows(outline));
		// The third row, Part two, leads to page 3, and picking it closes the menu.
		click(outline, 2);
		Books.waitForPage(reader, 3);
		assertFalse(reader.findViewById(R.id.meunscrollLayout).isShown());

		openSideMenu(R.id.bookmark_tab_bookmarks);
		ListView marks = (ListView) reader.findViewById(R.id.bookmark_list);
		assertEquals(List.of("Page 1 "), rows(marks));
		click(marks, 0);
		Books.waitForPage(reader, 1);

		openSideMenu(R.id.bookmark_tab_annots);
		ListView notes = (ListView) reader.findViewById(R.id.treelist);
		// Each page group heads its notes with a minus sign while unfolded. The highlight's row
		// reads 2, and the page 3 notes show their contents.
		assertEquals(List.of("- Page 2 ", "    2", "- Page 3 ", "    see here", "    remember"), rows(notes));
		// Clicking a group header folds it, turning the sign to plus and hiding its two notes; a
		// second click brings back all five rows.
		click(notes, 2);
		assertEquals(List.of("- Page 2 ", "    2", "+ Page 3 "), rows(notes));
		click(notes, 2);
		assertEquals(5, notes.getChildCount());
		click(notes, 4);
		Books.waitForPage(reader, 3);
		assertFalse(reader.findViewById(R.id.meunscrollLayout).isShown());

		openSideMenu(R.id.bookmark_tab_annots);
		// Row 3 is the "see here" note, and its deletion takes effect only once the dialog's
		// positive button confirms it.
		notes.getChildAt(3).findViewById(R.id.annot_item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("- Page 2 ", "    2", "- Page 3 ", "    remember"), rows(notes));

		Books.close(controller);
		controller = null;
		// The reader is closed first, so the deletion has been written to the file before PDFBox
		// reads it back.
		try (PDDocument doc = Loader.loadPDF(book)) {
			List<PDAnnotation> three = doc.getPage(2).getAnnotations();
			assertEquals(1, three.size());
			assertEquals("remember", three.get(0).getContents());
			// Page 2 keeps its highlight, so only the chosen note was removed.
			assertEquals(1, doc.getPage(1).getAnnotations().size());
		}
	}
}
