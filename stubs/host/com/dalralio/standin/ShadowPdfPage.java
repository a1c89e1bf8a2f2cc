// Stand-in for the native methods of com.dalralio.pdfreader.PdfPage in libpdfrender: they are answered by PdfEngine.
package com.dalralio.standin;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.dalralio.pdfreader.PdfPage", isInAndroidSdk = false)
public class ShadowPdfPage {
	@RealObject
	Object realPage;

	@Implementation
	protected long nativeOpenPage(long doc, float[] mediaBox, int page, int status, float[] manualRate,
			float[] zoomRate, float[] padding, @ClassName("com.dalralio.pdfreader.PdfPage") Object pdfPage) {
		return PdfEngine.openPage(mediaBox, page, status, manualRate, zoomRate, padding, realPage);
	}

	/** PdfEngine lays pages out at the size the reader's matrix gives. */
	@Implementation
	protected void nativeSetScreenSize(int[] screenViews) {
	}

	@Implementation
	protected void nativeDelPixBuf(long handle, int type) {
		PdfEngine.freePixels(handle);
	}

	@Implementation
	protected void nativeClosePage(long handle) {
		PdfEngine.closePage(handle);
	}
}
