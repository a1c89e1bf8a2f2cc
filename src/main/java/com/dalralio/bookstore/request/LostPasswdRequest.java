package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.AccountResult;
import com.dalralio.bookstore.model.LostPasswdInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Asks the server to mail the password; list holds resultcode.
 */
public final class LostPasswdRequest extends BaseRequest {
	private LostPasswdInfo response = new LostPasswdInfo();

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getLostPasswd.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new LostPasswdInfo();
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.result = new AccountResult();
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("code".equals(localName)) {
			response.code = value;
		} else if (response.result != null) {
			if ("resultcode".equals(localName)) {
				response.result.resultCode = value;
			} else if ("accountstatus".equals(localName)) {
				response.result.accountStatus = value;
			} else if ("passwordstatus".equals(localName)) {
				response.result.passwordStatus = value;
			}
		}
		clear();
	}
}
