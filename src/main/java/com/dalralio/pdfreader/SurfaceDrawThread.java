/*
 * Runs a dedicated rendering thread that draws PDF pages onto the canvas of an Android
 * SurfaceHolder. Callers post work through requestMove, requestZoom, requestFlip, requestRedraw or
 * requestCachedRedraw. These store parameters in fields and interrupt the thread, so run wakes
 * from its long sleep and renderFrame acts on the stored state. PdfView renders page content into
 * two caller-supplied bitmaps: pageBitmap holds the current page and backBitmap holds the
 * neighbouring or zoomed image. During a drag, drawFlipFrame paints one frame; on release,
 * renderFrame animates the rest and then asks PageController to change page or restore offsets.
 * The comment layer and text selection receive each frame's page geometry and translation through
 * notifyViewShown, notifyPageShown and drawPage.
 */
package com.dalralio.pdfreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Process;
import android.text.TextPaint;
import android.util.FloatMath;
import android.view.SurfaceHolder;

import com.dalralio.pdfreader.comment.Comment;
import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * setBitmaps must be called before the first frame that draws a bitmap or the blank page, because
 * drawBlankPage reads placeholderIcon and placeholderText with no null check.
 */
final class SurfaceDrawThread extends Thread {
	/**
	 * Values for state. Only STATE_FLIP, STATE_MOVE and STATE_ZOOM pick a special path in
	 * renderFrame; any other value, including the default STATE_IDLE, goes straight to the full
	 * redraw.
	 */
	public static int STATE_INIT = 0x1000;
	public static int STATE_REDRAW = 0x1001;
	public static int STATE_IDLE = 0x1002;
	public static int STATE_RESIZE = 0x1003;
	public static int STATE_MOVE = 0x1004;
	public static int STATE_FLIP = 0x1005;
	public static int STATE_ZOOM = 0x1006;
	public static int STATE_DRAG = 0x1007;
	/**
	 * Holds the translation by minus the scroll margins, rebuilt in each drawPage call and applied
	 * to the canvas there.
	 */
	private Matrix drawMatrix;
	/**
	 * Vertical space in pixels between the placeholder icon and its text in drawBlankPage.
	 */
	private final int PAGE_GAP = 40;
	/**
	 * Pixel gap kept between the outgoing and incoming page in every flip frame.
	 */
	private final int PAGE_MARGIN = 10;
	private final int SMALL_GAP = 5;
	private Bitmap placeholderIcon;
	private String placeholderText;
	protected int backgroundColor;
	protected final Paint selectionPaint;
	protected final SurfaceHolder surfaceHolder;
	protected final Paint backgroundPaint;
	/**
	 * Stays true until drawPage runs in dialog flip mode. While it is true, the dialog-mode
	 * fallback in renderFrame draws the placeholder instead of whatever pageBitmap still holds.
	 */
	private boolean firstDraw;
	/**
	 * flipOffset, flipDistance, backward, forward and flipDirection are written by requestFlip
	 * under the object lock and read as one snapshot in renderFrame.
	 */
	private int flipOffset;
	private int flipDistance;
	private int savedOffset;
	private boolean backward;
	private boolean savedForward;
	/**
	 * Copy of the last margins given to drawPage; with savedOffset and savedForward it lets
	 * requestCachedRedraw and drawCurrent repeat that exact frame.
	 */
	private int[] savedMargins;
	/**
	 * Set by requestCachedRedraw and cleared by requestRedraw; it decides whether the full redraw
	 * reuses savedMargins or reads the controller offsets.
	 */
	private boolean cachedLayout;
	private int flipDirection;
	private boolean forward;
	/**
	 * Scroll position stored by requestMove; startY below is its vertical part.
	 */
	private int startX;
	/**
	 * Set to 1 while renderFrame runs a release animation, during which requestFlip refuses new
	 * flips; set back to 0 when the animation ends.
	 */
	private int busyDepth;
	private int startY;
	private int state;
	protected final PageController pageController;
	private final TextPaint titlePaint;
	protected final Paint borderPaint;
	protected final Paint shadowPaint;
	/**
	 * Bounds of the zoomed content in screen pixels, taken from requestZoom; right and bottom act
	 * as the zoomed content width and height.
	 */
	private Rect selectionRect;
	protected boolean running;
	/**
	 * Region of the current view, in view units, that drawSmall renders. The zoom path sets it,
	 * and the flip paths reuse it while pendingReload is set.
	 */
	private Rect pageRect;
	/**
	 * Margins around the zoomed image, set by requestZoom. Each is subtracted twice from the
	 * target size when scaling drawSmall output and then added as a translation.
	 */
	private float offsetY;
	private float offsetX;
	private Bitmap pageBitmap;
	private final TextPaint infoPaint;
	private Bitmap backBitmap;
	private Paint placeholderPaint;

	/**
	 * Only sets up paints and defaults. The bitmaps, placeholder icon and placeholder text stay
	 * null until setBitmaps is called.
	 */
	public SurfaceDrawThread(SurfaceHolder holder, PageController controller) {
		this.state = SurfaceDrawThread.STATE_IDLE;
		this.backgroundColor = Color.BLACK;
		this.running = true;
		this.backBitmap = null;
		this.pageBitmap = null;
		this.titlePaint = new TextPaint();
		this.infoPaint = new TextPaint();
		this.pageRect = new Rect();
		this.selectionRect = new Rect();
		this.offsetX = 0;
		this.offsetY = 0;
		this.firstDraw = true;
		this.startX = 0;
		this.startY = 0;
		this.forward = false;
		this.backward = false;
		this.flipDistance = 0;
		this.flipOffset = 0;
		this.flipDirection = 0;
		this.busyDepth = 0;
		this.cachedLayout = false;
		this.savedMargins = new int[4];
		this.savedOffset = 0;
		this.savedForward = false;
		this.drawMatrix = new Matrix();

		surfaceHolder = holder;
		pageController = controller;

		selectionPaint = new Paint();
		selectionPaint.setStyle(Paint.Style.FILL);
		selectionPaint.setColor(0x40404040);

		shadowPaint = new Paint();
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setColor(0xFF303030);

		borderPaint = new Paint();
		borderPaint.setColor(0xFF808080);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);

		titlePaint.setColor(Color.BLACK);
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(40);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		infoPaint.setColor(Color.BLACK);
		infoPaint.setAlpha(60);
		infoPaint.setAntiAlias(true);
		infoPaint.setTextSize(MessageUtil.dpToPx(24.0F));
		infoPaint.setTextAlign(Paint.Align.LEFT);

		placeholderPaint = new Paint();
		placeholderPaint.setColor(0xFFFFEFD6);
	}

	/**
	 * Passes the page geometry for a zoom frame to the comment layer. param1 and param2 are the
	 * zoomed content width and height, and param3 scales the mediabox origin; no links are passed.
	 * Synchronized on this thread object, the same monitor requestFlip uses.
	 */
	private synchronized void notifyPageShown(float param1, float param2, float param3) {
		Comment localComment = this.pageController.getComment();
		if (localComment != null) {
			PdfPage localPdfPage = this.pageController.getCurrentPage();
			if (localPdfPage != null) {
				float[] mediabox = localPdfPage.mMediabox;
				// Layout: content width and height, target width and height, scaled mediabox left
				// edge, and the scaled gap between the page's origin height and mediabox[3].
				float[] arrayOfFloat = { param1, param2, this.pageController.targetWidth, this.pageController.targetHeight,
						mediabox[0] * param3, (localPdfPage.getOriginHeight() - mediabox[3]) * param3 };
				int i = localPdfPage.mNumber;
				localComment.pageShowed(i, param3, arrayOfFloat, null);
			}
		}
	}

	/**
	 * Renders the current page, or the current pair, into pageBitmap at the scroll position given
	 * by margins (x at index 0, y at index 2) and draws it on canvas. It does nothing unless the
	 * current view, the current page and pageBitmap all exist. The caller locks and posts the
	 * canvas.
	 */
	private void drawPage(Canvas canvas, int[] margins, int offset, boolean forward) {
		int targetWidth = this.pageController.targetWidth;
		int targetHeight = this.pageController.targetHeight;
		if (this.pageController.getCurrentView() != null) {
			if (this.pageBitmap != null && this.pageController.getCurrentPage() != null) {
				// In dialog flip mode every successful draw sends 400 and clears firstDraw, so
				// later fallback frames reuse pageBitmap instead of the placeholder.
				if ((AppSettings.getSettingInstanse().getFlipMode() == AppSettings.FLIP_MODE_DIALOG)) {
					this.pageController.getUiHandler().sendEmptyMessage(400);
					this.firstDraw = false;
				}
				int viewWidth = this.pageController.getCurrentView().getWidth();
				int viewHeight = this.pageController.getCurrentView().getHeight();
				// A value of -1 means scroll to the far edge. For example, a view 1500 wide on a
				// 1080 target gives 420; a view narrower than the target gives 0. The result is
				// written back into margins and the controller.
				if (margins[0] == -1) {
					int tmp = (viewWidth - targetWidth > 0) ? viewWidth - targetWidth : 0;
					margins[0] = tmp;
					this.pageController.setOffsetX(margins[0]);
				}
				if (margins[2] == -1) {
					int tmp = (viewHeight - targetHeight > 0) ? viewHeight - targetHeight : 0;
					margins[2] = tmp;
					this.pageController.setOffsetY(margins[2]);
				}
				// Negating the margins maps view coordinates to screen coordinates. The comment
				// layer and text selection get the same translation so their drawing lines up with
				// the page.
				int x = -margins[0];
				int y = -margins[2];
				// Values are copied element by element, so later changes to the caller's array do
				// not alter the cached frame.
				this.savedMargins[0] = margins[0];
				this.savedMargins[1] = margins[1];
				this.savedMargins[2] = margins[2];
				this.savedMargins[3] = margins[3];
				this.savedOffset = offset;
				this.savedForward = forward;
				this.drawMatrix.setTranslate(x, y);
				notifyViewShown();
				Comment comment = this.pageController.getComment();
				if (comment != null) {
					comment.translate(x, y);
				}
				TextSelectAction.getInstanse().translateChanged(x, y);
				canvas.save();
				canvas.setMatrix(this.drawMatrix);
				// Display model 0 draws one page. Otherwise the following page is drawn beside it,
				// with handle 0 when there is no following page.
				if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0) {
					this.pageController.getCurrentView().drawFit(this.pageController.getCurrentPage().mHandle, this.pageBitmap,
							margins, forward);
				} else {
					long pageAHandle = this.pageController.getPage(this.pageController.getCurrentPage().mNumber + 1) == null ? 0
							: this.pageController.getPage(this.pageController.getCurrentPage().mNumber + 1).mHandle;
					this.pageController.getCurrentView().drawFitPair(this.pageController.getCurrentPage().mHandle, pageAHandle,
							this.pageBitmap, margins);
				}
				// The bitmap is translated by +margins under a canvas matrix of -margins, so it
				// lands at the screen origin, while comment.doDraw draws in view coordinates under
				// the same matrix.
				Matrix localMatrix = new Matrix();
				localMatrix.postTranslate(margins[0], margins[2]);
				if (this.pageBitmap != null) {
					canvas.drawBitmap(this.pageBitmap, localMatrix, null);
				}
				comment = this.pageController.getComment();
				if (comment != null && AppSettings.getSettingInstanse().getmPageDisplayModel() == 0) {
					comment.doDraw(canvas);
				}
				canvas.restore();
				// A finished draw clears pendingReload, so the flip paths stop using the low-cost
				// drawSmall reload.
				this.pageController.pendingReload = false;
			}
		}
	}

	/**
	 * Paints one frame of a drag in progress: the current page shifted by offset along the flip
	 * direction, with the neighbour following PAGE_MARGIN behind. Here forward receives
	 * renderFrame's backward flag. Returns false only when no canvas can be locked.
	 */
	private boolean drawFlipFrame(int offset, boolean forward, int pageX, int pageY, int direction) {
		this.pageController.setAnnotationsVisible(true);
		Canvas canvas = this.surfaceHolder.lockCanvas(null);
		if (canvas == null) {
			return false;
		}

		try {
			int targetWidth = this.pageController.targetWidth;
			int targetHeight = this.pageController.targetHeight;
			// Part of the current page still on screen. For example, 1080 - 300 = 780, which
			// places a forward neighbour at 790.
			int currentPageWidthEndX = targetWidth - offset;
			canvas.save();
			canvas.drawColor(this.backgroundColor);
			boolean singleModel = AppSettings.getSettingInstanse().getmPageDisplayModel() == 0;
			int horizontalFlip = AppSettings.FLIP_DIRECTION_LAND;
			int virticalFlip = AppSettings.FLIP_DIRECTION_PORT;
			// In single mode the neighbour is at ±1. In pair mode nextPage is always +1, the
			// current page's partner, and the incoming pair is +2/+3 going forward or -1/-2 going
			// backward.
			PdfPage nextPage = singleModel ? this.pageController.getPageRelative((forward ? 1 : -1)) : this.pageController.getPageRelative(1);
			PdfView nextView = singleModel ? this.pageController.getViewRelative((forward ? 1 : -1)) : this.pageController.getViewRelative(1);
			PdfPage nextNextPage = singleModel ? null : this.pageController.getPageRelative((forward ? 2 : -1));
			PdfView nextNextView = singleModel ? null : this.pageController.getViewRelative((forward ? 2 : -1));
			PdfPage nextNextNextPage = singleModel ? null : this.pageController.getPageRelative((forward ? 3 : -2));
			PdfView nextNextNextView = singleModel ? null : this.pageController.getViewRelative((forward ? 3 : -2));
			PdfPage curPage = this.pageController.getCurrentPage();
			PdfView curView = this.pageController.getCurrentView();
			Matrix curPageMatrix = new Matrix();
			int curPageOffsetX = 0;
			int curPageOffsetY = 0;
			if (direction == horizontalFlip) {
				curPageOffsetX = forward ? (-offset) : offset;
			} else if (direction == virticalFlip) {
				curPageOffsetY = forward ? (-offset) : offset;
			}
			// Uses a drawSmall render of pageRect, scaled to fill the target minus offsetX and
			// offsetY on each side. For example, (1080 - 2*40) / 500 gives a scale of 2.0. The
			// scale is forced to 1 only when both axes would shrink.
			if (this.pageController.pendingReload) {
				PdfPage pdfPage = this.pageController.loadCurrentPage();
				PdfView pdfView = this.pageController.loadCurrentView();
				if (pdfPage != null && pdfView != null) {
					pdfView.drawSmall(pdfPage.mHandle, this.pageBitmap, this.pageRect);
					float scaleX = (targetWidth - (this.offsetX * 2)) / this.pageRect.width();
					float scaleY = (targetHeight - (this.offsetY * 2)) / this.pageRect.height();
					if (scaleX < 1 && scaleY < 1) {
						scaleY = 1;
						scaleX = 1;
					}

					curPageMatrix.postScale(scaleX, scaleY);

					curPageMatrix.postTranslate(this.offsetX + curPageOffsetX, this.offsetY + curPageOffsetY);
					canvas.setMatrix(curPageMatrix);
					canvas.drawColor(this.backgroundColor);
					canvas.drawBitmap(this.pageBitmap, new Matrix(), null);
				} else {
					// Returning inside the try still runs the finally block, so the locked canvas
					// is posted even with nothing new drawn.
					return true;
				}
			} else {
				if (singleModel && (curPage != null) && (curView != null)) {
					int curPageViewOffsetX = 0;
					int curViewOffsetY = pageY;

					// A horizontal forward flip on a view wider than the target renders from x =
					// pageX - offset; otherwise it renders from 0. Vertical flips do the same with
					// pageY and keep pageX. Any other direction renders from y 0 and x 0.
					if (direction == horizontalFlip) {
						if (curView.getWidth() > targetWidth)
							curPageViewOffsetX = forward ? (pageX - offset) : 0;
					} else if (direction == virticalFlip) {
						curViewOffsetY = curView.getHeight() > targetHeight ? (forward ? (pageY - offset) : 0) : 0;
						curPageViewOffsetX = pageX;
					} else {
						curViewOffsetY = 0;
					}
					int[] margins = new int[] { curPageViewOffsetX, 0, curViewOffsetY, 0 };
					curView.drawFit(curPage.mHandle, this.pageBitmap, margins, false);
					curPageMatrix.postTranslate(curPageOffsetX, curPageOffsetY);
					canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
					if (AppSettings.getSettingInstanse().isShowComment()) {
						Comment comment2 = this.pageController.getComment();
						if (comment2 != null) {
							// The comment layer is drawn at the controller's scroll offset with a
							// fresh matrix, which replaces the flip translation set above.
							curPageMatrix.setTranslate(-this.pageController.getOffsetX(), -this.pageController.getOffsetY());
							canvas.setMatrix(curPageMatrix);
							comment2.doDraw(canvas);
						}
					}
				} else if (!singleModel && (curPage != null) && (curView != null) && (nextPage != null) && (nextView != null)) {
					int curPageViewOffsetX = 0;
					int curViewOffsetY = pageY;

					if (direction == horizontalFlip) {
						if (curView.getWidth() > targetWidth)
							curPageViewOffsetX = forward ? (pageX - offset) : 0;
					} else if (direction == virticalFlip) {
						curViewOffsetY = curView.getHeight() > targetHeight ? (forward ? (pageY - offset) : 0) : 0;
						curPageViewOffsetX = pageX;
					} else {
						curViewOffsetY = 0;
					}

					curView.drawFitPair(curPage.mHandle, nextPage.mHandle, this.pageBitmap, new int[] { curPageViewOffsetX, 0, curViewOffsetY, 0 });
					curPageMatrix.postTranslate(curPageOffsetX, curPageOffsetY);
					canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
				} else {
					// When no current page can be rendered, the blank placeholder moves with the
					// flip offset instead.
					curPageMatrix.postTranslate(curPageOffsetX, curPageOffsetY);
					canvas.setMatrix(curPageMatrix);
					drawBlankPage(canvas);
				}
			}
			Matrix nextPageMatrix = new Matrix();
			int nextPageOffsetX = 0;
			int nextPageOffsetY = 0;
			// Position of the incoming image. With a 1080 target and offset 300, it is 790 going
			// forward and -790 going backward.
			if (direction == horizontalFlip) {
				nextPageOffsetX = forward ? (currentPageWidthEndX + PAGE_MARGIN) : (-currentPageWidthEndX - PAGE_MARGIN);
			} else if (direction == virticalFlip) {
				nextPageOffsetY = forward ? (targetHeight - offset + PAGE_MARGIN) : (-targetHeight + offset - PAGE_MARGIN);
			}
			nextPageMatrix.postTranslate(nextPageOffsetX, nextPageOffsetY);
			canvas.setMatrix(nextPageMatrix);
			if (singleModel && nextPage != null && nextView != null) {
				int nextBitmapViewOffsetX = 0;
				int nextBitmapViewOffsetY = 0;
				// The incoming single page renders from its start when forward and from its far
				// end (overflow w) when backward, so the edge next to the current page is the one
				// shown.
				if (direction == horizontalFlip) {
					int w = nextView.getWidth() - targetWidth;
					if (w <= 0)
						w = 0;
					nextBitmapViewOffsetX = forward ? 0 : w;
					nextView.drawFit(nextPage.mHandle, this.backBitmap, new int[] { nextBitmapViewOffsetX, 0, nextBitmapViewOffsetY, 0 }, false);
				} else if (direction == virticalFlip) {
					int h = nextView.getHeight() - targetHeight;
					if (h <= 0)
						h = 0;
					nextBitmapViewOffsetY = forward ? 0 : h;
					nextView.drawFit(nextPage.mHandle, this.backBitmap, new int[] { 0, 0, nextBitmapViewOffsetY, 0 }, false);
				}

				canvas.drawBitmap(this.backBitmap, new Matrix(), null);
			} else if (!singleModel && nextNextPage != null && nextNextView != null && nextNextNextPage != null && nextNextNextView != null) {
				int nextBitmapViewOffsetX = 0;
				int nextBitmapViewOffsetY = 0;
				if (direction == horizontalFlip) {
					// Pair mode measures the overflow on nextView but renders the incoming pair
					// from nextNextView.
					int w = nextView.getWidth() - targetWidth;
					if (w <= 0)
						w = 0;

					nextBitmapViewOffsetX = forward ? 0 : w;
					nextNextView.drawFitPair(nextNextPage.mHandle, nextNextNextPage.mHandle, this.backBitmap, new int[] { nextBitmapViewOffsetX, 0,
							nextBitmapViewOffsetY, 0 });
				} else if (direction == virticalFlip) {
					int h = nextView.getHeight() - targetHeight;
					if (h <= 0)
						h = 0;

					nextBitmapViewOffsetY = forward ? 0 : h;
					nextNextView.drawFitPair(nextNextPage.mHandle, nextNextNextPage.mHandle, this.backBitmap, new int[] { 0, 0, nextBitmapViewOffsetY, 0 });
				}

				canvas.drawBitmap(this.backBitmap, new Matrix(), null);
			} else {
				drawBlankPage(canvas);
			}
			canvas.restore();
		} catch (Exception e) {
		} finally {
			this.surfaceHolder.unlockCanvasAndPost(canvas);
		}

		return true;
	}

	private void drawPlaceholder(Canvas canvas) {
		// Also clears pendingReload, like a successful drawPage.
		drawBlankPage(canvas);
		this.pageController.pendingReload = false;
	}

	/**
	 * Centres the placeholder icon and text as one block. For example, with canvas height 1920, an
	 * icon 200 high, a text height of 40 and PAGE_GAP 40, the icon top is (1920-200-40-40)/2 = 820
	 * and the text baseline is 820+200+40 = 1060.
	 */
	private void drawBlankPage(Canvas canvas) {
		Paint.FontMetrics fontMetrics = this.infoPaint.getFontMetrics();
		int height = (int) FloatMath.ceil(fontMetrics.descent - fontMetrics.top) + 2;

		int offsetIconWidth = (canvas.getWidth() - this.placeholderIcon.getWidth()) / 2;
		int offsetIconHeight = (canvas.getHeight() - this.placeholderIcon.getHeight() - (int) PAGE_GAP - height) / 2;

		int textWidth = (int) this.infoPaint.measureText(placeholderText);
		int offsetTextWidth = (canvas.getWidth() - textWidth) / 2;
		int offsetTextHeight = (int) this.placeholderIcon.getHeight() + offsetIconHeight + PAGE_GAP;

		int defaultViewColor = AppSettings.getSettingInstanse().getCurrentViewMode().getBackgroundColor();
		this.placeholderPaint.setColor(defaultViewColor);
		// Only the target area is filled, using the current view mode's background colour.
		canvas.drawRect(0, 0, this.pageController.targetWidth, this.pageController.targetHeight, this.placeholderPaint);
		canvas.drawBitmap(this.placeholderIcon, offsetIconWidth, offsetIconHeight, null);
		canvas.drawText(this.placeholderText, offsetTextWidth, offsetTextHeight, this.infoPaint);
	}

	/**
	 * Acts on the requested state, then usually falls through to a full redraw. Each special path
	 * resets state to STATE_IDLE before drawing, so a request that arrives meanwhile sets it again
	 * and triggers another pass. Each special path returns early unless text is selectable. The
	 * method returns false only when the final canvas lock fails.
	 */
	private boolean renderFrame() {
		if (this.state == STATE_FLIP) {

			int pageX = (int) this.pageController.getOffsetX();
			int pageY = (int) this.pageController.getOffsetY();

			// Hide the selection cursor while the page is flipping
			if (TextSelectAction.getInstanse().isSelectCursorShown()) {
				this.pageController.getMessageHandler().sendEmptyMessage(263);
			}

			boolean forward;
			int flipDistance;
			boolean backward;
			int flipOffset;
			int flipDirect;
			// Reading the fields under the same lock requestFlip holds keeps the snapshot
			// consistent.
			synchronized (this) {
				this.state = STATE_IDLE;
				forward = this.forward;
				flipDistance = this.flipDistance;
				backward = this.backward;
				flipOffset = this.flipOffset;
				flipDirect = this.flipDirection;
			}

			boolean skipFlip = false;
			// In dialog mode, a missing neighbour means no animation. If forward is false, the
			// controller moves to that page directly, and a PageLoadException is ignored.
			if (AppSettings.getSettingInstanse().getFlipMode() == AppSettings.FLIP_MODE_DIALOG) {
				PdfPage nextPage = this.pageController.getPageRelative(backward ? 1 : -1);
				PdfView nextView = this.pageController.getViewRelative(backward ? 1 : -1);
				if (nextPage == null || nextView == null) {
					if (!forward) {
						try {
							this.pageController.gotoPage((backward ? 1 : -1), true);
						} catch (PageLoadException e) {

						}
					}
					skipFlip = true;
				}
			}
			if (!skipFlip) {
				// When forward is true, a single drag frame is drawn. Otherwise the release
				// animation runs until the page turns or snaps back.
				if (forward) {
					drawFlipFrame(flipDistance, backward, pageX, pageY, flipDirect);
				} else {
					this.busyDepth = 1;
					int targetWidth = this.pageController.targetWidth;
					int targetHeight = this.pageController.targetHeight;
					// The flip completes once the drag covers half the screen along the flip axis.
					int flipTotalLength = targetWidth / 2;
					Matrix curPageMatrix = new Matrix();
					Matrix nextPageMatrix = new Matrix();
					int horizontalFlip = AppSettings.FLIP_DIRECTION_LAND;
					int virticalFlip = AppSettings.FLIP_DIRECTION_PORT;
					this.pageController.setAnnotationsVisible(false);
					if (flipDirect == virticalFlip) {
						flipTotalLength = targetHeight / 2;
					}
					boolean singlePageMode = (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0);
					PdfView curView;
					PdfView leftTopView = null;
					PdfView rightBottomView = null;
					if (singlePageMode) {
						curView = this.pageController.getViewRelative(backward ? 1 : -1);
					} else {
						curView = this.pageController.getViewRelative(1);
						leftTopView = this.pageController.getViewRelative(backward ? 2 : -1);
						rightBottomView = this.pageController.getViewRelative(backward ? 3 : -2);
					}
					PdfView nextView = this.pageController.getCurrentView();
					try {
						// A flipOffset beyond ±500 completes the flip whatever the distance.
						boolean isForwardOverFlip = (flipOffset > 500) || (flipOffset < -500);
						int flipEnd = flipDirect == virticalFlip ? targetHeight : targetWidth;
						// set when a frame could not be drawn; the final positioning is skipped then
						boolean frameAborted = false;

						if (isForwardOverFlip || (flipDistance >= flipTotalLength)) {
							int distance = flipDistance;
							// The step is constant. For example, with flipEnd 1080 and distance
							// 600 the step is 96, frames are drawn at 696, 792, 888 and 984, and
							// the loop stops at 1080. With fewer than 5 pixels left the step is 0
							// and the page changes at once.
							int step = (flipEnd - distance) / 5;
							while (step > 0) {
								distance += step;
								if (distance >= flipEnd) {
									break;
								}
								Canvas canvas = this.surfaceHolder.lockCanvas(null);
								if (canvas == null) {
									frameAborted = true;
									break;
								}
								canvas.drawColor(this.backgroundColor);
								curPageMatrix.reset();
								if (flipDirect == horizontalFlip) {
									curPageMatrix.postTranslate(backward ? -distance : distance, 0);
								} else {
									curPageMatrix.postTranslate(0, backward ? -distance : distance);
								}
								// If the reload fails, the canvas is posted and the animation
								// aborts, so no page change follows.
								if (this.pageController.pendingReload) {
									PdfPage pdfPage = this.pageController.loadCurrentPage();
									PdfView pdfView = this.pageController.loadCurrentView();
									if (pdfPage == null || pdfView == null) {
										this.surfaceHolder.unlockCanvasAndPost(canvas);
										frameAborted = true;
										break;
									}
									pdfView.drawSmall(pdfPage.mHandle, this.pageBitmap, this.pageRect);
									float scaleX = (targetWidth - (this.offsetX * 2)) / this.pageRect.width();
									float scaleY = (targetHeight - (this.offsetY * 2)) / this.pageRect.height();
									if (scaleX < 1 && scaleY < 1) {
										scaleY = 1;
										scaleX = 1;
									}
									curPageMatrix.reset();
									curPageMatrix.postScale(scaleX, scaleY);
									if (flipDirect == horizontalFlip) {
										curPageMatrix.postTranslate((backward ? -distance : distance) + this.offsetX, this.offsetY);
									} else {
										curPageMatrix.postTranslate((this.offsetX), (backward ? -distance : distance) + this.offsetY);
									}
									canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
								} else if (!singlePageMode && (nextView != null) && (curView != null)) {
									canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
								} else if (singlePageMode && nextView != null) {
									canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
								} else {
									canvas.save();
									canvas.setMatrix(curPageMatrix);
									drawBlankPage(canvas);
									canvas.restore();
								}
								int nextPageShiftX = 0;
								int nextPageShiftY = 0;
								if (flipDirect == horizontalFlip) {
									// For example, going backward with a 1080 target and distance
									// 696, the incoming image sits at 1080 - 696 + 10 = 394.
									nextPageShiftX = backward ? (targetWidth - distance + PAGE_MARGIN) : (-targetWidth + distance - PAGE_MARGIN);
								} else {
									nextPageShiftY = backward ? (targetHeight - distance + PAGE_MARGIN) : (-targetHeight + distance - PAGE_MARGIN);
								}

								nextPageMatrix.reset();
								nextPageMatrix.postTranslate((flipDirect == horizontalFlip ? nextPageShiftX : 0), (flipDirect == horizontalFlip ? 0
										: nextPageShiftY));
								// backBitmap is not re-rendered here; it shows whatever the last
								// drawFlipFrame or zoom pass left in it.
								if (singlePageMode && curView != null) {
									canvas.drawBitmap(this.backBitmap, nextPageMatrix, null);
								} else if (!singlePageMode && (leftTopView != null) && (rightBottomView != null)) {
									canvas.drawBitmap(this.backBitmap, nextPageMatrix, null);
								} else {
									canvas.save();
									canvas.setMatrix(nextPageMatrix);
									drawBlankPage(canvas);
									canvas.restore();
								}
								this.surfaceHolder.unlockCanvasAndPost(canvas);
							}
							if (!frameAborted) {
								// Going to +1 opens the new page at its start, and going to -1
								// opens it at its far end, using the overflow of curView, which is
								// the neighbour view here.
								int relativePage = backward ? 1 : -1;
								int offsetX;
								int offsetY;
								if (flipDirect == horizontalFlip) {
									int w = 0;
									if (curView != null) {
										w = curView.getWidth() - targetWidth;
									}
									if (w <= 0)
										w = 0;
									offsetX = backward ? 0 : w;
									offsetY = 0;
								} else {
									int h = 0;
									if (curView != null) {
										h = curView.getHeight() - targetHeight;
									}
									if (h <= 0)
										h = 0;
									offsetX = 0;
									offsetY = backward ? 0 : h;
								}
								this.pageController.gotoPageWithOffset(relativePage, offsetX, offsetY);
							}
						} else {
							int distance = flipDistance;
							// Snap-back shrinks the distance by a fifth of its start. For example,
							// 300 gives a step of 60, frames at 240, 180, 120 and 60, and a stop
							// at 0.
							int step = distance / 5;
							while (step > 0) {
								distance -= step;
								if (distance <= 0) {
									break;
								}
								Canvas canvas = this.surfaceHolder.lockCanvas(null);
								if (canvas == null) {
									frameAborted = true;
									break;
								}
								canvas.drawColor(this.backgroundColor);
								curPageMatrix.reset();
								if (flipDirect == horizontalFlip) {
									curPageMatrix.postTranslate(backward ? -distance : distance, 0);
								} else {
									curPageMatrix.postTranslate(0, backward ? -distance : distance);
								}
								if (this.pageController.pendingReload) {
									PdfPage pdfPage = this.pageController.loadCurrentPage();
									PdfView pdfView = this.pageController.loadCurrentView();
									if (pdfPage == null || pdfView == null) {
										this.surfaceHolder.unlockCanvasAndPost(canvas);
										frameAborted = true;
										break;
									}
									pdfView.drawSmall(pdfPage.mHandle, this.pageBitmap, this.pageRect);
									float scaleX = (targetWidth - (this.offsetX * 2)) / this.pageRect.width();
									float scaleY = (targetHeight - (this.offsetY * 2)) / this.pageRect.height();
									if (scaleX < 1 && scaleY < 1) {
										scaleY = 1;
										scaleX = 1;
									}
									curPageMatrix.reset();
									curPageMatrix.postScale(scaleX, scaleY);
									if (flipDirect == horizontalFlip) {
										curPageMatrix.postTranslate((backward ? -distance : distance) + this.offsetX, this.offsetY);
									} else {
										curPageMatrix.postTranslate(this.offsetX, (backward ? -distance : distance) + this.offsetY);
									}
									canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
								} else if (!singlePageMode && (nextView != null) && (curView != null)) {
									canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
								} else if (singlePageMode && nextView != null) {
									canvas.drawBitmap(this.pageBitmap, curPageMatrix, null);
								} else {
									canvas.save();
									canvas.setMatrix(curPageMatrix);
									drawBlankPage(canvas);
									canvas.restore();
								}
								int nextPageShiftX = 0;
								int nextPageShiftY = 0;
								if (flipDirect == horizontalFlip) {
									nextPageShiftX = backward ? (targetWidth - distance + PAGE_MARGIN) : (-targetWidth + distance - PAGE_MARGIN);
								} else {
									nextPageShiftY = backward ? (targetHeight - distance + PAGE_MARGIN) : (-targetHeight + distance - PAGE_MARGIN);
								}

								nextPageMatrix.reset();
								nextPageMatrix.postTranslate((flipDirect == horizontalFlip ? nextPageShiftX : 0), (flipDirect == horizontalFlip ? 0
										: nextPageShiftY));
								if (singlePageMode && curView != null) {
									canvas.drawBitmap(this.backBitmap, nextPageMatrix, null);
								} else if (!singlePageMode && (leftTopView != null) && (rightBottomView != null)) {
									canvas.drawBitmap(this.backBitmap, nextPageMatrix, null);
								} else {
									canvas.save();
									canvas.setMatrix(nextPageMatrix);
									drawBlankPage(canvas);
									canvas.restore();
								}
								this.surfaceHolder.unlockCanvasAndPost(canvas);
							}
							if (!frameAborted) {
								// requestZoom interrupts this same thread, so the next sleep in
								// run returns at once and the zoom path redraws the reloaded page.
								if (this.pageController.pendingReload) {
									this.pageController.setOffset((flipDirect == horizontalFlip ? (backward ? (pageX - flipDistance) : 0) : pageX),
											(flipDirect == horizontalFlip ? pageY : (backward ? (pageY - flipDistance) : 0)));
									requestZoom(this.pageRect, this.offsetX, this.offsetY);
								} else if (nextView == null) {
									this.pageController.setOffset(0, 0);
									this.pageController.getMessageHandler().sendEmptyMessage(260);
								} else {
									// Along the flip axis the offset becomes the view overflow
									// when backward and 0 otherwise; the other axis keeps pageX or
									// pageY.
									int offset = (flipDirect == horizontalFlip ? (nextView.getWidth() - targetWidth) : (nextView.getHeight() - targetHeight));
									if (offset <= 0)
										offset = 0;
									int offsetX = flipDirect == horizontalFlip ? (backward ? offset : 0) : 0;
									int offsetY = flipDirect == horizontalFlip ? 0 : (backward ? offset : 0);
									this.pageController.setOffset((flipDirect == horizontalFlip ? offsetX : pageX),
											(flipDirect == horizontalFlip ? pageY : offsetY));
									this.pageController.getMessageHandler().sendEmptyMessage(259);
								}
							}
						}
					} catch (PageLoadException e) {
					}
					// Reached also after a caught PageLoadException, so flips are accepted again.
					this.busyDepth = 0;
				}
			}

			// Without text selection the last animated frame stays on screen; with it, the full
			// redraw below runs as well.
			if (!this.pageController.isTextSelectable()) {
				return true;
			}
		} else if (this.state == STATE_MOVE) {
			this.state = STATE_IDLE;
			int x = this.startX;
			int y = this.startY;
			Canvas canvas = this.surfaceHolder.lockCanvas(null);
			if (canvas != null) {
				try {
					// These margins are never -1, so no edge snap happens; offset 0 is what a
					// later cached redraw will repeat.
					drawPage(canvas, new int[] { x, 0, y, 0 }, 0, false);
				} catch (Exception e) {

				} finally {
					this.surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			if (!this.pageController.isTextSelectable()) {
				return true;
			}
		} else if (this.state == STATE_ZOOM) {
			// The zoom path rebuilds pageRect from the zoomed bounds. For example, with a
			// 1000x1400 view, selection (0,0,2000,2800) and a 1080x1920 target, zoom = 2800/1400 =
			// 2, the visible part is 540x960, and pageRect becomes (0,0,540,960).
			this.state = STATE_IDLE;
			Rect selectionRect = this.selectionRect;
			float pageX = this.offsetX;
			float pageY = this.offsetY;

			float selectionLeft = selectionRect.left;
			float selectionTop = selectionRect.top;
			float selectionRight = selectionRect.right;
			float selectionBottom = selectionRect.bottom;
			float viewWidth = this.pageController.targetWidth;
			float viewHeight = this.pageController.targetHeight;
			PdfView pdfView = this.pageController.loadCurrentView();
			if (pdfView != null) {
				float pdfViewWidth = pdfView.getWidth();
				float pdfViewHeight = pdfView.getHeight();
				float zoom;
				// When getDisplayModeStatus returns -2 the zoom comes from widths; otherwise it
				// comes from heights.
				if (AppSettings.getSettingInstanse().getDisplayModeStatus() == -2.0F) {
					zoom = selectionRight / pdfViewWidth;
				} else {
					zoom = selectionBottom / pdfViewHeight;
				}

				float left = selectionLeft / zoom;
				float top = selectionTop / zoom;
				float visibleWidth = viewWidth / zoom;
				float visibleHeight = viewHeight / zoom;
				// On an axis where the zoomed content is smaller than the screen, the whole view
				// extent is taken; otherwise only the visible part is taken. Both results are then
				// clamped to the view bounds.
				float height = selectionBottom < pageController.targetHeight ? (float) pdfView.getHeight() : visibleHeight;
				float right = (selectionRight < pageController.targetWidth ? (float) pdfView.getWidth() : visibleWidth) + left;
				float bottom = top + height;
				left = left < 0 ? 0 : left;
				top = top < 0 ? 0 : top;
				right = right > pdfView.getWidth() ? pdfView.getWidth() : right;
				bottom = bottom > pdfView.getHeight() ? pdfView.getHeight() : bottom;
				this.pageRect.set((int) left, (int) top, (int) right, (int) bottom);

				Bitmap bitmap = null;
				PdfPage pdfPage = this.pageController.loadCurrentPage();
				pdfView = this.pageController.loadCurrentView();
				if (pdfPage != null && pdfView != null) {
					// The zoomed render goes into backBitmap, so pageBitmap keeps the current
					// page.
					pdfView.drawSmall(pdfPage.mHandle, this.backBitmap, this.pageRect);
					bitmap = this.backBitmap;
				}
				if (bitmap != null) {
					// For example, with pageRect 540 wide and pageX 0, the scale is 1080/540 = 2.
					float scaleX = (pageController.targetWidth - (pageX * 2)) / this.pageRect.width();
					float scaleY = (pageController.targetHeight - (pageY * 2)) / this.pageRect.height();
					if (scaleX < 1 && scaleY < 1) {
						scaleY = 1;
						scaleX = 1;
					}
					Canvas canvas = this.surfaceHolder.lockCanvas(null);
					if (canvas != null) {
						Matrix matrix = new Matrix();
						matrix.postScale(scaleX, scaleY);
						matrix.postTranslate(pageX, pageY);
						canvas.drawColor(this.backgroundColor);
						canvas.drawBitmap(bitmap, matrix, null);
						if (AppSettings.getSettingInstanse().isShowComment()) {
							Comment comment = this.pageController.getComment();
							if (comment != null) {
								notifyPageShown(selectionRight, selectionBottom, this.pageController.getZoomBase());
								matrix.reset();
								// The comment layer is shifted by the selection origin, so it
								// scrolls with the zoomed content.
								matrix.setTranslate(-selectionLeft, -selectionTop);
								canvas.setMatrix(matrix);
								comment.doDraw(canvas);
							}
						}
						this.surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			if (!this.pageController.isTextSelectable()) {
				return true;
			}
		}

		// Full redraw. It is also the only work done when state holds no special request.
		Canvas canvas = this.surfaceHolder.lockCanvas(null);
		if (canvas == null) {
			return false;
		}
		try {
			// A cached redraw repeats the last margins; otherwise the page is drawn at the
			// controller offsets with offset 1.
			if (this.cachedLayout) {
				drawPage(canvas, this.savedMargins, this.savedOffset, this.savedForward);
			} else if (this.pageController.isPageRenderable() && this.pageController.pageLoaded) {
				if (this.pageController.getCurrentPage().mPageState == PageState.PAGE_OK && this.pageController.getCurrentView().viewState == ViewStatus.VIEW_OK) {
					drawPage(canvas, new int[] { (int) this.pageController.getOffsetX(), 0, (int) this.pageController.getOffsetY(), 0 }, 1, false);
				} else {
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), this.backgroundPaint);
					canvas.drawText("Can not render the view!", canvas.getWidth() / 2, canvas.getHeight() / 2, this.titlePaint);
				}
			} else {
				// Before a page is ready, dialog mode reuses the previous pageBitmap once
				// firstDraw is false and sends 393; every other case shows the placeholder.
				if ((AppSettings.getSettingInstanse().getFlipMode() == AppSettings.FLIP_MODE_DIALOG)) {
					if (firstDraw) {
						drawPlaceholder(canvas);
					} else {
						Bitmap bitmap = this.pageBitmap;
						canvas.drawBitmap(bitmap, new Matrix(), null);
						this.pageController.getUiHandler().sendEmptyMessage(393);
						this.pageController.pendingReload = false;
					}
				} else {
					drawPlaceholder(canvas);
				}
			}
		} catch (Exception e) {

		} finally {
			this.surfaceHolder.unlockCanvasAndPost(canvas);
		}

		return true;
	}

	/**
	 * Passes the current view's geometry, its zoom and the page links to the comment layer. It
	 * reads the current page and view without null checks, which holds for its caller, drawPage.
	 */
	private synchronized void notifyViewShown() {
		Comment localComment = this.pageController.getComment();
		if (localComment != null) {
			PdfPage localPdfPage = this.pageController.getCurrentPage();
			float[] arrayOfFloat = localPdfPage.mMediabox;
			PdfView pdfVie = this.pageController.getCurrentView();
			float f1 = pdfVie.getWidth();
			float f2 = pdfVie.getHeight();
			float[] arrayOfFloat2 = { f1, f2, this.pageController.targetWidth, this.pageController.targetHeight, arrayOfFloat[0] * pdfVie.getZoom(),
					(localPdfPage.getOriginHeight() - arrayOfFloat[3]) * pdfVie.getZoom() };
			int i = localPdfPage.mNumber;
			float f3 = pdfVie.getZoom();

			localComment.pageShowed(i, f3, arrayOfFloat2, localPdfPage.getLinks());
		}
	}

	/**
	 * Returns the bitmap that drawPage and the flip paths render into.
	 */
	public final Bitmap getBitmap() {
		return this.pageBitmap;
	}

	/**
	 * Not synchronized: it writes the state and the position, then wakes the thread through
	 * requestRedraw.
	 */
	public final void requestMove(int x, int y) {
		this.state = STATE_MOVE;
		this.startX = x;
		this.startY = y;
		requestRedraw();
	}

	/**
	 * Must run before the first frame. page and back become pageBitmap and backBitmap; the icon
	 * and text are used by drawBlankPage.
	 */
	public final void setBitmaps(Bitmap page, Bitmap back, Bitmap placeholderIcon, String placeHolderText) {
		pageBitmap = page;
		backBitmap = back;
		this.placeholderIcon = placeholderIcon;
		this.placeholderText = placeHolderText;
	}

	/**
	 * Repeats the last drawPage frame on a canvas the caller supplies and manages.
	 */
	public final void drawCurrent(Canvas canvas) {
		drawPage(canvas, this.savedMargins, this.savedOffset, this.savedForward);
	}

	/**
	 * Stores rect without copying it, so the zoom pass reads whatever the rect holds when it runs.
	 */
	public final void requestZoom(Rect rect, float offsetX, float offsetY) {
		this.state = STATE_ZOOM;
		this.selectionRect = rect;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		requestRedraw();
	}

	/**
	 * Returns false while a release animation runs, and true once the flip is scheduled.
	 */
	public final synchronized boolean requestFlip(boolean forward, int distance, boolean backward, int flipOffset, int direct) {
		if (this.busyDepth == 1) {
			return false;
		}

		this.state = STATE_FLIP;
		this.forward = forward;
		this.backward = backward;
		this.flipDistance = distance;
		this.flipOffset = flipOffset;
		this.flipDirection = direct;
		requestRedraw();
		return true;
	}

	/**
	 * Clearing cachedLayout makes the full redraw read the controller offsets again.
	 */
	public final void requestRedraw() {
		this.cachedLayout = false;
		interrupt();
	}

	/**
	 * The full redraw will repeat savedMargins instead of reading the controller offsets.
	 */
	public final void requestCachedRedraw() {
		this.cachedLayout = true;
		interrupt();
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		while (true) {
			if (running) {
				try {
					renderFrame();
					Thread.sleep(60 * 60 * 1000);
				} catch (InterruptedException localInterruptedException) {
				}
			} else
				return;
		}
	}

}
