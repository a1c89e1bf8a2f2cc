/*
 * Drives page navigation, layout scaling and annotation saving for one open PDF, on top of a
 * PageCache and its render thread. Each navigation call checks the target page. changePage then
 * works out the index under lock, fetches the page from the cache and posts 259 or 260 to its own
 * PageHandler, which swaps currentPage and pageView and tells the PageListener. openDocument has
 * to run first, since it opens the document and starts the render thread, and setUiHandler is
 * needed before any navigation, which reports to that handler. computeFitScale and
 * computeRenderScale turn a page's mediabox and rotation into pageMatrix and a rendered size.
 */
package com.dalralio.pdfreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.dalralio.pdfreader.comment.CmtPage;
import com.dalralio.pdfreader.comment.Comment;
import com.dalralio.pdfreader.exception.PageLoadException;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class PageController
{
    private final int SCROLL_STEP = 3;
    private final float MINZOOM;
    private PdfDocument document;
    private PdfPage currentPage;
    private PdfView pageView;
    private Comment comments;
    /**
     * Set whenever the view size, dpi or page changes; cleared by computeFitScale and
     * computeRenderScale once pageMatrix has been rebuilt.
     */
    boolean layoutDirty;
    boolean pageLoaded;
    boolean rendering;
    /**
     * Zero or less means no fixed zoom, so computeFitScale fits the page; a positive value
     * overrides the fitted scale, with the crop-status rule in computeFitScale.
     */
    float zoom;
    private float zoomBase;
    boolean pendingReload;
    int dpiX;
    int dpiY;
    int viewWidth;
    int viewHeight;
    /**
     * Degrees added to the page's own rotation when pageMatrix is built.
     */
    int extraRotation;
    int scrollX;
    int scrollY;
    private float offX;
    private float offY;
    private float savedOffX;
    private float savedOffY;
    private boolean annotationsVisible;
    private boolean textSelectable;
    private boolean encrypted;
    /**
     * Area pages are fitted into; setViewSize sets it to half the view size.
     */
    int targetWidth;
    int targetHeight;
    int renderedWidth;
    int renderedHeight;
    /**
     * Scroll limits for the rendered size, set by applyZoom.
     */
    int maxScrollX;
    int maxScrollY;
    /**
     * Set by the reader view while a zoomed layout of the current page is being rendered, scale
     * being the page scale of that layout; pageWidth and pageHeight then give the zoomed size.
     */
    boolean inPairModel;
    float scale;
    boolean useStoredPageSize;
    float pageWidth;
    float pageHeight;
    int scrollOffX;
    int scrollOffY;
    Rect dirtyRect;
    Matrix pageMatrix;
    boolean hasSelection;
    boolean forceRedraw;
    /**
     * Step last passed to changePage: positive forward, negative back.
     */
    protected int pageDelta;
    /**
     * Never null, as it starts as a NullPageListener.
     */
    PageListener pageListener;
    /**
     * Set by requestJump; changePage clears it, and moves preTiledPage to -3, once a target lies
     * more than three pages from preTiledPage.
     */
    private boolean temp;
    private int preTiledPage;
    private PageCache pageCache;
    /**
     * Null until openDocument takes the cache's render thread; requestRender checks it.
     */
    RenderThread renderer;
    /**
     * Index of the shown page, counted from 1, since isValidPage accepts 1 to the page count; in
     * display model 1 it is the first page of a pair. Written by postPageReady, postPagesReady and
     * openDocument.
     */
    private int pageIndex;
    /**
     * -1 when there is no page to go back to; gotoPageAndRemember stores the page it leaves.
     */
    private int pendingPage;
    private Handler uiHandler;
    private int fontCount;
    private int shadowRadius;
    /**
     * Sets flag 2, Paint.FILTER_BITMAP_FLAG, and clears none, so a canvas using it filters scaled
     * bitmaps.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Guards the index and page count reads in changePage and isValidPage and the handle checks in
     * isPageRenderable.
     */
    final Object lock = new Object();
    private ArrayList outline;
    /**
     * Sixteen screen tiles in a four by four grid, filled by initTileRects.
     */
    public Rect[] tiles;
    private final float[] matrixValues;
    /**
     * Created in the constructor with Handler's no-argument form, so it is bound to the Looper of
     * the constructing thread, which must have one; page-ready messages run there.
     */
    private Handler messageHandler;
    
    /**
     * Reads straight from the cache, unlike getCurrentPage, which returns the page last installed
     * by a 259 message.
     */
    public final PdfPage loadCurrentPage() {
        return this.pageCache.getPage(this.pageIndex);
    }
    
    public final PdfView loadCurrentView() {
        return this.pageCache.getViewForPage(this.pageIndex);
    }
    
    public final int getPageCount() {
        return this.document.getPageCount();
    }
    
    public final ArrayList getOutline() {
        return this.outline;
    }
    
    /**
     * Fills the outline list in place; getOutline returns that same list, and closeDocument
     * empties it.
     */
    public final void loadOutline() {
        this.document.pdfLoadOutline(this.outline);
    }
    
    public final void setOffset(final float offsetX, final float offsetY) {
        this.offX = offsetX;
        this.offY = offsetY;
    }
    
    /**
     * Goes back to the remembered page. Because gotoPageAndRemember saves the page being left,
     * repeated calls swap between two pages: at page 5 after jumping to 12, a retry shows 5 and
     * remembers 12.
     */
    public final void retryPendingPage() {
        if (this.pendingPage >= 0) {
            try {
                this.gotoPageAndRemember(this.pendingPage);
            }
            catch (PageLoadException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final float getZoomBase() {
        return this.zoomBase;
    }
    
    /**
     * Jitter width for a span of n pixels: 2% of n from 200 on; below that, with k the smallest
     * exponent of at least 2 such that n <= 2^k, it returns 2(k-2)+1. For n=100, k=7 gives 11;
     * n=300 gives 6; n of 4 or less gives 1.
     */
    private static int calcShadowWidth(final int n) {
        int n2;
        if (n >= 200) {
            n2 = (int)(n * 0.02f);
        }
        else {
            int n3 = 1;
            do {
                ++n3;
            } while (n > 1 << n3);
            n3 -= 2;
            n2 = n3 * 2 + 1;
        }
        return n2;
    }
    
    /**
     * Starts with a 1024x1024 view at 72 dpi, no zoom, page 1, and a new empty document, page and
     * view; nothing is opened until openDocument.
     */
    public PageController() {
        this.MINZOOM = 0.0f;
        this.document = new PdfDocument();
        this.currentPage = new PdfPage();
        this.pageView = new PdfView();
        this.comments = null;
        this.layoutDirty = false;
        this.pageLoaded = false;
        this.rendering = false;
        this.zoom = 0.0f;
        this.zoomBase = 0.0f;
        this.pendingReload = false;
        this.dpiX = 72;
        this.dpiY = 72;
        this.viewWidth = 1024;
        this.viewHeight = 1024;
        this.extraRotation = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.offX = 0.0f;
        this.offY = 0.0f;
        this.savedOffX = 0.0f;
        this.savedOffY = 0.0f;
        this.annotationsVisible = false;
        this.textSelectable = false;
        this.encrypted = false;
        this.targetWidth = 1;
        this.targetHeight = 1;
        this.renderedWidth = 0;
        this.renderedHeight = 0;
        this.scrollOffX = 0;
        this.scrollOffY = 0;
        this.dirtyRect = new Rect(0, 0, 1, 1);
        this.pageMatrix = new Matrix();
        this.hasSelection = false;
        this.forceRedraw = false;
        this.pageDelta = 1;
        this.pageListener = new NullPageListener(this);
        this.temp = false;
        this.preTiledPage = 0;
        this.pageCache = new PageCache();
        this.renderer = null;
        this.pageIndex = 1;
        this.pendingPage = -1;
        this.uiHandler = null;
        this.fontCount = 0;
        this.shadowRadius = 12;
        this.drawFilter = new PaintFlagsDrawFilter(0, 2);
        this.outline = new ArrayList();
        this.tiles = new Rect[16];
        this.matrixValues = new float[9];
        this.messageHandler = new PageHandler(this);
    }
    
    /**
     * Installs the cached page and view for pageIndex. Only when both are present does it mark the
     * page loaded and notify the listener; otherwise the fields may end up null with no callback.
     */
    final synchronized void onPageLoaded() {
        this.currentPage = this.pageCache.getPage(this.pageIndex);
        this.pageView = this.pageCache.getViewForPage(this.pageIndex);
        if (this.currentPage != null && this.pageView != null) {
            this.pageLoaded = true;
            this.pageListener.onPageChanged();
        }
    }
    
    /**
     * Runs for message 260, which is posted when the target page is not in the cache. If the
     * render thread cached it after that and its 259 was handled first, the page is taken as
     * loaded instead, as the render thread will not post it again.
     */
    final synchronized void unloadPage() {
        if (this.pageCache.getPage(this.pageIndex) != null && (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0
                || this.pageCache.getPage(this.pageIndex + 1) != null)) {
            this.onPageLoaded();
            return;
        }
        // Neither page nor view is kept, so isPageRenderable reports false until a later page
        // load.
        this.pageLoaded = false;
        this.currentPage = null;
        this.pageView = null;
        this.pageListener.onPageChanged();
    }
    
    /**
     * Moves to page n, or by n pages when b is true, after running comments.pageChanged. The index
     * is worked out and the page fetched under lock. Then scrolling resets, pageLoaded reflects
     * whether the cache already had the page, and the outcome is posted as 259 or 260 before 276
     * goes to the UI handler.
     */
    private void changePage(final int n, final boolean b) {
        if (this.comments != null) {
            this.comments.pageChanged();
        }
        int n2;
        PdfPage pdfPage;
        synchronized (this.lock) {
            n2 = (b ? this.pageIndex : 0) + n;
            // Display model 1 shows the pair n2 and n2+1: postPagesReady needs both cached, and
            // computeFitScale halves the width. A relative move there goes one extra page in its
            // direction, so from page 3 a step of +1 lands on 5 and -1 on 1. The index is held
            // between 1 and count-1 so the second page exists: with 10 pages, 10 becomes 9.
            if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 1) {
                if (b) {
                    if (n > 0) {
                        ++n2;
                    }
                    else {
                        --n2;
                    }
                }
                if (n2 >= this.document.getPageCount()) {
                    n2 = this.document.getPageCount() - 1;
                }
                if (n2 <= 1) {
                    n2 = 1;
                }
            }
            // Drops the jump state when the target is more than three pages from preTiledPage:
            // with preTiledPage 10, page 14 clears it but 13 keeps it.
            if (this.temp && (this.preTiledPage - 3 > n2 || this.preTiledPage + 3 < n2)) {
                this.temp = false;
                this.preTiledPage = -3;
            }
            if (!b) {
                if (n2 == -1) {
                    n2 = this.document.getPageCount();
                }
            }
            // A null result means the page is not cached yet, which leads to the 260 path.
            pdfPage = this.pageCache.fetchPage(n2);
        }
        this.scrollX = 0;
        this.scrollY = 0;
        
        if (pdfPage == null) {
        	this.pageLoaded = false;
        } else {
        	this.pageLoaded = true;
        }
        
        this.layoutDirty = true;
        this.pageDelta = n;
        if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0)
        	this.postPageReady(n2, pdfPage);
        else
        	this.postPagesReady(n2, pdfPage, this.pageCache.getPage(n2 + 1));
		
        this.uiHandler.sendEmptyMessage(276);
    }
    
    /**
     * Records the new index before posting, because the handler reads pageIndex when it runs; 259
     * is sent when the page is at hand, 260 otherwise.
     */
    private synchronized void postPageReady(final int pageIndex,final PdfPage pdfPage) {
        this.pageIndex = pageIndex;
        if (pdfPage != null) {
            this.messageHandler.sendEmptyMessage(259);
        } else {
            this.messageHandler.sendEmptyMessage(260);
        }
    }
    
    /**
     * Two-page form: 259 only when both pages of the pair are cached.
     */
    private synchronized void postPagesReady(final int pageIndex,final PdfPage pdfPage,final PdfPage pdfPage2) {
        this.pageIndex = pageIndex;
        if (pdfPage != null && pdfPage2 != null) {
            this.messageHandler.sendEmptyMessage(259);
        } else {
            this.messageHandler.sendEmptyMessage(260);
        }
    }
    
    // Splits the segment at its middle, moves the middle point sideways by a random amount that
    // shrinks with the depth, and adds the points to the path recursively.
    private void drawJaggedEdge(final Path path, final Point start, final Point end, final int n, final int n2) {
        try {
            final int n3 = end.x - start.x;
            final int n4 = end.y - start.y;
            int n5;
            // Direction 1 splits along y, for a mostly vertical edge; any other value splits along
            // x. Recursion stops once that span is under 2 pixels, leaving the segment straight.
            if (n == 1) {
                if (-2 < n4 && n4 < 2) {
                    return;
                }
                n5 = n4 >> 1;
            }
            else {
                if (-2 < n3 && n3 < 2) {
                    return;
                }
                n5 = n3 >> 1;
            }
            final Point middle = new Point(start);
            final int depth = n2 + 1;
            float n7 = this.shadowRadius;
            // Amplitude is shadowRadius times 0.8 to the power of the current depth: with radius
            // 10, depth 0 gives 10 and depth 2 gives 6.
            for (int i = 1; i < depth; ++i) {
                n7 *= 0.8f;
            }
            final int amplitude = (int)n7;
            // The % keeps the sign of nextInt, so for amplitude a the offset lies from -3a+2 up to
            // a; with a=10 that is -28 to 10.
            final int jitter = new Random().nextInt() % (amplitude << 1) - amplitude + 1;
            // The middle point sits on the straight line from start to end, shifted across the
            // edge by the jitter.
            if (n == 1) {
                middle.y += n5;
                middle.x = jitter + n5 * n3 / n4 + middle.x;
            }
            else {
                middle.x += n5;
                middle.y = jitter + n5 * n4 / n3 + middle.y;
            }
            // Left half first, then the middle point, then the right half, so points join the path
            // in order from start to end; neither start nor end is added here, the caller places
            // them.
            this.drawJaggedEdge(path, start, middle, n, depth);
            path.lineTo((float)middle.x, (float)middle.y);
            this.drawJaggedEdge(path, middle, end, n, depth);
        }
        // a zero amplitude ends the recursion here through the division by zero
        catch (Exception ex) {}
    }
    
    // Cuts the bounds of the path out of the bitmap, whitens everything outside the path and
    // gives the right and bottom edges a torn look with a shadow in the given color.
    public final Bitmap applyPageCurl(final Bitmap bitmap, Path dst, final int n) {
        Bitmap bitmap2;
        // A null source gives null.
        if (bitmap == null) {
            bitmap2 = null;
        }
        else {
            final Rect rect = new Rect();
            final Rect rect2 = new Rect();
            final RectF rectF = new RectF();
            // The crop rectangle is the path's bounds moved inside the bitmap: a negative left or
            // top becomes 0, and a width or height that would pass the bitmap edge is cut back.
            dst.computeBounds(rectF, false);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            int n2 = (int)rectF.left;
            int n3 = (int)rectF.top;
            int n4 = (int)rectF.right;
            int n5 = (int)rectF.bottom;
            if (n2 <= 0) {
                n2 = 0;
            }
            if (n3 <= 0) {
                n3 = 0;
            }
            int n6 = n4 - n2;
            int n7 = n5 - n3;
            if (n2 + n6 > width) {
                n6 = width - n2;
                n4 = n2 + n6;
            }
            if (n3 + n7 > height) {
                n7 = height - n3;
                n5 = n3 + n7;
            }
            rect.set(n2, n3, n4, n5);
            rect2.set(n2, n3, n4, n5);
            int n8 = 0;
            Bitmap bitmap3 = null;
            Bitmap bitmap4 = null;
            try {
                // bitmap3 holds the cropped page; bitmap4, the result, is 30 pixels wider and
                // taller than the crop and is white outside the copied page.
                bitmap3 = Bitmap.createBitmap(bitmap, n2, n3, n6, n7);
                n8 = n6 + 30;
                n6 = n7 + 30;
                bitmap4 = Bitmap.createBitmap(n8, n6, Bitmap.Config.ARGB_8888);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // On failure only the crop is recycled, and not when createBitmap handed back the
            // source bitmap itself, which belongs to the caller.
            if (bitmap3 == null || bitmap4 == null) {
                if (bitmap3 != null && bitmap3 != bitmap) {
                    bitmap3.recycle();
                }
                return null;
            }
            bitmap4.eraseColor(-1);
            final Canvas canvas = new Canvas(bitmap4);
            final Paint paint = new Paint();
            paint.setDither(true);
            canvas.drawBitmap(bitmap3, 0.0f, 0.0f, paint);
            final Path path = new Path();
            // Shifts the path into crop coordinates so it lines up with bitmap4.
            path.addPath(dst, (float)(-n2), (float)(-n3));
            final int height2 = bitmap4.getHeight();
            final int width2 = bitmap4.getWidth();
            final Paint paint2 = new Paint();
            paint2.setColor(-16776961);
            // bitmap5 is a mask: a white background with the path filled in paint2's color; later
            // loops treat any pixel not of that color as outside.
            final Bitmap bitmap5 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
            bitmap5.eraseColor(-1);
            final Canvas canvas2 = new Canvas(bitmap5);
            path.setFillType(Path.FillType.WINDING);
            canvas2.drawPath(path, paint2);
            dst = new Path();
            final Point point = new Point();
            final Point point2 = new Point();
            // Builds the torn outline dst: a right edge at 94% of the crop width running from the
            // top down to 94% of the height, less a tenth of that span (at least 2); then a corner
            // piece; then a bottom edge at 94% of the height back to x=0. For a 500x400 crop the
            // right edge runs from (470,0) to (470,339), the corner to (423,376), the bottom to
            // (0,376).
            point.x = rect.width();
            point.x = (int)(point.x - point.x * 0.06f);
            point.y = 0;
            point2.x = rect.width();
            point2.x = (int)(point2.x - point2.x * 0.06f);
            point2.y = rect.height();
            point2.y = (int)(point2.y - point2.y * 0.06f);
            dst.moveTo((float)point.x, (float)point.y);
            final Point point3 = new Point();
            final Point point4 = new Point();
            int n9 = Math.abs(point2.y - point.y) / 10;
            if (n9 < 2) {
                n9 = 2;
            }
            point2.y -= n9;
            // Each segment gets its own jitter width from its length: 339 gives 6, the 47-pixel
            // corner gives 9, the 423-pixel bottom gives 8.
            this.shadowRadius = calcShadowWidth(Math.abs(point2.y - point.y));
            this.drawJaggedEdge(dst, point, point2, 1, 0);
            point3.x = point2.x;
            point3.y = point2.y;
            point.x = rect.width();
            point.x = (int)(point.x - point.x * 0.06f);
            point.y = rect.height();
            point.y = (int)(point.y - point.y * 0.06f);
            point2.x = 0;
            point2.y = rect.height();
            point2.y = (int)(point2.y - point2.y * 0.06f);
            n9 = Math.abs(point2.x - point.x) / 10;
            if (n9 < 2) {
                n9 = 2;
            }
            point.x -= n9;
            point4.x = point.x;
            point4.y = point.y;
            this.shadowRadius = calcShadowWidth(Math.abs(point4.x - point3.x));
            // The corner splits along y when it is taller than wide, else along x.
            n9 = ((Math.abs(point4.x - point3.x) < Math.abs(point4.y - point3.y)) ? 1 : 0);
            this.drawJaggedEdge(dst, point3, point4, n9, 0);
            this.shadowRadius = calcShadowWidth(Math.abs(point2.x - point.x));
            this.drawJaggedEdge(dst, point, point2, 0, 0);
            dst.lineTo((float)point2.x, (float)point2.y);
            // bitmap6 is background color n with the torn shape filled dark and a 6-pixel shadow
            // offset down and right.
            final Bitmap bitmap6 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
            final Paint paint3 = new Paint();
            bitmap6.eraseColor(n);
            final Canvas canvas3 = new Canvas(bitmap6);
            paint3.setColor(-14671840);
            paint3.setShadowLayer(6.0f, 6.0f, 6.0f, -14671840);
            canvas3.drawPath(dst, paint3);
            // Whitens every pixel of bitmap4 outside the original path, reading and writing one
            // pixel at a time across the whole canvas.
            for (int n10 = 0; n10 < height2; ++n10) {
                for (int n11 = 0; n11 < width2; ++n11) {
                    if (bitmap5.getPixel(n11, n10) != -16776961) {
                        bitmap4.setPixel(n11, n10, -1);
                    }
                }
            }
            // Draws the torn outline as a 2-pixel rounded stroke over the page.
            final Paint paint4 = new Paint();
            paint4.setStrokeWidth(2.0f);
            paint4.setColor(-2302756);
            paint4.setAntiAlias(true);
            paint4.setDither(true);
            paint4.setStyle(Paint.Style.STROKE);
            paint4.setStrokeJoin(Paint.Join.ROUND);
            paint4.setStrokeCap(Paint.Cap.ROUND);
            new Canvas(bitmap4).drawPath(dst, paint4);
            paint2.setStrokeWidth(2.0f);
            // Closing dst through (0,0) and the top right corner makes it enclose the kept page.
            // The mask is redrawn from it, and every pixel outside takes bitmap6's color, which
            // paints the shadow and background beyond the tear.
            dst.lineTo(0.0f, 0.0f);
            dst.lineTo(rect.width() - rect.width() * 0.06f, 0.0f);
            bitmap5.eraseColor(-1);
            canvas2.drawPath(dst, paint2);
            for (int n12 = 0; n12 < height2; ++n12) {
                for (int n13 = 0; n13 < width2; ++n13) {
                    if (bitmap5.getPixel(n13, n12) != -16776961) {
                        bitmap4.setPixel(n13, n12, bitmap6.getPixel(n13, n12));
                    }
                }
            }
            // Temporaries are freed; the caller owns the returned bitmap4.
            if (bitmap3 != bitmap) {
                bitmap3.recycle();
            }
            bitmap6.recycle();
            bitmap5.recycle();
            bitmap2 = bitmap4;
        }
        return bitmap2;
    }
    
    /**
     * Zero puts computeFitScale back to fitting, and isZoomUnset then reports true.
     */
    public final void resetZoom() {
        this.zoom = 0.0f;
        this.zoomBase = 0.0f;
    }
    
    final boolean isZoomUnset() {
        return this.zoom <= 0.0f;
    }
    
    /**
     * Saves annotations and closes the document. It returns true only when a Comment is set, the
     * file is not encrypted, saving was requested and saveCommentToPDF returns 0; in that case the
     * .cmt cache file is deleted. Saving counts as requested when needSaveAnnotFinally is nonzero,
     * and an existing cache file forces it to 1. The outline is cleared and the document closed in
     * every case.
     */
    public final boolean closeDocument() {
        boolean b = true;
        if (this.comments != null) {
            // For an encrypted file nothing is written to the PDF; docClosed runs only when saving
            // was requested, and the result is false either way.
            if (this.encrypted) {
                if (AppSettings.needSaveAnnotFinally == 1) {
                    this.comments.docClosed();
                    b = false;
                }
                else {
                    b = false;
                }
            }
            else {
                final File file = new File(this.document.fileName() + ".cmt");
                boolean cacheExists;
                if (file.exists()) {
                    AppSettings.needSaveAnnotFinally = 1;
                    cacheExists = true;
                }
                else {
                    cacheExists = false;
                }
                if (AppSettings.needSaveAnnotFinally != 0 && this.document.saveCommentToPDF(this.comments.commentPages()) == 0) {
                    if (cacheExists) {
                        file.delete();
                    }
                }
                else {
                    b = false;
                }
            }
            // The save request is reset and annotations dropped on every path that has a Comment.
            AppSettings.needSaveAnnotFinally = 0;
            this.comments.clearAllAnnots();
        }
        else {
            b = false;
        }
        this.outline.clear();
        this.document.close();
        return b;
    }
    
    public final void clearRenderCache() {
        this.pageCache.clearPages();
    }
    
    public final void restoreRenderMode() {
        this.pageCache.setDefaultCapacity(this.pageCache.getCapacity());
    }
    
    /**
     * Each tile is a quarter of the screen width and height, tile i in column i%4 and row i/4: on
     * a 1080x1920 screen tile 5 is (270,480)-(540,960).
     */
    final void initTileRects() {
        final int n = AppSettings.getSettingInstanse().getScreenWidth() / 4;
        final int n2 = AppSettings.getSettingInstanse().getScreenHeight() / 4;
        for (int i = 0; i < this.tiles.length; ++i) {
            this.tiles[i] = new Rect(i % 4 * n, i / 4 * n2, (i % 4 + 1) * n, (i / 4 + 1) * n2);
        }
    }
    
    final void pauseRendering() {
        this.rendering = false;
        this.pageCache.stopRenderThread();
    }
    
    public final void refreshCurrentPage() {
        this.pageCache.keepOnlyPage(this.pageIndex);
    }
    
    public final Handler getMessageHandler() {
        return this.messageHandler;
    }
    
    public final int getPageIndex() {
        return this.pageIndex;
    }
    
    /**
     * Builds pageMatrix for the page and returns the x scale. The matrix flips y, translates by
     * mediabox[2] for 90 or 270 degrees and by mediabox[3] for 0 or 180, then rotates. Mode n is
     * -1 for fit inside, -2 for fit width and -3 for fit height; any other value uses zoom on both
     * axes.
     */
    final float computeFitScale(final PdfPage pdfPage, final float n) {
        float scaleX = this.zoom;
        float scaleY = this.zoom;
        final float[] mMediabox = pdfPage.mMediabox;
        final float n3 = mMediabox[3] - mMediabox[1];
        final float n4 = mMediabox[2] - mMediabox[0];
        this.pageMatrix.reset();
        this.pageMatrix.postScale(1.0f, -1.0f);
        // Adding 360 keeps the remainder tests non-negative for combined rotations down to -360.
        final int mRotate = pdfPage.mRotate + 360 + this.extraRotation;
        if (mRotate % 180 == 90) {
            this.pageMatrix.postTranslate(0.0f, mMediabox[2]);
        }
        else if (mRotate % 180 == 0) {
            this.pageMatrix.postTranslate(0.0f, mMediabox[3]);
        }
        this.pageMatrix.postRotate((float)mRotate);
        // Height fit: targetHeight over page height, replaced by zoom when one is set.
        if (n == -1.0f || n == -3.0f) {
            scaleY = this.targetHeight / n3;
            if (this.zoom > 0.0f) {
                scaleY = this.zoom;
                scaleX = scaleY;
            }
            else {
                scaleX = scaleY;
            }
        }
        float fitScale;
        if (n == -1.0f || n == -2.0f) {
            int n6;
            // In display model 1 two pages share the width, so the width fit is halved.
            if (AppSettings.getSettingInstanse().getmPageDisplayModel() != 1) {
                n6 = 1;
            }
            else {
                n6 = 2;
            }
            fitScale = this.targetWidth / (n6 * n4);
            // With crop status 1 a zoom counts only when larger than the width fit, so the page is
            // never narrower than its share of the target; otherwise any positive zoom replaces
            // the fit.
            if (AppSettings.getSettingInstanse().getCropStatus() != 1) {
                if (this.zoom > 0.0f) {
                    fitScale = this.zoom;
                }
            }
            else if (this.zoom > fitScale) {
                fitScale = this.zoom;
            }
            // Fit inside takes the smaller fit for both axes. A 612x792 page in a 540x960 target
            // with no zoom gives 0.88 for width and 1.21 for height, so both axes use 0.88 and the
            // page renders about 540x698.
            if (n != -1.0f) {
                scaleX = fitScale;
            }
            else if (fitScale < scaleY) {
                scaleX = fitScale;
            }
            else {
                fitScale = scaleY;
            }
        }
        else {
            fitScale = scaleY;
        }
        this.pageMatrix.postScale(scaleX, fitScale);
        // Rendered size is truncated to whole pixels; layoutDirty is cleared because the matrix
        // now matches the layout.
        this.renderedWidth = (int)(n4 * scaleX);
        this.renderedHeight = (int)(fitScale * n3);
        this.layoutDirty = false;
        return scaleX;
    }
    
    /**
     * Fits the given page, or the current one when null, as computeFitScale does, and sets the
     * scroll limits for the rendered size.
     */
    final float applyZoom(final PdfPage pdfPage, final float n) {
        final float scaleX = this.computeFitScale(pdfPage != null ? pdfPage : this.currentPage, n);
        // Scroll goes only as far as the rendered page exceeds the target: 1200 wide in a 540
        // target gives 660, and a narrower page gives 0.
        this.maxScrollX = Math.max(0, this.renderedWidth - this.targetWidth);
        this.maxScrollY = Math.max(0, this.renderedHeight - this.targetHeight);
        return scaleX;
    }
    
    /**
     * Reads the static handle of PdfDocument, not a field of this controller's document object.
     */
    public final boolean isOpened() {
        return PdfDocument.mHandle != 0;
    }
    
    public final int getPendingPage() {
        return this.pendingPage;
    }
    
    public final void setOffsetY(final float n) {
        this.offY = n;
    }
    
    public final void setJumpPage(final int preTiledPage) {
        this.preTiledPage = preTiledPage;
    }
    
    /**
     * Stores a per-page float array on that page's comment page, if there is one; setComment must
     * have supplied a Comment first.
     */
    protected final void setPageOptimizedRate(float[] optimizedRate, final int pageIndex) {
        final CmtPage pageReady = this.comments.findCommentPage(pageIndex);
        if (pageReady != null) {
            pageReady.setmOptimizedRate(optimizedRate);
        }
    }
    
    /**
     * Returns four zeros when the page has no comment page.
     */
    protected final float[] getPageOptimizedRate(final int pageIndex) {
        final CmtPage cmtPage = this.comments.findCommentPage(pageIndex);
        final float[] defaultRate = {0.0f, 0.0f, 0.0f, 0.0f};
        return cmtPage != null ? cmtPage.getmOptimizedRate() : defaultRate;
    }
    
    public final PdfPage getPageRelative(final int n) {
        return this.pageCache.getPage(this.pageIndex + n);
    }
    
    public final PdfPage getPage(final int n) {
        return this.pageCache.getPage(n);
    }
    
    public final PdfView getViewRelative(final int n) {
        return this.pageCache.getViewForPage(this.pageIndex + n);
    }
    
    public final void setOffsetX(final float n) {
        this.offX = n;
    }
    
    /**
     * Any view change dirties the layout; the fit target is half the view, so a 1080x1920 view
     * fits pages into 540x960.
     */
    final void setViewSize(final int viewWidth, final int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.layoutDirty = true;
        this.setTargetSize((int)(viewWidth / 2.0f), (int)(viewHeight / 2.0f) + 0);
    }
    
    /**
     * Empties the page cache, then jumps to page n as an absolute move, adding the current index
     * first when b is true, so display model 1 adds no extra step.
     */
    public final void turnPageTo(final int n, final boolean b) throws PageLoadException {
        int n2 = 0;
        if (b) {
            n2 = this.pageIndex;
        }
        this.pageCache.clearPages();
        this.gotoPage(n + n2, false);
    }
    
    final void setDpi(final int dpix, final int dpiy) {
        this.dpiX = dpix;
        this.dpiY = dpiy;
        this.layoutDirty = true;
    }
    
    /**
     * Relative move by n pages that keeps the given offsets instead of zeroing them; an
     * out-of-range target sends 264 to the UI handler and moves nothing.
     */
    public final void gotoPageWithOffset(final int n, final int n2, final int n3) throws PageLoadException {
        this.pendingPage = -1;
        if (!this.isValidPage(n,true)) {
            this.uiHandler.sendEmptyMessage(264);
        } else {
            this.setOffset((float)n2, (float)n3);
            this.changePage(n, true);
        }
    }
    
    /**
     * Like gotoPageWithOffset but absolute unless b is true, with offsets reset to 0; pendingPage
     * is cleared even when the target is rejected.
     */
    public final void gotoPage(final int n, final boolean b) throws PageLoadException {
        this.pendingPage = -1;
        if (!this.isValidPage(n,b)) {
            this.uiHandler.sendEmptyMessage(264);
        } else {
            this.setOffset(0.0f, 0.0f);
            this.changePage(n, b);
        }
    }
    
    final void setUiHandler(final Handler uiHandler) {
        this.uiHandler = uiHandler;
    }
    
    public final void setComment(final Comment comments) {
        this.comments = comments;
    }
    
    /**
     * Opens file s and shows page n at the given scroll. The previous page is closed first, the
     * cache is sized from MemoryInfo, and the extra file path is passed on only if that file
     * exists and is readable. Unencrypted files load annotations from the PDF and then from a .cmt
     * cache file beside it; encrypted ones skip that and call docOpened at the end. The render
     * thread is wired to this controller and started before pageIndex is set and the ready message
     * posted.
     */
    final void openDocument(final String s, final String s2, final int n, final int scrollX, final int scrollY) {
        if (this.currentPage != null) {
            this.currentPage.pageClose();
        }
        final int pageCacheSize = MemoryInfo.getInstance().getPageCacheSize();
        this.pageCache.setDefaultCapacity(pageCacheSize);
        this.pageCache.resetCapacity();
        String e = ScreenUtil.getExtraFilePath();
        if (e != null) {
            final File file = new File(e);
            if (!file.exists() || !file.canRead()) {
                e = null;
            }
        }
        this.document.initOpen(s, s2, pageCacheSize, e, ScreenUtil.getExtraOption());
        this.fontCount = this.document.getFontsCount();
        this.encrypted = this.document.encryptType() == 1;
        final boolean hasCache = new File(s + ".cmt").exists();
        boolean openedEncrypted;
        if (this.encrypted) {
        	openedEncrypted = true;
        } else {
	        if (this.comments != null) {
	            this.document.readCommentFromPDF(this.comments);
	            this.comments.setPdfName(s);
	            if (hasCache) {
	                this.comments.pushCashtoCmtList(s);
	            }
	        }
	        openedEncrypted = false;
        }
        this.pageCache.setCurrentPage(n);
	    this.renderer = this.pageCache.getRenderThread();
	    // The render thread keeps any document it already holds.
	    if (this.renderer.getDocument() == null) {
	    	this.renderer.setDocument(this.document);
	    }
	    this.renderer.setViewConfig(this);
	    this.renderer.setPageCache(this.pageCache);
	    this.pageCache.startRenderThread();
	    this.scrollX = scrollX;
	    this.scrollY = scrollY;
        this.pageLoaded = false;
        this.layoutDirty = true;
        this.pageIndex = n;
        // The page shows at once only if the cache already holds it, and in model 1 its partner
        // too; otherwise 260 clears the view.
        if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 0)
        	this.postPageReady(n, this.pageCache.getPage(n));
        else
        	this.postPagesReady(n, this.pageCache.getPage(n), this.pageCache.getPage(n+1));
        if (openedEncrypted && this.comments != null) {
            this.comments.docOpened(s);
        }
    }

    /**
     * The target must land in 1 to the page count: with 10 pages at page 9, a relative +1 passes
     * and +2 fails.
     */
    private boolean isValidPage(final int n,final boolean b) {
        boolean b2;
        synchronized (this.lock) {
            b2 = n + (b ? this.pageIndex : 0) > 0 && n + (b ? this.pageIndex : 0) <= this.document.getPageCount();
        }
        return b2;
    }

    public final void setAnnotationsVisible(final boolean annotationsVisible) {
        this.annotationsVisible = annotationsVisible;
    }
    
    public final boolean isTextSelectable() {
        return this.textSelectable;
    }
    
    public final boolean isAnnotationsVisible() {
        return this.annotationsVisible;
    }
    
    public final float getOffsetX() {
        return this.offX;
    }
    
    public final void setZoomBase(final float zoomBase) {
        this.zoomBase = zoomBase;
    }
    
    public final float getOffsetY() {
        return this.offY;
    }
    
    public final void saveOffsetX() {
        this.savedOffX = this.offX;
    }
    
    public final void saveOffsetY() {
        this.savedOffY = this.offY;
    }
    
    final void setTargetSize(final int targetWidth, final int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }
    
    /**
     * Builds pageMatrix like computeFitScale but from the target size alone, ignoring zoom, crop
     * status and display model; -1 fits inside, -2 fits width, -3 fits height.
     */
    final float computeRenderScale(final PdfPage pdfPage, final float n) {
        float scaleY = 0.0f;
        final float[] mMediabox = pdfPage.mMediabox;
        final float n3 = mMediabox[3] - mMediabox[1];
        final float n2 = mMediabox[2] - mMediabox[0];
        this.pageMatrix.reset();
        this.pageMatrix.postScale(1.0f, -1.0f);
        final int mRotate = pdfPage.mRotate + 360 + this.extraRotation;
        if (mRotate % 180 == 90) {
            this.pageMatrix.postTranslate(0.0f, mMediabox[2]);
        }
        else if (mRotate % 180 == 0) {
            this.pageMatrix.postTranslate(0.0f, mMediabox[3]);
        }
        this.pageMatrix.postRotate((float)mRotate);
        float heightScale;
        if (n != -1.0f && n != -3.0f) {
            heightScale = 0.0f;
        }
        else {
            scaleY = this.targetHeight / n3;
            heightScale = scaleY;
        }
        float scaleX;
        if (n == -1.0f || n == -2.0f) {
            scaleX = this.targetWidth / n2;
            if (n != -1.0f) {
                scaleY = scaleX;
            }
            else if (scaleX < scaleY) {
                scaleY = scaleX;
            }
            else {
                scaleX = heightScale;
            }
        }
        else {
            scaleX = heightScale;
        }
        this.pageMatrix.postScale(scaleX, scaleY);
        this.renderedWidth = (int)(n2 * scaleX);
        this.renderedHeight = (int)(scaleY * n3);
        this.layoutDirty = false;
        return scaleX;
    }
    
    /**
     * Adjusts only cache size and render range, not the zoom field. Above 2 the cache drops to 2
     * pages around the current one with range (1, 0); at 2 or below the default capacity and range
     * come back. Each branch runs only on a change, so repeated calls at one level do nothing.
     */
    public final synchronized void setZoom(final float zoomlevel){
    	if (zoomlevel > 2.0f && this.pageCache.getDefaultCapacity() != 2)
        {
            this.pageCache.setDefaultCapacity(2);
            this.renderer.setRange(1, 0);
            this.pageCache.trimPages(this.pageIndex);
        } else if (zoomlevel <= 2.0f && this.pageCache.getDefaultCapacity() == 2){
            this.pageCache.setDefaultCapacity(this.pageCache.getCapacity());
            this.renderer.restoreRange();
        }
    }
    
    /**
     * Absolute jump that first records the current page in pendingPage, even if the target then
     * turns out invalid.
     */
    public final void gotoPageAndRemember(final int pendingPage) throws PageLoadException {
        this.pendingPage = this.pageIndex;
        if (!this.isValidPage(pendingPage,false)) {
            this.uiHandler.sendEmptyMessage(264);
        } else {
            this.setOffset(0.0f, 0.0f);
            this.changePage(pendingPage, false);
        }
    }
    
    public final Comment getComment() {
        return this.comments;
    }
    
    /**
     * Switches between display models 0 and 1 and resets zoom. It then sizes the cache and render
     * list for the new model, 7 pages with range (5, 1) for model 1, and reloads the current page
     * through an emptied cache.
     */
    public final synchronized void toggleDisplayMode() {
        int displayModel;
        if (AppSettings.getSettingInstanse().getmPageDisplayModel() > 0) {
            displayModel = AppSettings.getSettingInstanse().getmPageDisplayModel() - 1;
        }
        else {
            displayModel = AppSettings.getSettingInstanse().getmPageDisplayModel() + 1;
        }
        AppSettings.getSettingInstanse().setmPageDisplayModel(displayModel);
        AppSettings.getSettingInstanse().setDisplayModeStatus(-2.0f);
        this.resetZoom();
        if (displayModel == 1 && 7 != this.pageCache.getDefaultCapacity()) {
            this.pageCache.setDefaultCapacity(7);
            this.renderer.setRange(5, 1);
            this.document.resetRendlist(7);
        }
        else {
            this.pageCache.setDefaultCapacity(this.pageCache.getCapacity());
            this.renderer.restoreRange();
            this.document.resetRendlist(this.pageCache.getCapacity());
        }
        try {
            // An absolute move to the current index; in model 1 changePage clamps it to a valid
            // pair start.
            this.turnPageTo(0, true);
        }
        catch (PageLoadException ex) {
            ex.printStackTrace();
        }
    }
    
    final Handler getUiHandler() {
        return this.uiHandler;
    }
    
    /**
     * Replaces only the view, keeping currentPage, and notifies onViewChanged when one is cached.
     */
    public final synchronized void reloadCurrentView() {
        this.pageView = this.pageCache.getViewForPage(this.pageIndex);
        if (this.pageView != null) {
            this.pageLoaded = true;
            this.pageListener.onViewChanged();
        }
    }
    
    /**
     * True only with a current page and nonzero handles for both the open document and that page.
     */
    final boolean isPageRenderable() {
        synchronized (this.lock) {
            return this.currentPage != null && PdfDocument.mHandle != 0 && this.currentPage.mHandle != 0;
        }
    }
    
    /**
     * Dirties the layout and asks the cache to render the current page; before openDocument there
     * is no render thread and only the flag changes.
     */
    final void requestRender(){
    	this.layoutDirty = true;
    	if (this.renderer != null)
    	 this.pageCache.requestRenderAt(this.pageIndex);
    }
    
    /**
     * Arms the jump state that changePage checks; setJumpPage gives its anchor page.
     */
    public final void requestJump() {
        this.temp = true;
    }
    
    public final boolean isJumpPending() {
        return this.temp;
    }
    
    public final int getJumpPage() {
        return this.preTiledPage;
    }
    
	public final PdfDocument getDocument() {
		return document;
	}
	
	public final PdfPage getCurrentPage() {
		return currentPage;
	}
	
	public final PdfView getCurrentView() {
		return pageView;
	}
}
