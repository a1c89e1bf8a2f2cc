/*
 * Fills a BookCatalog from the home page reply. The gallery field holds the book list chosen by
 * the most recent top, recommend or new element, and later book elements are appended to that
 * list. setField branches on the kind of item: book fields go through
 * BookListResponse.setBookField, catalog fields are set here, and with no item only the two ad
 * update times are stored.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.BookCatalog;
import com.dalralio.bookstore.model.BookItem;
import com.dalralio.bookstore.model.CatalogEntry;
import com.dalralio.bookstore.net.ReplyRequest;

import java.util.List;

/**
 * Parses the home page: the ad update times, one catalog element per category, and the top, recommend and new
 * galleries, each holding book elements.
 */
public final class HomePageResponse extends ReplyRequest<BookCatalog> {
	private List<BookItem> gallery;

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getHomePage.xml";
	}

	@Override
	protected final BookCatalog newResponse() {
		return new BookCatalog();
	}

	@Override
	public final void startDocument() {
		// Resetting gallery for each parse means book elements seen before any top, recommend or
		// new element are ignored, rather than added to a list chosen during an earlier parse.
		super.startDocument();
		gallery = null;
	}

	@Override
	protected final Object startItem(String localName) {
		if ("top".equals(localName)) {
			gallery = response.topBooks;
		} else if ("recommend".equals(localName)) {
			gallery = response.recommendBooks;
		} else if ("new".equals(localName)) {
			gallery = response.newBooks;
		} else if ("catalog".equals(localName)) {
			return add(response.catalogs, new CatalogEntry());
		} else if ("book".equals(localName) && gallery != null) {
			return add(gallery, new BookItem());
		}
		return null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		// BookItem is tested first because item can be a BookItem or a CatalogEntry; the final
		// branches cast anything else that is non-null to CatalogEntry.
		if (item instanceof BookItem) {
			return BookListResponse.setBookField((BookItem) item, localName, value);
		} else if (item == null) {
			if ("advupdatetime".equals(localName)) {
				response.advUpdateTime = value;
			} else if ("insidepagesadupdatetime".equals(localName)) {
				response.insidePagesAdUpdateTime = value;
			} else {
				return false;
			}
		} else if ("id".equals(localName)) {
			((CatalogEntry) item).id = value;
		} else if ("name".equals(localName)) {
			((CatalogEntry) item).name = value;
		} else if ("type".equals(localName)) {
			((CatalogEntry) item).type = value;
		} else if ("url".equals(localName)) {
			((CatalogEntry) item).url = value;
		} else {
			return false;
		}
		return true;
	}
}
