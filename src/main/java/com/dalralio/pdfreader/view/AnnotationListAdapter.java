/*
 * Feeds the annotation list from the list of ContentsItem rows it is given. Level 0 rows are drawn
 * as page headers starting with "+ " when closed or "- " when open, and deeper rows as indented
 * comment text.
 */
package com.dalralio.pdfreader.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.pdfreader.contents.ContentsItem;

import java.util.ArrayList;

/**
 * Rows of the annotation list: "page N" rows with an open/closed mark, then their comments
 * indented; each row has a delete button.
 */
final class AnnotationListAdapter extends BaseAdapter {
	final AnnotationListPanel panel;
	final ArrayList items;

	AnnotationListAdapter(AnnotationListPanel panel, ArrayList items) {
		this.panel = panel;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled: a view handed back by the list is reused, and a new one is inflated
		// only when none is given.
		if (view == null) {
			view = panel.mInflater.inflate(R.layout.annot_list_item, parent, false);
		}
		ContentsItem item = (ContentsItem) items.get(position);
		TextView text = (TextView) view.findViewById(R.id.annot_item_text);
		if (item.getLevel() == 0) {
			text.setText((item.isExpanded() ? "- " : "+ ") + panel.whichText + item.getPageNo() + panel.pageText);
		} else {
			text.setText("    " + item.getText());
		}
		// A new delete listener is set on every bind because a recycled view may still hold the
		// listener of the row it showed before.
		view.findViewById(R.id.annot_item_delete).setOnClickListener(new AnnotationDeleteListener(panel, item));
		return view;
	}
}
