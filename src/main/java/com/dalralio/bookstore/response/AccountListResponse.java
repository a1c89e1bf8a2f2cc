package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.AccountListInfo;
import com.dalralio.bookstore.model.AccountRecordItem;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Parses one page of account changes: list holds totalcount and one record element (time, name, balance) each.
 */
public final class AccountListResponse extends BaseRequest {
	private AccountListInfo response = new AccountListInfo();
	private AccountRecordItem record;

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getAccountList.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new AccountListInfo();
		record = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("record".equals(localName)) {
			record = new AccountRecordItem();
			response.records.add(record);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("record".equals(localName)) {
			record = null;
		} else if ("totalcount".equals(localName)) {
			response.totalCount = value;
		} else if (record != null) {
			if ("time".equals(localName)) {
				record.time = value;
			} else if ("name".equals(localName)) {
				record.name = value;
			} else if ("balance".equals(localName)) {
				record.balance = value;
			}
		}
		clear();
	}
}
