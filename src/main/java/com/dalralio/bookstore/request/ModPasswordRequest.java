package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.AccountResult;
import com.dalralio.bookstore.model.ModPasswordInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Changes the password (passwd, newpasswd in the body); list holds resultcode and passwordstatus.
 */
public final class ModPasswordRequest extends BaseRequest {
	private ModPasswordInfo response = new ModPasswordInfo();

	@Override
	protected final String buildQuery(Map query) {
		return formBody(query, "passwd", "newpasswd");
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.modPassword.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new ModPasswordInfo();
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
