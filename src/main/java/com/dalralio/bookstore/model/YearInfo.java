package com.dalralio.bookstore.model;

import java.io.Serializable;

/**
 * A year past issues can be listed by.
 */
public class YearInfo implements Serializable {
	public String year;
}
