/*
 * Lays out each row of the shared rows list as a new horizontal LinearLayout with one view per
 * cell. getCount, getItem and getView all read that list, so the row count and the views follow
 * whatever it holds when the list asks for them.
 */
package com.dalralio.bookstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a record table in a list: row 0 is the header in bold, the cells of each row share its width. A click on an
 * image cell tells the listener the row's index.
 */
public class RecordAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<RecordRow> rows;
	private final ItemPositionListener listener;

	public RecordAdapter(Context context, ArrayList<RecordRow> rows, ItemPositionListener listener) {
		this.context = context;
		// Kept by reference rather than copied, so later additions to the caller's list show up in
		// getCount and getView.
		this.rows = rows;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(0, 8, 0, 8);
		for (TableCell cell : rows.get(position).cells) {
			// Width 0 with weight 1.0 splits the row evenly whatever the content: four cells each
			// get a quarter.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			// Any type other than TYPE_IMAGE, TYPE_TEXT or an unknown value, is drawn as text.
			if (cell.type == TableCell.TYPE_IMAGE) {
				ImageView image = new ImageView(context);
				image.setImageResource(cell.drawableId);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is final, so each click listener keeps its own row's index; an
						// image in the header row reports 0.
						listener.setPosition(position);
					}
				});
				row.addView(image, params);
			} else {
				TextView text = new TextView(context);
				text.setText(cell.text);
				text.setTextColor(Color.BLACK);
				text.setGravity(Gravity.CENTER);
				// Only the header row's text is bold; image cells get no such change.
				if (position == 0) text.setTypeface(Typeface.DEFAULT_BOLD);
				row.addView(text, params);
			}
		}
		return row;
	}
}
