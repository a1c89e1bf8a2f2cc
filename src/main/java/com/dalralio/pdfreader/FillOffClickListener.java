package com.dalralio.pdfreader;

import android.view.View;

/**
 * The line colour tab of the comment style dialog: the swatches become the line colours (the fill
 * colour tab does the reverse).
 */
class FillOffClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final View colorDemo;
	final View fillColorDemo;
	final ColorGridAdapter adapter;
	final boolean fill;

	FillOffClickListener(PdfReaderActivity activity, View colorDemo, View fillColorDemo,
			ColorGridAdapter adapter) {
		this(activity, colorDemo, fillColorDemo, adapter, false);
	}

	FillOffClickListener(PdfReaderActivity activity, View colorDemo, View fillColorDemo,
			ColorGridAdapter adapter, boolean fill) {
		this.activity = activity;
		this.colorDemo = colorDemo;
		this.fillColorDemo = fillColorDemo;
		this.adapter = adapter;
		this.fill = fill;
	}

	@Override
	public final void onClick(View v) {
		colorDemo.setVisibility(fill ? View.GONE : View.VISIBLE);
		fillColorDemo.setVisibility(fill ? View.VISIBLE : View.GONE);
		activity.mCurrentCommentInfo.setIfFillSelected(fill);
		adapter.notifyDataSetChanged();
	}
}
