/*
 * Backs the colour grid with mFillColorId or mColorId, chosen by the fill flag of the activity's
 * current CommentInfo. The array is read afresh on each call, so notifyDataSetChanged after the
 * flag flips shows the other set. A click or select writes the position into the temporary line or
 * fill index and redraws the grid.
 */
package com.dalralio.pdfreader;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.pdfreader.comment.CommentInfo;

/**
 * The colour swatches of the comment style dialog: the line colours, or the fill colours while
 * the fill tab is chosen. The chosen swatch is ticked; a tap chooses another.
 */
final class ColorGridAdapter extends BaseAdapter implements View.OnClickListener {
	final PdfReaderActivity activity;

	ColorGridAdapter(PdfReaderActivity activity) {
		this.activity = activity;
	}

	private int[] colors() {
		return activity.mCurrentCommentInfo.isIfFillSelected() ? activity.mFillColorId : activity.mColorId;
	}

	@Override
	public int getCount() {
		return colors().length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(colors()[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Chooses the swatch at position. */
	void select(int position) {
		CommentInfo info = activity.mCurrentCommentInfo;
		if (info.isIfFillSelected()) {
			info.setmFillColorIndexTemp(position);
		} else {
			info.setColorIndexTemp(position);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView cell = view instanceof TextView ? (TextView) view : new TextView(activity);
		int size = MessageUtil.dpToPx(36);
		cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
		cell.setGravity(Gravity.CENTER);
		int color = colors()[position];
		cell.setBackgroundColor(color);
		CommentInfo info = activity.mCurrentCommentInfo;
		int chosen = info.isIfFillSelected() ? info.getmFillColorIndexTemp() : info.getColorIndexTemp();
		cell.setText(position == chosen ? "\u2713" : "");
		// A swatch counts as dark when its alpha is above 0x80 and its red, green and blue sum to
		// less than 384. For example, 0xFF202020 sums to 96, so its tick is drawn white, while a
		// pale or mostly transparent swatch gets a black tick.
		boolean dark = (color >>> 24) > 0x80 && ((color >> 16 & 0xFF) + (color >> 8 & 0xFF) + (color & 0xFF)) < 384;
		cell.setTextColor(dark ? 0xFFFFFFFF : 0xFF000000);
		cell.setTag(Integer.valueOf(position));
		cell.setOnClickListener(this);
		return cell;
	}

	@Override
	public void onClick(View v) {
		select(((Integer) v.getTag()).intValue());
	}
}
