package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.AccountInfo;
import com.dalralio.bookstore.model.AccountResult;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * An account request (password, e-mail, lost password): list holds resultcode and, as the request has them,
 * accountstatus and passwordstatus.
 */
abstract class AccountRequest extends ReplyRequest<AccountInfo> {

	@Override
	protected final Object startItem(String localName) {
		if ("list".equals(localName)) response.result = new AccountResult();
		return null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (response.result == null) {
			return false;
		} else if ("resultcode".equals(localName)) {
			response.result.resultCode = value;
		} else if ("accountstatus".equals(localName)) {
			response.result.accountStatus = value;
		} else if ("passwordstatus".equals(localName)) {
			response.result.passwordStatus = value;
		} else {
			return false;
		}
		return true;
	}
}
