package com.dalralio.bookmanager;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.upgrade.UpgradeManager;

/**
 * Starts the download for the urls from the update dialog. It shows a toast if the download fails
 * and closes the dialog either way.
 */
final class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask task;
	final String[] urls;
	UpdateDownloadClickListener(UpdateCheckTask updateCheckTask, String[] strArr) {
		this.task = updateCheckTask;
		this.urls = strArr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (!UpgradeManager.downloadUpdate(this.urls)) {
            Toast.makeText(this.task.context, R.string.download_fileerr_info,
					Toast.LENGTH_SHORT).show();
		}
		// 关闭更新窗口
		dialog.dismiss();
	}
}
