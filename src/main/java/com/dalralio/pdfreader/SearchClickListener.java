/*
 * Opens SearchListActivity with the document's page count under pageCount, except in display model
 * 1, where only a tip is shown.
 */
package com.dalralio.pdfreader;

import android.content.Intent;
import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.search.SearchListActivity;

final class SearchClickListener implements View.OnClickListener {
	final MenuPanel panel;

	SearchClickListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		if (AppSettings.getSettingInstanse().getmPageDisplayModel() == 1) {
			MessageUtil.showMessage(
					this.panel.getString(R.string.pair_page_display_model_tips),
					this.panel.context);
		} else {
			Intent intent = new Intent();
			intent.setClass(this.panel.activity, SearchListActivity.class);
			intent.putExtra("pageCount",
					this.panel.documentView.getPageCount());
			// Request code 0 marks this launch when its result returns to onActivityResult.
			this.panel.activity.startActivityForResult(intent, 0);
		}
	}
}
