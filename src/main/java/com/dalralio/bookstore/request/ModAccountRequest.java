package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.AccountInfo;
import com.dalralio.bookstore.model.ModAccountInfo;

import java.util.Map;

/**
 * Changes the e-mail (password, email in the body); list holds resultcode and accountstatus.
 */
public final class ModAccountRequest extends AccountRequest {

	@Override
	protected final AccountInfo newResponse() {
		return new ModAccountInfo();
	}

	@Override
	protected final String buildQuery(Map query) {
		return formBody(query, "password", "email");
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.modAccount.xml";
	}
}
