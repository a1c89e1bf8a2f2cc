package com.dalralio.pdfreader;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The text sizes of the comment style dialog, each shown as its number.
 */
final class TextSizeGridAdapter extends PenSizeGridAdapter {
	TextSizeGridAdapter(PdfReaderActivity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		return activity.mTextSize.length;
	}

	@Override
	View makeCell(int position, View view) {
		TextView cell = view instanceof TextView ? (TextView) view : new TextView(activity);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(0xFF000000);
		cell.setText(String.valueOf((int) activity.mTextSize[position]));
		return cell;
	}
}
