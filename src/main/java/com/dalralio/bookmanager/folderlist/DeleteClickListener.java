package com.dalralio.bookmanager.folderlist;

import android.view.View;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.netdisk.NetDiskSession;
import com.dalralio.bookmanager.view.DeleteBooksDialog;

/**
 * The delete mark on a shelf book: asks to delete that book, from the net disk when it is open.
 */
final class DeleteClickListener implements View.OnClickListener {
	final BookShelfAdapter adapter;

	DeleteClickListener(BookShelfAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		ItemHolder holder = (ItemHolder) v.getTag();
		if (holder == null || holder.item == null) {
			return;
		}
		if (!adapter.isNetDiskSelected()) {
			new DeleteBooksDialog(adapter.context, holder.item, 1).show();
		} else if (adapter.netConnected) {
			new DeleteBooksDialog(adapter.context, holder.item, 2).show();
		} else {
			NetDiskSession.setLoggedIn(false);
			AppState.showToast(adapter.context, adapter.context.getString(R.string.netdisk_netunconnect));
		}
	}
}
