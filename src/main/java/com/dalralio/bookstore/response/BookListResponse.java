package com.dalralio.bookstore.response;

import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookstore.model.BookInfo;
import com.dalralio.bookstore.model.BookItem;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Parses one page of a category's books: list holds total and one book element per book.
 */
public final class BookListResponse extends BaseRequest {
	private BookInfo response = new BookInfo();
	private BookItem book;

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
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new BookInfo();
		book = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("book".equals(localName)) {
			book = new BookItem();
			response.books.add(book);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("book".equals(localName)) {
			book = null;
		} else if (book == null || !setBookField(book, localName, value)) {
			if ("total".equals(localName)) {
				response.total = value;
			} else if ("code".equals(localName)) {
				response.code = value;
			}
		}
		clear();
	}
}
