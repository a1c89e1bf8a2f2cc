package com.dalralio.bookmanager.active;

/**
 * What the store hands to ActivationManager.addDownload. status: 0 ready, 1 timeout, 2 error,
 * 3 no storage, 4 already on disk (existingPath).
 */
public final class DownloadInfo {
	public int status = 0;
	public int type = 0;
	public int id = 0;
	/** The page the download was started from. */
	public String sourceUrl;
	/** The book file itself. */
	public String downloadUrl;
	/** The book's file name under the download directory. */
	public String relativePath;
	public String existingPath;
	/** The book's XML reply; it is written beside the book as its certificate. */
	public String responseXml;
	public String brief;
	/** Address of the cover picture. */
	public String preview;
	public long contentLength = 0;
}
