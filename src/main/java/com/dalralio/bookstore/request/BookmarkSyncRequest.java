package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.BookmarkItem;
import com.dalralio.bookstore.model.BookmarkList;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Fetches the server's marks for store books: list holds one item (bookid, pageno, picuri) per book.
 */
public final class BookmarkSyncRequest extends BaseRequest {
	private BookmarkList response = new BookmarkList();
	private BookmarkItem item;

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getBookmarks.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new BookmarkList();
		item = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("item".equals(localName)) {
			item = new BookmarkItem();
			response.items.add(item);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("item".equals(localName)) {
			item = null;
		} else if (item != null) {
			if ("bookid".equals(localName)) {
				item.bookId = value;
			} else if ("pageno".equals(localName)) {
				item.pageNo = value;
			} else if ("picuri".equals(localName)) {
				item.picUri = value;
			}
		}
		clear();
	}
}
