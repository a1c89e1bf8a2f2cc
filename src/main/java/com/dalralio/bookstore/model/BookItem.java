package com.dalralio.bookstore.model;

import java.io.Serializable;

/**
 * One book of a list. fileName is the name its cover is cached under in the covers folder.
 */
public class BookItem implements Serializable {
	public String id;
	public String name;
	public String time;
	public String picUrl;
	public String fileName;
}
