package com.dalralio.bookstore.model;

/**
 * One way to order an issue (single issue, month, year); value "0" alone means the balance must be recharged first.
 */
public class DownTypeInfo {
	public String name;
	public String value;
	public String tips;
}
