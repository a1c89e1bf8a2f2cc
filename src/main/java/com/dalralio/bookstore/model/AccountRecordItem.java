package com.dalralio.bookstore.model;

/**
 * One account change: when, what, and the balance after it.
 */
public class AccountRecordItem {
	public String time;
	public String name;
	public String balance;
}
