/*
 * A queued task that passes a book to the owner's updateBook and then has the book update its read
 * info; its task name is the manager's TAG plus readUpdate.
 */
package com.dalralio.bookmanager.active;

import com.dalralio.bookmanager.folderlist.BookItem;

final class ReadRefreshTask extends NamedTask {
	final ActivationManager owner;
	final BookItem book;
	
	ReadRefreshTask(final ActivationManager owner, final BookItem book) {
		this.owner = owner;
		this.book = book;
	}
	
	@Override
	public final void run() {
		owner.updateBook(book);
		book.updateReadInfo();
	}
	
	@Override
	public final String getTaskName() {
		return ActivationManager.TAG + " readUpdate";
	}
}
