/*
 * Turns touches on the page into annotation elements. A press starts an element or a tear outline,
 * with points converted to page units by mComment.toPage, and moves extend it. penUp then decides
 * by tool whether to keep the element, open a text dialog, mark text through TextSelectAction, or
 * cut out a torn bitmap. Kept elements go through add, which records only pen strokes in the
 * parallel undo lists, and unDo and antiUndo move them between the undo and redo lists. The
 * current* setters only change the selected element's fields; updateCurrentElement marks it
 * changed and the comment modified.
 */
package com.dalralio.pdfreader.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalralio.R;
import com.dalralio.pdfreader.PdfReaderActivity;
import com.dalralio.pdfreader.PdfReaderController;
import com.dalralio.pdfreader.TextSelectAction;
import com.dalralio.pdfreader.view.ReaderDialog;
import com.dalralio.wxapi.WeixinShare;

import java.util.ArrayList;

/**
 * The drawing layer of the comment mode. It turns touches into annotations of the page on screen
 * with the chosen tool (penChanged), colour and size, keeps this session's pen strokes for undo and
 * redo, edits the selected annotation's style and text, and cuts out a torn part of the page to
 * share (tool 7).
 */
public final class CmtDrawView extends View implements View.OnClickListener,
		DialogInterface.OnClickListener {

	/** What the drawing layer asks of the reader. */
	public interface CmtDrawViewListener {
		void changePenControlViewTip(int color);

		/** Shows the comment tool bar again, or hides it when the finger reaches it (moveY). */
		boolean commentControlViewChange(boolean show, float moveY);

		Bitmap getTearedBitmap(Path path, int page);

		void showTearedBitmap();

		void saveBitmap(int shotType, boolean toWeibo, Path path, int[] crops);

		boolean saveBitmapToFile(int shotType, Path path, int[] crops);

		void returnToNormalStatus();

		void refreshView();

		void quit();

		void showCmtPopWindow();

		void updateCmtToolbar();

		void updateLineControlViews();
	}

	/**
	 * The tear tool. Other tool values are CmtEle types, and 0 means no tool, which makes
	 * onTouchEventXY ignore touches.
	 */
	public static final int TYPE_TEAR = 7;
	/**
	 * Screen pixels a touch may move and still count as a tap. A tear outline's bounds must also
	 * be larger than this on both sides.
	 */
	private static final float TAP_SLOP = 10.0F;

	Comment mComment;
	private CmtDrawViewListener mListener;
	private int mDrawType = 0;
	private int mColor = 0xFFFF0000;
	private int mFillColor = 0;
	private float mSize = 2.0F;

	/** The annotation being drawn, in page units of mDrawPage. */
	private CmtEle mDrawing;
	/**
	 * The page the element was started on. Moves, and the keep in penUp, are dropped if the page
	 * on screen has changed since the press.
	 */
	private CmtPage mDrawPage;
	private float mDownX, mDownY;
	/**
	 * True once the listener has hidden the tool bar during this drag; penUp shows the bar again
	 * and resets the flag.
	 */
	private boolean mHidControl;
	private final Path mTearPath = new Path();
	private Bitmap mTearBitmap;
	private ReaderDialog mPartDialog;

	/**
	 * Parallel lists: entry i of mUndoPages is the page that entry i of mUndoEles was added to.
	 * The redo pair is kept the same way.
	 */
	private final ArrayList<CmtEle> mUndoEles = new ArrayList<CmtEle>();
	private final ArrayList<CmtPage> mUndoPages = new ArrayList<CmtPage>();
	private final ArrayList<CmtEle> mRedoEles = new ArrayList<CmtEle>();
	private final ArrayList<CmtPage> mRedoPages = new ArrayList<CmtPage>();

	/** The text dialog: the element edited (null for a new one) and where a new one goes. */
	private EditText mEditText;
	private CmtEle mEditEle;
	private int mEditType;
	private PointF mEditPoint;
	private CmtPage mEditPage;

	public CmtDrawView(Context context) {
		super(context);
	}

	public void setListener(CmtDrawViewListener listener) {
		mListener = listener;
	}

	public int curDrawType() {
		return mDrawType;
	}

	/**
	 * Changing the tool drops any element in progress and any tear outline.
	 */
	public void penChanged(int type) {
		mDrawType = type;
		mDrawing = null;
		mTearPath.reset();
		invalidate();
	}

	public void colorChanged(int color) {
		mColor = color;
		if (mDrawType == CmtEle.TYPE_PEN && mListener != null) {
			mListener.changePenControlViewTip(mColor);
		}
	}

	public void fillColorChanged(int color) {
		mFillColor = color;
	}

	public void sizeChanged(float size) {
		mSize = size;
	}

	/**
	 * Replaces only the top byte. For example, alpha 128 with colour 0xFFFF0000 gives 0x80FF0000.
	 */
	public void colorChangedByAlpha(int alpha) {
		colorChanged((alpha << 24) | (mColor & 0xFFFFFF));
	}

	public void currentLineColorChanged(int color) {
		CmtEle ele = mComment.curEle();
		if (ele != null) {
			ele.mColor = color;
		}
	}

	public void currentFillColorChanged(int color) {
		CmtEle ele = mComment.curEle();
		// Only rectangles and circles take a fill colour.
		if (ele != null && (ele.mType == CmtEle.TYPE_RECT || ele.mType == CmtEle.TYPE_CIRCLE)) {
			ele.mFillColor = color;
		}
	}

	public void currentEleSizeChanged(float size) {
		CmtEle ele = mComment.curEle();
		// A size of 0 or less is ignored, and highlights and pop-up notes keep their width.
		if (ele != null && size > 0 && !(ele instanceof CmtHighLight) && !(ele instanceof CmtPopText)) {
			ele.mWidth = size;
		}
	}

	public void currentLineColorChangedByAlpha(int alpha) {
		CmtEle ele = mComment.curEle();
		if (ele != null) {
			ele.mColor = (alpha << 24) | (ele.mColor & 0xFFFFFF);
		}
	}

	/**
	 * Takes the colour's RGB with the given alpha: colour 0xFFFFFF00 with alpha 96 gives
	 * 0x60FFFF00. Only highlights change.
	 */
	public void currentHighLightColorChangedByAlpha(int color, int alpha) {
		CmtEle ele = mComment.curEle();
		if (ele instanceof CmtHighLight) {
			ele.mColor = (alpha << 24) | (color & 0xFFFFFF);
		}
	}

	/** Records that the selected element's style changed. */
	public void updateCurrentElement() {
		CmtEle ele = mComment.curEle();
		if (ele != null) {
			ele.changed();
			Comment.modified();
		}
	}

	public void currentTextStringChange() {
		CmtEle ele = mComment.curEle();
		if (ele instanceof CmtText) {
			showTextDialog(ele, ele.mType, ((CmtText) ele).mString, null, null);
		}
	}

	/** Edits the text of the selected pop-up note (the reader's view shows its menu meanwhile). */
	public void currentPopTextStringChange(PdfReaderController reader) {
		CmtEle ele = mComment.curEle();
		if (ele instanceof CmtPopText) {
			showTextDialog(ele, ele.mType, ((CmtPopText) ele).mString, null, null);
		}
	}

	/**
	 * A null ele means a new element, which is placed at point on page when OK is pressed;
	 * otherwise the element's string is replaced. The fields set here are read back by
	 * onClick(DialogInterface, int), which relies on them still holding this call's values.
	 */
	private void showTextDialog(CmtEle ele, int type, String text, PointF point, CmtPage page) {
		mEditEle = ele;
		mEditType = type;
		mEditPoint = point;
		mEditPage = page;
		mEditText = new EditText(getContext());
		mEditText.setText(text);
		new AlertDialog.Builder(getContext())
				.setTitle(type == CmtEle.TYPE_TEXT ? R.string.cmt_text_title : R.string.cmt_note_title)
				.setView(mEditText).setPositiveButton(R.string.ok, this)
				.setNegativeButton(R.string.cancel, null).show();
	}

	/** OK of the text dialog. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = mEditText.getText().toString();
		// An existing element takes the text even when it is empty; a new element is created only
		// for non-empty text.
		if (mEditEle != null) {
			((CmtText) mEditEle).mString = text;
			mEditEle.changed();
			Comment.modified();
		} else if (text.length() > 0) {
			CmtEle ele;
			// Text boxes take the current size as their width; pop-up notes take only the colour.
			if (mEditType == CmtEle.TYPE_TEXT) {
				CmtText t = new CmtText();
				t.mString = text;
				t.mWidth = mSize;
				t.mColor = mColor;
				ele = t;
			} else {
				CmtPopText t = new CmtPopText();
				t.mString = text;
				t.mColor = mColor;
				ele = t;
			}
			ele.mPoints.add(mEditPoint);
			add(mEditPage, ele);
		}
		if (mListener != null) {
			mListener.refreshView();
		}
	}

	/** A touch of the page in comment mode (screen coordinates). */
	public void onTouchEventXY(MotionEvent event) {
		// With no comment, no page on screen, or no tool, the touch is ignored.
		if (mComment == null || mComment.getCurCmtPage() == null || mDrawType == 0) {
			return;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			penUp(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			mDrawing = null;
			mTearPath.reset();
			break;
		default:
			break;
		}
		invalidate();
	}

	private void startAt(float x, float y) {
		mDownX = x;
		mDownY = y;
		mDrawPage = mComment.getCurCmtPage();
		mDrawing = null;
		// A press in the bottom quarter of the view refreshes the comment tool bar. For example,
		// with a height of 800 this means any y above 600.
		if (y > getHeight() * 3 / 4 && mListener != null) {
			mListener.updateCmtToolbar();
		}
		PointF p = mComment.toPage(x, y);
		switch (mDrawType) {
		case TYPE_TEAR:
			mTearPath.reset();
			mTearPath.moveTo(x, y);
			break;
		case CmtEle.TYPE_TEXT:
		case CmtEle.TYPE_POPTEXT:
		// Text tools and text marks build nothing on the press; penUp handles them.
		case CmtEle.TYPE_HIGHLIGHT:
		case CmtEle.TYPE_UNDERLINE:
		case CmtEle.TYPE_DELETELINE:
			break;
		default:
			mDrawing = new CmtEle(mDrawType);
			mDrawing.mColor = mColor;
			mDrawing.mWidth = mSize;
			if (mDrawType == CmtEle.TYPE_RECT || mDrawType == CmtEle.TYPE_CIRCLE) {
				mDrawing.mFillColor = mFillColor;
			}
			mDrawing.mPoints.add(p);
			// Shapes hold two points, the start and the current end. The second point starts as a
			// copy so that moveTo can replace it with set(1, …). A pen stroke instead grows by one
			// point per move.
			if (mDrawType != CmtEle.TYPE_PEN) {
				mDrawing.mPoints.add(new PointF(p.x, p.y));
			}
			break;
		}
	}

	private void moveTo(float x, float y) {
		// Asks the listener whether to hide the tool bar, passing the finger's y. Once it returns
		// true, it is not asked again until penUp.
		if (!mHidControl && mListener != null) {
			mHidControl = mListener.commentControlViewChange(false, y);
		}
		if (mDrawType == TYPE_TEAR) {
			mTearPath.lineTo(x, y);
			return;
		}
		// With no element, or a page turned since the press, the move is ignored.
		if (mDrawing == null || mDrawPage != mComment.getCurCmtPage()) {
			return;
		}
		PointF p = mComment.toPage(x, y);
		if (mDrawType == CmtEle.TYPE_PEN) {
			mDrawing.mPoints.add(p);
		} else {
			mDrawing.mPoints.set(1, p);
		}
	}

	/** Ends the touch (or stylus stroke) at x, y and keeps what was drawn. */
	public void penUp(float x, float y) {
		if (mComment == null || mComment.getCurCmtPage() == null) {
			return;
		}
		// The release point counts as a last move, so a shape ends exactly where the finger
		// lifted.
		moveTo(x, y);
		if (mHidControl) {
			mHidControl = false;
			if (mListener != null) {
				mListener.commentControlViewChange(true, y);
			}
		}
		// A touch is a tap when the finger moved less than 10 px each way. For example, a press at
		// (100,100) and a release at (105,108) is a tap.
		boolean tap = Math.abs(x - mDownX) < TAP_SLOP && Math.abs(y - mDownY) < TAP_SLOP;
		CmtPage page = mComment.getCurCmtPage();
		switch (mDrawType) {
		case TYPE_TEAR:
			mTearPath.close();
			RectF b = new RectF();
			mTearPath.computeBounds(b, true);
			// Outlines 10 px or smaller on either side are dropped. If the listener returns no
			// bitmap, the mode is quit.
			if (b.width() > TAP_SLOP && b.height() > TAP_SLOP && mListener != null) {
				// A copy of the path is passed because mTearPath is reset later.
				mTearBitmap = mListener.getTearedBitmap(new Path(mTearPath), page.mPageNo);
				if (mTearBitmap != null) {
					mListener.showTearedBitmap();
				} else {
					mListener.quit();
				}
			}
			break;
		case CmtEle.TYPE_TEXT:
			if (tap) {
				showTextDialog(null, mDrawType, "", mComment.toPage(x, y), page);
			}
			break;
		case CmtEle.TYPE_POPTEXT:
			if (tap) {
				PointF p = mComment.toPage(x, y);
				// A tap inside an existing, undeleted pop-up note selects it and shows its pop-up
				// window instead of making a new note. The method returns at once, without
				// invalidate.
				for (CmtEle ele : page.mEleList) {
					if (ele instanceof CmtPopText && ele.getState() != CmtEle.STATE_DEL
							&& ele.bounds().contains(p.x, p.y)) {
						page.select(ele);
						mListener.showCmtPopWindow();
						return;
					}
				}
				showTextDialog(null, mDrawType, "", p, page);
			}
			break;
		case CmtEle.TYPE_HIGHLIGHT:
		case CmtEle.TYPE_UNDERLINE:
		case CmtEle.TYPE_DELETELINE:
			// The engine selects the word pressed and then the text up to the release, as a long
			// press and a drag of its right handle do; the selection is then marked with this tool.
			TextSelectAction select = TextSelectAction.getInstanse();
			// Nothing is marked if no word lies at the press point.
			if (select.fingerLongPressed((int) mDownX, (int) mDownY, 0, mDrawType)) {
				select.moveSelectionCursor((int) x, (int) y, false);
				mComment.addHighLight(mColor, mDrawType);
				select.clearTextSelect();
			}
			break;
		default:
			CmtEle ele = mDrawing;
			mDrawing = null;
			// A shape from a tap without a drag is dropped, but a pen tap is kept as a dot.
			// Anything begun on another page is dropped.
			if (ele != null && mDrawPage == page && (!tap || mDrawType == CmtEle.TYPE_PEN)) {
				add(page, ele);
				if (mListener != null) {
					mListener.refreshView();
				}
			}
			break;
		}
		invalidate();
	}

	/**
	 * Every element goes into the comment and marks it modified, but only pen strokes enter undo.
	 * A new pen stroke empties redo, so strokes taken back earlier can no longer be put back.
	 */
	private void add(CmtPage page, CmtEle ele) {
		mComment.addEle(page.mPageNo, ele);
		Comment.modified();
		if (ele.mType == CmtEle.TYPE_PEN) {
			mUndoEles.add(ele);
			mUndoPages.add(page);
			mRedoEles.clear();
			mRedoPages.clear();
			if (mListener != null) {
				mListener.updateLineControlViews();
			}
		}
	}

	/** Takes back the last pen stroke of this session. */
	public void unDo() {
		// Pops the last pair. The page's selection is cleared first, then the element is removed
		// from its list outright rather than marked deleted.
		int last = mUndoEles.size() - 1;
		if (last >= 0) {
			CmtPage page = mUndoPages.remove(last);
			CmtEle ele = mUndoEles.remove(last);
			page.unSelectComment();
			page.mEleList.remove(ele);
			mRedoEles.add(ele);
			mRedoPages.add(page);
			Comment.modified();
		}
	}

	/** Puts back the annotation last taken back. */
	public void antiUndo() {
		int last = mRedoEles.size() - 1;
		if (last >= 0) {
			CmtPage page = mRedoPages.remove(last);
			CmtEle ele = mRedoEles.remove(last);
			// Appends at the end of the page's list, so the element may come back after elements
			// added since it was taken back.
			page.mEleList.add(ele);
			mUndoEles.add(ele);
			mUndoPages.add(page);
			Comment.modified();
		}
	}

	/** Takes back every pen stroke of this session. */
	public void unDoThisTime() {
		// Undoes the strokes one by one, so each one lands in redo, which is then cleared; nothing
		// from this session can be put back.
		while (!mUndoEles.isEmpty()) {
			unDo();
		}
		mRedoEles.clear();
		mRedoPages.clear();
	}

	/** Keeps this session's pen strokes: they can no longer be taken back. */
	public void doThisTime() {
		mUndoEles.clear();
		mUndoPages.clear();
		mRedoEles.clear();
		mRedoPages.clear();
	}

	public boolean canUnDo() {
		return !mUndoEles.isEmpty();
	}

	public boolean canReturn() {
		return !mRedoEles.isEmpty();
	}

	/** Deletes every annotation of the page on screen. */
	public void clearCurCmtPage() {
		CmtPage page = mComment.getCurCmtPage();
		if (page != null) {
			// Elements are marked deleted rather than removed. doThisTime then clears undo and
			// redo, so neither this clearing nor earlier strokes can be taken back here.
			for (CmtEle ele : page.mEleList) {
				ele.setState(CmtEle.STATE_DEL);
			}
			page.unSelectComment();
			doThisTime();
		}
	}

	/** Shows the torn part of the page with the ways to share it. */
	public void updateThumbImage() {
		if (mTearBitmap == null) {
			return;
		}
		// The dialog and its button listeners are built once and reused; only the thumbnail is set
		// each time.
		if (mPartDialog == null) {
			mPartDialog = new ReaderDialog(getContext(), R.layout.share_page, (byte) 0);
			View v = mPartDialog.getDialogView();
			int[] ids = { R.id.sinaweibo_btn, R.id.weixin_btn, R.id.pengyouquan_btn, R.id.mail_btn,
					R.id.save_btn, R.id.cancel_btn };
			for (int id : ids) {
				v.findViewById(id).setOnClickListener(this);
			}
		}
		((ImageView) mPartDialog.getDialogView().findViewById(R.id.thumb_imageview))
				.setImageBitmap(mTearBitmap);
		mPartDialog.show();
	}

	/** A button of the torn-part dialog. */
	@Override
	public void onClick(View v) {
		// The path and bitmap reference are taken first, because dismissPartDialogTransfer resets
		// mTearPath and sets mTearBitmap to null.
		Path path = new Path(mTearPath);
		Bitmap bitmap = mTearBitmap;
		int type = PdfReaderActivity.TYPE_SCREEN_SHOP_TYPE_TEAR;
		dismissPartDialogTransfer();
		switch (v.getId()) {
		case R.id.sinaweibo_btn:
			mListener.saveBitmap(type, true, path, null);
			break;
		case R.id.mail_btn:
			mListener.saveBitmap(type, false, path, null);
			break;
		case R.id.save_btn:
			mListener.saveBitmapToFile(type, path, null);
			break;
		case R.id.weixin_btn:
			WeixinShare.send(bitmap, Boolean.FALSE, getContext());
			break;
		case R.id.pengyouquan_btn:
			WeixinShare.send(bitmap, Boolean.TRUE, getContext());
			break;
		default:
			// Cancel, or any unlisted id, quits without returning to normal status.
			mListener.quit();
			return;
		}
		mListener.returnToNormalStatus();
	}

	public void dismissPartDialogTransfer() {
		if (mPartDialog != null && mPartDialog.isShowing()) {
			mPartDialog.dismiss();
		}
		mTearPath.reset();
		mTearBitmap = null;
		invalidate();
	}

	/** The screen turned: what was being drawn no longer fits the page. */
	public void onConfigurationChanged() {
		mDrawing = null;
		mTearPath.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The element in progress is in page units, so the canvas is shifted by the comment's
		// translation before it is drawn. The tear outline is in screen coordinates and is drawn
		// without the shift.
		if (mDrawing != null && mDrawPage != null) {
			canvas.save();
			canvas.translate(mComment.mTranX, mComment.mTranY);
			Comment.drawEle(canvas, mDrawing, mDrawPage, false);
			canvas.restore();
		}
		if (!mTearPath.isEmpty()) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF3399FF);
			paint.setStrokeWidth(3.0F);
			paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
			canvas.drawPath(mTearPath, paint);
		}
	}
}
