package com.dalralio.pdfreader;

import android.widget.SeekBar;

import com.dalralio.R;

/**
 * The strike-through button of the comment style dialog: text marks become strike-throughs, with the
 * strike-through tool's colour and transparency.
 */
final class DeleteLineHighlightClickListener extends WordHighlightClickListener {
	DeleteLineHighlightClickListener(PdfReaderActivity activity, ColorGridAdapter adapter, SeekBar alphaBar) {
		super(activity, adapter, alphaBar, 13, R.drawable.comment_layout_control_deleteline);
	}
}
