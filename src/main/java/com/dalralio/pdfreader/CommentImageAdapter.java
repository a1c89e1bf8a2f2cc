/*
 * Fills the comment popup's icon grid from activity.mCommentImage, inflating a mygrid cell only
 * when no recycled view is given. Each cell gets new touch and click listeners carrying its
 * position. The click listener writes that position to activity.index, which the constructor
 * resets to 0, and getView requests focus on the matching cell.
 */
package com.dalralio.pdfreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.dalralio.R;

//批注的弹出框图标；
final class CommentImageAdapter extends BaseAdapter {
	final PdfReaderActivity activity;
	public CommentImageAdapter(PdfReaderActivity pdfreaderactivity) {
		activity = pdfreaderactivity;
		activity.index = 0;
	}

	public final int getCount() {
		return activity.mCommentImage.length;
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return (long) position;
	}

	public final View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null)
			view = activity.getLayoutInflater().inflate(
					R.layout.mygrid, viewgroup, false);
		ImageButton imagebutton = (ImageButton) view
				.findViewById(R.id.img);
		imagebutton.setBackgroundResource(activity.mCommentImage[position]);
		// Cells from position 4 on cannot take focus in touch mode, so in touch mode the focus
		// mark only lands on positions 0 to 3.
		if (position > 3)
			imagebutton.setFocusableInTouchMode(false);
		if (position == activity.index)
			imagebutton.requestFocus();
		imagebutton
				.setOnTouchListener(new CommentImageTouchListener(this));
		imagebutton
				.setOnClickListener(new CommentImageClickListener(this,
						position));
		return view;
	}
}
