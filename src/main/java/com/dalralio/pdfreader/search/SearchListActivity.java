package com.dalralio.pdfreader.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.pdfreader.SearchAction;
import com.dalralio.pdfreader.SearchCallback;
import com.dalralio.pdfreader.contents.ContentsItem;

import java.util.ArrayList;

/**
 * Searches the open document for a word and lists the hits, one row per hit with its page. A tap
 * on a hit closes the list with that page number as the result code, which the reader then opens.
 * The engine reports each searched page, each batch of new hits and the end of the search.
 */
public class SearchListActivity extends Activity implements SearchCallback {
	static final String EXTRA_PAGE_COUNT = "pageCount";
	static final String EXTRA_START_NOW = "startSearchRightNow";
	static final String EXTRA_KEYWORD = "KEY_SEARCH_KEYWORD";

	private SearchAction action;
	private EditText keywordView;
	private TextView statusView;
	private ArrayAdapter<String> adapter;
	private final ArrayList hits = new ArrayList();
	private int pageCount;
	private int searchedPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		pageCount = getIntent().getIntExtra(EXTRA_PAGE_COUNT, 0);
		keywordView = (EditText) findViewById(R.id.search_keyword);
		statusView = (TextView) findViewById(R.id.search_status);
		ListView list = (ListView) findViewById(R.id.search_result_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new HitClickListener(this));
		((Button) findViewById(R.id.search_button)).setOnClickListener(new SearchButtonListener(this));

		action = SearchAction.getInstance();
		action.setListener(this);
		String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
		if (keyword != null) {
			keywordView.setText(keyword);
			if (getIntent().getBooleanExtra(EXTRA_START_NOW, false)) {
				startSearch();
			}
		}
	}

	/**
	 * Stops any search still running and searches the whole document from page 1 for the word in
	 * the field, dropping earlier hits.
	 */
	void startSearch() {
		String keyword = keywordView.getText().toString().trim();
		if (keyword.length() == 0) {
			return;
		}
		action.searchClose();
		searchedPages = 0;
		hits.clear();
		adapter.clear();
		statusView.setText(getString(R.string.search_running));
		action.setSearchInfo(keyword, 1, true);
		action.startSearch();
	}

	/**
	 * Ends the list with the page of the chosen hit.
	 */
	void openHit(int position) {
		ContentsItem hit = (ContentsItem) hits.get(position);
		setResult(hit.getPageNo());
		finish();
	}

	@Override
	protected void onDestroy() {
		action.searchClose();
		action.setListener(null);
		super.onDestroy();
	}

	@Override
	public void onNewDataRefresh() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The engine appends to the action's list on its own thread; rows already shown
				// stay, and the new ones are added after them.
				ArrayList found = new ArrayList(action.getArrSearchContent());
				for (int i = hits.size(); i < found.size(); i++) {
					ContentsItem hit = (ContentsItem) found.get(i);
					hits.add(hit);
					adapter.add(getString(R.string.which) + hit.getPageNo() + getString(R.string.page)
							+ ": " + hit.getText());
				}
			}
		});
	}

	@Override
	public void onSearchEnd() {
		runOnUiThread(new Runnable() {
			public void run() {
				onNewDataRefresh();
				statusView.setText(getString(R.string.search_found) + action.getArrSearchContent().size());
			}
		});
	}

	@Override
	public void onProcess() {
		runOnUiThread(new Runnable() {
			public void run() {
				searchedPages++;
				statusView.setText(getString(R.string.search_running) + " " + searchedPages + "/"
						+ pageCount);
			}
		});
	}
}
