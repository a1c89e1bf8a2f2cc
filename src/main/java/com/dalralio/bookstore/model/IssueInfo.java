package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * One issue with the download types it can be ordered as.
 */
public class IssueInfo extends ResponseData {
	public IssueItem issue;
	public ArrayList<DownTypeInfo> downTypes = new ArrayList<DownTypeInfo>();
}
