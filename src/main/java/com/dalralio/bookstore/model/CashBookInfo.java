package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * A category's book list kept while another category is shown: its books, the last page loaded, the total and the
 * first visible position.
 */
public class CashBookInfo {
	private ArrayList books;
	private String pageNo;
	private String total;
	private String lastPosition;

	public ArrayList getBooks() {
		return books;
	}

	public void setBooks(ArrayList books) {
		this.books = books;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}
}
