/*
 * Robolectric tests drive the comment layer through a CmtDrawView attached to a Comment, with page
 * 1 shown at zoom 2. Touches go to the view as view pixels, and the elements land in page units on
 * the current CmtPage. The tests check undo and redo, the session's undo and confirm, selecting
 * and moving by touch, and a close and reopen of the same file through the annotation cache.
 */
package com.dalralio.pdfreader.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dalralio.pdfreader.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Comment comment;
	private CmtDrawView view;

	@Before
	public void showPageOneAtZoomTwo() {
		AppSettings.needSaveAnnotFinally = AppSettings.ANNOT_CASH_NO_CHANGE;
		comment = new Comment();
		view = new CmtDrawView(RuntimeEnvironment.getApplication());
		comment.setDrawView(view);
		// Zoom 2 halves view pixels into page units: a drag ending at 300, 300 stores the point
		// 150, 150.
		comment.pageShowed(1, 2.0F, new float[] { 480, 800, 480, 800, 0, 0 }, null);
	}

	/**
	 * Each call picks a tool and then sends down, move and up at the same position, so a tap gives
	 * the tool a zero-length drag.
	 */
	private void drag(int tool, float x0, float y0, float x1, float y1) {
		view.penChanged(tool);
		view.onTouchEventXY(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.onTouchEventXY(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.onTouchEventXY(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private ArrayList<CmtEle> elements() {
		return comment.getCurCmtPage().mEleList;
	}

	@Test
	public void undoRedoCancelAndConfirmWorkOnThisSessionsPenStrokes() {
		drag(CmtEle.TYPE_PEN, 10, 10, 100, 100);
		drag(CmtEle.TYPE_LINE, 200, 200, 300, 300);
		drag(CmtEle.TYPE_ARROW, 5, 5, 6, 6); // a tap draws no arrow
		drag(CmtEle.TYPE_PEN, 50, 50, 60, 70);
		assertEquals(3, elements().size());
		assertEquals(new PointF(150, 150), elements().get(1).mPoints.get(1));
		assertTrue(AppSettings.needSaveAnnotFinally == AppSettings.ANNOT_CASH_SAVE);

		view.unDo();
		assertEquals(2, elements().size());
		assertTrue(view.canReturn());
		view.antiUndo();
		assertEquals(CmtEle.TYPE_PEN, elements().get(2).type());
		view.unDo();
		drag(CmtEle.TYPE_PEN, 50, 50, 60, 70);
		assertFalse("a new stroke drops what could be redone", view.canReturn());

		// Of the two elements left, the line survives this because unDoThisTime drops pen strokes
		// only.
		view.unDoThisTime();
		assertEquals("the line is no pen stroke", 1, elements().size());
		assertFalse(view.canUnDo());

		drag(CmtEle.TYPE_PEN, 10, 10, 90, 90);
		// Once the stroke is confirmed it is no longer this session's to undo, so unDo still
		// leaves both elements.
		view.doThisTime();
		assertFalse(view.canUnDo());
		view.unDo();
		assertEquals(2, elements().size());
	}

	@Test
	public void tapSelectsTheTopElementDragMovesItAndATapBesideUnselects() {
		CmtEle line = new CmtEle(CmtEle.TYPE_LINE);
		line.mWidth = 2;
		line.mPoints.add(new PointF(10, 10));
		line.mPoints.add(new PointF(50, 10));
		comment.addEle(1, line);
		comment.translate(0, -100);

		RectF out = new RectF();
		assertEquals(Comment.TOUCH_NONE, comment.onTouch(400, 600, out));
		assertEquals(Comment.TOUCH_SELECTED, comment.onTouch(60, -80, out));
		assertEquals(line, comment.curEle());
		assertEquals(new RectF(18, -82, 102, -78), out);

		// This moves the selected line by 10 page units in x, so its first point goes from 10, 10
		// to 20, 10.
		assertTrue(comment.onScroll(0, -20, 0));
		assertEquals(new PointF(20, 10), line.mPoints.get(0));
		assertEquals(Comment.TOUCH_REFRESH, comment.onTouch(400, 600, out));
		assertEquals(null, comment.curEle());
	}

	@Test
	public void cacheKeepsTheLiveAnnotationsForTheNextOpen() throws Exception {
		String pdf = new File(tmp.getRoot(), "book.pdf").getPath();
		comment.docOpened(pdf);
		drag(CmtEle.TYPE_RECT, 20, 20, 120, 60);
		CmtText text = new CmtText();
		text.mString = "note\nsecond line";
		text.mWidth = 15;
		text.mPoints.add(new PointF(30, 40));
		comment.addEle(1, text);
		ArrayList<RectF> lines = new ArrayList<RectF>();
		lines.add(new RectF(100, 200, 300, 220));
		// Zoom 2 halves this view rectangle to 50, 100, 150, 110, which is the rectangle checked
		// after reopening.
		comment.addSelectRegion(1, 4, 19, lines, CmtEle.TYPE_UNDERLINE);
		comment.addHighLight(0x50FF0000, CmtEle.TYPE_UNDERLINE);
		// The tap hits the rectangle drawn from 20, 20 to 120, 60 and selects it so that it can be
		// deleted; the reopened page then holds only the text and the underline.
		comment.onTouch(60, 30, new RectF());
		assertEquals(CmtEle.TYPE_RECT, comment.curEle().type());
		assertTrue(comment.deleteCurEle());
		comment.pageShowed(2, 1.0F, new float[] { 480, 800, 480, 800, 0, 0 }, null);
		comment.docClosed();

		Comment reopened = new Comment();
		reopened.docOpened(pdf);
		CmtPage page = reopened.findCommentPage(1);
		assertEquals(2, page.mEleList.size());
		CmtText t = (CmtText) page.mEleList.get(0);
		assertEquals("note\nsecond line", t.string());
		assertEquals(new PointF(30, 40), t.mPoints.get(0));
		CmtHighLight mark = (CmtHighLight) page.mEleList.get(1);
		assertEquals(CmtEle.TYPE_UNDERLINE, mark.type());
		assertEquals(0x50FF0000, mark.color());
		assertEquals(4, mark.getStart());
		assertEquals(19, mark.getEnd());
		assertEquals(new RectF(50, 100, 150, 110), mark.getmRectF());
		assertEquals(null, reopened.findCommentPage(2));
	}
}
