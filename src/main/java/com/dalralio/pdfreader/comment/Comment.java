package com.dalralio.pdfreader.comment;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import com.dalralio.pdfreader.AppSettings;
import com.dalralio.pdfreader.PdfReaderApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The annotations of the open document, page by page, with the page on screen, its selected
 * element and the current text selection. The engine fills it when a document opens
 * (addEle for each annotation it reads) and saves commentPages() into the PDF; changes not yet
 * saved are also kept in a "<pdf>.cmt" cache beside the file.
 */
public final class Comment {
	/** onTouch: nothing was hit and nothing was selected. */
	public static final int TOUCH_NONE = -1;
	/** onTouch: an element was selected; its screen bounds are in the given rectangle. */
	public static final int TOUCH_SELECTED = 0;
	/** onTouch: the tap was used (a selection was cleared or a link was followed). */
	public static final int TOUCH_REFRESH = 5;

	private static final int CACHE_VERSION = 1;
	/** Message of the reader's handler that offers a link's page in the go-to dialog. */
	private static final int MSG_LINK_PAGE = 324;

	private final ArrayList<CmtPage> mPages = new ArrayList<CmtPage>();
	private CmtPage mCurPage;
	private CmtDrawView mDrawView;
	private CmtSelectRegion mSelectRegion;
	private String mPdfName;
	float mTranX;
	float mTranY;

	public void setDrawView(CmtDrawView view) {
		mDrawView = view;
		view.mComment = this;
	}

	public CmtDrawView getDrawView() {
		return mDrawView;
	}

	public CmtPage getCurCmtPage() {
		return mCurPage;
	}

	public CmtEle curEle() {
		return mCurPage != null ? mCurPage.curEle() : null;
	}

	/** Marks the selected element deleted; false when nothing is selected. */
	public boolean deleteCurEle() {
		CmtEle ele = curEle();
		if (ele == null) {
			return false;
		}
		ele.setState(CmtEle.STATE_DEL);
		mCurPage.unSelectComment();
		return true;
	}

	/** Keeps the page on screen in commentPages() once it holds annotations. */
	public void addCurPageCmt() {
		if (mCurPage != null && !mPages.contains(mCurPage) && !mCurPage.mEleList.isEmpty()) {
			mPages.add(mCurPage);
		}
	}

	/** The pages that hold annotations (CmtPage). */
	public ArrayList commentPages() {
		return mPages;
	}

	public CmtPage findCommentPage(int pageNo) {
		for (CmtPage page : mPages) {
			if (page.mPageNo == pageNo) {
				return page;
			}
		}
		return mCurPage != null && mCurPage.mPageNo == pageNo ? mCurPage : null;
	}

	private CmtPage obtainPage(int pageNo) {
		CmtPage page = findCommentPage(pageNo);
		if (page == null) {
			page = new CmtPage(pageNo);
		}
		if (!mPages.contains(page)) {
			mPages.add(page);
		}
		return page;
	}

	/** Adds an annotation to a page; the engine calls this for each annotation it reads. */
	public void addEle(int pageNo, CmtEle ele) {
		obtainPage(pageNo).mEleList.add(ele);
	}

	/** Records that annotations changed since the file was last saved. */
	static void modified() {
		AppSettings.needSaveAnnotFinally = AppSettings.ANNOT_CASH_SAVE;
	}

	/** Marks the current selection with the given colour and type (3, 12 or 13). */
	public void addHighLight(int color, int type) {
		CmtSelectRegion region = mSelectRegion;
		if (region == null || region.mRects.isEmpty()) {
			return;
		}
		CmtHighLight mark = region.mHighLight;
		if (mark == null) {
			mark = new CmtHighLight(type);
			mark.mStart = region.mStart;
			mark.mEnd = region.mEnd;
			for (RectF r : region.mRects) {
				mark.mRects.add(new RectF(r));
			}
			addEle(region.mPageNo, mark);
		} else {
			mark.setmType(type);
			mark.changed();
		}
		mark.mColor = color;
		modified();
	}

	/**
	 * Starts a selection of characters start..end of a page; rects are the line rectangles in view
	 * coordinates of the page on screen.
	 */
	public void addSelectRegion(int pageNo, int start, int end, ArrayList rects, int type) {
		CmtSelectRegion region = new CmtSelectRegion();
		region.mPageNo = pageNo;
		region.mStart = start;
		region.mEnd = end;
		region.mType = type;
		if (mCurPage != null) {
			for (Object o : rects) {
				RectF r = (RectF) o;
				region.mRects.add(new RectF(mCurPage.toPageX(r.left), mCurPage.toPageY(r.top),
						mCurPage.toPageX(r.right), mCurPage.toPageY(r.bottom)));
			}
		}
		mSelectRegion = region;
	}

	/** Selects an existing mark again; it becomes the selected element of its page. */
	public void addSelectRegion(CmtHighLight mark) {
		CmtSelectRegion region = new CmtSelectRegion();
		region.mPageNo = mCurPage != null ? mCurPage.mPageNo : 0;
		region.mStart = mark.mStart;
		region.mEnd = mark.mEnd;
		region.mType = mark.mType;
		region.mRects.addAll(mark.mRects);
		region.mHighLight = mark;
		mSelectRegion = region;
		if (mCurPage != null) {
			mCurPage.select(mark);
		}
	}

	public CmtSelectRegion getSelectRegions() {
		return mSelectRegion;
	}

	public void removeSelectRegions() {
		mSelectRegion = null;
	}

	public void clearAllAnnots() {
		mPages.clear();
		mCurPage = null;
		mSelectRegion = null;
		mPdfName = null;
	}

	public void setPdfName(String name) {
		mPdfName = name;
	}

	/** An encrypted document hands its annotations over only now: they come from the cache. */
	public void docOpened(String path) {
		setPdfName(path);
		if (new File(path + ".cmt").exists()) {
			pushCashtoCmtList(path);
		}
	}

	/** Keeps the annotations of a document that cannot be saved into in the cache. */
	public void docClosed() {
		addCurPageCmt();
		saveCache();
	}

	/** A page change drops the selection and keeps unsaved changes in the cache. */
	public void pageChanged() {
		if (mCurPage != null) {
			mCurPage.unSelectComment();
		}
		mSelectRegion = null;
		addCurPageCmt();
		if (AppSettings.needSaveAnnotFinally == AppSettings.ANNOT_CASH_SAVE) {
			saveCache();
		}
	}

	/** Merges the cache "<path>.cmt": its pages replace the pages read from the file. */
	public void pushCashtoCmtList(String path) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(path + ".cmt")));
			if (in.readInt() != CACHE_VERSION) {
				return;
			}
			int pageCount = in.readInt();
			for (int i = 0; i < pageCount; i++) {
				CmtPage page = new CmtPage(in.readInt());
				int eleCount = in.readInt();
				for (int j = 0; j < eleCount; j++) {
					page.mEleList.add(readEle(in));
				}
				CmtPage old = findCommentPage(page.mPageNo);
				if (old != null) {
					old.mEleList.clear();
					old.mEleList.addAll(page.mEleList);
					old.unSelectComment();
					if (!mPages.contains(old)) {
						mPages.add(old);
					}
				} else {
					mPages.add(page);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void saveCache() {
		if (mPdfName == null) {
			return;
		}
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mPdfName + ".cmt")));
			out.writeInt(CACHE_VERSION);
			out.writeInt(mPages.size());
			for (CmtPage page : mPages) {
				ArrayList<CmtEle> list = new ArrayList<CmtEle>();
				for (CmtEle ele : page.mEleList) {
					if (ele.getState() != CmtEle.STATE_DEL) {
						list.add(ele);
					}
				}
				out.writeInt(page.mPageNo);
				out.writeInt(list.size());
				for (CmtEle ele : list) {
					writeEle(out, ele);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void writeEle(DataOutputStream out, CmtEle ele) throws IOException {
		out.writeInt(ele.mType);
		out.writeInt(ele.mState);
		out.writeInt(ele.mColor);
		out.writeInt(ele.mFillColor);
		out.writeFloat(ele.mWidth);
		out.writeInt(ele.mPoints.size());
		for (PointF p : ele.mPoints) {
			out.writeFloat(p.x);
			out.writeFloat(p.y);
		}
		if (ele instanceof CmtHighLight) {
			CmtHighLight mark = (CmtHighLight) ele;
			out.writeInt(mark.mStart);
			out.writeInt(mark.mEnd);
			out.writeInt(mark.mRects.size());
			for (RectF r : mark.mRects) {
				out.writeFloat(r.left);
				out.writeFloat(r.top);
				out.writeFloat(r.right);
				out.writeFloat(r.bottom);
			}
		} else if (ele instanceof CmtText) {
			out.writeUTF(((CmtText) ele).mString);
		}
	}

	private static CmtEle readEle(DataInputStream in) throws IOException {
		int type = in.readInt();
		CmtEle ele;
		if (type == CmtEle.TYPE_HIGHLIGHT || type == CmtEle.TYPE_UNDERLINE
				|| type == CmtEle.TYPE_DELETELINE) {
			ele = new CmtHighLight(type);
		} else if (type == CmtEle.TYPE_TEXT) {
			ele = new CmtText();
		} else if (type == CmtEle.TYPE_POPTEXT) {
			ele = new CmtPopText();
		} else {
			ele = new CmtEle(type);
		}
		ele.mState = in.readInt();
		ele.mColor = in.readInt();
		ele.mFillColor = in.readInt();
		ele.mWidth = in.readFloat();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			ele.mPoints.add(new PointF(in.readFloat(), in.readFloat()));
		}
		if (ele instanceof CmtHighLight) {
			CmtHighLight mark = (CmtHighLight) ele;
			mark.mStart = in.readInt();
			mark.mEnd = in.readInt();
			int rects = in.readInt();
			for (int i = 0; i < rects; i++) {
				mark.mRects.add(new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
			}
		} else if (ele instanceof CmtText) {
			((CmtText) ele).mString = in.readUTF();
		}
		return ele;
	}

	/**
	 * The engine shows a page: geom holds view width, view height, target width, target height and
	 * the left and top gaps of the page box at this zoom.
	 */
	public void pageShowed(int pageNo, float zoom, float[] geom, ArrayList links) {
		CmtPage page = findCommentPage(pageNo);
		if (page == null) {
			page = new CmtPage(pageNo);
		}
		if (mCurPage != page) {
			addCurPageCmt();
			mCurPage = page;
		}
		page.mZoom = zoom > 0 ? zoom : 1.0F;
		page.mHW = geom;
		page.mOffsetXY = new float[] { Math.max(0, (geom[2] - geom[0]) / 2),
				Math.max(0, (geom[3] - geom[1]) / 2) };
		if (links != null) {
			page.mLinks = links;
		}
	}

	/** The scroll translation of the canvas the page is drawn on. */
	public void translate(int dx, int dy) {
		mTranX = dx;
		mTranY = dy;
	}

	public void screenRotated() {
		mSelectRegion = null;
		if (mCurPage != null) {
			mCurPage.unSelectComment();
		}
	}

	/** Draws the annotations of the page on screen, in view coordinates. */
	public void doDraw(Canvas canvas) {
		CmtPage page = mCurPage;
		if (page == null) {
			return;
		}
		CmtEle cur = page.curEle();
		for (CmtEle ele : new ArrayList<CmtEle>(page.mEleList)) {
			if (ele.getState() != CmtEle.STATE_DEL) {
				drawEle(canvas, ele, page, ele == cur);
			}
		}
		CmtSelectRegion region = mSelectRegion;
		if (region != null && region.mPageNo == page.mPageNo) {
			Paint paint = new Paint();
			paint.setColor(0x4D3399FF);
			for (Object r : region.drawRectList(page.mZoom, page.mOffsetXY, page.mHW[4], page.mHW[5])) {
				canvas.drawRect((RectF) r, paint);
			}
		}
	}

	static void drawEle(Canvas canvas, CmtEle ele, CmtPage page, boolean selected) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(ele.mColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(Math.max(1.0F, ele.mWidth * page.mZoom));
		ArrayList<PointF> pts = ele.mPoints;
		switch (ele.mType) {
		case CmtEle.TYPE_HIGHLIGHT:
		case CmtEle.TYPE_UNDERLINE:
		case CmtEle.TYPE_DELETELINE:
			for (RectF r : ((CmtHighLight) ele).mRects) {
				RectF v = viewRect(page, r);
				if (ele.mType == CmtEle.TYPE_HIGHLIGHT) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(v, paint);
				} else {
					paint.setStrokeWidth(Math.max(1.5F, v.height() / 10));
					float y = ele.mType == CmtEle.TYPE_UNDERLINE ? v.bottom : v.centerY();
					canvas.drawLine(v.left, y, v.right, y, paint);
				}
			}
			break;
		case CmtEle.TYPE_LINE:
		case CmtEle.TYPE_ARROW:
			if (pts.size() >= 2) {
				float x0 = page.toViewX(pts.get(0).x), y0 = page.toViewY(pts.get(0).y);
				float x1 = page.toViewX(pts.get(1).x), y1 = page.toViewY(pts.get(1).y);
				canvas.drawLine(x0, y0, x1, y1, paint);
				if (ele.mType == CmtEle.TYPE_ARROW) {
					double angle = Math.atan2(y1 - y0, x1 - x0);
					float head = Math.max(12.0F, paint.getStrokeWidth() * 4);
					for (double side : new double[] { Math.PI * 5 / 6, -Math.PI * 5 / 6 }) {
						canvas.drawLine(x1, y1, x1 + (float) (head * Math.cos(angle + side)),
								y1 + (float) (head * Math.sin(angle + side)), paint);
					}
				}
			}
			break;
		case CmtEle.TYPE_RECT:
		case CmtEle.TYPE_CIRCLE:
			if (pts.size() >= 2) {
				RectF v = new RectF(page.toViewX(pts.get(0).x), page.toViewY(pts.get(0).y),
						page.toViewX(pts.get(1).x), page.toViewY(pts.get(1).y));
				v.sort();
				if ((ele.mFillColor >>> 24) != 0) {
					Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
					fill.setColor(ele.mFillColor);
					if (ele.mType == CmtEle.TYPE_RECT) {
						canvas.drawRect(v, fill);
					} else {
						canvas.drawOval(v, fill);
					}
				}
				if (ele.mType == CmtEle.TYPE_RECT) {
					canvas.drawRect(v, paint);
				} else {
					canvas.drawOval(v, paint);
				}
			}
			break;
		case CmtEle.TYPE_PEN:
			if (!pts.isEmpty()) {
				Path path = new Path();
				path.moveTo(page.toViewX(pts.get(0).x), page.toViewY(pts.get(0).y));
				for (int i = 1; i < pts.size(); i++) {
					path.lineTo(page.toViewX(pts.get(i).x), page.toViewY(pts.get(i).y));
				}
				if (pts.size() == 1) {
					path.lineTo(page.toViewX(pts.get(0).x) + 0.5F, page.toViewY(pts.get(0).y));
				}
				canvas.drawPath(path, paint);
			}
			break;
		case CmtEle.TYPE_TEXT:
			if (!pts.isEmpty()) {
				paint.setStyle(Paint.Style.FILL);
				float size = ele.mWidth * page.mZoom;
				paint.setTextSize(size);
				float x = page.toViewX(pts.get(0).x);
				float y = page.toViewY(pts.get(0).y);
				for (String line : ((CmtText) ele).mString.split("\n", -1)) {
					y += size;
					canvas.drawText(line, x, y, paint);
					y += size * 0.2F;
				}
			}
			break;
		case CmtEle.TYPE_POPTEXT:
			if (!pts.isEmpty()) {
				RectF v = viewRect(page, ele.bounds());
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(ele.mColor | 0xFF000000);
				canvas.drawRect(v, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1.0F);
				paint.setColor(0xFF404040);
				canvas.drawRect(v, paint);
				canvas.drawLine(v.left + v.width() / 4, v.centerY(), v.right - v.width() / 4, v.centerY(), paint);
			}
			break;
		default:
			break;
		}
		if (selected) {
			Paint frame = new Paint();
			frame.setColor(0xFF3399FF);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(2.0F);
			frame.setPathEffect(new DashPathEffect(new float[] { 6, 4 }, 0));
			RectF v = viewRect(page, ele.bounds());
			v.inset(-4, -4);
			canvas.drawRect(v, frame);
		}
	}

	private static RectF viewRect(CmtPage page, RectF r) {
		RectF v = new RectF(page.toViewX(r.left), page.toViewY(r.top), page.toViewX(r.right),
				page.toViewY(r.bottom));
		v.sort();
		return v;
	}

	/** The screen bounds of an element of the page on screen. */
	private RectF screenRect(CmtEle ele) {
		RectF v = viewRect(mCurPage, ele.bounds());
		v.offset(mTranX, mTranY);
		return v;
	}

	/** A tap at screen point x, y: selects the element there, follows a link or clears the selection. */
	public int onTouch(int x, int y, RectF out) {
		CmtPage page = mCurPage;
		if (page == null) {
			return TOUCH_NONE;
		}
		float px = page.toPageX(x - mTranX);
		float py = page.toPageY(y - mTranY);
		float slop = 10.0F / page.mZoom;
		for (int i = page.mEleList.size() - 1; i >= 0; i--) {
			CmtEle ele = page.mEleList.get(i);
			if (ele.getState() == CmtEle.STATE_DEL) {
				continue;
			}
			RectF r = ele.bounds();
			r.inset(-slop, -slop);
			if (r.contains(px, py)) {
				page.mCurIndex = i;
				out.set(screenRect(ele));
				return TOUCH_SELECTED;
			}
		}
		if (page.mLinks != null) {
			for (Object o : page.mLinks) {
				CmtAnnotLink link = (CmtAnnotLink) o;
				if (link != null && link.mRect.contains(px, py)) {
					Handler handler = PdfReaderApplication.getHandler();
					if (handler != null) {
						handler.obtainMessage(MSG_LINK_PAGE, link.mPageTo, 0).sendToTarget();
					}
					return TOUCH_REFRESH;
				}
			}
		}
		if (page.curEle() != null) {
			page.unSelectComment();
			return TOUCH_REFRESH;
		}
		return TOUCH_NONE;
	}

	/** A drag of the selected element by the scroll distance dx, dy (screen pixels). */
	public boolean onScroll(int index, float dx, float dy) {
		CmtEle ele = curEle();
		if (index == TOUCH_NONE || ele == null) {
			return false;
		}
		ele.offset(-dx / mCurPage.mZoom, -dy / mCurPage.mZoom);
		ele.changed();
		modified();
		return true;
	}

	/** Puts the screen bounds of the selected element in out (empty without one). */
	public void showCmtPopWindos(RectF out) {
		CmtEle ele = curEle();
		if (ele == null) {
			out.setEmpty();
		} else {
			out.set(screenRect(ele));
		}
	}

	/** Screen to page units for the page on screen. */
	final PointF toPage(float x, float y) {
		return new PointF(mCurPage.toPageX(x - mTranX), mCurPage.toPageY(y - mTranY));
	}
}
