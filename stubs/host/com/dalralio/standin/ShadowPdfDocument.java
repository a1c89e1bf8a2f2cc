// Stand-in for the native methods of com.dalralio.pdfreader.PdfDocument in libpdfrender: they are answered by
// PdfEngine.
package com.dalralio.standin;

import com.dalralio.pdfreader.SearchAction;
import com.dalralio.pdfreader.comment.Comment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(className = "com.dalralio.pdfreader.PdfDocument", isInAndroidSdk = false)
public class ShadowPdfDocument {
	@RealObject
	Object realDocument;

	/** The first argument is the size of the engine's page list, which PdfEngine does not keep. */
	@Implementation
	protected long nativeOpen(int passtype, String fileName, String password, String filePath, int renderTime) {
		return PdfEngine.open(realDocument, fileName, password);
	}

	@Implementation
	protected void nativeClose(long handle) {
		PdfEngine.close();
	}

	@Implementation
	protected int nativeEncryptType(long handle) {
		return PdfEngine.encryptType();
	}

	@Implementation
	protected void nativeLoadOutline(long handle, ArrayList list) {
		PdfEngine.loadOutline(list);
	}

	@Implementation
	protected int nativeReadComment(long handle, Comment comment) {
		return PdfEngine.readComments(comment);
	}

	@Implementation
	protected void nativeResetRenderList(int size) {
	}

	@Implementation
	protected int nativeSaveComment(long handle, ArrayList list) {
		return PdfEngine.saveComments(list);
	}

	@Implementation
	protected static void nativeSearchTxt(String searchKey, int startPage, long doc, ArrayList list,
			SearchAction action) {
		PdfEngine.search(searchKey, startPage, list, action);
	}

	@Implementation
	protected static void nativeCloseSearch() {
		PdfEngine.closeSearch();
	}
}
