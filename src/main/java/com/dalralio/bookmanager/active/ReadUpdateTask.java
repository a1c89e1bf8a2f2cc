/*
 * A queued task that passes a book to the owner's updateBook and then calls recordOpen on it; it
 * uses the same task name as ReadRefreshTask.
 */
package com.dalralio.bookmanager.active;

import com.dalralio.bookmanager.folderlist.BookItem;

final class ReadUpdateTask extends NamedTask {
	final ActivationManager owner;
	final BookItem book;
	
	ReadUpdateTask(final ActivationManager owner, final BookItem book) {
		this.owner = owner;
		this.book = book;
	}
	
	@Override
	public final void run() {
		owner.updateBook(book);
		book.recordOpen();
	}
	
	@Override
	public final String getTaskName() {
		return ActivationManager.TAG + " readUpdate";
	}
}
