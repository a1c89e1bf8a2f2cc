/*
 * Backs a ListView that shows a folder browser as a grid: displayItems is one flat list of
 * BookItem cells, and each list row takes layerElemNum consecutive cells. setCurrentDirectory and
 * goUpDirectory read the file system, fill folderItems and fileItems, and post the book list to
 * selfHandler, whose handleMessage merges them into displayItems, pads the grid through sortItems
 * and refreshes the views; showEmptyState, updateLayout and addItem post through the same handler.
 * In intelligent mode, found books from addItem replace the listing, the user checks them, and
 * importChecked or importAll lead to saveScannedBooks writing rows to the books provider. Mode
 * changes and progress are reported as numbered messages to the outer messageHandler.
 */
package com.dalralio.bookmanager.folderlist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.ActivationTask;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.StoreLoginTask;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.FileNames;
import com.dalralio.bookmanager.active.NamedTask;
import com.dalralio.bookmanager.active.RefreshType;
import com.dalralio.bookmanager.active.ActiveStateListener;
import com.dalralio.bookmanager.active.ScanResult;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.active.TaskDispatcher;
import com.dalralio.bookmanager.preview.BookIconFactory;
import com.dalralio.bookmanager.preview.FileType;
import com.dalralio.bookmanager.preview.ObjectBindView;
import com.dalralio.bookmanager.view.ActionDialog;
import com.dalralio.bookmanager.view.MarqueeTextView;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class FolderAdapter extends BaseAdapter implements Handler.Callback {

	final static String TAG = FolderAdapter.class.getSimpleName();
	Context context;
	private ViewGroup emptyView;
	private LayoutInflater inflater;

	/**
	 * Non-book files of the current directory, rebuilt by setCurrentDirectory and merged into
	 * displayItems by handleMessage case 2.
	 */
	ArrayList fileItems;

	/**
	 * Child folders, or the storage folders from scanFolders in scan mode, filled by
	 * setCurrentDirectory and placed ahead of files and books.
	 */
	ArrayList folderItems;
	/**
	 * Directory being shown; null after a type 0 empty state, which makes isAtRoot report true.
	 */
	DirectoryInfo currentDirectory;

	/**
	 * Handler bound to the looper of the thread that builds the adapter; every displayItems
	 * rebuild and layout change posted by this class is applied through it in handleMessage.
	 */
	Handler selfHandler;

	private ListView listView;
	/**
	 * Outer handler that gets numbered notifications: 0 after leaving intelligent mode, 1 with the
	 * found-item count, 2 or 3 before a normal or scan-mode listing, 4 and 5 for the check-all
	 * state, 6 after an import.
	 */
	Handler messageHandler = null;
	/**
	 * Flat list of cells, row by row: row r holds indexes r*layerElemNum up to
	 * r*layerElemNum+layerElemNum-1.
	 */
	ArrayList displayItems;
	/**
	 * Kept between toggleCheckAll calls, so a second call on a fully checked list unchecks
	 * everything.
	 */
	private CheckState checkState = CheckState.nostatus;
	ActivationManager scanController;
	private ActiveStateListener scanEventListener;
	private ActivationTask intelligentScanTask = null;
	// true = Intelligent scan mode
	// false = Direct scan mode
	boolean intelligentMode;
	private boolean hasUnimportedBook;
	/**
	 * Queue that receives clearListener from onScanEvent and from the first updateLayout call;
	 * used only when non-null.
	 */
	TaskDispatcher scanDispatcher;
	private DirectoryListener m_directoryListener;
	private DecimalFormat sizeFormat = new DecimalFormat("###,###.00");

	/**
	 * Lets onScanEvent queue only one clear while it stays false.
	 */
	boolean clearPending = true;

	/**
	 * Cells per row and rows per page; -1 until the first updateLayout call.
	 */
	private int layerElemNum = -1;
	private int layersNum = -1;

	private int extraWidth = -1;
	private int extraHeight = -1;
	
	/**
	 * Limits reported by getPagePosition and compared by updateLayout to detect a layout change.
	 */
	private int maxColumns = 5;
	private int maxRows = -1;

	/**
	 * Set by the first found book of a scan so the old listing is cleared only once;
	 * startIntelligentScan resets it.
	 */
	private boolean intelligentCleared = false;
	ActionDialog actionDialog;
	/**
	 * One shared clear task, so every enqueue hands the dispatcher the same object.
	 */
	final NamedTask clearListener = new ClearSelfListener(this);

	public FolderAdapter(Context context, ListView listview, Handler messageHandler) {
		this.context = context;
		this.selfHandler = new Handler(this);
		this.messageHandler = messageHandler;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.emptyView = (ViewGroup) inflater.inflate(R.layout.folderbookslistempty, null);

		this.listView = listview;
		this.displayItems = new ArrayList();
		// A single placeholder keeps getCount on its one-item branch, which does not divide by the
		// still unset layerElemNum.
		displayItems.add(BookItem.newEmpty());

		this.folderItems = new ArrayList();
		this.fileItems = new ArrayList();

		scanController = ActivationManager.getInstance();
		scanEventListener = new FolderScanListener(this);
		scanController.registerListener(scanEventListener);
	}

	/**
	 * Forwards a Pdf item to ActivationManager.updateBook only when its state is Normal or Down;
	 * folders, other files and Empty placeholders are ignored.
	 */
	static void updatePdfBook(BookItem book, boolean flag) {
		if (FileType.Pdf == book.getType()) {
			if (ItemState.Normal == book.getItemState()) {
				ActivationManager.getInstance().updateBook(book, flag);
			} else if (ItemState.Down == book.getItemState()) {
				ActivationManager.getInstance().updateBook(book, flag);
			}
		}
	}

	void showActionDialog(BookItem book) {
		// The dialog is built once and reused; its buttons are relabelled and given a new listener
		// on each call, so the actions apply to the book passed last.
		if (actionDialog == null) {
			actionDialog = new ActionDialog(context);
			actionDialog.setTitle(R.string.bm_menu_item01);
			actionDialog.setContentLayout(R.layout.book_manager_dialog_folder_content);
		}
		Button infoButton = (Button) actionDialog.findViewById(R.id.book_info);
		// The shelf button follows the highlighted flag: highlighted books are offered removal,
		// others adding.
		if (book.isHighlighted()) {
			infoButton.setText(R.string.removefromshelf);
		} else {
			infoButton.setText(R.string.addtoshelf);
		}
		Button removeButton = (Button) actionDialog.findViewById(R.id.book_remove);
		removeButton.setText(R.string.delbook);
		Button renameButton = (Button) actionDialog.findViewById(R.id.book_rename);
		renameButton.setText(R.string.rename);
		Button folderInfoButton = (Button) actionDialog.findViewById(R.id.book_info_folder);
		BookActionClickListener actionListener = new BookActionClickListener(this, book);
		infoButton.setOnClickListener(actionListener);
		removeButton.setOnClickListener(actionListener);
		renameButton.setOnClickListener(actionListener);
		folderInfoButton.setOnClickListener(actionListener);
		actionDialog.show();
	}

	/**
	 * Posts message 3 with arg1 0 for no storage disk, 1 for an empty directory, 2 for no search
	 * match, and the note as obj. For any other event obj stays null and arg1 stays 0 from
	 * Message.obtain, so the handler applies type 0 with an empty note.
	 */
	void showEmptyState(ActiveEvent event) {
		Message message = Message.obtain();
		message.what = 3;
		if (ActiveEvent.NoStoreDisk == event) {
			message.obj = context.getString(R.string.bookdown_dealing_nofindstore);
			message.arg1 = 0;
		} else if (ActiveEvent.NoPdf == event) {
			message.obj = context.getString(R.string.ditectory_no_file);
			message.arg1 = 1;
		} else if (ActiveEvent.NoPdfSearchTxt == event) {
			message.obj = context.getString(R.string.record_no_filter_name_founds);
			message.arg1 = 2;
		}else{
			Log.e(TAG, "not for upEmptyDateView type"+event);
		}
		Log.i(TAG, "upEmptyDateView " + event);
		selfHandler.sendMessage(message);
	}

	/**
	 * Routes scan events: no storage disk shows the empty state, ReDrawItem only refreshes the
	 * views, and a folder being mounted or removed queues a clear of the listing; other events are
	 * ignored.
	 */
	void onScanEvent(ActiveEvent event) {
		if (ActiveEvent.NoStoreDisk == event) {
			showEmptyState(event);
		} else if (ActiveEvent.FolderMounted != event && ActiveEvent.FolderRemove != event) {
			if (ActiveEvent.ReDrawItem == event) {
				notifyDataSetChanged();
			}
		} else {
			// a removed folder ends the intelligent scan view
			if (ActiveEvent.FolderRemove == event && intelligentMode) {
				intelligentMode = false;
				messageHandler.sendEmptyMessage(0);
			}
			// Clearing clearPending before enqueueing means a burst of mount or remove events
			// queues clearListener only once while the flag stays false; nothing is queued before
			// scanDispatcher is set.
			if (scanDispatcher != null && clearPending) {
				clearPending = false;
				scanDispatcher.enqueue(clearListener, RefreshType.ClearSelfSame);
			}
		}
	}

	private void setEmptyNote(String note) {
		TextView tip = (TextView) emptyView.findViewById(R.id.shelfbookslistempty_note);
		tip.setText(note);
	}

	/**
	 * Builds the items for abspath here, but displayItems itself is only changed later, when
	 * handleMessage runs the posted messages.
	 */
	final void setCurrentDirectory(String abspath) {
		Log.i(TAG, "setCurrentDirectory path=" + abspath);
		// A null or empty path leaves the current listing untouched, and so does a path that is
		// not an existing directory.
		if (TextUtils.isEmpty(abspath)) {
			return;
		}
		File file = new File(abspath);
		if (!file.exists() || !file.isDirectory()) {
			Log.e(TAG, "Err setCurrentDirectory path=" + abspath);
			return;
		}

		// currentDirectory.scanMode, checked below, decides whether this directory's children or
		// the storage folders from scanFolders are listed.
		if (scanController.isStorePath(abspath)) {
			// 到达根目录
			currentDirectory = new DirectoryInfo(this, true);
			currentDirectory.setDirectory(abspath);
		} else {
			// 没有到根目录
			currentDirectory = new DirectoryInfo(this, false);
			FileNames.getDisplayName(new File(abspath).getName());
			currentDirectory.setDirectory(abspath);
		}
		//获取文件当前路径
		m_directoryListener.onDirectoryChanged(currentDirectory.path);

		// Both lists are emptied and refilled before message 2 is posted, because handleMessage
		// case 2 reads them when the book list arrives.
		this.folderItems.clear();
		this.fileItems.clear();

		// 常规目录添加子文件夹和文件显示
		if (!currentDirectory.scanMode) {
			
			messageHandler.sendEmptyMessage(2);

			// A child folder whose list() returns null cannot be read and is left out; the size
			// cached for a folder is its number of entries, e.g. 7 for a folder holding 7 files or
			// subfolders.
			FileFilter folderFilter = new FolderFileFilter(this);
			File[] childFolders = file.listFiles(folderFilter);
			if (childFolders != null && childFolders.length > 0) {
				for (int indexFolder = 0; indexFolder < childFolders.length; indexFolder++) {
					BookItem folderItem = BookItem.createWithType(FileType.Folder);
					String filePath = childFolders[indexFolder].getAbsolutePath();
					if(childFolders[indexFolder].list() == null){
						continue;
					}
					long size = childFolders[indexFolder].list().length;
					folderItem.setCacheInfo(filePath, FileNames.getDisplayName(new File(filePath).getName()), size);
					folderItems.add(folderItem);
				}
			}

			// Files accepted by OtherFileFilter are cached with their length in bytes.
			FileFilter fileFilter = new OtherFileFilter(this);
			File[] childFiles = file.listFiles(fileFilter);
			if (childFiles != null && childFiles.length > 0) {
				for (int indexFolder = 0; indexFolder < childFiles.length; indexFolder++) {
					BookItem fileItem = BookItem.createWithType(FileType.OtherFile);
					String filePath = childFiles[indexFolder].getAbsolutePath();
					fileItem.setCacheInfo(filePath, FileNames.getDisplayName(new File(filePath).getName()),
							childFiles[indexFolder].length());
					fileItems.add(fileItem);
				}
			}
		} else {
			messageHandler.sendEmptyMessage(3);
			ScanResult scanResult = new ScanResult();
			// In scan mode each storage folder from scanFolders becomes a folder item; finding
			// none shows the empty state chosen by scanResult's event.
			ArrayList folderList = scanController.scanFolders(scanResult);
			final int folderNumber = folderList.size();
			if (folderNumber == 0) {
				// 未发现存储文件夹
				showEmptyState(scanResult.getEvent());
			} else {
				for (int indexFolder = 0; indexFolder < folderNumber; indexFolder++) {
					BookItem folderItem = BookItem.createWithType(FileType.Folder);
					String filePath = (String) folderList.get(indexFolder);
					long size = new File(filePath).list().length;
					folderItem.setCacheInfo(filePath, FileNames.getDisplayName(new File(filePath).getName()), size);
					folderItems.add(folderItem);
				}
			}
		}

		// 书籍文件
		FileFilter pdfFileFilter = new BookFileFilter(this);
		// Book files come from BookFileFilter; collectFiles turns the matches into the items
		// posted to the handler.
		File[] childPdfFiles = file.listFiles(pdfFileFilter);

		ScanResult scanResult = new ScanResult();

		Message message = Message.obtain();
		message.what = 2;

		// scanDirectory fills scanResult, whose event picks the empty-state note when no books are
		// found.
		scanController.scanDirectory(abspath, scanResult);
		ArrayList actualBooks = new ArrayList();

		// actualBooks is still empty here, so the test only asks whether any book files were
		// listed. Both branches post message 2 after any empty-state message 3, so the handler
		// first applies the empty state and then rebuilds displayItems from folderItems, fileItems
		// and these books.
		if (childPdfFiles != null && childPdfFiles.length > actualBooks.size()) {
			ActivationManager.collectFiles(childPdfFiles, actualBooks);
			if (actualBooks.isEmpty()) {
				// 该目录下无记录
				showEmptyState(scanResult.getEvent());
			}
			message.obj = actualBooks;
			selfHandler.sendMessage(message);
		} else {
			if (actualBooks.isEmpty()) {
				// 该目录下无记录
				showEmptyState(scanResult.getEvent());
			}
			message.obj = actualBooks;
			selfHandler.sendMessage(message);
		}
	}

	/**
	 * Every item, placeholders included, must be starred for checkall, and an empty list counts as
	 * checkall; 4 is sent for checkall and 5 for notcheckall.
	 */
	void updateCheckAllState() {
		CheckState state = CheckState.checkall;
		for (BookItem bookItem : (ArrayList<BookItem>) displayItems) {
			if (!bookItem.isStarred()) {
				state = CheckState.notcheckall;
				break;
			}
		}
		if (state == CheckState.notcheckall) {
			messageHandler.sendEmptyMessage(5);
		} else if (state == CheckState.checkall) {
			messageHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Sorts the items and pads or trims the empty placeholders so that rows are complete.
	 */
	private void sortItems() {
		if (-1 != layerElemNum) {
			int layerSize = layerElemNum * layersNum;
		}

		Log.w(TAG, "sort() before size = " + displayItems.size()+"|mLayerElemNum="+layerElemNum+"|mLayersNum"+layersNum);

		// An empty list gets one Empty placeholder and a lone Empty placeholder is left as it is,
		// so getCount's one-item branch and getView's empty view take over.
		if (0 == displayItems.size()) {
			BookItem bookItem = BookItem.createWithState(ItemState.Empty);
			displayItems.add(bookItem);
		} else if (1 == displayItems.size()
				&& ItemState.Empty == ((BookItem) displayItems.get(0)).getItemState()) {
		} else {
			// The sort keys are static BookItem fields shared by every BookItem sort, so they are
			// set right before each Collections.sort; sortByName sets its own values.
			if (1 != displayItems.size()) {
				BookItem.sortOrder = -1;
				BookItem.sortType = 5;
				Collections.sort(displayItems);
			}
			
			int appendNum = 0;
			int removeNum = 0;

			// totalYploy is the cell count of one page. Fewer items than that are padded to a full
			// page, e.g. 4 cells per row and 3 rows give 12, and 9 items get 3 placeholders.
			int totalYploy = layerElemNum * layersNum;
			int totalNumber = displayItems.size();
			if (totalNumber < totalYploy) {
				appendNum = totalYploy - totalNumber;
			} else if (totalNumber > totalYploy) {
				// With more items than a page, existing placeholders are counted so they can be
				// reused or dropped instead of only appending new ones.
				int emptyNumber = 0;
				for (int index = 0; index < totalNumber; index++) {
					BookItem folderItem = (BookItem) displayItems.get(index);
					if (folderItem.isPdfEmpty()) {
						emptyNumber++;
					}
				}

				// When real items exceed a page only the last row is completed: 4 per row, 18 real
				// items and 2 placeholders give delta 2 and appendNum 2, which the 2 placeholders
				// cover, so 20 cells make 5 rows; 17 real items and none get 3 appended.
				if (totalNumber - emptyNumber > totalYploy) {
					int delta = (totalNumber - emptyNumber) % layerElemNum;
					if (delta == 0) {
						appendNum = 0;
					} else {
						appendNum = layerElemNum - delta;
					}

					if (appendNum < emptyNumber) {
						removeNum = emptyNumber - appendNum;
						appendNum = 0;
					} else {
						appendNum = appendNum - emptyNumber;
					}
				} else {
					// When real items fit in a page, placeholders are trimmed or added to total
					// exactly one page: 12 cells and 14 items of which 3 are placeholders give
					// delta 1, so 2 are removed.
					int delta = totalYploy - (totalNumber - emptyNumber);
					if (delta < emptyNumber) {
						removeNum = emptyNumber - delta;
						appendNum = 0;
					} else {
						appendNum = delta - emptyNumber;
					}
				}
			}

			// After every path the size is a multiple of layerElemNum, which getCount divides by
			// and getItem slices by.
			int operateNum = appendNum - removeNum;
			if (operateNum > 0) {
				for (int indexItem = 0; indexItem < operateNum; indexItem++) {
					BookItem folderItem = BookItem.newEmpty();
					displayItems.add(folderItem);
				}
			} else {
				int totalIdx = displayItems.size();
				// Placeholders are removed from the front of the sorted list; stepping the index
				// back after each remove keeps the next item from being skipped, and the loop ends
				// once operateNum reaches zero.
				for (int indexItem = 0; 0 != operateNum && indexItem < totalIdx; indexItem++) {
					BookItem folderItem = (BookItem) displayItems.get(indexItem);
					if (folderItem.isPdfEmpty()) {
						displayItems.remove(indexItem);
						totalIdx--;
						indexItem--;
						operateNum++;
					}
				}
			}
			Log.w(TAG, "sort() after size = " + displayItems.size());
		}
	}

	private void reloadItems() {
		Log.i(TAG, "reloadItems");
		sortItems();
		notifyDataSetChanged();
	}

	/**
	 * The first call, while either size is -1, stores all values directly and queues a clear.
	 * Later calls act only if a size or limit changed: maxColumns and maxRows are stored at once,
	 * while the new cells per row and rows per page go as message 1, so they change on the handler
	 * together with the re-padding. extraWidth and extraHeight are only taken on the first call.
	 */
	public final void updateLayout(int slicesPerPage, int pages, int extraTotalWidth, int extraTotalHeight,int maxColumns,int maxRows) {
		if (-1 != this.layerElemNum && -1 != this.layersNum) {
			// 布局变化时重新计算每页元素数和页数
			if (layerElemNum != slicesPerPage || layersNum != pages||this.maxColumns != maxColumns||this.maxRows != maxRows) {
				this.maxColumns = maxColumns;
				this.maxRows = maxRows;
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = slicesPerPage;
				msg.arg2 = pages;
				selfHandler.sendMessage(msg);
			}
		} else {
			this.layerElemNum = slicesPerPage;
			this.layersNum = pages;
			this.extraWidth = extraTotalWidth;
			this.extraHeight = extraTotalHeight;

			this.maxColumns = maxColumns;
			this.maxRows = maxRows;

			if (null != scanDispatcher) {
				scanDispatcher.enqueue(clearListener, RefreshType.ClearSelfSame);
			}
		}
	}

	/**
	 * Adds one found book: turns intelligent mode on, records whether any found book is not yet
	 * highlighted, and posts message 5 so the book is added on the handler.
	 */
	public final void addItem(BookItem book) {
		intelligentMode = true;
		if (!book.isHighlighted()) {
			hasUnimportedBook = true;
		}
		Message message = Message.obtain();
		message.what = 5;
		message.obj = book;
		selfHandler.sendMessage(message);
	}

	public final void setDirectoryListener(DirectoryListener m_directoryListener) {
		this.m_directoryListener = m_directoryListener;
	}

	/**
	 * Refreshes the rows after an import; if AppState.importRunning is already false a cancel tip
	 * is shown, and status "1" sends 6 to the outer handler, the same code importAll sends when
	 * nothing is left to import.
	 */
	public final void onImportFinished(String status) {
		notifyDataSetChanged();
		if(!AppState.importRunning){
			Toast.makeText(context, R.string.import_action_cancel_tip, Toast.LENGTH_SHORT).show();
		}
		if("1".equals(status)){
			messageHandler.sendEmptyMessage(6);
		}
	}

	public final boolean isIntelligentMode() {
		return intelligentMode;
	}

	public final boolean hasUnimportedItems() {
		return hasUnimportedBook;
	}

	public final int[] getPagePosition(){
		return new int[]{maxColumns,maxRows};
	}
	
	/**
	 * Returns cells per row, rows per page and the extra width and height from the first
	 * updateLayout call, all -1 before it.
	 */
	public final int[] getLayoutSizes() {
		return new int[] { layerElemNum, layersNum, extraWidth, extraHeight };
	}

	/**
	 * Returns true when it handled the back step and false when there is nothing above: no
	 * directory, an empty path, or a scan-mode directory outside intelligent mode.
	 */
	public final boolean goUpDirectory() {

		if (null == currentDirectory) {
			return false;
		}

		if (!currentDirectory.scanMode) {
			if (TextUtils.isEmpty(currentDirectory.path)) {
				return false;
			}

			File file = new File(currentDirectory.path);
			// If the shown directory vanished, the view falls back to the storage folders from
			// scanFolders, as in scan mode.
			if (!file.exists() || !file.isDirectory()) {
				currentDirectory = new DirectoryInfo(this, true);
				ScanResult scanResult = new ScanResult();
				ArrayList folderList = scanController.scanFolders(scanResult);
				final int folderNumber = folderList.size();
				if (folderNumber == 0) {
					// 未发现存储文件夹
					showEmptyState(scanResult.getEvent());
					m_directoryListener.onDirectoryChanged(null);
				} else {
					BookItem folderBook = null;
					ArrayList bookItems = new ArrayList();
					for (int indexFolder = 0; indexFolder < folderNumber; indexFolder++) {
						folderBook = BookItem.createWithType(FileType.Folder);
						String filePath = (String) folderList.get(indexFolder);
						long size = new File(filePath).list().length;
						folderBook.setCacheInfo(filePath, FileNames.getDisplayName(new File(filePath).getName()), size);
						bookItems.add(folderBook);
					}
					// The new path is the parent of the last storage folder listed; folderBook is
					// non-null here because folderNumber is at least 1.
					currentDirectory.setDirectory(new File(folderBook.getFilePath()).getParent());
					Message message = Message.obtain();
					message.what = 2;
					message.obj = bookItems;
					selfHandler.sendMessage(message);
					
					m_directoryListener.onDirectoryChanged(currentDirectory.path);
				}
				return true;
			}

			// In intelligent mode the step back only leaves the scan results and relists the same
			// directory; otherwise it moves to the parent.
			if (intelligentMode) {
				intelligentMode = false;
				hasUnimportedBook = false;
				setCurrentDirectory(currentDirectory.path);
				messageHandler.sendEmptyMessage(0);
			} else {
				file = new File(currentDirectory.path);
				setCurrentDirectory(file.getParent());
			}
			return true;

		} else {
			// In scan mode only intelligent mode can be left; otherwise false lets the caller
			// handle the back step.
			if (intelligentMode) {
				intelligentMode = false;
				setCurrentDirectory(currentDirectory.path);
				messageHandler.sendEmptyMessage(0);
				return true;
			}

			return false;
		}

	}

	@Override
	public int getCount() {
		int size = 0;

		// One row per layerElemNum cells, e.g. 20 cells with 4 per row give 5; a single cell
		// counts as 1 so the empty view can show before layerElemNum is known.
		if (1 == displayItems.size()) {
			size = displayItems.size();
		} else {
			size = (int) (displayItems.size() / layerElemNum);
		}

		Log.i(TAG, "getCount()=" + displayItems.size() + "|size=" + size);
		return size;
	}

	@Override
	public Object getItem(int position) {

		// A position past the last full row falls back to row 0; row 2 with 4 per row reads
		// indexes 8 to 11.
		if (position >= displayItems.size() / layerElemNum) {
			Log.e(TAG, "ERR:why getItem position > all list size|position=0mCoverObjectList.size()"
					+ displayItems.size());
			position = 0;
		}

		RowItems rowItem = new RowItems(this);
		for (int indexItem = 0; indexItem < layerElemNum; indexItem++) {
			BookItem coverObject = (BookItem) displayItems.get(position * layerElemNum + indexItem);
			rowItem.items.add(coverObject);
		}
		return rowItem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No cells, or a single placeholder, shows the shared emptyView instead of a row.
		boolean isEmpty;
		if (displayItems.size() == 0) {
			isEmpty = true;
		} else {
			isEmpty = ((displayItems.size() == 1) && ((BookItem) displayItems.get(0))
					.isPdfEmpty());
		}
		if (isEmpty) {
			return emptyView;
		}
		RowItems rowItem = (RowItems) getItem(position);
		RowHolder rowHolder = null;
		LinearLayout itemParent = null;

		// A recycled row is reused only if its holder has as many cells as this row; after a
		// layout change the cell count differs, so a new row is inflated.
		boolean canReuseConvertView = false;
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag != null && tag instanceof RowHolder) {
				rowHolder = (RowHolder) tag;
				if (rowItem.items.size() == rowHolder.items.size()) {
					canReuseConvertView = true;
					itemParent = (LinearLayout) convertView;
				}
			}
		}

		if (!canReuseConvertView) {
			itemParent = (LinearLayout) inflater.inflate(R.layout.folderviewitem, null);
			itemParent.setOnLongClickListener(new RowLongClickListener(this));

			rowHolder = new RowHolder(this, rowItem.items.size());

			// Each cell gets weight 1 so the cells of a row share its width equally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			for (int indexItem = 0; indexItem < rowHolder.items.size(); indexItem++) {
				final RelativeLayout convertobjects = (RelativeLayout) inflater.inflate(R.layout.bookitem_newfolder, null);
				itemParent.addView(convertobjects, indexItem, lp);
				((ItemViews) rowHolder.items.get(indexItem)).itemView = convertobjects;

				((ItemViews) rowHolder.items.get(indexItem)).coverView = (ObjectBindView) convertobjects.findViewById(R.id.item_folder_img);
				((ItemViews) rowHolder.items.get(indexItem)).intoFolderView = (ImageView) convertobjects.findViewById(R.id.item_folder_intofolder);

				((ItemViews) rowHolder.items.get(indexItem)).nameView = (MarqueeTextView) convertobjects.findViewById(R.id.item_folder_name);
				((ItemViews) rowHolder.items.get(indexItem)).typeView = (TextView) convertobjects.findViewById(R.id.item_folder_type);
				((ItemViews) rowHolder.items.get(indexItem)).sizeView = (TextView) convertobjects.findViewById(R.id.item_folder_size);
				((ItemViews) rowHolder.items.get(indexItem)).imageLayout  = convertobjects.findViewById(R.id.item_folder_img_lay);

			}
		}
		for (int indexItem = 0; indexItem < rowHolder.items.size(); indexItem++) {
			ItemViews itemViews = (ItemViews) rowHolder.items.get(indexItem);
			BookItem bookItem = (BookItem) rowItem.items.get(indexItem);

			boolean shouldDealEvent = true;

			FileType type = bookItem.getType();
			ItemState itemState2 = bookItem.getItemState();
			// Folders and other files are always shown and enabled, and only folders show the
			// into-folder marker; an Empty Pdf placeholder is hidden, disabled and given no
			// listeners while keeping its slot in the row.
			if (FileType.Folder == type) {
				itemViews.itemView.setEnabled(true);
				itemViews.itemView.setVisibility(View.VISIBLE);
				
				itemViews.intoFolderView.setVisibility(View.VISIBLE);
			} else if (FileType.Pdf == type) {
				itemViews.intoFolderView.setVisibility(View.INVISIBLE);
				if (ItemState.Down == itemState2) {
					itemViews.itemView.setEnabled(true);
					itemViews.itemView.setVisibility(View.VISIBLE);
				} else if (ItemState.Normal == itemState2) {
					itemViews.itemView.setEnabled(true);
					itemViews.itemView.setVisibility(View.VISIBLE);
				} else if (ItemState.Empty == itemState2) {
					itemViews.itemView.setVisibility(View.INVISIBLE);
					itemViews.itemView.setEnabled(false);
					shouldDealEvent = false;
				} else {
					Log.e(TAG, "what kind of type " + itemState2);
				}
			}else if (FileType.OtherFile == type) {
				itemViews.itemView.setEnabled(true);
				itemViews.itemView.setVisibility(View.VISIBLE);
				
				itemViews.intoFolderView.setVisibility(View.INVISIBLE);
			}  else {
				Log.e(TAG, "what kind of Type " + type);
			}

			itemViews.nameView.setText(bookItem.getBaseName());

			File file = null;

			if (!TextUtils.isEmpty(bookItem.getFilePath())) {
				file = new File(bookItem.getFilePath());
			} else {
				Log.e(TAG, "coverObject.getAbspath()== " + bookItem.getFilePath());
			}

			View intoFolderLay =  itemViews.itemView.findViewById(R.id.item_folder_intofolder_lay);
			View intelligentCheckView = itemViews.itemView.findViewById(R.id.intelligen_check_view);
			View imgview = itemViews.imageLayout;
			// In intelligent mode the image and into-folder parts give way to the check view, and
			// imported books show a tip instead of a checkbox.
			if (isIntelligentMode()) {
				intoFolderLay.setVisibility(View.GONE);
				intelligentCheckView.setVisibility(View.VISIBLE);
				CheckBox box = (CheckBox) intelligentCheckView.findViewById(R.id.intelligen_scan_checkbox);
				// The new listener is attached before setChecked, so the change fired when a
				// recycled checkbox flips state goes to this row's book and not to the book the
				// view showed before.
				box.setOnCheckedChangeListener(new CheckChangeListener(this, bookItem));
				TextView importedTipView = (TextView) intelligentCheckView.findViewById(R.id.intelligen_imported_tip);

				if (bookItem.isHighlighted()) {// 已经导入的书，不显示checkbox，只显示已导入提示
					box.setVisibility(View.GONE);
					importedTipView.setVisibility(View.VISIBLE);
				} else {
					box.setVisibility(View.VISIBLE);
					importedTipView.setVisibility(View.GONE);
				}
				box.setChecked(bookItem.isStarred());
				imgview.setVisibility(View.GONE);
			} else {
				intoFolderLay.setVisibility(View.VISIBLE);
				intelligentCheckView.setVisibility(View.GONE);
				imgview.setVisibility(View.VISIBLE);
			}
			
			if (null != file) {
				if (file.isDirectory()) {
					itemViews.sizeView.setText(bookItem.getRank() + " "
							+ context.getString(R.string.file_size_folder));
					itemViews.typeView.setText(R.string.file_type_folder);
				} else {
					if (file.exists()) {
						double size;
						if(ItemState.Normal == itemState2){
							size = bookItem.getFileSize();
						}else{
							size = bookItem.getRank();
						}
						// The size is divided by 1024 while it stays at least 1024, counting
						// steps: 3,500,000 ends near 3.34 after two divisions, unit 3, shown with
						// file_size_file_3; unit 4 covers anything larger.
						int unit = 1;
						while (size / 1024 >= 1) {
							size = size / 1024;
							unit++;
						}
						String unitStr = "KB";
						if (unit == 1) {
							unitStr = context.getString(R.string.file_size_file_1);
						} else if (unit == 2) {
							unitStr = context.getString(R.string.file_size_file_2);
						} else if (unit == 3) {
							unitStr = context.getString(R.string.file_size_file_3);
						} else {
							unitStr = context.getString(R.string.file_size_file_4);
						}
						itemViews.sizeView.setText(sizeFormat.format(size) + " " + unitStr); // kb,mb,...
						// The type label is the uppercased text after the last dot; a name without
						// a dot shows whole, since lastIndexOf gives -1.
						itemViews.typeView.setText(file.getName().substring(
								file.getName().lastIndexOf(".") + 1).toUpperCase());
					}
				}
			}

			// Cells that take events get a type icon, their ItemViews with the book as tag, and
			// the shared click listeners.
			if (shouldDealEvent) {
				itemViews.book = bookItem;
				final ObjectBindView coverView = itemViews.coverView;
				boolean shouldUpdateCover = false;
				FileType fileType = bookItem.getType();
				if(FileType.Folder == fileType){
					shouldUpdateCover = true;
				}else if(FileType.Pdf == fileType){
					ItemState state = bookItem.getItemState();
					if(ItemState.Empty != state){
						shouldUpdateCover = true;
					}
				}else if(FileType.OtherFile == fileType){
					shouldUpdateCover = true;
				}
				
				if(shouldUpdateCover){
					if(FileType.Folder == fileType){
						coverView.setImageDrawable(BookIconFactory.getInstance().getFolderCoverIcon());
					}else if(FileType.Pdf == fileType){
						coverView.setImageDrawable(BookIconFactory.getInstance().getPdfCoverIcon());
					}else if(FileType.OtherFile == fileType){   
						coverView.setImageDrawable(BookIconFactory.getInstance().getIcon(bookItem));
					}
				}
				
				itemViews.itemView.setTag(itemViews);
				itemViews.itemView.setOnClickListener(clickListener);
				itemViews.itemView.setOnLongClickListener(longClickListener);
			}
		}
		// The row is tagged with its holder so a later getView can reuse it.
		itemParent.setTag(rowHolder);
		return itemParent;
	}

	private View.OnClickListener clickListener = new ItemClickListener(this);
	
	private View.OnLongClickListener longClickListener = new ItemLongClickListener(this);
	
	/**
	 * Leaves intelligent mode and relists the current directory; does nothing outside that mode.
	 */
	public final void refreshIntelligentScan() {
		if (!intelligentMode) {
			return;
		}
		intelligentMode = false;
		setCurrentDirectory(currentDirectory.path);
		messageHandler.sendEmptyMessage(0);
	}

	/**
	 * Runs on selfHandler's thread; every displayItems change posted by this class is applied
	 * here, in the order the messages were sent.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// layout size changed
			Log.i(TAG, "handleMessage:REFRESH_LAYOUT_SIZE");
			layerElemNum = msg.arg1;
			layersNum = msg.arg2;

			reloadItems();
			break;
		case 2:
			// directory content loaded
			ArrayList filter = (ArrayList) msg.obj;
			Log.i(TAG, "dataChange " + filter.size());

			// Message 2: the listing becomes folders, then other files, then the posted books,
			// padded by sortItems, scrolled to the top and reported to the directory listener.
			displayItems.clear();
			displayItems.addAll(folderItems);
			displayItems.addAll(fileItems);
			Log.i(TAG, "dataChange mCoverObjectListFile" + fileItems.size());
			
			displayItems.addAll(filter);
			sortItems();
			notifyDataSetChanged();
			listView.setSelection(0);

			if(null != currentDirectory){
				m_directoryListener.onDirectoryChanged(currentDirectory.path);
			}else{
				m_directoryListener.onDirectoryChanged(null);
			}
			break;
		case 3:
			// nothing to show
			String noteStr = (String) msg.obj;
			Log.i(TAG, "Message_DataChangeEmpty " + noteStr);
			if (TextUtils.isEmpty(noteStr)) {
				setEmptyNote("");
			} else {
				setEmptyNote(noteStr);
			}

			// Type 0 forgets everything including currentDirectory, type 1 keeps only the folders,
			// type 2 shows nothing; sortItems then puts back the single placeholder an empty list
			// needs.
			int type = msg.arg1;

			if (type == 0) {
				displayItems.clear();
				folderItems.clear();
				fileItems.clear();

				m_directoryListener.onDirectoryChanged(null);
				currentDirectory = null;
			
			} else if (1 == type) {
				displayItems.clear();
				displayItems.addAll(folderItems);
			} else if (2 == type) {
				displayItems.clear();
			} else {
				Log.e(TAG, "emptyDate type=" + type);
			}
			sortItems();
			notifyDataSetChanged();
			break;
		case 4:
			notifyDataSetChanged();
			break;
		// The first found book of a scan replaces the directory listing; later ones are appended
		// without sorting or padding.
		case 5:
			// intelligent scan found an item
			if (!intelligentCleared) {
				intelligentCleared = true;
				displayItems.clear();
			}

			BookItem book = (BookItem) msg.obj;
			if (book != null) {
				displayItems.add(book);
				notifyDataSetChanged();
			}

			// The running total goes to the scan task and, as message 1 with an Integer, to the
			// outer handler.
			if (intelligentScanTask != null) {
				intelligentScanTask.updateCount(displayItems.size());
			}

			Message resultMessage = Message.obtain();
			resultMessage.what = 1;
			resultMessage.obj = Integer.valueOf(displayItems.size());
			messageHandler.sendMessage(resultMessage);

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * True when no directory is set or the current one is in scan mode.
	 */
	public final boolean isAtRoot() {
		if(currentDirectory == null){
			return true;
		}
		boolean isDir = currentDirectory.scanMode;
		return isDir;
	}

	public final String getCurrentDirectoryName() {
		return currentDirectory.name;
	}

	/**
	 * Sorts in place with sortOrder 0 instead of the -1 sortItems uses, and does not re-pad the
	 * rows.
	 */
	public final void sortByName() {
		BookItem.sortOrder = 0;
		BookItem.sortType = 5;
		Collections.sort(displayItems);
		notifyDataSetChanged();
	}

	/**
	 * AppState.scanRunning is a shared flag that allows one scan at a time; the found-book flags
	 * are reset so the next first result clears the listing, and the task runs only when a current
	 * path exists.
	 */
	public final void startIntelligentScan() {
		if (!AppState.scanRunning) {
			AppState.scanRunning = true;
			hasUnimportedBook = false;
			intelligentCleared = false;
			if (currentDirectory != null && currentDirectory.path != null) {
				intelligentScanTask = new ActivationTask(context, this);
				intelligentScanTask.execute(currentDirectory.path);
			}
		}
	}

	public final boolean isScanning() {
		return AppState.scanRunning;
	}

	/**
	 * Ends a running intelligent scan; the books found so far stay listed.
	 */
	public final void stop() {
		// The flag is dropped before the task is cancelled; cancel(true) allows the task's thread
		// to be interrupted.
		AppState.scanRunning = false;
		if (intelligentScanTask != null) {
			intelligentScanTask.cancel(true);
		}
	}

	/**
	 * In this class only addItem sets intelligentMode, so a scan that found nothing shows the
	 * no-result toast instead of sorting.
	 */
	public final void showIntelligentResult() {
		if (intelligentMode) {
			sortByName();
			messageHandler.sendEmptyMessage(0);
		} else {
			Toast toast = Toast.makeText(context, R.string.intelligent_scan_nopdf,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
			toast.show();
		}
	}

	/**
	 * Does nothing when every item is already highlighted, an empty list included. Otherwise any
	 * unstarred item forces notcheckall, which turns into checkall; a fully starred list flips to
	 * notcheckall only if the stored state was checkall, so a first call with nostatus keeps it
	 * checked. The result is written to every item, highlighted ones too.
	 */
	public final void toggleCheckAll() {
		boolean isPdfEmpty = true;
		for (BookItem bookItem : (ArrayList<BookItem>) displayItems) {
			if (!bookItem.isHighlighted()) { // 有未导入的书籍
				isPdfEmpty = false;
				break;
			}
		}
		if (isPdfEmpty) { // 没有可导入书籍
			return;
		}
		Iterator<BookItem> it;
		for (it = displayItems.iterator(); it.hasNext();) {
			if (!it.next().isStarred()) {
				checkState = CheckState.notcheckall;
			}
		}
		if (checkState == CheckState.nostatus || checkState == CheckState.notcheckall) {
			// 需要全选
			checkState = CheckState.checkall;
			messageHandler.sendEmptyMessage(4);
		} else {
			if (checkState == CheckState.checkall) { // 需要全取消
				checkState = CheckState.notcheckall;
				messageHandler.sendEmptyMessage(5);
			}
		}
		if (checkState == CheckState.checkall) {

			for (it = displayItems.iterator(); it.hasNext();) {
				it.next().setStarred(true);
			}
		} else {
			if (checkState == CheckState.notcheckall) {

				for (it = displayItems.iterator(); it.hasNext();) {
					it.next().setStarred(false);
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * 导入勾选书籍，
	 */
	public final void importChecked() {

		// Import starts only if some item is starred and not yet highlighted; StoreLoginTask gets
		// "2" here and "1" from importAll.
		boolean has = false;
		for (BookItem it : (ArrayList<BookItem>) displayItems) {
			if (it.isStarred() && !it.isHighlighted()) {
				has = true;
				break;
			}
		}

		if(has){
			  new StoreLoginTask(context,this).execute(new String[]{"2"});
		}else{
			Toast.makeText(context, R.string.no_book_import_tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stars every item first, so the check below only asks whether any item is not yet
	 * highlighted; if none is, 6 goes to the outer handler as after an import with status "1".
	 */
	public final void importAll() {

		Iterator<BookItem> it;
		for (it = displayItems.iterator(); it.hasNext();) {
			BookItem bi = it.next();
			bi.setStarred(true);
		}

		boolean has = false;
		for (it = displayItems.iterator(); it.hasNext();) {
			BookItem bi = it.next();
			if (bi.isStarred() && !bi.isHighlighted()) {
				has = true;
				break;
			}
		}
		if(has){
			  new StoreLoginTask(context,this).execute(new String[]{"1"});
		}else{
			messageHandler.sendEmptyMessage(6);
			Toast.makeText(context, R.string.no_book_import_tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the checked books' info.
	 */
	public final void saveScannedBooks() {

		// The loop stops once AppState.importRunning is false, so a cancelled import saves only
		// the items already passed. Each existing file that is starred and not highlighted is
		// marked highlighted and becomes one row; missing files are gathered and removed after the
		// loop, because removing during the for-each would break its iterator.
		ArrayList<ContentValues> vals = new ArrayList<ContentValues>();
		int size = 0;
		ArrayList noBookNames = null;
		for (BookItem bookItem : (ArrayList<BookItem>) displayItems) {
			if (AppState.importRunning) {
				File file = new File(bookItem.getFilePath());
				if (file.exists()) {

					boolean isStarred = bookItem.isStarred();
					boolean isHighlighed = bookItem.isHighlighted();

					if (isStarred && (!isHighlighed)) {
						bookItem.setHighlighted(true);
						ContentValues v = new ContentValues();
						v.put("_oldrecord", 0);
						v.put("_abspath", bookItem.getFilePath());
						v.put("_timestamp", bookItem.getAddTime());
						v.put("_lenth", bookItem.getFileSize());
						v.put("_hanyutopinyin", bookItem.getPinyin());
						vals.add(v);
						size++;
					}
				} else {
					if (!file.exists()) {
						if (noBookNames == null) {
							noBookNames = new ArrayList();
						}
						noBookNames.add(bookItem);
					}
				}
			} else {
				break;
			}
		}

		// 文件不存在，不需要加入到排序的列表中的
		if (noBookNames != null && noBookNames.size() > 0) {
			displayItems.removeAll(noBookNames);
		}

		// One bulkInsert writes all rows; when any storage disk path is known, the cover manager's
		// lists are cleared and the ActivationManager is unpaused.
		if (size > 0) {
			context.getContentResolver().bulkInsert(BooksDBProvider.INSRTPDFCONTENT_URI,
					vals.toArray(new ContentValues[vals.size()]));

			ActivationManager activationManager = ActivationManager.getInstance();
			StorageCoverManager manager = StorageCoverManager.peekInstance();
			ArrayList storages = manager.getAllStoreDiskPaths();
			if (storages != null && storages.size() > 0) {
				manager.clearAllLists();
				activationManager.setPaused(false);
			}
		}
	}
}
