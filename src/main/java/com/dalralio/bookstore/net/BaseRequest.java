package com.dalralio.bookstore.net;

import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.model.ResponseData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of every store request. It builds the request's URL and form body, and as a SAX handler turns the XML reply
 * into the object getResponse returns. Subclasses name their API file and match elements on localName: either
 * through startItem and setField, or by reading the element's text in their own endElement and then calling clear().
 */
public abstract class BaseRequest extends DefaultHandler {
	/** The store server; every API is one file on it. */
	static final String BASE_URL = "http://0.0.0.0/";

	/** Text gathered since the last clear(). */
	protected String text = "";
	/** The item being read (a book, an issue, a record, ...), null between items. */
	protected Object item;
	private String itemName;

	public abstract String getApiName();

	public abstract ResponseData getResponse();

	/**
	 * The form body for the given values; null, meaning a GET, for requests that send none.
	 */
	protected String buildQuery(Map query) {
		return null;
	}

	/**
	 * BASE_URL + API file + "?key=value&..." with the values as given (callers pass them URL-ready) and null values
	 * left out. account is true for the requests that change the account or order; they go to the same server.
	 */
	public String buildUrl(Map params, boolean account) {
		StringBuffer bfr = new StringBuffer(BASE_URL).append(getApiName());
		char separator = '?';
		if (params != null) {
			for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				if (entry.getValue() == null) continue;
				bfr.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
				separator = '&';
			}
		}
		return bfr.toString();
	}

	/**
	 * "key=value&..." of the given keys, values URL-encoded.
	 */
	protected static String formBody(Map query, String... keys) {
		StringBuffer bfr = new StringBuffer();
		for (String key : keys) {
			if (bfr.length() > 0) bfr.append('&');
			bfr.append(key).append('=').append(DownloadUtil.urlEncode((String) query.get(key)));
		}
		return bfr.toString();
	}

	public String buildBody(Map params) {
		return buildQuery(params);
	}

	protected void clear() {
		text = "";
	}

	/**
	 * Called as each element opens, after list and error are marked: returns the item an item element starts (the
	 * subclass adds it to its reply here), else null.
	 */
	protected Object startItem(String localName) {
		return null;
	}

	/**
	 * Adds a new item to the reply's list and returns it, for startItem.
	 */
	protected static <T> T add(List<T> list, T newItem) {
		list.add(newItem);
		return newItem;
	}

	/**
	 * Stores the text of an element of the reply, inside item when one is open; false for an element it does not hold.
	 */
	protected boolean setField(String localName, String value) {
		return false;
	}

	@Override
	public void startDocument() {
		clear();
		item = null;
		itemName = null;
	}

	/**
	 * list marks a reply that succeeded, error one that failed.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			getResponse().success = true;
		} else if ("error".equals(localName)) {
			getResponse().success = false;
		}
		Object started = startItem(localName);
		if (started != null) {
			item = started;
			itemName = localName;
		}
	}

	/**
	 * Closes the open item, or stores the element's text: in the reply's own fields, else as the error's code or
	 * message.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if (localName.equals(itemName)) {
			item = null;
			itemName = null;
		} else if (!setField(localName, value)) {
			if ("code".equals(localName)) {
				getResponse().code = value;
			} else if ("message".equals(localName)) {
				getResponse().message = value;
			}
		}
		clear();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text += new String(ch, start, length);
	}
}
