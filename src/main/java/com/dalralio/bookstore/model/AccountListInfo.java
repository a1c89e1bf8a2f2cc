package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * One page of the account change records and their total count.
 */
public class AccountListInfo extends ResponseData {
	public String totalCount;
	public ArrayList<AccountRecordItem> records = new ArrayList<AccountRecordItem>();
}
