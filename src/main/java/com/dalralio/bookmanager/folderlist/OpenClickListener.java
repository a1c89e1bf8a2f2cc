package com.dalralio.bookmanager.folderlist;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.pdfreader.PdfReaderActivity;

/**
 * A tap on a shelf book. In select mode it checks or unchecks the book, with the delete marks
 * shown it opens the book's menu, a failed download offers a retry, and a book on the storage
 * opens in the reader.
 */
final class OpenClickListener implements View.OnClickListener {
	final BookShelfAdapter adapter;

	OpenClickListener(BookShelfAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		ItemHolder holder = (ItemHolder) v.getTag();
		if (holder == null || holder.item == null) {
			return;
		}
		BookItem item = holder.item;
		if (adapter.categorySelectMode) {
			item.toggleSelected();
			adapter.notifyDataSetChanged();
		} else if (item.isEnabled()) {
			BookShelfAdapter.showBookMenu(adapter, item);
		} else if (ItemState.Down == item.getItemState()) {
			if (0x800 == (item.getDownloadStatus() & 0x800)) {
				BookShelfAdapter.showRetryDialog(adapter, item);
			}
		} else if (!adapter.isNetDiskSelected()) {
			openBook(adapter.context, item);
		}
	}

	/**
	 * Starts the reader on the book's file. A book with a shelf row also gets the row (as its
	 * full URI) and has its reading recorded.
	 */
	static void openBook(Context context, BookItem item) {
		Intent intent = new Intent(context, PdfReaderActivity.class);
		intent.putExtra(PdfReaderActivity.INTENT_EXTRA_DATE, item.getFilePath());
		if (item.getDbUri() != null) {
			intent.putExtra(PdfReaderActivity.INTENT_EXTRA_DATA_ID, item.getDbUri().toString());
			ActivationManager.getInstance().openBook(item);
		}
		context.startActivity(intent);
	}
}
