/*
 * The listener closes its dialog and asks ActivationManager to retry the item's download. It then
 * tells the shelf adapter to redraw, so the row can show the new state.
 */
package com.dalralio.bookmanager.folderlist;

import android.content.DialogInterface;

import com.dalralio.bookmanager.active.ActivationManager;

/**
 * Starts a failed download again.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
	final BookShelfAdapter adapter;
	final BookItem item;

	RetryClickListener(BookShelfAdapter adapter, BookItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivationManager.getInstance().retryDownload(item);
		adapter.notifyDataSetChanged();
	}
}
