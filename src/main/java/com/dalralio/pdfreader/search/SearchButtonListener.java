/*
 * Makes a click on the search button run the activity's startSearch for the word in its field.
 */
package com.dalralio.pdfreader.search;

import android.view.View;

final class SearchButtonListener implements View.OnClickListener {
	final SearchListActivity activity;

	SearchButtonListener(SearchListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startSearch();
	}
}
