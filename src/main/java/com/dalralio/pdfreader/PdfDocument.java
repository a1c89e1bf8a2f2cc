/*
 * Wraps the native PDF library's document: opening with a password type, closing, and reading the
 * outline, comments and search results. The handle is static, so one open document is shared by
 * every instance and is read directly by page and view code. A handle of 0 means no document is
 * open; initOpen closes any previous handle before opening, and close sets the handle back to 0
 * and resets the page count with it.
 */
package com.dalralio.pdfreader;

import com.dalralio.pdfreader.comment.Comment;

import java.util.ArrayList;

class PdfDocument {
	protected static long mHandle = 0;// Handle from jni
	// number of pages
	public int mPageCount = 0;
	public int mFontsCount = 1;
	private String mFileName = null;


	private native void nativeClose(long handle);

	private native int nativeEncryptType(long handle);

	private native int nativeGetPassType(long doc);

	private native void nativeLoadOutline(long handle, ArrayList list);

	private native long nativeOpen(int passtype, String fileName,
			String password, String filePath, int renderTime);

	private native int nativeReadComment(long handle, Comment comment);

	private native void nativeResetRenderList(int updata);

	private native int nativeSaveComment(long handle, ArrayList list);
	private static native void nativeSearchTxt(String searchKey, int isFresh, long doc, ArrayList list, SearchAction action);
	private static native void nativeCloseSearch();


	public static void pdfCloseSearch(){
		nativeCloseSearch();
	}

	
	public static void pdfSearch(String searchKey, int isFresh, ArrayList list, SearchAction action){
		nativeSearchTxt(searchKey, isFresh, mHandle, list, action);
	}

	public int GetPassType() {
		return nativeGetPassType(mHandle);
	}

	public void close() {
		// Closing twice does nothing, because the second call sees a handle of 0.
		if (mHandle != 0L) {
			nativeClose(mHandle);
			mHandle = 0L;
			this.setPageCount(0);
		}
	}

	public int encryptType() {
		return nativeEncryptType(mHandle);
	}

	public String fileName() {
		return mFileName;
	}

	public int getFontsCount() {
		return mFontsCount;
	}

	public int getPageCount() {
		return mPageCount;
	}

	/**
	 * Opens the document through the native library, closing any open one first.
	 * 
	 * @param fileName
	 * @param password
	 * @param passtype
	 * @param filePath
	 * @param renderTime
	 * @return the native document handle
	 */
	public long initOpen(String fileName, String password, int passtype,
			String filePath, int renderTime) {
		// Replacing an open document closes it first, which also zeroes the page count until the
		// caller sets it again.
		if (mHandle != 0L) {
			close();
		}
		mFileName = fileName;
		mHandle = nativeOpen(passtype, fileName, password, filePath,
				renderTime);
		return mHandle;
	}

	public void pdfLoadOutline(ArrayList list) {
		nativeLoadOutline(mHandle, list);
	}


	/**
	 * read comments from PDF
	 * @param comment
	 * @return
	 */
	public int readCommentFromPDF(Comment comment) {
		return nativeReadComment(mHandle, comment);
	}

	/**
	 * Unlike the other native calls here, the render-list reset takes no document handle.
	 */
	public void resetRendlist(int updata) {
		this.nativeResetRenderList(updata);
	}

	public int saveCommentToPDF(ArrayList list) {
		return nativeSaveComment(mHandle, list);
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

}
