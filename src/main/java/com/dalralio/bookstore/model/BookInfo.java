package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * One page of a category's books and the category's total book count.
 */
public class BookInfo extends ResponseData {
	public ArrayList<BookItem> books = new ArrayList<BookItem>();
	public String total;
}
