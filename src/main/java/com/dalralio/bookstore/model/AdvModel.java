package com.dalralio.bookstore.model;

/**
 * One advertisement: type "1" opens the web page param, "2" the issue with id param, "3" nothing.
 */
public class AdvModel {
	public String type;
	public String horizontalPic;
	public String verticalPic;
	public String param;
}
