package com.dalralio.bookstore.model;

/**
 * One store category. type "1" lists books under id; type "0" is a web page whose address is id.
 */
public class CatalogEntry {
	public String id;
	public String name;
	public String type;
	public String url;
}
