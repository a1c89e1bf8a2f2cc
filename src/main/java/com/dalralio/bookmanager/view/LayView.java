package com.dalralio.bookmanager.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A page of the main screen (shelf, shop, local store). The activity hands each page its
 * configuration changes, so the page's handler is public.
 */
public class LayView extends LinearLayout {

	public LayView(Context context) {
		super(context);
	}

	public LayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
