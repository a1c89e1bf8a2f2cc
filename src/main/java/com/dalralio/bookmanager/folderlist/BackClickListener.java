/*
 * A dialog button handler that only dismisses the dialog, so no retry starts and no state is kept.
 */
package com.dalralio.bookmanager.folderlist;

import android.content.DialogInterface;

/**
 * Closes the retry dialog without retrying.
 */
final class BackClickListener implements DialogInterface.OnClickListener {
	BackClickListener(BookShelfAdapter adapter) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
