package com.dalralio.pdfreader;

import android.widget.SeekBar;

import com.dalralio.R;

/**
 * The underline button of the comment style dialog: text marks become underlines, with the underline
 * tool's colour and transparency.
 */
final class UnderlineHighlightClickListener extends WordHighlightClickListener {
	UnderlineHighlightClickListener(PdfReaderActivity activity, ColorGridAdapter adapter, SeekBar alphaBar) {
		super(activity, adapter, alphaBar, 12, R.drawable.comment_layout_control_underline);
	}
}
