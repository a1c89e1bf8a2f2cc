/*
 * Builds the side menu's three tabs from one inflated layout: two ListViews for outline and
 * bookmarks, plus the annotation panel's view added to a frame. reload copies the controller's
 * outline and the BookmarkManager's bookmarks into new adapters and into parallel lists that map a
 * row position back to a page or a Bookmark. refreshList then shows only the current tab's view.
 * Taps on either list go through one onItemClick, which tells them apart by parent, while tab
 * clicks and the bookmark dialog's buttons use the two onClick overloads. When the engine reports
 * that the outline has loaded, reload and refreshList run.
 */
package com.dalralio.pdfreader.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.pdfreader.PageController;
import com.dalralio.pdfreader.PdfReaderActivity;
import com.dalralio.pdfreader.PdfReaderApplication;
import com.dalralio.pdfreader.BookmarkManager;
import com.dalralio.pdfreader.OutlineLoadListener;
import com.dalralio.pdfreader.contents.Bookmark;
import com.dalralio.pdfreader.contents.ContentsItem;
import com.dalralio.pdfreader.exception.PageLoadException;

import java.util.ArrayList;

/**
 * The content of the side menu: the document's contents, its bookmarks (a tap goes to the page, a
 * long tap renames or deletes) and its annotations, one tab each. The contents show once the
 * engine has loaded the outline.
 */
public final class BookmarkContent implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener, OutlineLoadListener {
	private final PdfReaderActivity activity;
	private final PageController controller;
	private final View contentView;
	private final ListView outlineList;
	private final ListView bookmarkList;
	private final TextView emptyView;
	private final AnnotationListPanel annotationPanel;
	/**
	 * The page of each outline row in row order, so a position from onItemClick indexes it
	 * directly.
	 */
	private final ArrayList<Integer> outlinePages = new ArrayList<Integer>();
	/**
	 * The bookmarks in the order of their rows; each reload refills this list, so a position is
	 * valid only until the next reload.
	 */
	private final ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	/**
	 * The view id of the selected tab; it starts on the contents tab and is compared with the tab
	 * ids in refreshList.
	 */
	private int tab = R.id.bookmark_tab_contents;
	/**
	 * The bookmark and title field of the rename dialog, kept for the dialog's onClick.
	 */
	private Bookmark editedBookmark;
	private EditText titleEdit;

	public BookmarkContent(PdfReaderActivity activity, PageController controller) {
		this.activity = activity;
		this.controller = controller;
		contentView = activity.getLayoutInflater().inflate(R.layout.bookmark_content, null);
		outlineList = (ListView) contentView.findViewById(R.id.bookmark_outline_list);
		bookmarkList = (ListView) contentView.findViewById(R.id.bookmark_list);
		emptyView = (TextView) contentView.findViewById(R.id.bookmark_empty);
		outlineList.setOnItemClickListener(this);
		bookmarkList.setOnItemClickListener(this);
		bookmarkList.setOnItemLongClickListener(this);
		annotationPanel = new AnnotationListPanel(activity, controller);
		((FrameLayout) contentView.findViewById(R.id.bookmark_frame)).addView(annotationPanel.getView());
		contentView.findViewById(R.id.bookmark_tab_contents).setOnClickListener(this);
		contentView.findViewById(R.id.bookmark_tab_bookmarks).setOnClickListener(this);
		contentView.findViewById(R.id.bookmark_tab_annots).setOnClickListener(this);
		((PdfReaderApplication) activity.getApplication()).getEngine(controller).addListener(this);
	}

	@Override
	public void onOutlineLoaded() {
		reload();
		refreshList();
	}

	public View getContentView() {
		return contentView;
	}

	/** The side menu takes four fifths of the screen width, again after a rotation. */
	public void refreshLayout() {
		// Resizes the parent view when the content has one, otherwise the content itself; with no
		// layout params nothing changes. Example: a 1080 px wide screen gives 1080 * 4 / 5 = 864
		// px.
		View menu = contentView.getParent() instanceof View ? (View) contentView.getParent() : contentView;
		ViewGroup.LayoutParams lp = menu.getLayoutParams();
		if (lp != null) {
			lp.width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
			menu.setLayoutParams(lp);
		}
	}

	/** Reads the contents and the bookmarks again. */
	public void reload() {
		ArrayList<String> titles = new ArrayList<String>();
		outlinePages.clear();
		ArrayList outline = controller.getOutline();
		// A null outline gives an empty contents list, so the empty notice shows on that tab.
		if (outline != null) {
			for (Object o : outline) {
				ContentsItem item = (ContentsItem) o;
				StringBuilder text = new StringBuilder();
				// Each outline level adds four spaces, so a level 2 entry "Intro" shows as eight
				// spaces followed by "Intro".
				for (int i = 0; i < item.getLevel(); i++) {
					text.append("    ");
				}
				titles.add(text.append(item.getText()).toString());
				outlinePages.add(Integer.valueOf(item.getPageNo()));
			}
		}
		outlineList.setAdapter(new ArrayAdapter<String>(activity, R.layout.bookmark_list_item, titles));

		ArrayList<String> marks = new ArrayList<String>();
		bookmarks.clear();
		BookmarkManager manager = BookmarkManager.getInstance();
		for (int i = 0; i < manager.size(); i++) {
			Bookmark bookmark = manager.getBookmark(i);
			bookmarks.add(bookmark);
			marks.add(bookmark.getTitle());
		}
		bookmarkList.setAdapter(new ArrayAdapter<String>(activity, R.layout.bookmark_list_item, marks));
	}

	/** Shows the chosen tab with what it holds now. */
	public void refreshList() {
		annotationPanel.refresh();
		outlineList.setVisibility(tab == R.id.bookmark_tab_contents ? View.VISIBLE : View.GONE);
		bookmarkList.setVisibility(tab == R.id.bookmark_tab_bookmarks ? View.VISIBLE : View.GONE);
		annotationPanel.getView().setVisibility(tab == R.id.bookmark_tab_annots ? View.VISIBLE : View.GONE);
		// The empty notice applies only to the contents and bookmarks tabs; the annotations tab
		// never shows it.
		boolean empty = (tab == R.id.bookmark_tab_contents && outlinePages.isEmpty())
				|| (tab == R.id.bookmark_tab_bookmarks && bookmarks.isEmpty());
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		int[] tabs = { R.id.bookmark_tab_contents, R.id.bookmark_tab_bookmarks, R.id.bookmark_tab_annots };
		for (int id : tabs) {
			contentView.findViewById(id).setSelected(id == tab);
		}
	}

	/** A tab. */
	@Override
	public void onClick(View v) {
		// A tab's view id becomes the selected tab, so these ids must be the same three that
		// refreshList checks.
		tab = v.getId();
		reload();
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int page;
		if (parent == outlineList) {
			// The row position indexes outlinePages, which was filled in the same order as the
			// adapter's titles.
			page = outlinePages.get(position).intValue();
		} else {
			try {
				// A bookmark keeps its page as a string; a value that is not a number makes the
				// tap do nothing.
				page = Integer.parseInt(bookmarks.get(position).getCmpValue());
			} catch (NumberFormatException e) {
				return;
			}
		}
		// Pages are 1-based; for zero or a negative page nothing happens and the menu stays open.
		if (page > 0) {
			try {
				controller.gotoPageAndRemember(page);
			} catch (PageLoadException e) {
				e.printStackTrace();
			}
			((MenuScrollLayout) activity.findViewById(R.id.meunscrollLayout)).close();
		}
	}

	/** A long tap on a bookmark: rename or delete it. */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Kept in fields because the dialog's buttons report to onClick(DialogInterface, int),
		// which receives no row position.
		editedBookmark = bookmarks.get(position);
		titleEdit = new EditText(activity);
		titleEdit.setText(editedBookmark.getTitle());
		new AlertDialog.Builder(activity).setTitle(R.string.bookmark_rename).setView(titleEdit)
				.setPositiveButton(R.string.ok, this).setNeutralButton(R.string.cmt_del, this)
				.setNegativeButton(R.string.cancel, null).show();
		// Returning true consumes the long tap, so the ordinary item click does not also fire.
		return true;
	}

	/** OK or delete of the bookmark dialog. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel has no listener, so only OK and the neutral delete button reach here; any button
		// other than delete renames with the field's text.
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			BookmarkManager.getInstance().removeBookmark(editedBookmark);
		} else {
			BookmarkManager.getInstance().updateTitle(editedBookmark, titleEdit.getText().toString());
		}
		// The lists are rebuilt so the rows and the parallel lists match the BookmarkManager
		// again.
		reload();
		refreshList();
	}
}
