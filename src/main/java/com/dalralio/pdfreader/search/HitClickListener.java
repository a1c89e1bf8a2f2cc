/*
 * Forwards a tap on a row of the hit list to the activity's openHit, passing the tapped row's
 * position.
 */
package com.dalralio.pdfreader.search;

import android.view.View;
import android.widget.AdapterView;

final class HitClickListener implements AdapterView.OnItemClickListener {
	final SearchListActivity activity;

	HitClickListener(SearchListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.openHit(position);
	}
}
