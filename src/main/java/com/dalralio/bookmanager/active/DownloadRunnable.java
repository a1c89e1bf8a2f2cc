/*
 * Runs one book download. The body is streamed into the book's temporary file with progress
 * updates, then the file is renamed to its final path and the certificate is written. Last, the
 * runnable takes itself out of owner.downloads, parks itself in failedDownloads and sets a failure
 * status when any step failed.
 */
package com.dalralio.bookmanager.active;

import com.dalralio.bookmanager.folderlist.BookItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one book into its temporary file, reporting state and progress on the book, then gives
 * the file its name and writes the certificate beside it.
 */
final class DownloadRunnable implements Runnable {
	final ActivationManager owner;
	final BookItem book;
	final DownloadInfo info;

	DownloadRunnable(final ActivationManager owner, final BookItem book, final DownloadInfo info) {
		this.owner = owner;
		this.book = book;
		this.info = info;
	}

	@Override
	public final void run() {
		String path = book.getFilePath();
		File temp = new File(path);
		// The final path is the temporary path with its last DOWNLOAD_SUFFIX.length() characters
		// cut off.
		File target = new File(path.substring(0, path.length() - ActivationManager.DOWNLOAD_SUFFIX.length()));
		boolean done = false;
		// Reported when anything throws; only a failed rename replaces it with 0x801.
		int status = 0x802;
		try {
			book.updateDownloadStatus(0x200);
			HttpURLConnection connection = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out;
			try {
				out = new FileOutputStream(temp);
			} catch (Exception e) {
				in.close();
				connection.disconnect();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				long read = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					read += count;
					if (total > 0) {
						// Capped at 99, so 100 appears only after the rename; for example, 500 of
						// 1000 bytes gives 50. An unknown length (-1) leaves progress as it was.
						book.setProgress((int) Math.min(99, read * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			if (target.exists()) {
				target.delete();
			}
			if (temp.renameTo(target)) {
				book.setFileSize(target.length());
				book.setLastTime(System.currentTimeMillis());
				book.setProgress(100);
				book.finishDownload();
				book.writeCerFile();
				done = true;
			} else {
				status = 0x801;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Leaving downloads and entering failedDownloads under one lock means no other thread sees
		// the task in both lists or in neither.
		synchronized (owner.downloads) {
			owner.downloads.remove(this);
			if (!done) {
				owner.failedDownloads.put(book, this);
			}
		}
		if (!done) {
			book.updateDownloadStatus(status);
		}
		owner.notifyEvent(ActiveEvent.ReDrawItem);
	}
}
