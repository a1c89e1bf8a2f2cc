package com.dalralio.bookstore.adapter;

/**
 * One row of a record table.
 */
public class RecordRow {
	public final TableCell[] cells;

	public RecordRow(TableCell[] cells) {
		this.cells = cells;
	}
}
