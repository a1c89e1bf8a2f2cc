package com.dalralio.bookstore.adapter;

/**
 * One cell of a record table: TYPE_TEXT shows text, TYPE_IMAGE a drawable that can be clicked.
 */
public class TableCell {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;

	public final String text;
	public final int drawableId;
	public final int type;

	public TableCell(String text, int type) {
		this.text = text;
		this.drawableId = 0;
		this.type = type;
	}

	public TableCell(int drawableId, int type) {
		this.text = null;
		this.drawableId = drawableId;
		this.type = type;
	}
}
