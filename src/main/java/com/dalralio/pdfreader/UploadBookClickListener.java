package com.dalralio.pdfreader;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.SmartqDevice;
import com.dalralio.bookstore.action.CertificateDownloadAction;
import com.dalralio.bookstore.model.BookUploadInfo;

import java.util.ArrayList;

/**
 * Dialog handler that requests certificates for the open book. With network, it gathers the stored
 * book name, book id and device id, closes the dialog, shows the progress dialog and sends one
 * BookUploadInfo through CertificateDownloadAction, whose results go to the activity's progress
 * handler. Without network, it reports the failure, dismisses both dialogs and calls
 * openDocumentBlock(1, 0, 0).
 */
final class UploadBookClickListener implements DialogInterface.OnClickListener {
	final PdfReaderActivity activity;

	UploadBookClickListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (MessageUtil.checkNetwork(
				PdfReaderActivity.mDroidReaderActivity, false)) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			// Null when no book_name preference is stored; the value is passed on unchanged.
			String fileName = prefs.getString("book_name", null);

			String bookId = String.valueOf(AppSettings.getSettingInstanse().getmBookId());

			String deviceId = SmartqDevice
					.getSmartqDeviceId(activity.mApplication);
			int downloadType;
			// Request type 339 or 337 is chosen by AppSettings2.publicVersion and handed to the
			// action.
			if (AppSettings2.publicVersion) {
				downloadType = 339;
			} else
				downloadType = 337;

			// The prompt is cancelled before the progress dialog shows, so only the progress
			// dialog stays visible while the request runs.
			dialog.cancel();
			activity.mProgressDialog.show();

			CertificateDownloadAction action = new CertificateDownloadAction(
					activity.mProgressHandler, downloadType, null);
			ArrayList<BookUploadInfo> bookinfo = new ArrayList<BookUploadInfo>();
			BookUploadInfo info = new BookUploadInfo(bookId,
					fileName, activity.mFilePath);
			bookinfo.add(info);
			action.requestCertificates(deviceId, bookinfo);

		} else {
			MessageUtil.showMessage(PdfReaderActivity.mDroidReaderActivity.getString(R.string.cennect_failed), PdfReaderActivity.mDroidReaderActivity);
			activity.mProgressDialog.dismiss();
			dialog.dismiss();
			activity.openDocumentBlock(1, 0, 0);
		}

	}
}
