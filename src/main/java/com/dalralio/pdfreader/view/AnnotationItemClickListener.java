package com.dalralio.pdfreader.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.dalralio.R;
import com.dalralio.pdfreader.contents.ContentsItem;

/**
 * A page row of the annotation list opens or closes its comments; a comment row goes to its page
 * and closes the side menu.
 */
final class AnnotationItemClickListener implements AdapterView.OnItemClickListener {
	final AnnotationListPanel panel;

	AnnotationItemClickListener(AnnotationListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ContentsItem item = (ContentsItem) panel.mVisibleItems.get(position);
		if (item.hasChildren()) {
			if (item.isExpanded()) {
				AnnotationListPanel.collapseItem(panel, item, position);
			} else {
				AnnotationListPanel.expandItem(panel, item, position);
			}
		} else {
			AnnotationListPanel.openPage(panel, item);
			View menu = ((Activity) panel.context).findViewById(R.id.meunscrollLayout);
			if (menu instanceof MenuScrollLayout) {
				((MenuScrollLayout) menu).close();
			}
		}
	}
}
