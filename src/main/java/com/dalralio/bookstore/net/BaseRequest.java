package com.dalralio.bookstore.net;

import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.model.ResponseData;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of every store request. It builds the request's URL and form body, and as a SAX handler turns the XML reply
 * into the object getResponse returns. Subclasses name their API file and match elements on localName, reading the
 * element's text in endElement and then calling clear().
 */
public abstract class BaseRequest extends DefaultHandler {
	/** The store server; every API is one file on it. */
	static final String BASE_URL = "http://0.0.0.0/";

	/** Text gathered since the last clear(). */
	protected String text = "";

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

	@Override
	public void startDocument() {
		clear();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text += new String(ch, start, length);
	}
}
