package com.dalralio.bookstore.model;

import java.io.Serializable;

/**
 * One issue. orderStatus: 1 can be bought, 2 free, 3 needs registration, 4 can be downloaded.
 */
public class IssueItem implements Serializable {
	public String id;
	public String name;
	public String price;
	public String publishStyle;
	public String publishTime;
	public String summary;
	public String publishRule;
	public String cerUrl;
	public String sxdUrl;
	public String orderStatus;
	public String coverUrl;
	public String downType;
}
