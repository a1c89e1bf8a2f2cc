package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * A list of issues (past issues of a title or search hits), the years it can be filtered by and the total count.
 */
public class IssueListInfo extends ResponseData {
	public ArrayList<IssueItem> issues = new ArrayList<IssueItem>();
	public ArrayList<YearInfo> years = new ArrayList<YearInfo>();
	public String total;
}
