package com.dalralio.bookstore.model;

/**
 * A store book id, the page to show and the picture for it.
 */
public class BookmarkItem {
	public String bookId;
	public String pageNo;
	public String picUri;
}
