package com.dalralio.pdfreader;

import android.view.View;

/**
 * The fill colour tab of the comment style dialog: the swatches become the fill colours.
 */
final class FillOnClickListener extends FillOffClickListener {
	FillOnClickListener(PdfReaderActivity activity, View colorDemo, View fillColorDemo,
			ColorGridAdapter adapter) {
		super(activity, colorDemo, fillColorDemo, adapter, true);
	}
}
