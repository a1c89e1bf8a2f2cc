/*
 * Sends a certificate request for one book, issue-107.sxd under the device storage, through
 * CertificateDownloadAction. It checks that the first reply code is 338 and that no issue-107.cer
 * file is written beside the book. Replies arrive as Message.what values on a main-looper Handler,
 * which collects them into a list that the test waits on.
 */
package com.dalralio.bookstore.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalralio.Device;
import com.dalralio.bookstore.Store;
import com.dalralio.bookstore.model.BookUploadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CertificateDownloadActionTest {
	@Test
	public void readerUploadIsRefusedAndNoCertificateIsWritten() throws Exception {
		Store.open();
		List<Integer> replies = new ArrayList<Integer>();
		Handler reader = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// handleMessage runs on the main looper, so the list grows only as that looper is
				// run.
				replies.add(msg.what);
			}
		};
		File book = new File(Device.STORAGE, "Books/issue-107.sxd");
		ArrayList<BookUploadInfo> books = new ArrayList<BookUploadInfo>();
		books.add(new BookUploadInfo("107", book.getName(), book.getPath()));
		new CertificateDownloadAction(reader, 337, null).requestCertificates("device", books);
		// The test waits for at least one message before reading replies.get(0), which would fail
		// on an empty list.
		Store.until(() -> !replies.isEmpty());
		assertEquals(Integer.valueOf(338), replies.get(0));
		assertFalse(new File(Device.STORAGE, "Books/issue-107.cer").exists());
	}
}
