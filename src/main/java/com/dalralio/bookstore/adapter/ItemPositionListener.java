package com.dalralio.bookstore.adapter;

/**
 * Told which row of a record table was clicked; row 0 is the header.
 */
public interface ItemPositionListener {
	public void setPosition(int position);
}
