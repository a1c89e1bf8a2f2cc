package com.dalralio.pdfreader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.dalralio.bookstore.action.StatisticsReporter;

/**
 * The bitmap objects used in the actual screen
 */
class PdfView {
    /**
     * Static, so bitmap drawing is serialized across every PdfView instance, not just within one.
     */
    private static final Object lock = new Object();
    public ViewStatus viewState = ViewStatus.VIEW_OK;
    private final Rect viewRect = new Rect();
    /**
     * Filled by the native view call in createView. The getters return these arrays themselves, so
     * later calls overwrite what callers hold.
     */
    private int drawBounds[] = new int[] { 0, 0, 0, 0 };
    private int tileBounds[] = new int[] { 0, 0, 0, 0 };
    private float matrixValues[] = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private float viewMatrix[] = new float[] { 0, 0, 0, 0, 0, 0 };
    // the entire document zoom factor
    private float zoom = 1;
    private native void nativeCreateDraw(long doc, long page,
            byte[] drawBoundsBuf, int mode, int drawColor, int pageNumber,
            String jpath, int docPageIndex);

    private native void nativeCreateView(long doc, long page, int pageNumber, int[] drawBounds,
            float[] ctm, boolean alwaysEdit, boolean nightmode, int adPageNo, String adUrl,
            int typeface, int[] tileBounds);


    private native void nativeGetFitBuf1(long doc, Bitmap bitmap, int[] bounds,
            boolean isDesk);


    private native void nativeGetFitBufPair(long doc, long page,
            Bitmap leftBitMap, int[] bounds);

    private native String nativeGetSelectText(int type, int noUsed);
    private native void nativeGetSmallBuf1(long doc, Bitmap bitmap, int[] bounds);
    private native void nativeInvertColors(long doc, boolean isFound, int pageNumber,
            int bitmapWalk);
    private native void nativeInvertSearchColors(long doc, boolean isFound);
    private native int nativeIsPressTextRegion(int linestate, long pixBuf, int mX, int mY, int mWidthRate);
    private native void nativeSelectClear();

    private native void nativeSelectMove(int x, int y, int bitmapWalk,
            int pageWIdth, TextSelectAction selectAction);

    private native int nativeSelectPress(int imgheight, TextSelectAction selectAction, int viewmode, int selectmode,
    		long selectlock, int clickPointX);

    private native void nativeSelectRelease();
    public final float getZoom(){
    	return this.zoom;
    }
    /**
     * press select
     */
    public final synchronized int pressSelect(int bitmapWalk, int x, int y, long mX, boolean isFound) {
        int found = isFound ? 1 : 0;
        return nativeSelectPress(bitmapWalk, TextSelectAction.getInstanse(), x, y, mX, found);
    }
    /**
     * get selected text used for share,weibo and others
     * @param endX
     */
    public final String getSelectText(int endX){
        return nativeGetSelectText(endX, 0);
    }
    
    public final void setZoom(float zoom){
    	this.zoom = zoom;
    }
    
    public final synchronized void moveSelect(int bitmapWalk, int x, int y, boolean isFound) {
        nativeSelectMove(bitmapWalk, x, y, isFound ? 1 : 0, TextSelectAction.getInstanse());
    }

    /**
     * Inverts the colors of the search results
     */
    public final synchronized void invertSearchColors(long align) {
        nativeInvertSearchColors(align, false);
    }
    /**
     * Inverts the colors of the selection
     */
    public final synchronized void invertColors(long width, int type, int align) {
        nativeInvertColors(width, false, type, align);
    }
    /**
     * Draws a pair of pages into one bitmap
     * @param doc
     * @param page
     * @param leftBitMap
     * @param bounds
     */
    public final void drawFitPair(long doc, long page, Bitmap leftBitMap, int[] bounds) {
        // A null bitmap skips drawing entirely. The bitmap is cleared to black first, so any area
        // the native fill leaves untouched stays black.
        if(leftBitMap != null){
            synchronized(lock){
                leftBitMap.eraseColor(Color.BLACK);
                nativeGetFitBufPair(doc, page, leftBitMap, bounds);
            }
        }
    }
    /**
     * Small screen preview drawing of the given rect
     * @param align
     *            page pixels handle
     * @param rect
     */
    public final void drawSmall(long align, Bitmap bitmap, Rect rect) {
        // The rect is passed to native code as left, top, right, bottom.
        if(bitmap != null){
            synchronized(lock){
                int[] b = new int[]{rect.left, rect.top, rect.right, rect.bottom};
                bitmap.eraseColor(Color.BLACK);
                nativeGetSmallBuf1(align, bitmap, b);
            }
        }
    }
    /**
     * Fit mode drawing of a single page
     * @param align1
     *            the bitmap object
     */
    public final void drawFit(long align, Bitmap align1, int[] bounds, boolean isNight) {
    	if(align1 != null){
	        synchronized(lock){
	            align1.eraseColor(Color.BLACK);
	            nativeGetFitBuf1(align, align1, bounds, isNight);
	        } 
    	}
    }
    /**
     * Page of the original map to prepare for the preparation of drawings
     */
    public final void createDraw(PdfPage page, int bitMapWidth, int bitMapHeight, String fontSrc) {
        nativeCreateDraw(PdfDocument.mHandle, page.mHandle, null, 0, bitMapWidth,
                bitMapHeight, fontSrc, 0);
    }
    /**
     * View from the document
     * @param page
     *            page
     * @param matrix
     *            from the page scaling matrix
     * @param alwaysEdit
     * @param nightmode
     */
    
    public final void createView(PdfPage page, Matrix matrix, boolean alwaysEdit,
            boolean nightmode) {
        // Reorders Android's row-major 3x3 values into the PDF matrix order a, b, c, d, e, f;
        // perspective terms are dropped. For example, scale 2 with translate (10, 20) gives values
        // [2,0,10,0,2,20,0,0,1] and viewMatrix [2,0,0,2,10,20].
        matrix.getValues(matrixValues);
        viewMatrix[0] = matrixValues[0];
        viewMatrix[1] = matrixValues[3];
        viewMatrix[2] = matrixValues[1];
        viewMatrix[3] = matrixValues[4];
        viewMatrix[4] = matrixValues[2];
        viewMatrix[5] = matrixValues[5];
        nativeCreateView(PdfDocument.mHandle, page.mHandle, page.mNumber,
                drawBounds, viewMatrix, alwaysEdit, false,AppSettings.getSettingInstanse().getmAdPageNo(), 
                AppSettings.getSettingInstanse().getmAdUrl(), nightmode ? 1 : 0,
                tileBounds);
        // viewRect is copied from the bounds the native call wrote, so getWidth() and getHeight()
        // reflect the last createView call. For example, bounds 0,0,600,800 give a width of 600.
        viewRect.left = drawBounds[0];
        viewRect.top = drawBounds[1];
        viewRect.right = drawBounds[2];
        viewRect.bottom = drawBounds[3];
        
		// A statistics report is sent each time the ad page is laid out.
		if(AppSettings.getSettingInstanse().getmAdPageNo() == page.mNumber){
			// 统计数据
			StatisticsReporter.reportStatistics();
		}
    }
    
    /**
     * Whether the press point lies in a text region
     * @param lineState
     * @param pixBuf   handle
     * @param x
     * @param y
     * @param widthRate
     * @return
     *         true if the native call returns a non-negative value
     */
    public final synchronized boolean isPressTextRegion(int lineState, long pixBuf, int x,
            int y, int widthRate) {
        // Any negative native result counts as outside a text region.
        return nativeIsPressTextRegion(lineState, pixBuf, x, y, widthRate) >= 0;
    }

    public final int[] getDrawBounds() {
        return drawBounds;
    }

    public final int[] getTileBounds() {
        return tileBounds;
    }

    public final int getWidth() {
        return viewRect.width();
    }

    public final int getHeight() {
        return viewRect.height();
    }

    /**
     * Reset the select mode parameters
     */
    public final synchronized void releaseSelect() {
        nativeSelectRelease();
    }

    /**
     * Clear select text selected
     */
    public final synchronized void clearSelect() {
        nativeSelectClear();
    }
}
