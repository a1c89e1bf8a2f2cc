package com.dalralio.pdfreader;

import android.view.View;

/**
 * The line colour tab of the comment style dialog: the swatches become the line colours.
 */
final class FillOffClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final View colorDemo;
	final View fillColorDemo;
	final ColorGridAdapter adapter;

	FillOffClickListener(PdfReaderActivity activity, View colorDemo, View fillColorDemo,
			ColorGridAdapter adapter) {
		this.activity = activity;
		this.colorDemo = colorDemo;
		this.fillColorDemo = fillColorDemo;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		colorDemo.setVisibility(View.VISIBLE);
		fillColorDemo.setVisibility(View.GONE);
		activity.mCurrentCommentInfo.setIfFillSelected(false);
		adapter.notifyDataSetChanged();
	}
}
