/*
 * An item element adds a new BookmarkItem to the reply and makes it the open item. setField then
 * fills that item until the element closes. Because ReplyRequest makes a fresh BookmarkList on
 * each startDocument, items do not pile up across replies.
 */
package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.BookmarkItem;
import com.dalralio.bookstore.model.BookmarkList;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Fetches the server's marks for store books: list holds one item (bookid, pageno, picuri) per book.
 */
public final class BookmarkSyncRequest extends ReplyRequest<BookmarkList> {

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getBookmarks.xml";
	}

	@Override
	protected final BookmarkList newResponse() {
		return new BookmarkList();
	}

	@Override
	protected final Object startItem(String localName) {
		return "item".equals(localName) ? add(response.items, new BookmarkItem()) : null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		// Outside an item nothing is stored here. A list-level code or message then reaches
		// BaseRequest's error handling.
		if (item == null) {
			return false;
		} else if ("bookid".equals(localName)) {
			((BookmarkItem) item).bookId = value;
		} else if ("pageno".equals(localName)) {
			((BookmarkItem) item).pageNo = value;
		} else if ("picuri".equals(localName)) {
			((BookmarkItem) item).picUri = value;
		} else {
			return false;
		}
		return true;
	}
}
