/*
 * Each record element adds an AccountRecordItem that is filled until the record closes. Outside a
 * record, only totalcount is stored, as a string. The reply object is replaced on each parse, so
 * one request can be parsed more than once.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.AccountListInfo;
import com.dalralio.bookstore.model.AccountRecordItem;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Parses one page of account changes: list holds totalcount and one record element (time, name, balance) each.
 */
public final class AccountListResponse extends ReplyRequest<AccountListInfo> {

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getAccountList.xml";
	}

	@Override
	protected final AccountListInfo newResponse() {
		return new AccountListInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		return "record".equals(localName) ? add(response.records, new AccountRecordItem()) : null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (item == null) {
			// time, name or balance seen outside a record return false here. They are then
			// dropped, since BaseRequest keeps only code and message.
			if (!"totalcount".equals(localName)) return false;
			response.totalCount = value;
		} else if ("time".equals(localName)) {
			((AccountRecordItem) item).time = value;
		} else if ("name".equals(localName)) {
			((AccountRecordItem) item).name = value;
		} else if ("balance".equals(localName)) {
			((AccountRecordItem) item).balance = value;
		} else {
			return false;
		}
		return true;
	}
}
