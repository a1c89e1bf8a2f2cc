/*
 * Maps each of the five tab view ids to tab number 1 to 5 and selects it on the menu panel; any
 * other id is ignored.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;

final class TabClickListener implements View.OnClickListener {
	final MenuPanel panel;

	TabClickListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_display:
			this.panel.selectTab(1);
			return;
		case R.id.tab_share:
			this.panel.selectTab(2);
			return;
		case R.id.tab_crop:
			this.panel.selectTab(3);
			return;
		case R.id.tab_annot:
			this.panel.selectTab(4);
			return;
		case R.id.tab_more:
			this.panel.selectTab(5);
			return;
		}
	}
}
