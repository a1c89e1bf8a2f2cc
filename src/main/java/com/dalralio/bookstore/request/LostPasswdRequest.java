package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.AccountInfo;
import com.dalralio.bookstore.model.LostPasswdInfo;

/**
 * Asks the server to mail the password; list holds resultcode.
 */
public final class LostPasswdRequest extends AccountRequest {

	@Override
	protected final AccountInfo newResponse() {
		return new LostPasswdInfo();
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getLostPasswd.xml";
	}
}
