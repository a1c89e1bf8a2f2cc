package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * The server's reading marks for store books.
 */
public class BookmarkList extends ResponseData {
	public ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
}
