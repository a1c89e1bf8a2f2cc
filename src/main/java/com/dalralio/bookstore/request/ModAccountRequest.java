package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.AccountResult;
import com.dalralio.bookstore.model.ModAccountInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Changes the e-mail (password, email in the body); list holds resultcode and accountstatus.
 */
public final class ModAccountRequest extends BaseRequest {
	private ModAccountInfo response = new ModAccountInfo();

	@Override
	protected final String buildQuery(Map query) {
		return formBody(query, "password", "email");
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.modAccount.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new ModAccountInfo();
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
