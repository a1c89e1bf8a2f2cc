// Stand-in for the native methods of com.dalralio.pdfreader.PdfView in libpdfrender: they are answered by PdfEngine.
package com.dalralio.standin;

import android.graphics.Bitmap;

import com.dalralio.pdfreader.TextSelectAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The argument names of the declarations do not say what the reader passes; the names here do.
 */
@Implements(className = "com.dalralio.pdfreader.PdfView", isInAndroidSdk = false)
public class ShadowPdfView {

	/** Writes the page's thumbnail, width by height, to path. */
	@Implementation
	protected void nativeCreateDraw(long doc, long page, byte[] unused, int mode, int width, int height,
			String path, int unused2) {
		PdfEngine.writeThumbnail(page, width, height, path);
	}

	@Implementation
	protected void nativeCreateView(long doc, long page, int pageNumber, int[] drawBounds, float[] ctm,
			boolean alwaysEdit, boolean unused, int adPageNo, String adImagePath, int measure, int[] tileBounds) {
		PdfEngine.createView(page, pageNumber, drawBounds, ctm, adPageNo, adImagePath, measure == 1, tileBounds);
	}

	@Implementation
	protected void nativeGetFitBuf1(long page, Bitmap bitmap, int[] offsets, boolean unused) {
		PdfEngine.paint(new long[] { page }, bitmap, offsets[0], offsets[2]);
	}

	@Implementation
	protected void nativeGetFitBufPair(long left, long right, Bitmap bitmap, int[] offsets) {
		PdfEngine.paint(right == 0 ? new long[] { left } : new long[] { left, right }, bitmap, offsets[0],
				offsets[2]);
	}

	@Implementation
	protected void nativeGetSmallBuf1(long page, Bitmap bitmap, int[] rect) {
		PdfEngine.paintPart(page, bitmap, rect);
	}

	@Implementation
	protected void nativeInvertColors(long page, boolean unused, int ink, int paper) {
		PdfEngine.invertColors(page, ink, paper);
	}

	@Implementation
	protected void nativeInvertSearchColors(long page, boolean unused) {
		PdfEngine.markSearchHits(page);
	}

	@Implementation
	protected int nativeIsPressTextRegion(int pageNo, long doc, int x, int y, int angle) {
		return PdfEngine.selectWord(pageNo, x, y);
	}

	@Implementation
	protected int nativeSelectPress(int pageNo, TextSelectAction selectAction, int x, int y, long doc, int flag) {
		return PdfEngine.press(pageNo, selectAction, x, y, flag);
	}

	@Implementation
	protected void nativeSelectMove(int pageNo, int x, int y, int isLeft, TextSelectAction selectAction) {
		PdfEngine.move(pageNo, x, y, isLeft == 1, selectAction);
	}

	/** The selection stays, for nativeGetSelectText, until it is cleared. */
	@Implementation
	protected void nativeSelectRelease() {
	}

	@Implementation
	protected void nativeSelectClear() {
		PdfEngine.clearSelection();
	}

	@Implementation
	protected String nativeGetSelectText(int pageNo, int unused) {
		return PdfEngine.selectedText(pageNo);
	}
}
