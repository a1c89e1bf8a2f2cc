/*
 * On click, shows activity dialog 10; when the document view has a comment, sets its draw view's
 * pen to 7 and hides the tabs.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.comment.Comment;

final class ApartShareListener implements View.OnClickListener {
	final MenuPanel panel;

	ApartShareListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		this.panel.activity.showDialog(10);
		
		Comment c = this.panel.documentView.getComment();
		if (c != null) {
			c.getDrawView().penChanged(7);
			this.panel.setTabVisible(false);
		}
	}
}
