package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.BookCatalog;
import com.dalralio.bookstore.model.BookItem;
import com.dalralio.bookstore.model.CatalogEntry;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses the home page: the ad update times, one catalog element per category, and the top, recommend and new
 * galleries, each holding book elements.
 */
public final class HomePageResponse extends BaseRequest {
	private BookCatalog response = new BookCatalog();
	private CatalogEntry entry;
	private List<BookItem> gallery;
	private BookItem book;

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getHomePage.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new BookCatalog();
		entry = null;
		gallery = null;
		book = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("catalog".equals(localName)) {
			entry = new CatalogEntry();
			response.catalogs.add(entry);
		} else if ("top".equals(localName)) {
			gallery = response.topBooks;
		} else if ("recommend".equals(localName)) {
			gallery = response.recommendBooks;
		} else if ("new".equals(localName)) {
			gallery = response.newBooks;
		} else if ("book".equals(localName) && gallery != null) {
			book = new BookItem();
			gallery.add(book);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("book".equals(localName)) {
			book = null;
		} else if ("catalog".equals(localName)) {
			entry = null;
		} else if (book != null) {
			BookListResponse.setBookField(book, localName, value);
		} else if (entry != null) {
			if ("id".equals(localName)) {
				entry.id = value;
			} else if ("name".equals(localName)) {
				entry.name = value;
			} else if ("type".equals(localName)) {
				entry.type = value;
			} else if ("url".equals(localName)) {
				entry.url = value;
			}
		} else if ("advupdatetime".equals(localName)) {
			response.advUpdateTime = value;
		} else if ("insidepagesadupdatetime".equals(localName)) {
			response.insidePagesAdUpdateTime = value;
		} else if ("code".equals(localName)) {
			response.code = value;
		}
		clear();
	}
}
