package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.AccountInfo;
import com.dalralio.bookstore.model.ModPasswordInfo;

import java.util.Map;

/**
 * Changes the password (passwd, newpasswd in the body); list holds resultcode and passwordstatus.
 */
public final class ModPasswordRequest extends AccountRequest {

	@Override
	protected final AccountInfo newResponse() {
		return new ModPasswordInfo();
	}

	@Override
	protected final String buildQuery(Map query) {
		return formBody(query, "passwd", "newpasswd");
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.modPassword.xml";
	}
}
