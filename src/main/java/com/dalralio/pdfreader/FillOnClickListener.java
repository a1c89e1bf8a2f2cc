package com.dalralio.pdfreader;

import android.view.View;

/**
 * The fill colour tab of the comment style dialog: the swatches become the fill colours.
 */
final class FillOnClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final View colorDemo;
	final View fillColorDemo;
	final ColorGridAdapter adapter;

	FillOnClickListener(PdfReaderActivity activity, View colorDemo, View fillColorDemo,
			ColorGridAdapter adapter) {
		this.activity = activity;
		this.colorDemo = colorDemo;
		this.fillColorDemo = fillColorDemo;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		colorDemo.setVisibility(View.GONE);
		fillColorDemo.setVisibility(View.VISIBLE);
		activity.mCurrentCommentInfo.setIfFillSelected(true);
		adapter.notifyDataSetChanged();
	}
}
