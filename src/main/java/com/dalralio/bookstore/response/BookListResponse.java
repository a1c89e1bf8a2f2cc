package com.dalralio.bookstore.response;

import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookstore.model.BookInfo;
import com.dalralio.bookstore.model.BookItem;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Parses one page of a category's books: list holds total and one book element per book.
 */
public final class BookListResponse extends ReplyRequest<BookInfo> {

	/**
	 * Stores one book field; the cover's cache file name follows from its address.
	 */
	static boolean setBookField(BookItem book, String localName, String value) {
		if ("id".equals(localName)) {
			book.id = value;
		} else if ("name".equals(localName)) {
			book.name = value;
		} else if ("time".equals(localName)) {
			book.time = value;
		} else if ("picurl".equals(localName)) {
			book.picUrl = value;
			book.fileName = ActivationUtil.toFileName(value);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getBookList.xml";
	}

	@Override
	protected final BookInfo newResponse() {
		return new BookInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		return "book".equals(localName) ? add(response.books, new BookItem()) : null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (item != null) return setBookField((BookItem) item, localName, value);
		if (!"total".equals(localName)) return false;
		response.total = value;
		return true;
	}
}
