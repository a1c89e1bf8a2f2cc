/*
 * Cells come from the activity's size images, and the chosen index lives in mCurrentCommentInfo's
 * temporary size index, so a tap writes that index and refreshes the grid to move the frame.
 */
package com.dalralio.pdfreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The line widths of the comment style dialog, one image each; the chosen one is framed and a tap
 * chooses another.
 */
class PenSizeGridAdapter extends BaseAdapter implements View.OnClickListener {
	final PdfReaderActivity activity;

	PenSizeGridAdapter(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.mCommentSizeImage.length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The cell of one size, without its mark. */
	View makeCell(int position, View view) {
		// A recycled view is reused only if it is an ImageView; otherwise a fresh one is made.
		ImageView cell = view instanceof ImageView ? (ImageView) view : new ImageView(activity);
		cell.setImageResource(activity.mCommentSizeImage[position]);
		return cell;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View cell = makeCell(position, view);
		int size = MessageUtil.dpToPx(36);
		cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
		boolean chosen = activity.mCurrentCommentInfo.getSizeIndexTemp() == position;
		// Every cell resets its background and selected state, since a recycled cell may still
		// carry the frame of an earlier choice.
		cell.setBackgroundColor(chosen ? 0xFF3399FF : 0x00000000);
		cell.setSelected(chosen);
		// The position in the tag is what onClick reads back as the new size index.
		cell.setTag(Integer.valueOf(position));
		cell.setOnClickListener(this);
		return cell;
	}

	@Override
	public void onClick(View v) {
		activity.mCurrentCommentInfo.setSizeIndexTemp(((Integer) v.getTag()).intValue());
		notifyDataSetChanged();
	}
}
