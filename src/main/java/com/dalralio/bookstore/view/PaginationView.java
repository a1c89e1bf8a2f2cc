package com.dalralio.bookstore.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.R;

/**
 * A record table's footer: first, previous, next and last page buttons around the "page / pages" text. A click
 * listener set on it goes to the four buttons, which it tells apart by id.
 */
public class PaginationView extends LinearLayout {
	public final TextView firstButton;
	public final TextView prevButton;
	public final TextView nextButton;
	public final TextView lastButton;
	private final TextView pageText;

	public PaginationView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.localshop_pagination, this, true);
		firstButton = (TextView) findViewById(R.id.localshop_personalcenter_firstpage_pagination);
		prevButton = (TextView) findViewById(R.id.localshop_personalcenter_pre_pagination);
		nextButton = (TextView) findViewById(R.id.localshop_personalcenter_next_pagination);
		lastButton = (TextView) findViewById(R.id.localshop_personalcenter_lastpage_pagination);
		pageText = (TextView) findViewById(R.id.localshop_personalcenter_page_pagination);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		firstButton.setOnClickListener(listener);
		prevButton.setOnClickListener(listener);
		nextButton.setOnClickListener(listener);
		lastButton.setOnClickListener(listener);
	}

	public void setPageText(String text) {
		pageText.setText(text);
	}
}
