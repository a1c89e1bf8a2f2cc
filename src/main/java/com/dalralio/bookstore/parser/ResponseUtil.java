package com.dalralio.bookstore.parser;

import com.dalralio.bookstore.net.BaseRequest;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses a store reply with the request as SAX handler and returns the request's reply object.
 */
public final class ResponseUtil {
	private ResponseUtil() {
	}

	public static Object parse(byte[] data, BaseRequest request) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// handlers match on localName, which is only filled in namespace-aware mode
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(data), request);
		return request.getResponse();
	}
}
