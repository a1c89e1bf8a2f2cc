package com.dalralio.bookstore.cache;

/**
 * Told, on the downloading thread, that the file given to DownloadUtil.downloadImageAsync at this position was saved.
 */
public interface DownloadCallback {
	public void onDownloaded(int position);
}
