package com.dalralio.bookmanager.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookmanager.activity.MoreActivity;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.folderlist.BookShelfAdapter;
import com.dalralio.bookmanager.folderlist.CategoryAdapter;
import com.dalralio.bookmanager.folderlist.DirectoryListener;
import com.dalralio.bookmanager.folderlist.FolderAdapter;
import com.dalralio.bookmanager.folderlist.ShelfListener;
import com.dalralio.bookmanager.netdisk.NetDiskPage;
import com.dalralio.bookmanager.preview.CoverLoader;

/**
 * Page 0 of the main screen: the category list, the shelf of the chosen category (as covers or as
 * a list) and, in its place, the file manager with its intelligent scan. The toolbar below
 * changes with what is shown. The file manager's adapter is also the scanner the scan header
 * stops and starts.
 */
public class BookShelfView extends LayView implements ShelfListener, DirectoryListener, BookItemView,
		Handler.Callback, View.OnClickListener, View.OnLayoutChangeListener {
	private static final int MSG_DIRECTORY = 100;
	private static final int[] TOOLBAR_BUTTONS = { R.id.shelf_import, R.id.shelf_select, R.id.shelf_mode, R.id.shelf_more,
			R.id.select_all, R.id.select_invert, R.id.select_delete, R.id.folder_up, R.id.folder_check_all,
			R.id.folder_import_checked, R.id.folder_import_all };
	private final MainActivity activity;
	private final View classificationView;
	private final ListView categoryListView;
	private final CategoryAdapter categoryAdapter;
	private final ShelfBooksListView booksListView;
	private final BookShelfAdapter shelfAdapter;
	private final View booksLayout;
	private final View folderLayout;
	private final TextView folderPathView;
	private final FolderAdapter folderAdapter;
	private final Handler handler;
	private boolean folderMode = false;
	private boolean selectMode = false;
	private boolean deleteMode = false;

	public BookShelfView(Context context) {
		super(context);
		activity = (MainActivity) context;
		// The cover loader binds to the thread that first asks for it; that must be this one.
		CoverLoader.getInstance();
		LayoutInflater.from(context).inflate(R.layout.bookshelfview, this);
		classificationView = findViewById(R.id.shelf_classification);
		categoryListView = (ListView) findViewById(R.id.shelf_category_list);
		categoryAdapter = new CategoryAdapter(context);
		categoryListView.setAdapter(categoryAdapter);
		booksLayout = findViewById(R.id.shelf_books_layout);
		booksListView = (ShelfBooksListView) findViewById(R.id.shelf_books_list);
		shelfAdapter = new BookShelfAdapter(context, booksListView, (TextView) findViewById(R.id.shelf_title), this);
		shelfAdapter.setListener(this);
		int[] sort = AppSettings2.getSortSettings(context);
		// One book a row until the list is laid out and its size is known.
		shelfAdapter.setSortType(1, 1, sort[1], sort[0]);
		booksListView.setAdapter(shelfAdapter);
		booksListView.addOnLayoutChangeListener(this);
		folderLayout = findViewById(R.id.shelf_folder_layout);
		folderPathView = (TextView) findViewById(R.id.shelf_folder_path);
		ListView folderListView = (ListView) findViewById(R.id.shelf_folder_list);
		handler = new Handler(this);
		folderAdapter = new FolderAdapter(context, folderListView, handler);
		folderAdapter.setDirectoryListener(this);
		folderListView.setAdapter(folderAdapter);
		// The file manager lists one item a row, whatever the size of its list.
		folderAdapter.updateLayout(1, 1, 0, 0, 1, 1);
		for (int i = 0; i < TOOLBAR_BUTTONS.length; i++) {
			findViewById(TOOLBAR_BUTTONS[i]).setOnClickListener(this);
		}
		updateToolbar();
	}

	/**
	 * Books per row and rows per screen for a list of the given size, in shelf mode (1) as
	 * covers; at least one of each. The list (2) holds one book per row and is not padded, since
	 * its rows show each book's folder.
	 */
	private int[] getShelfSize(int mode, int width, int height) {
		if (1 != mode) {
			return new int[] { 1, 1 };
		}
		Resources resources = getResources();
		int rowHeight = resources.getDimensionPixelSize(R.dimen.shelf_list_row_height);
		int margin = resources.getDimensionPixelSize(R.dimen.bookshelf_item_icon_margin);
		int cellWidth = resources.getDimensionPixelSize(R.dimen.bookshelf_item_icon_width) + 2 * margin;
		int cellHeight = resources.getDimensionPixelSize(R.dimen.bookshelf_item_icon_height) + rowHeight / 2;
		return new int[] { Math.max(1, width / cellWidth), Math.max(1, height / cellHeight) };
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
			return;
		}
		int[] size = getShelfSize(shelfAdapter.getDisplayMode(), right - left, bottom - top);
		shelfAdapter.setTypeMode(shelfAdapter.getDisplayMode(), size[0], size[1]);
	}

	public final ShelfBooksListView getBooksListView() {
		return booksListView;
	}

	public final View getClassificationView() {
		return classificationView;
	}

	public final ListView getCategoryListView() {
		return categoryListView;
	}

	public final CategoryAdapter getCategoryAdapter() {
		return categoryAdapter;
	}

	public final FolderAdapter getScanner() {
		return folderAdapter;
	}

	public final void startScan() {
		folderAdapter.startIntelligentScan();
	}

	public final void setClassificationOpen(boolean open) {
		classificationView.setVisibility(open ? VISIBLE : GONE);
	}

	public final void onNetworkChanged(boolean connected) {
		shelfAdapter.setNetConnected(connected);
	}

	/**
	 * While a book is dragged, the views around the shelf keep their hands off its touches.
	 */
	public final void setDragEnabled(boolean enabled) {
		booksListView.requestDisallowInterceptTouchEvent(!enabled);
	}

	/**
	 * A search is shown while the shelf is filtered by a search text.
	 */
	public final boolean isSearchMode() {
		return ActivationManager.getInstance() != null && ActivationManager.getInstance().isSearching();
	}

	public final void clearSearch() {
		activity.hideSearchLayoutIfShown();
	}

	public final void showLoginDialog() {
		NetDiskPage.getInstance(getContext()).open(getContext(), 17, null);
	}

	/**
	 * Shows or hides the delete mark on every book; with the marks shown a tap opens a book's menu.
	 */
	public final void setDeleteMode(boolean on) {
		deleteMode = on;
		shelfAdapter.setAllDeleteSelected(on);
		shelfAdapter.notifyDataSetChanged();
	}

	private void setSelectMode(boolean on) {
		if (on) {
			shelfAdapter.setAllChecked(false);
			setDeleteMode(false);
		}
		selectMode = shelfAdapter.setSelectMode(on);
		shelfAdapter.notifyDataSetChanged();
		updateToolbar();
	}

	/**
	 * Switches between covers (1) and the list (2). Rows built for one mode are not reused by the
	 * other, even when the number of books per row stays the same.
	 */
	private void setDisplayMode(int mode) {
		int[] size = getShelfSize(mode, booksListView.getWidth(), booksListView.getHeight());
		int[] current = shelfAdapter.getLayerSizes();
		if (current[0] == size[0] && current[1] == size[1]) {
			shelfAdapter.setDisplayMode(mode);
			onModeChanged();
		} else {
			shelfAdapter.setTypeMode(mode, size[0], size[1]);
		}
	}

	private void showFolders() {
		folderMode = true;
		setDeleteMode(false);
		booksLayout.setVisibility(GONE);
		folderLayout.setVisibility(VISIBLE);
		activity.setViewMode(ViewMode.Folder);
		activity.showIntelligentScanText();
		updateToolbar();
	}

	private void showShelf() {
		if (folderAdapter.isScanning()) {
			folderAdapter.stop();
		}
		folderAdapter.refreshIntelligentScan();
		folderMode = false;
		folderLayout.setVisibility(GONE);
		booksLayout.setVisibility(VISIBLE);
		activity.setViewMode(ViewMode.Shelf);
		updateToolbar();
	}

	/**
	 * Shows the toolbar buttons of what is on screen: the shelf, its select mode, or the file
	 * manager with the import buttons of a scan result.
	 */
	public final void updateToolbar() {
		boolean shelf = !folderMode && !selectMode;
		boolean scanResult = folderMode && folderAdapter.isIntelligentMode();
		showButton(R.id.shelf_import, shelf);
		showButton(R.id.shelf_select, !folderMode);
		((TextView) findViewById(R.id.shelf_select)).setText(selectMode ? R.string.select_done : R.string.shelf_select);
		showButton(R.id.shelf_mode, shelf);
		((TextView) findViewById(R.id.shelf_mode)).setText(1 == shelfAdapter.getDisplayMode() ? R.string.shelf_mode_list
				: R.string.shelf_mode_covers);
		showButton(R.id.shelf_more, shelf);
		showButton(R.id.select_all, selectMode && !folderMode);
		showButton(R.id.select_invert, selectMode && !folderMode);
		showButton(R.id.select_delete, selectMode && !folderMode);
		showButton(R.id.folder_up, folderMode);
		showButton(R.id.folder_check_all, scanResult);
		showButton(R.id.folder_import_checked, scanResult);
		showButton(R.id.folder_import_all, scanResult);
	}

	private void showButton(int id, boolean shown) {
		findViewById(id).setVisibility(shown ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.shelf_import == id) {
			showFolders();
		} else if (R.id.shelf_select == id) {
			setSelectMode(!selectMode);
		} else if (R.id.shelf_mode == id) {
			setDisplayMode(1 == shelfAdapter.getDisplayMode() ? 2 : 1);
		} else if (R.id.shelf_more == id) {
			activity.startActivity(new Intent(activity, MoreActivity.class));
		} else if (R.id.select_all == id) {
			shelfAdapter.setAllChecked(true);
			shelfAdapter.notifyDataSetChanged();
		} else if (R.id.select_invert == id) {
			shelfAdapter.invertSelection();
			shelfAdapter.notifyDataSetChanged();
		} else if (R.id.select_delete == id) {
			shelfAdapter.showDeleteDialog();
		} else if (R.id.folder_up == id) {
			if (!folderAdapter.goUpDirectory()) {
				showShelf();
			}
		} else if (R.id.folder_check_all == id) {
			folderAdapter.toggleCheckAll();
		} else if (R.id.folder_import_checked == id) {
			folderAdapter.importChecked();
		} else if (R.id.folder_import_all == id) {
			folderAdapter.importAll();
		}
	}

	/**
	 * Menu shows or hides the delete marks. Back leaves, in this order, a folder (the file manager
	 * at its top), select mode and the delete marks; otherwise the key is not used here.
	 */
	public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			if (!folderMode && !selectMode) {
				setDeleteMode(!deleteMode);
			}
			return true;
		}
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (folderMode) {
				if (!folderAdapter.goUpDirectory()) {
					showShelf();
				}
				return true;
			}
			if (selectMode) {
				setSelectMode(false);
				return true;
			}
			if (deleteMode) {
				setDeleteMode(false);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDataChanged() {
		selectMode = false;
		shelfAdapter.reload();
		updateToolbar();
	}

	@Override
	public void onModeChanged() {
		// The list mode's folder hint is shown by the adapter once it has rows.
		findViewById(R.id.book_folder_hint).setVisibility(GONE);
		booksListView.setAdapter(shelfAdapter);
		shelfAdapter.refreshTitleVisibility();
		updateToolbar();
	}

	/**
	 * May be told on the file manager's worker thread; shown on this one.
	 */
	@Override
	public void onDirectoryChanged(String path) {
		Message.obtain(handler, MSG_DIRECTORY, path).sendToTarget();
	}

	/**
	 * The file manager's messages: 0 the scan result was left, 1 books found so far, 2 and 3 a
	 * folder or the storage roots were listed, 4 and 5 all or not all results checked, 6 all was
	 * imported.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.showIntelligentScanText();
			break;
		case 1:
			activity.showScanProgress(((Integer) msg.obj).intValue());
			break;
		case 4:
			((TextView) findViewById(R.id.folder_check_all)).setText(R.string.folder_uncheck_all);
			break;
		case 5:
			((TextView) findViewById(R.id.folder_check_all)).setText(R.string.folder_check_all);
			break;
		case 6:
			showShelf();
			break;
		case MSG_DIRECTORY:
			folderPathView.setText(msg.obj == null ? "" : (String) msg.obj);
			break;
		default:
			break;
		}
		updateToolbar();
		return true;
	}

	@Override
	public void onStatusChanged(BookItem item) {
		shelfAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProgressChanged(BookItem item) {
		CoverLoader.getInstance().updateProgress(booksListView, item);
	}

	@Override
	public void onDownloadFinished(BookItem item) {
		shelfAdapter.notifyDataSetChanged();
	}
}
