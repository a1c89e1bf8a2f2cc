package com.dalralio.bookstore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The store home page: its categories, the three home galleries (top, recommended, new) and the update times of the ads.
 */
public class BookCatalog extends ResponseData {
	public ArrayList<CatalogEntry> catalogs = new ArrayList<CatalogEntry>();
	public List<BookItem> topBooks = new ArrayList<BookItem>();
	public List<BookItem> recommendBooks = new ArrayList<BookItem>();
	public List<BookItem> newBooks = new ArrayList<BookItem>();
	public String advUpdateTime;
	public String insidePagesAdUpdateTime;
}
