/*
 * Handles the update dialog's download button by giving the stored URL array to UpgradeManager. If
 * UpgradeManager's static context is unset, the listener supplies its own context. A toast appears
 * when downloadUpdate reports failure, and the dialog is dismissed in either case.
 */
package com.dalralio.bookmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.upgrade.UpgradeManager;

public final class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final String[] urls;
	public UpdateDownloadClickListener(Context context, String[] strArr) {
		this.context = context;
		this.urls = strArr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// the download starts from the screen that asked when no automatic check set a context
		if (UpgradeManager.context == null) {
			UpgradeManager.context = this.context;
		}
		if (!UpgradeManager.downloadUpdate(this.urls)) {
            Toast.makeText(this.context, R.string.download_fileerr_info,
					Toast.LENGTH_SHORT).show();
		}
		// 关闭更新窗口
		dialog.dismiss();
	}
}
