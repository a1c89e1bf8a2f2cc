/*
 * Runs one search off the calling thread, reading the action's mSearchKey and mStart when run
 * starts rather than at construction.
 */
package com.dalralio.pdfreader;

final class SearchThread extends Thread {
	final SearchAction action;
	
	SearchThread(SearchAction searchAction) {
		super();
		this.action = searchAction;
	}

	public final void run() {
		action.searchByKey(action.mSearchKey, action.mStart);
	}
}
