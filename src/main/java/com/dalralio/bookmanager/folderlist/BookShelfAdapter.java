/*
 * Arranges a flat list of BookItem covers into shelf rows for a ListView, with layerElemNum items
 * per row, and handles the category list, drag-and-drop, selection and net-disk actions around it.
 * ActivationManager events and setter calls are turned into Handler messages. handleMessage runs
 * them on the adapter's looper, where it replaces or reorders covers, pads them with placeholders
 * in fillEmptySlots, groups them in sortCovers and notifies the list. Books for the current folder
 * are loaded by queuing activeCallback on activeManager, and ShelfListener.onDataChanged asks the
 * owner to reload after a folder change. getCount and getItem divide covers by layerElemNum, which
 * stays -1 until the first setSortType call. A drag begins in startDrag, is tracked by
 * onTouchDrag, and ends as a category move, a delete dialog or removal of the floating window.
 */
package com.dalralio.bookmanager.folderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.MoveBooksTask;
import com.dalralio.bookmanager.activity.MainActivity;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActiveStateListener;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.NamedTask;
import com.dalralio.bookmanager.active.RefreshType;
import com.dalralio.bookmanager.active.TaskDispatcher;
import com.dalralio.bookmanager.config.ConfigManager;
import com.dalralio.bookmanager.model.VirtualFolder;
import com.dalralio.bookmanager.netdisk.NetDiskPage;
import com.dalralio.bookmanager.netdisk.NetDiskSelectDialog;
import com.dalralio.bookmanager.netdisk.NetDiskSession;
import com.dalralio.bookmanager.preview.BookIconFactory;
import com.dalralio.bookmanager.preview.CoverLoader;
import com.dalralio.bookmanager.preview.FileType;
import com.dalralio.bookmanager.preview.ObjectBindView;
import com.dalralio.bookmanager.preview.PreviewItem;
import com.dalralio.bookmanager.view.ActionDialog;
import com.dalralio.bookmanager.view.BookDownloadView;
import com.dalralio.bookmanager.view.BookShelfView;
import com.dalralio.bookmanager.view.CategoryView;
import com.dalralio.bookmanager.view.DeleteBooksDialog;
import com.dalralio.bookmanager.view.NewCategoryDialog;
import com.dalralio.bookmanager.view.PasswordDialog;
import com.dalralio.bookmanager.view.ShelfBooksListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own Handler.Callback, so every Message sent to handler comes back through
 * handleMessage on the looper of the thread that built the adapter.
 */
public class BookShelfAdapter extends BaseAdapter implements Handler.Callback {
   static final String TAG = BookShelfAdapter.class.getSimpleName();
   private LayoutInflater inflater;
   private ViewGroup emptyView;
   private TextView titleView;

   /**
    * Flat list of BookItem entries, real books mixed with placeholders; row n of the list view
    * holds entries n*layerElemNum up to n*layerElemNum+layerElemNum-1.
    */
   ArrayList covers;

   private BookIconFactory coverManager;
   TaskDispatcher activeManager;
   ActivationManager activeBooks;
   ConfigManager shelfData;
   BookShelfView shelfView = null;
   /**
    * 1 selects the cover grid layouts; getView uses the list layouts for 2, and sortCovers groups
    * items by folder for any value other than 1.
    */
   int displayMode = 1;
   ListView listView = null;
   CategoryAdapter shelfAdapter = null;
   private ShelfListener listener;
   ShelfBooksListView booksListView;
   private Paint textPaint = null;
   Handler handler;
   Context context;
   /**
    * Items per row and rows per page, both -1 until the first setSortType call stores them;
    * fillEmptySlots pads covers to their product.
    */
   int layerElemNum = -1;
   int layersNum = -1;
   /**
    * Sort key and direction that fillEmptySlots copies into BookItem's static sort fields;
    * onActiveEvent also reads them to decide where the recent book goes.
    */
   int sortType = -1;
   int sortAscDesc = -1;
   boolean netConnected = false;
   /**
    * While true, a folder click moves the selected books instead of opening the folder, and
    * getView shows check icons on real books.
    */
   boolean categorySelectMode = false;
   boolean pendingRefresh = false;
   private boolean pending = false;
   /**
    * Parent path of the last group head seen; used only during one sortCovers pass.
    */
   private String lastGroupKey;
   ImageView dragImage;
   private View hoverView;
   LinearLayout dragLayout;
   private WindowManager.LayoutParams dragParams;
   ActionDialog menuDialog;
   private ActiveStateListener statusCallback;
   private int screenWidth;
   private int screenHeight;
   /**
    * Set while the dragged image sits in the bottom-right recycle corner during ACTION_MOVE, and
    * read on ACTION_UP to decide whether to offer deletion.
    */
   private boolean dragToRecycle;
   private View.OnClickListener deleteClickListener;
   private View.OnClickListener openClickListener;
   private View.OnLongClickListener longClickListener;
   /**
    * Offset from the finger to the floating image, taken on ACTION_DOWN from location and added
    * back on every ACTION_MOVE.
    */
   int touchOffsetX;
   int touchOffsetY;
   float touchX;
   float touchY;
   int[] location;
   /**
    * Every floating layout that startDrag added, so removeDragViews can take all of them out of
    * the window manager.
    */
   ArrayList dragViews;
   NetDiskPage netDiskManager;
   WindowManager windowManager;
   private AdapterView.OnItemClickListener itemClickListener;
   /**
    * Task queued on activeManager by reload and by event handling to load the current folder's
    * books.
    */
   final NamedTask activeCallback;

   /**
    * Creates single click listeners that every row shares, hooks the category list's item clicks,
    * and registers a StatusCallback with ActivationManager. Handler(Callback) binds to the
    * constructing thread's looper, so building the adapter on the UI thread keeps handleMessage's
    * view work on that thread.
    */
   public BookShelfAdapter(Context context, ShelfBooksListView booksListView, TextView titleView, BookShelfView shelfView) {
      this.deleteClickListener = new DeleteClickListener(this);
      this.openClickListener = new OpenClickListener(this);
      this.longClickListener = new ItemLongClickListener(this);
      this.location = new int[2];
      this.dragViews = new ArrayList();
      this.itemClickListener = new CategoryClickListener(this);
      this.activeCallback = new ShelfLoadTask(this);
      this.shelfView = shelfView;
      this.listView = shelfView.getCategoryListView();
      this.listView.setOnItemClickListener(this.itemClickListener);
      this.textPaint = new Paint();
      this.textPaint.setTextSize(20.0F);
      this.handler = new Handler(this);
      String looperMessage = "mHandler.getLooper()=" + this.handler.getLooper();
      this.context = context;
      this.inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
      this.emptyView = (ViewGroup)this.inflater.inflate(R.layout.shelfbookslistempty, (ViewGroup)null);
      // MATCH_PARENT in both directions, so the empty view fills the list when getView returns it
      // as the only row.
      this.emptyView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
      this.booksListView = booksListView;
      this.titleView = titleView;
      this.covers = new ArrayList();
      // Seeds covers with a single placeholder, so getCount reports one row before the first load
      // arrives.
      this.covers.add(BookItem.newEmpty());
      this.coverManager = BookIconFactory.getInstance();
      this.statusCallback = new StatusCallback(this);
      this.activeBooks = ActivationManager.getInstance();
      this.activeBooks.registerListener(this.statusCallback);
      this.netDiskManager = NetDiskPage.getInstance(this.context);
      this.shelfData = ConfigManager.getInstance(this.context);
   }

   /**
    * Finds the BookDownloadView bound to previewItem in a row built by getView by comparing
    * identity with each ItemHolder.item. Returns null when the row is null, has no RowHolder tag,
    * or does not hold the item.
    */
   public static BookDownloadView findDownloadView(PreviewItem previewItem, View rowView) {
      if(rowView != null) {
         RowHolder holder = (RowHolder)rowView.getTag();
         if(holder != null) {
            for(int i = 0; i < holder.items.size(); ++i) {
               ItemHolder itemHolder = (ItemHolder)holder.items.get(i);
               if(previewItem == itemHolder.item) {
                  return itemHolder.downloadView;
               }
            }

            return null;
         }
      }

      return null;
   }

   // Returns the parent directory of a path, or null when there is none or the path ends with a separator.
   public static String getParentPath(String path) {
      // index starts at 2 so that a drive path with no separator, such as C:book on a backslash
      // system, returns C:. On a '/' system prefixLength is always 0, so index is simply the last
      // separator.
      int index = 2;
      int length = path.length();
      int prefixLength;
      if(File.separatorChar == '\\' && length > 2 && path.charAt(1) == ':') {
         prefixLength = 2;
      } else {
         prefixLength = 0;
      }

      int lastIndex = path.lastIndexOf(File.separatorChar);
      if(lastIndex != -1 || prefixLength <= 0) {
         index = lastIndex;
      }

      // With '/', /books/a.pdf has its last separator at 6 and returns /books, while a.pdf has
      // none and returns null.
      if(index == -1 || path.charAt(length - 1) == File.separatorChar) {
         return null;
      }

      // When the only separator is the leading one, the root itself is kept: /a.pdf returns /
      // rather than an empty string.
      if(path.indexOf(File.separatorChar) == index && path.charAt(prefixLength) == File.separatorChar) {
         return path.substring(0, index + 1);
      }

      return path.substring(0, index);
   }

   /**
    * Shows the item's status text as the message, with the file name wrapped in the two bookname
    * strings as the title. Retry hands the item to RetryClickListener and back goes to
    * BackClickListener; the dialog can also be cancelled.
    */
   static void showRetryDialog(BookShelfAdapter adapter, BookItem item) {
      String title = adapter.context.getText(R.string.bookname_left) + item.getFileName()
            + adapter.context.getText(R.string.bookname_right);
      String message = item.getStatusText();
      CharSequence retryText = adapter.context.getText(R.string.notify_retry);
      CharSequence backText = adapter.context.getText(R.string.notify_back);
      AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
      builder.setTitle(title).setMessage(message).setCancelable(true)
            .setPositiveButton(retryText, new RetryClickListener(adapter, item))
            .setNeutralButton(backText, new BackClickListener(adapter));
      builder.create().show();
   }

   /**
    * Turns an ActivationManager event into work for this adapter. Many branches post handler
    * messages so that view changes happen in handleMessage, while a few call views or selectFolder
    * directly. MountScaning is ignored, and any event not named in a branch falls to the last one,
    * which reloads the current folder.
    */
   static void onActiveEvent(BookShelfAdapter adapter, ActiveEvent event) {
      String eventMessage = "setMessageNotify type=" + event;
      // NoStoreDisk and NoPdf only show their empty note.
      if(ActiveEvent.NoStoreDisk != event && ActiveEvent.NoPdf != event) {
         if(ActiveEvent.RecentTops == event) {
            // The recent book is moved only when sortType is 1: to the front for a positive
            // sortAscDesc, after the last real PDF for a negative one. The rows are then redrawn
            // with message 7.
            if(adapter.covers != null && adapter.sortType == 1) {
               BookItem recent = adapter.activeBooks.getRecentBook();
               if(recent != null) {
                  // The remove comes before the insert so the book never appears twice in covers.
                  adapter.covers.remove(recent);
                  if(adapter.sortAscDesc > 0) {
                     adapter.covers.add(0, recent);
                  } else if(adapter.sortAscDesc < 0) {
                     int i;
                     // This scans back from the end for the last real PDF, skipping placeholders.
                     // With real PDFs A and B followed by two empties, it stops at B (index 1) and
                     // inserts after it, giving A, B, recent, empty, empty. If nothing qualifies,
                     // the book goes to index 0.
                     int insertIndex = i = adapter.covers.size() - 1;
                     for(; i >= 0; i--) {
                        FileType fileType = ((BookItem)adapter.covers.get(i)).getType();
                        ItemState state = ((BookItem)adapter.covers.get(i)).getItemState();
                        if(fileType == FileType.Pdf && state != ItemState.Empty) {
                           break;
                        }

                        insertIndex--;
                     }

                     adapter.covers.add(insertIndex + 1, recent);
                  }
               }

               // Posted even when getRecentBook returned null, so the shelf redraws either way.
               Message message = Message.obtain();
               message.what = 7;
               message.arg1 = adapter.layerElemNum;
               message.arg2 = adapter.layersNum;
               adapter.handler.sendMessage(message);
            }
         } else if(ActiveEvent.MountScaning != event) {
            if(ActiveEvent.MountScanOver == event) {
               // Message 13 prompts for the current folder's password when that folder is still
               // locked.
               adapter.handler.sendEmptyMessage(13);
            } else if(ActiveEvent.ReDrawItem == event) {
               Message message = Message.obtain();
               message.what = 7;
               adapter.handler.sendMessage(message);
            } else if(ActiveEvent.NewCategory == event) {
               Message message = Message.obtain();
               message.what = 8;
               adapter.handler.sendMessage(message);
            } else if(ActiveEvent.ShowNetDiskFile == event) {
               // The file list is read here and posted with message 10 only while the net-disk
               // folder is current.
               if(adapter.isNetDiskSelected()) {
                  Message message = Message.obtain();
                  message.what = 10;
                  message.obj = adapter.netDiskManager.getFiles();
                  adapter.handler.sendMessage(message);
               }
            } else if(ActiveEvent.NetDiskDownloadFileComplete == event) {
               // A finished download reloads the shelf only when a local folder is being shown.
               if(!adapter.isNetDiskSelected()) {
                  adapter.activeManager.enqueue(adapter.activeCallback, RefreshType.ClearSelfSame);
               }
            } else if(ActiveEvent.DeleteNetDiskFile == event) {
               if(adapter.activeBooks != null) {
                  // getTarget is read as the deleted BookItem here and as a VirtualFolder for
                  // NetDiskLoginSuccess below, so each event depends on activeBooks holding the
                  // matching type.
                  BookItem deleted = (BookItem)adapter.activeBooks.getTarget();
                  if(deleted != null && adapter.isNetDiskSelected()) {
                     adapter.covers.remove(deleted);
                     // fillEmptySlots fills the gap the removed book left, so rows stay full
                     // before the redraw.
                     adapter.fillEmptySlots();
                     Message message = Message.obtain();
                     message.what = 7;
                     adapter.handler.sendMessage(message);
                  }
               }
            } else if(ActiveEvent.NetDiskNeedLogin == event) {
               adapter.shelfView.showLoginDialog();
            } else if(ActiveEvent.NetDiskLoginSuccess == event) {
               if(adapter.activeBooks != null) {
                  VirtualFolder folder = (VirtualFolder)adapter.activeBooks.getTarget();
                  if(folder != null) {
                     adapter.selectFolder(folder);
                  }
               }
            } else if(ActiveEvent.TrySearchingNetDisk == event) {
               // Messages 11 and 12 show net-disk notes, and the listing error note appears only
               // while the net-disk folder is current.
               adapter.handler.sendEmptyMessage(11);
            } else if(ActiveEvent.NetDiskListFileError == event) {
               if(adapter.isNetDiskSelected()) {
                  adapter.handler.sendEmptyMessage(12);
               }
            } else {
               // DeleteCategory posts 9 to fall back to the default folder, then goes on to the
               // reload below like every other unnamed event.
               if(ActiveEvent.DeleteCategory == event) {
                  Message message = Message.obtain();
                  message.what = 9;
                  adapter.handler.sendMessage(message);
               }

               if(adapter.activeManager != null) {
                  VirtualFolder folder = adapter.shelfData.getCurrentFolder();
                  // A folder with a stored password that is not yet unlocked is never loaded; the
                  // count drops to 0 and the NoPdf note is shown instead. getPassword must return
                  // non-null, since length is called on the result.
                  if(folder != null && AppSettings2.getPassword(adapter.context, folder.getName()).length() > 0 && !folder.isUnlocked()) {
                     adapter.updateTitleCount(0);
                     adapter.refreshTitleVisibility();
                     adapter.showEmptyMessage(ActiveEvent.NoPdf);
                  } else if(ActiveEvent.SearchTxt == event) {
                     adapter.activeManager.enqueue(adapter.activeCallback, RefreshType.AtLast);
                  } else {
                     adapter.activeManager.enqueue(adapter.activeCallback, RefreshType.ClearSelfSame);
                  }
               }
            }
         }
      } else {
         adapter.showEmptyMessage(event);
      }
   }

   /**
    * Picks the note string for an empty-state event and posts message 5, which shows the note and
    * cuts covers down to one placeholder. An event with no mapping posts a null obj, which case 5
    * turns into an empty note.
    */
   private void showEmptyMessage(ActiveEvent event) {
      Message message = Message.obtain();
      message.what = 5;
      if(ActiveEvent.NoStoreDisk == event) {
         message.obj = this.context.getString(R.string.bookdown_dealing_nofindstore);
      } else if(ActiveEvent.NoPdf == event) {
         message.obj = this.context.getString(R.string.record_no_founds);
      } else if(ActiveEvent.NoPdfSearchPath == event) {
         message.obj = this.context.getString(R.string.record_no_filter_founds);
      } else if(ActiveEvent.NoPdfSearchTxt == event) {
         message.obj = this.context.getString(R.string.record_no_filter_name_founds);
      } else if(ActiveEvent.NoPdfCategory == event) {
         message.obj = this.context.getString(R.string.record_category_no_founds);
      } else if(ActiveEvent.NoPdfCategorySetpath == event) {
         message.obj = this.context.getString(R.string.record_category_no_filter_founds);
      } else if(ActiveEvent.NoPdfCategorySearchSetpath == event) {
         message.obj = this.context.getString(R.string.record_category_filter_name_founds);
      } else if(ActiveEvent.NoNetDiskFile == event) {
         message.obj = this.context.getString(R.string.netdisk_no_file);
      } else if(ActiveEvent.TrySearchingNetDisk == event) {
         message.obj = this.context.getString(R.string.netdisk_getdata_hardly);
      } else if(ActiveEvent.NetDiskListFileError == event) {
         message.obj = this.context.getString(R.string.netdisk_cannotgetfile);
      } else {
         String unknownMessage = "upEmptyDateView msg=" + event;
      }

      this.handler.sendMessage(message);
   }

   /**
    * Writes the folder title, or the folder name when the title is null, followed by the count in
    * brackets; a title Novels with count 12 gives Novels ( 12 ). A null folder leaves the text
    * unchanged.
    */
   private void updateTitle(VirtualFolder folder, int count) {
      if(folder != null) {
         String title = folder.getTitle();
         String text = title == null ? folder.getName() : title;
         this.titleView.setText(text + " ( " + count + " ) ");
      }

   }

   // In list mode, sorts the covers by folder and marks the first item of each folder group.
   private void sortCovers(ArrayList items) {
      if(1 != this.displayMode) {
         // lastGroupKey is reset so the first item with a path always starts a group.
         this.lastGroupKey = null;
         for(BookItem item : (ArrayList<BookItem>)items) {
            item.setGroupHead(false);
         }

         // In list mode the PathComparator order replaces the order fillEmptySlots produced. The
         // head marking below relies on items with the same parent path being next to each other.
         Collections.sort(items, new PathComparator(this));
         for(BookItem item : (ArrayList<BookItem>)items) {
            // Items without a path are skipped and never become group heads.
            if(item.getFilePath() != null) {
               String parentPath = getParentPath(item.getFilePath());
               // With /a/x, /a/y and /b/z in that order, x and z become heads, because their
               // parent paths differ from the one before them.
               if(!parentPath.equals(this.lastGroupKey)) {
                  item.setGroupHead(true);
                  this.lastGroupKey = parentPath;
               }
            }
         }
      }

   }

   private void updateTitleCount(int count) {
      this.updateTitle(this.shelfData.getCurrentFolder(), count);
   }

   /**
    * The ActionDialog is built once and then reused. Each call rebinds all three buttons to a new
    * BookMenuClickListener for the given item, so the buttons always act on the book opened last.
    */
   static void showBookMenu(BookShelfAdapter adapter, BookItem item) {
      if(adapter.menuDialog == null) {
         adapter.menuDialog = new ActionDialog(adapter.context);
         adapter.menuDialog.setTitle(R.string.bm_menu_item01);
         adapter.menuDialog.setContentLayout(R.layout.book_manager_dialog_content);
      }

      Button infoButton = (Button)adapter.menuDialog.findViewById(R.id.book_info);
      Button removeButton = (Button)adapter.menuDialog.findViewById(R.id.book_remove);
      Button renameButton = (Button)adapter.menuDialog.findViewById(R.id.book_rename);
      BookMenuClickListener clickListener = new BookMenuClickListener(adapter, item);
      infoButton.setOnClickListener(clickListener);
      removeButton.setOnClickListener(clickListener);
      renameButton.setOnClickListener(clickListener);
      adapter.menuDialog.show();
   }

   static void requestEmptyMessage(BookShelfAdapter adapter, ActiveEvent event) {
      adapter.showEmptyMessage(event);
   }

   /**
    * Clears select mode directly, without the tip bookkeeping of setSelectMode, makes the folder
    * current and asks the listener to reload; setListener must have run first.
    */
   private void selectFolderAndRefresh(VirtualFolder folder) {
      this.categorySelectMode = false;
      this.shelfData.setCurrentFolder(folder);
      this.listener.onDataChanged();
   }

   /**
    * Fills the shared empty view. The two no-books notes switch to the illustrated tips: folder
    * type 4097 gets the import and shelf tips, and any other folder gets the category tip. Any
    * other note is shown as plain text with every tip hidden. The title count goes to 0 either
    * way.
    */
   private void showEmptyView(String note) {
      TextView noteView = (TextView)this.emptyView.findViewById(R.id.shelfbookslistempty_note);
      View shelfEmptyTip = this.emptyView.findViewById(R.id.tip_bookshelf_empty);
      View categoryEmptyTip = this.emptyView.findViewById(R.id.tip_bookshelf_category_empty);
      View importTip = this.shelfView.findViewById(R.id.tip_book_import);
      if(!this.context.getString(R.string.record_category_no_founds).equals(note)
            && !this.context.getString(R.string.record_no_founds).equals(note)) {
         noteView.setVisibility(0);
         shelfEmptyTip.setVisibility(8);
         categoryEmptyTip.setVisibility(8);
         importTip.setVisibility(8);
         noteView.setText(note);
      } else {
         noteView.setVisibility(8);
         // getCurrentFolder must be non-null when a no-books note arrives.
         if(this.shelfData.getCurrentFolder().getType() == 4097) {
            importTip.setVisibility(0);
            shelfEmptyTip.setVisibility(0);
            categoryEmptyTip.setVisibility(8);
         } else {
            importTip.setVisibility(8);
            shelfEmptyTip.setVisibility(8);
            categoryEmptyTip.setVisibility(0);
         }
      }

      this.updateTitleCount(0);
   }

   /**
    * Changes only the current folder, with no reload; callers that want its books use
    * selectFolderAndRefresh.
    */
   private void selectFolder(VirtualFolder folder) {
      this.shelfData.setCurrentFolder(folder);
   }

   /**
    * The title is visible only in cover mode 1 with a folder present; list mode hides it.
    */
   private void updateTitleVisibility(VirtualFolder folder) {
      if(folder != null && this.displayMode == 1) {
         this.titleView.setVisibility(0);
      } else {
         this.titleView.setVisibility(8);
      }
   }

   // Shows the move tip in select mode (at most three times) and counts its dismissals.
   private void updateTipOverlay(boolean show) {
      // The context must be a MainActivity, because the cast here is unconditional.
      View tipView = ((MainActivity)this.context).getClassificationToastView();
      if(show) {
         int moveTime = AppSettings2.getMoveTime(this.context);
         // moveTipShown stops the tip from coming back in this process once it has been dismissed.
         if(!AppSettings2.moveTipShown && moveTime < 3 && tipView != null && 8 == tipView.getVisibility()) {
            tipView.setVisibility(0);
            tipView.setOnTouchListener(new TipTouchListener(this, moveTime, tipView));
         }
      } else if(tipView != null && tipView.getVisibility() == 0) {
         // Hiding a visible tip counts as one showing: a moveTime of 2 becomes 3, and from then on
         // the show branch no longer displays it.
         int moveTime = AppSettings2.getMoveTime(this.context);
         AppSettings2.moveTipShown = true;
         AppSettings2.saveMoveTime(this.context, moveTime + 1);
         tipView.setVisibility(8);
      }

   }

   /**
    * Empties the shelf. With covers empty, fillEmptySlots adds a single ItemState.Empty item,
    * getCount then returns 1, and getView renders that one row.
    */
   private void reloadCovers() {
      this.covers.clear();
      this.fillEmptySlots();
      this.notifyDataSetChanged();
   }

   // Sorts the covers and pads or trims empty placeholders so that the shelf rows are filled.
   private void fillEmptySlots() {
      int index = 0;
      String sizeMessage = "sort() before size = " + this.covers.size();
      // An empty list gets one Empty item and no padding, so getCount reports one row for it.
      if(this.covers.size() == 0) {
         BookItem emptyItem = BookItem.createWithState(ItemState.Empty);
         this.covers.add(emptyItem);
      } else if(1 != this.covers.size() || ItemState.Empty != ((BookItem)this.covers.get(0)).getItemState()) {
         if(1 < this.covers.size()) {
            // The sort settings are static fields on BookItem, so they are set just before
            // Collections.sort runs.
            BookItem.sortOrder = this.sortAscDesc;
            BookItem.sortType = this.sortType;
            String sortMessage = "CoverObject mflagAscDesc==" + BookItem.sortOrder + "," + BookItem.sortType;
            Collections.sort(this.covers);
         }

         // pageSize is one full screen. With 3 items per row and 2 rows it is 6, and a list of 4
         // gets 2 placeholders appended.
         int pageSize = this.layerElemNum * this.layersNum;
         int size = this.covers.size();
         int toAdd;
         int toRemove;
         if(size < pageSize) {
            toAdd = pageSize - size;
            toRemove = 0;
         } else if(size > pageSize) {
            // Placeholders are counted with isPdfEmpty, and only items that pass this test are
            // ever removed below.
            int emptyCount = 0;
            for(int i = 0; i < size; i++) {
               emptyCount = ((BookItem)this.covers.get(i)).isPdfEmpty() ? emptyCount + 1 : emptyCount;
            }

            // When real books exceed a page, only the last row is completed. With 8 real books and
            // 2 placeholders at 3 per row, 8 % 3 is 2, so one placeholder is needed and one is
            // removed, leaving 9 items in 3 rows.
            if(size - emptyCount > pageSize) {
               int remainder = (size - emptyCount) % this.layerElemNum;
               int needed;
               if(remainder == 0) {
                  needed = 0;
               } else {
                  needed = this.layerElemNum - remainder;
               }

               if(needed < emptyCount) {
                  toRemove = emptyCount - needed;
                  toAdd = 0;
               } else {
                  toAdd = needed - emptyCount;
                  toRemove = 0;
               }
            } else {
               // When real books fit in a page, the list becomes exactly one page. With 5 real
               // books and 3 placeholders, one is needed and two are removed, leaving 6.
               int needed = pageSize - (size - emptyCount);
               if(needed < emptyCount) {
                  toRemove = emptyCount - needed;
                  toAdd = 0;
               } else {
                  toAdd = needed - emptyCount;
                  toRemove = 0;
               }
            }
         } else {
            toRemove = 0;
            toAdd = 0;
         }

         // A positive delta appends placeholders at the end. A negative delta removes that many
         // placeholders, scanning from the front of the sorted list.
         int delta = toAdd - toRemove;
         if(delta > 0) {
            for(; index < delta; index++) {
               this.covers.add(BookItem.newEmpty());
            }
         } else {
            for(; delta != 0 && index < this.covers.size(); index++) {
               if(((BookItem)this.covers.get(index)).isPdfEmpty()) {
                  this.covers.remove(index);
                  // Stepping index back after a removal revisits the slot that the next item has
                  // shifted into.
                  index--;
                  delta++;
               }
            }
         }
      }

   }

   /**
    * Rebuilds the category list from a copy of shelfData's folders, attaching a new FolderObserver
    * to each folder on every call, then checks and scrolls to the current folder. shelfAdapter is
    * assigned here, and refresh depends on it.
    */
   private void refreshCategories() {
      ArrayList folders = new ArrayList();
      folders.addAll(this.shelfData.getFolders());
      for(VirtualFolder folder : (ArrayList<VirtualFolder>)folders) {
         folder.addObserver(new FolderObserver(this));
      }

      this.shelfAdapter = this.shelfView.getCategoryAdapter();
      this.shelfAdapter.setFolders(folders);
      VirtualFolder current = this.shelfData.getCurrentFolder();
      if(this.shelfAdapter != null && this.listView != null) {
         int currentIndex = this.shelfData.getCurrentIndex();
         this.listView.setSelection(currentIndex);
         this.listView.setItemChecked(currentIndex, true);
         this.updateTitleVisibility(current);
         // The category adapter is notified only while the list is on screen.
         if(this.listView.isShown()) {
            this.shelfAdapter.notifyDataSetChanged();
         }
      }

   }

   /**
    * Static helpers that null a drag field through an adapter reference; both always return null.
    */
   static LinearLayout clearDragLayout(BookShelfAdapter adapter) {
      adapter.dragLayout = null;
      return null;
   }

   static ImageView clearDragImage(BookShelfAdapter adapter) {
      adapter.dragImage = null;
      return null;
   }

   /**
    * Sets the mode with no redraw; setTypeMode goes through message 3, which rebuilds rows for a
    * new mode.
    */
   public final void setDisplayMode(int mode) {
      this.displayMode = mode;
   }

   /**
    * A zero width or height is replaced from the display metrics during ACTION_MOVE.
    */
   public final void setScreenSize(int width, int height) {
      this.screenWidth = width;
      this.screenHeight = height;
   }

   /**
    * Posts message 3, with the mode and grid size in a Bundle, only when the grid size differs
    * from the current one. A new typeMode with the same grid size posts nothing. Case 3 switches
    * layouts when the mode changed.
    */
   public final void setTypeMode(int typeMode, int layerElemNum, int layersNum) {
      String typeMessage = "setTypeMode type=" + typeMode + "|layerElemNum=" + layerElemNum + "|layersNum=" + layersNum;
      if(-1 == this.layerElemNum) {
         int currentLayersNum = this.layersNum;
      }

      if(this.layerElemNum != layerElemNum || this.layersNum != layersNum) {
         Message message = Message.obtain();
         message.what = 3;
         Bundle data = new Bundle();
         data.putInt("TypeMode", typeMode);
         data.putInt("LayerElemNum", layerElemNum);
         data.putInt("LayersNum", layersNum);
         message.setData(data);
         this.handler.sendMessage(message);
      }

   }

   /**
    * The first call, while either grid value is still -1, only stores all four values and redraws
    * nothing. Later calls post message 1 when any value changed. The sort fields change at once,
    * but the grid size changes only when the handler runs, just before fillEmptySlots re-sorts and
    * re-pads.
    */
   public final void setSortType(int layerElemNum, int layersNum, int sortType, int sortAscDesc) {
      if(-1 != this.layerElemNum && -1 != this.layersNum) {
         if(this.layerElemNum != layerElemNum || this.layersNum != layersNum || this.sortType != sortType || this.sortAscDesc != sortAscDesc) {
            String sortMessage = "sortType,sortAsceDes==" + sortType + "," + sortAscDesc;
            this.sortType = sortType;
            this.sortAscDesc = sortAscDesc;
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = layerElemNum;
            message.arg2 = layersNum;
            this.handler.sendMessage(message);
         }
      } else {
         String sortMessage = "sortType,sortAsceDes==" + sortType + "," + sortAscDesc;
         this.layerElemNum = layerElemNum;
         this.layersNum = layersNum;
         this.sortType = sortType;
         this.sortAscDesc = sortAscDesc;
      }

   }

   // Shows a floating copy of the dragged book above all windows.
   public final void startDrag(Drawable drawable, int[] position, BookItem item) {
      // Shelf dragging stays off until onTouchDrag sees ACTION_UP or ACTION_CANCEL.
      this.shelfView.setDragEnabled(false);
      this.dragParams = new WindowManager.LayoutParams();
      // Gravity 51 is TOP|LEFT, so x and y are offsets from the screen's top-left; the 2-pixel
      // shift matches the one applied on ACTION_MOVE.
      this.dragParams.gravity = 51;
      this.dragParams.x = position[0] - 2;
      this.dragParams.y = position[1] - 2;
      this.dragParams.width = -2;
      this.dragParams.height = -2;
      // 408 combines FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE, FLAG_KEEP_SCREEN_ON and
      // FLAG_LAYOUT_IN_SCREEN, so the floating image takes no touches itself; -3 is
      // PixelFormat.TRANSLUCENT.
      this.dragParams.flags = 408;
      this.dragParams.format = -3;
      this.dragParams.windowAnimations = android.R.anim.slide_in_left;
      this.dragLayout = new LinearLayout(this.context);
      this.dragImage = new ImageView(this.context);
      this.dragImage.setBackgroundDrawable(drawable);
      // Each layout is recorded so removeDragViews can remove every window added, even when
      // startDrag ran more than once before a drop.
      this.dragViews.add(this.dragLayout);
      this.windowManager = (WindowManager)this.context.getSystemService("window");
      this.dragLayout.addView(this.dragImage);
      // The tag carries the BookItem to the drop, where onTouchDrag reads it for the delete
      // dialog.
      this.dragImage.setTag(item);
      this.windowManager.addView(this.dragLayout, this.dragParams);
   }

   public final void setListener(ShelfListener listener) {
      this.listener = listener;
   }

   /**
    * Acts on a category click according to folder type and mode. The net-disk folder, type 65537,
    * opens, lists or uploads to the net disk. In select mode an ordinary folder receives the
    * selected books. Type 1048577 opens the new-category dialog. Any other folder becomes current,
    * behind a password dialog while it is locked.
    */
   public final void onFolderClick(VirtualFolder folder) {
      int index = 0;
      // Clicking the current folder again does nothing in select mode. Outside select mode it does
      // nothing unless the folder is the net-disk one or is still locked, in which case it lists
      // again or prompts again.
      if(this.shelfData.isCurrentFolder(folder)) {
         if(this.categorySelectMode || folder.getType() != 65537
               && (AppSettings2.getPassword(this.context, folder.getName()).length() == 0 || folder.isUnlocked())) {
            return;
         }
      }

      if(folder.getType() == 65537) {
         // Offline, the net-disk folder is still selected, showing the no-file note, but only
         // outside select mode; the session is marked logged out in both cases.
         if(!this.netConnected) {
            if(!this.categorySelectMode) {
               this.selectFolder(folder);
               this.updateTitle(folder, 0);
               this.updateTitleVisibility(folder);
               this.showEmptyMessage(ActiveEvent.NoNetDiskFile);
            }

            NetDiskSession.setLoggedIn(false);
            AppState.showToast(this.context, this.context.getString(R.string.netdisk_netunconnect));
         } else if(this.categorySelectMode) {
            // Re-checks the current folder's row, so the tapped net-disk row does not stay
            // highlighted during an upload choice.
            this.listView.setItemChecked(this.shelfData.getCurrentIndex(), true);
            ArrayList selected = new ArrayList();
            int selectedCount = 0;
            for(int i = 0; i < this.covers.size(); i++) {
               BookItem item = (BookItem)this.covers.get(i);
               if(item.isSelected()) {
                  selected.add(item);
                  selectedCount++;
                  item.setSelected(false);
               }
            }

            // Returning here skips refresh and updateToolbar, so select mode stays on and the user
            // can pick books.
            if(selectedCount == 0) {
               AppState.showToast(this.context, this.context.getString(R.string.no_book_selected));
               return;
            }

            // When logged in, the target dialog opens with 17; when logged out, the net-disk page
            // opens with 16. Each happens only while no upload is running, otherwise showBusy(1)
            // is called.
            if(NetDiskSession.isLoggedIn()) {
               if(!NetDiskPage.isUploading()) {
                  this.netDiskManager.setSelected(selected);
                  new NetDiskSelectDialog(this.context, 17).show();
               } else {
                  NetDiskPage.showBusy(1);
               }
            } else if(!NetDiskPage.isUploading()) {
               this.netDiskManager.setSelected(selected);
               this.netDiskManager.open(this.context, 16, null);
            } else {
               NetDiskPage.showBusy(1);
            }

            // refresh leaves select mode and reloads, however the upload step went.
            this.refresh();
         } else {
            // Online browsing shows the no-file note at once as the current content. When logged
            // in the listing is refreshed; otherwise the folder is stored as event data and the
            // page opens with 17.
            this.selectFolder(folder);
            this.updateTitle(folder, 0);
            this.updateTitleVisibility(folder);
            this.showEmptyMessage(ActiveEvent.NoNetDiskFile);
            if(NetDiskSession.isLoggedIn()) {
               this.netDiskManager.refresh();
            } else {
               this.activeBooks.setEventData(folder);
               this.netDiskManager.open(this.context, 17, null);
            }
         }

         this.shelfView.updateToolbar();
      } else if(this.categorySelectMode && folder.getType() != 1048577) {
         this.listView.setItemChecked(this.shelfData.getCurrentIndex(), true);
         // Books shown from the net disk are only tagged with the target folder name here.
         // NetDiskPage.startMove is called only when online, logged in and no move is already
         // running.
         if(this.isNetDiskSelected()) {
            ArrayList selected = new ArrayList();
            String folderName = folder.getName();
            int selectedCount = 0;
            for(BookItem item : (ArrayList<BookItem>)this.covers) {
               if(item.isSelected()) {
                  item.setCustomize(folderName);
                  item.setSelected(false);
                  selected.add(item);
                  selectedCount++;
               }
            }

            if(selectedCount == 0) {
               AppState.showToast(this.context, this.context.getString(R.string.no_book_selected));
            } else {
               if(!this.netConnected) {
                  NetDiskSession.setLoggedIn(false);
                  AppState.showToast(this.context, this.context.getString(R.string.netdisk_netunconnect));
               } else if(NetDiskSession.isLoggedIn()) {
                  if(!NetDiskPage.isMoving()) {
                     this.netDiskManager.setSelected(selected);
                     folder.getName();
                     NetDiskPage.startMove();
                  } else {
                     NetDiskPage.showBusy(2);
                  }
               }

               this.shelfView.updateToolbar();
               // Message 7 redraws so the cleared check marks disappear.
               this.handler.sendEmptyMessage(7);
            }
         } else {
            String folderName = folder.getName();
            int selectedCount = 0;
            for(BookItem item : (ArrayList<BookItem>)this.covers) {
               selectedCount = item.isSelected() ? selectedCount + 1 : selectedCount;
            }

            if(selectedCount == 0) {
               AppState.showToast(this.context, this.context.getString(R.string.no_book_selected));
            } else {
               // Larger selections are moved in the background.
               if(selectedCount > 10) {
                  ArrayList selected = new ArrayList();
                  for(BookItem item : (ArrayList<BookItem>)this.covers) {
                     if(item.isSelected()) {
                        selected.add(item);
                     }
                  }

                  new MoveBooksTask(this.context, folderName, this).execute(new ArrayList[]{selected});
               } else {
                  // Ten or fewer books are saved one at a time on this thread, and refresh then
                  // reloads the shelf.
                  for(; index < this.covers.size(); index++) {
                     BookItem item = (BookItem)this.covers.get(index);
                     if(item.isSelected()) {
                        item.setCustomizeAndSave(folderName);
                     }
                  }

                  this.refresh();
               }

               this.shelfView.updateToolbar();
            }
         }
      } else if(folder.getType() == 1048577) {
         this.listView.setItemChecked(this.shelfData.getCurrentIndex(), true);
         new NewCategoryDialog(this.context).show();
      } else {
         this.shelfView.updateToolbar();
         this.shelfView.clearSearch();
         // A locked folder shows PasswordDialog and becomes current without a reload. The NoPdf
         // note is posted, and when the handler runs it replaces the searching note set below.
         if(AppSettings2.getPassword(this.context, folder.getName()).length() > 0) {
            if(!folder.isUnlocked()) {
               new PasswordDialog(this.context, folder).show();
               this.selectFolder(folder);
               this.showEmptyMessage(ActiveEvent.NoPdf);
            } else {
               this.selectFolderAndRefresh(folder);
            }
         } else {
            this.selectFolderAndRefresh(folder);
         }

         this.updateTitle(folder, 0);
         this.updateTitleVisibility(folder);
         // The searching note and a zero count appear at once and stay until later messages
         // replace them.
         this.showEmptyView(this.context.getString(R.string.record_being_search));
      }

   }

   /**
    * Removes every recorded floating layout and clears the drag fields; onTouchDrag treats a null
    * dragImage as no drag in progress. Does nothing when dragLayout is already null.
    */
   private void removeDragViews() {
      if(this.dragLayout != null) {
         for(int i = 0; i < this.dragViews.size(); i++) {
            this.windowManager.removeView((View)this.dragViews.get(i));
         }

         this.dragViews.clear();
         this.dragLayout = null;
         this.dragImage = null;
      }
   }

   // Moves the dragged book and drops it on a category or the recycle corner.
   public final boolean onTouchDrag(MotionEvent event) {
      // Returns true only while a drag image exists; without one, only ACTION_DOWN is used, to
      // record the finger offset.
      int action = event.getAction();
      this.touchX = event.getX();
      this.touchY = event.getY();
      boolean handled;
      if(this.dragImage != null) {
         switch(action) {
         // ACTION_UP first tries a drop on a visible category row.
         case 1:
            this.shelfView.setDragEnabled(true);
            if(this.dragImage != null && this.listView.isShown()) {
               ImageView image = this.dragImage;
               double maxDistance = 0.0D;
               boolean overlapped = false;
               for(int i = 0; i < this.listView.getChildCount(); i++) {
                  View childAt = this.listView.getChildAt(i);
                  Rect visibleRect = new Rect();
                  childAt.getGlobalVisibleRect(visibleRect);
                  // Rows whose global visible rectangle starts at 0,0 are skipped.
                  if(childAt != null && (visibleRect.left != 0 || visibleRect.top != 0)) {
                     // The test rectangle is one image width shifted right by half a width and
                     // covers the image's top half. An image of 100 by 140 at 200,300 spans 250 to
                     // 350 across and 300 to 370 down.
                     Rect dragRect = new Rect(this.dragParams.x + image.getWidth() / 2, this.dragParams.y,
                           this.dragParams.x + image.getWidth() / 2 * 3, this.dragParams.y + image.getHeight() / 2);
                     Rect childRect = new Rect();
                     childAt.getGlobalVisibleRect(childRect);
                     int left = dragRect.left;
                     int top = dragRect.top;
                     int width = dragRect.right - dragRect.left;
                     int height = dragRect.bottom - dragRect.top;
                     int childLeft = childRect.left;
                     int childTop = childRect.top;
                     int childWidth = childRect.right - childRect.left;
                     int childHeight = childRect.bottom - childRect.top;
                     // Rectangles that only touch at an edge do not count as overlapping.
                     boolean intersects = !(left >= childLeft && left >= childWidth + childLeft)
                           && !(left <= childLeft && left + width <= childLeft)
                           && !(top >= childTop && top >= childTop + childHeight)
                           && !(top <= childTop && top + height <= childTop);
                     if(intersects) {
                        overlapped = true;
                        double dragLeft = dragRect.left;
                        double dragTop = dragRect.top;
                        double childRight = childRect.right;
                        double childBottom = childRect.bottom;
                        double dx = Math.abs(dragLeft - childRight);
                        double dy = Math.abs(dragTop - childBottom);
                        // Among overlapping rows, the winner is the one whose bottom-right corner
                        // is farthest from the test rectangle's top-left corner; on a tie, >=
                        // keeps the later row.
                        double distance = Math.sqrt(dy * dy + dx * dx);
                        if(distance >= maxDistance) {
                           this.hoverView = childAt;
                           maxDistance = distance;
                        }
                     }
                  }
               }

               // overlapped is set only in this pass, together with hoverView, so a row from an
               // earlier drop is never used. Category rows must be CategoryView instances for the
               // cast.
               if(overlapped && this.hoverView != null) {
                  VirtualFolder target = ((CategoryView)this.hoverView).getFolder();
                  VirtualFolder current = this.shelfData.getCurrentFolder();
                  boolean ignored = false;
                  // A drop on the new-category row or on the current folder just ends the drag.
                  if(target.getType() == 1048577) {
                     ignored = true;
                  } else if(current != null && current.equals(target)) {
                     ignored = true;
                  }

                  if(ignored) {
                     this.removeDragViews();
                     break;
                  }

                  // Shrinks the image to a tenth of its size around its centre over 500 ms. The
                  // break skips the removal below and leaves the floating image to
                  // DropAnimationListener along with the target folder.
                  Animation animation = new ScaleAnimation(1.0F, 0.1F, 1.0F, 0.1F, 1, 0.5F, 1, 0.5F);
                  animation.setDuration(500L);
                  this.dragImage.startAnimation(animation);
                  animation.setAnimationListener(new DropAnimationListener(this, target));
                  break;
               }
            }

            // When no category was hit, a drop in the recycle corner outside search mode offers
            // deletion. Net-disk books use mode 2 and need a connection; local books use mode 1.
            if(this.dragImage != null && this.listView.isShown()) {
               if(!this.shelfView.isSearchMode() && this.dragToRecycle) {
                  BookItem item = (BookItem)this.dragImage.getTag();
                  if(item != null) {
                     if(this.isNetDiskSelected()) {
                        if(!this.netConnected) {
                           NetDiskSession.setLoggedIn(false);
                           AppState.showToast(this.context, this.context.getString(R.string.netdisk_netunconnect));
                        } else {
                           new DeleteBooksDialog(this.context, item, 2).show();
                        }
                     } else {
                        new DeleteBooksDialog(this.context, item, 1).show();
                     }
                  }
               }

               this.removeDragViews();
               break;
            }

            this.removeDragViews();
            break;
         // ACTION_MOVE makes the image follow the finger at the offset taken on ACTION_DOWN, and
         // tests the recycle corner outside search mode.
         case 2: {
            int y = (int)this.touchY + this.touchOffsetY;
            int x = (int)this.touchX + this.touchOffsetX;
            this.dragParams.x = x - 2;
            this.dragParams.y = y - 2;
            this.windowManager.updateViewLayout(this.dragLayout, this.dragParams);
            int dragX = this.dragParams.x;
            int dragY = this.dragParams.y;
            if(!this.shelfView.isSearchMode()) {
               // The 60-pixel margin makes the corner trigger before the image reaches the screen
               // edge. On a 1080 by 1920 screen, an image of 100 by 140 at 930,1730 gives 1090 and
               // 1930 and turns recycling on.
               int right = dragX + this.dragImage.getWidth() + 60;
               int bottom = this.dragImage.getHeight() + dragY + 60;
               // The screen size is read from the display only when setScreenSize left it at 0,
               // and the context must be an Activity for that.
               if(this.screenWidth == 0) {
                  DisplayMetrics metrics = new DisplayMetrics();
                  ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                  this.screenWidth = metrics.widthPixels;
               }

               if(this.screenHeight == 0) {
                  DisplayMetrics metrics = new DisplayMetrics();
                  ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                  this.screenHeight = metrics.heightPixels;
               }

               // The bottom right corner of the screen acts as the recycle area.
               if(right > this.screenWidth && bottom > this.screenHeight) {
                  // The flag and its log line change only when the image enters or leaves the
                  // corner.
                  if(!this.dragToRecycle) {
                     this.dragToRecycle = true;
                     Log.d("DDDD", "Drag to recycle!!");
                  }
                  break;
               }

               if(this.dragToRecycle) {
                  this.dragToRecycle = false;
                  Log.d("DDDD", "Not Drag to recycle!!");
               }
            }
            break;
         }
         // ACTION_CANCEL ends the drag with no move and no delete.
         case 3:
            this.shelfView.setDragEnabled(true);
            this.removeDragViews();
            break;
         default:
            break;
         }

         handled = true;
      } else {
         switch(action) {
         case 0:
            // With no drag, ACTION_DOWN stores location minus the touch point, which ACTION_MOVE
            // adds back.
            this.touchOffsetX = this.location[0] - (int)this.touchX;
            this.touchOffsetY = this.location[1] - (int)this.touchY;
            break;
         default:
            break;
         }

         handled = false;
      }

      return handled;
   }

   /**
    * Shows the move tip when entering select mode and counts a dismissal when leaving it, then
    * stores the mode and returns it.
    */
   public final boolean setSelectMode(boolean selectMode) {
      this.updateTipOverlay(selectMode);
      this.categorySelectMode = selectMode;
      return this.categorySelectMode;
   }

   /**
    * Items that pass isPdfEmpty are always left unselected, so select-all never marks a
    * placeholder.
    */
   public final void setAllChecked(boolean checked) {
      for(BookItem item : (ArrayList<BookItem>)this.covers) {
         item.setSelected(!item.isPdfEmpty() && checked);
      }

   }

   /**
    * Flips each real book's selection; placeholders always end up unselected.
    */
   public final void invertSelection() {
      for(BookItem item : (ArrayList<BookItem>)this.covers) {
         item.setSelected(!item.isPdfEmpty() && !item.isSelected());
      }

   }

   /**
    * Sets each item's enabled flag, which getView reads to show or hide the delete button on Down
    * and Normal books.
    */
   public final void setAllDeleteSelected(boolean selected) {
      for(BookItem item : (ArrayList<BookItem>)this.covers) {
         item.setEnabled(selected);
      }

   }

   /**
    * Leaves select mode through setSelectMode, so a visible move tip is hidden and counted, then
    * asks the listener to reload and redraws the category list. The listener and shelfAdapter must
    * both be set, shelfAdapter by refreshCategories.
    */
   public final void refresh() {
      this.setSelectMode(false);
      this.listener.onDataChanged();
      this.shelfAdapter.notifyDataSetChanged();
   }

   // Queues the loading of the current folder's books.
   public final void reload() {
      // Does nothing while activeManager is null.
      if(this.activeManager != null) {
         this.activeManager.enqueue(this.activeCallback, RefreshType.ClearSelfSame);
      }
   }

   /**
    * Stores the state and notifies activeBooks even when nothing changed; getView reads
    * netConnected to pick the download state.
    */
   public final void setNetConnected(boolean connected) {
      if(this.netConnected != connected) {
         this.netConnected = connected;
      }

      this.activeBooks.notifyNetChanged();
   }

   /**
    * The net-disk folder is only redrawn from the covers already held, while any other folder is
    * reloaded through the listener.
    */
   public final void refreshView() {
      if(!this.isNetDiskSelected()) {
         this.listener.onDataChanged();
      } else {
         this.notifyDataSetChanged();
      }
   }

   public final void setPendingRefresh(boolean pendingRefresh) {
      this.pendingRefresh = pendingRefresh;
   }

   /**
    * Returns a new array of items per row and rows per page, each -1 before the first setSortType
    * call.
    */
   public final int[] getLayerSizes() {
      return new int[]{this.layerElemNum, this.layersNum};
   }

   public final ShelfListener getListener() {
      return this.listener;
   }

   /**
    * A single item always counts as one row, which is how the empty view gets shown. Otherwise the
    * count is covers divided by layerElemNum, so 9 items at 3 per row give 3 rows. After
    * fillEmptySlots, any list longer than one item is a multiple of layerElemNum, so no partial
    * row is dropped.
    */
   @Override
   public int getCount() {
      int size = this.covers.size();
      if(1 != size) {
         size = this.covers.size() / this.layerElemNum;
      }

      String countMessage = "getCount()=" + this.covers.size() + "|size=" + size;
      return size;
   }

   @Override
   public Object getItem(int position) {
      // An out-of-range row falls back to row 0 instead of throwing.
      if(position >= this.covers.size() / this.layerElemNum) {
         String errorMessage = "ERR:why getItem position > all list size|position=0mCoverObjectList.size()" + this.covers.size();
         position = 0;
      }

      // Copies one row's layerElemNum items into a RowItems; row 2 at 3 per row takes indices 6, 7
      // and 8.
      RowItems row = new RowItems(this);
      for(int i = 0; i < this.layerElemNum; i++) {
         BookItem item = (BookItem)this.covers.get(this.layerElemNum * position + i);
         row.items.add(item);
      }

      return row;
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   /**
    * Builds one shelf row. An empty list or a lone placeholder returns the shared empty view.
    * Otherwise a row layout with one child per item is reused or inflated, and each child is bound
    * to its BookItem: visibility by state, download progress, check icon, click targets, and
    * either a cover in grid mode or a folder label in list mode.
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewGroup result;
      if(this.covers.size() == 0 || this.covers.size() == 1 && ((BookItem)this.covers.get(0)).isPdfEmpty()) {
         // In list mode the empty view hides the folder hint and the row dividers; the branch
         // below restores both once books come back.
         if(2 == this.displayMode) {
            View hintView = this.shelfView.findViewById(R.id.book_folder_hint);
            if(hintView.getVisibility() == 0) {
               hintView.setVisibility(8);
            }

            if(this.booksListView.getDividerHeight() > 0) {
               this.booksListView.setDivider(new ColorDrawable(0));
               this.booksListView.setDividerHeight(0);
            }
         }

         result = this.emptyView;
      } else {
         // Any real book hides the import tip that showEmptyView may have shown.
         this.shelfView.findViewById(R.id.tip_book_import).setVisibility(8);
         if(2 == this.displayMode) {
            View hintView = this.shelfView.findViewById(R.id.book_folder_hint);
            if(hintView.getVisibility() != 0) {
               hintView.setVisibility(0);
            }

            if(this.booksListView.getDividerHeight() == 0) {
               this.booksListView.setDivider(new ColorDrawable(this.context.getResources()
                     .getColor(R.color.bg_booklist_divider)));
               this.booksListView.setDividerHeight(1);
            }
         }

         RowItems row = (RowItems)this.getItem(position);
         RowHolder holder = null;
         LinearLayout layout = null;
         boolean reused = false;
         // A recycled row is reused only when it carries a RowHolder with the same item count, so
         // rows built for another layerElemNum are rebuilt. In list mode each item's extends area
         // is inflated again on reuse.
         if(convertView != null) {
            Object tag = convertView.getTag();
            if(tag != null && tag instanceof RowHolder) {
               holder = (RowHolder)tag;
               if(row.items.size() == holder.items.size()) {
                  for(int i = 0; i < holder.items.size(); i++) {
                     layout = (LinearLayout)convertView;
                     if(2 == this.displayMode) {
                        ((ItemHolder)holder.items.get(i)).extendsLayout.removeAllViews();
                        View extendsView = this.inflater.inflate(R.layout.bookitem_extends, (ViewGroup)null);
                        ((ItemHolder)holder.items.get(i)).extendsLayout.addView(extendsView);
                     }
                  }

                  reused = true;
               }
            }
         }

         if(!reused) {
            layout = (LinearLayout)this.inflater.inflate(R.layout.bookviewbookshelfitem, (ViewGroup)null);
            String densityMessage = "getDisplayMetrics().densityDpi=" + this.context.getResources().getDisplayMetrics().densityDpi;
            layout.setOnLongClickListener(new RowLongClickListener(this));
            holder = new RowHolder(this, row.items.size());
            // -2 is WRAP_CONTENT, and weight 1 shares the row width equally among the items.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.weight = 1.0F;
            for(int i = 0; i < row.items.size(); i++) {
               View itemView;
               if(1 == this.displayMode) {
                  itemView = this.inflater.inflate(R.layout.bookitem, (ViewGroup)null);
               } else {
                  itemView = this.inflater.inflate(R.layout.bookitemfortypelist, (ViewGroup)null);
               }

               layout.addView(itemView, i, params);
               // The holder's items list must already hold one ItemHolder per item, since it is
               // indexed here and filled with the child's views.
               ItemHolder itemHolder = (ItemHolder)holder.items.get(i);
               itemHolder.root = itemView;
               if(1 == this.displayMode) {
                  itemHolder.cover = (ObjectBindView)itemView.findViewById(R.id.item_booklook);
               } else {
                  itemHolder.typeLabel = (TextView)itemView.findViewById(R.id.item_booklook);
               }

               itemHolder.name = (TextView)itemView.findViewById(R.id.book_name);
               itemHolder.folder = (TextView)itemView.findViewById(R.id.book_folder);
               itemHolder.checkIcon = (ImageView)itemView.findViewById(R.id.item_checkcategory);
               itemHolder.deleteButton = (ImageView)itemView.findViewById(R.id.item_deletebtn);
               itemHolder.commentMark = itemView.findViewById(R.id.item_iscmtfile);
               itemHolder.clickArea = (RelativeLayout)itemView.findViewById(R.id.item_layoutoffser);
               itemHolder.downloadView = (BookDownloadView)itemView.findViewById(R.id.book_download);
               if(2 == this.displayMode) {
                  itemHolder.extendsLayout = (RelativeLayout)itemView.findViewById(R.id.item_extends_layout);
                  View extendsView = this.inflater.inflate(R.layout.bookitem_extends, (ViewGroup)null);
                  itemHolder.extendsLayout.addView(extendsView);
               }
            }
         }

         result = layout;
         for(int i = 0; i < holder.items.size(); i++) {
            ItemHolder itemHolder = (ItemHolder)holder.items.get(i);
            BookItem item = (BookItem)row.items.get(i);
            FileType fileType = item.getType();
            if(fileType == FileType.Pdf) {
               ItemState state = item.getItemState();
               if(state == ItemState.Down) {
                  itemHolder.root.setEnabled(true);
                  itemHolder.root.setVisibility(0);
                  String deleteMessage = "obj.isDeleteSelected()==" + item.isEnabled();
                  if(item.isEnabled()) {
                     itemHolder.deleteButton.setVisibility(0);
                  } else {
                     itemHolder.deleteButton.setVisibility(8);
                  }

                  itemHolder.downloadView.setVisibility(0);
                  itemHolder.downloadView.setTag(item);
                  // The download view's state comes from the first matching bit of
                  // getDownloadStatus, tried in this order: offline without 0x800 gives 1, then
                  // 0x200 gives 0, 0x100 gives 2, 0x400 gives 1 and 0x800 gives 3. Online, a
                  // status of 0x300 gives 0. With no match the view keeps its previous state.
                  int userControl = item.getDownloadStatus();
                  if(!this.netConnected && 2048 != (userControl & 0x800)) {
                     itemHolder.downloadView.setState(1);
                     itemHolder.downloadView.setProgress(item.getProgress());
                  } else if(512 == (userControl & 0x200)) {
                     itemHolder.downloadView.setState(0);
                     itemHolder.downloadView.setProgress(item.getProgress());
                  } else if(256 == (userControl & 0x100)) {
                     itemHolder.downloadView.setState(2);
                     itemHolder.downloadView.setProgress(item.getProgress());
                  } else if(1024 == (userControl & 0x400)) {
                     itemHolder.downloadView.setState(1);
                     itemHolder.downloadView.setProgress(item.getProgress());
                  } else if(2048 == (userControl & 0x800)) {
                     itemHolder.downloadView.setState(3);
                     itemHolder.downloadView.setProgress(item.getProgress());
                  } else {
                     String unknownMessage = "what kind of downing item userControl=" + userControl;
                  }

                  // Registers the row position with CoverLoader, and gives a download that is
                  // still pending a CoverReadyListener.
                  if(FileType.Pdf == item.getType() && ItemState.Down == item.getItemState()) {
                     CoverLoader coverLoader = CoverLoader.getInstance();
                     if(coverLoader != null) {
                        coverLoader.setProgressPosition(item, position);
                     }

                     if(item.isDownloadPending()) {
                        item.setProgressListener(new CoverReadyListener(this, coverLoader));
                     }
                  }
               } else if(state == ItemState.Normal) {
                  itemHolder.root.setEnabled(true);
                  itemHolder.root.setVisibility(0);
                  itemHolder.downloadView.setVisibility(8);
                  String deleteMessage = "obj.isDeleteSelected()==" + item.isEnabled();
                  if(item.isEnabled()) {
                     itemHolder.deleteButton.setVisibility(0);
                  } else {
                     itemHolder.deleteButton.setVisibility(8);
                  }

                  if(item.hasComment()) {
                     itemHolder.commentMark.setVisibility(0);
                  } else {
                     itemHolder.commentMark.setVisibility(8);
                  }
               } else if(state == ItemState.Empty) {
                  // Placeholders are INVISIBLE rather than GONE, so they keep their share of the
                  // row width and real books stay in their columns.
                  itemHolder.root.setVisibility(4);
                  itemHolder.root.setEnabled(false);
               }
            }

            if(fileType == FileType.Pdf) {
               ItemState state = item.getItemState();
               // Check icons appear only in select mode and only on Down or Normal PDFs; grid mode
               // and list mode use different icon pairs.
               if(state != ItemState.Down && state != ItemState.Normal || !this.categorySelectMode) {
                  itemHolder.checkIcon.setVisibility(8);
               } else {
                  itemHolder.checkIcon.setVisibility(0);
                  if(item.isSelected()) {
                     if(1 == this.displayMode) {
                        itemHolder.checkIcon.setImageDrawable(BookIconFactory.getInstance().getAddCheckOnIcon());
                     } else {
                        itemHolder.checkIcon.setImageDrawable(BookIconFactory.getInstance().getCheckboxCheckedIcon());
                     }
                  } else if(1 == this.displayMode) {
                     itemHolder.checkIcon.setImageDrawable(BookIconFactory.getInstance().getAddCheckOffIcon());
                  } else {
                     itemHolder.checkIcon.setImageDrawable(BookIconFactory.getInstance().getCheckboxUncheckedIcon());
                  }
               }

               if(state != ItemState.Empty) {
                  if(2 == this.displayMode) {
                     // getDisplayLines must return at least two lines: the first for the name
                     // field and the second for the time.
                     String[] extendInfo = item.getDisplayLines();
                     TextView timeView = (TextView)itemHolder.extendsLayout.findViewById(R.id.bookitem_extends_time);
                     ((TextView)itemHolder.extendsLayout.findViewById(R.id.book_name_mar_textview)).setText(extendInfo[0]);
                     timeView.setText(extendInfo[1]);
                  }

                  // The ItemHolder is tagged on the click area and the delete button, so the
                  // shared listeners find the item behind the tapped child.
                  itemHolder.item = item;
                  itemHolder.clickArea.setTag(itemHolder);
                  itemHolder.deleteButton.setTag(itemHolder);
                  itemHolder.deleteButton.setOnClickListener(this.deleteClickListener);
                  itemHolder.clickArea.setOnClickListener(this.openClickListener);
                  itemHolder.clickArea.setOnLongClickListener(this.longClickListener);
               }
            } else {
               itemHolder.checkIcon.setVisibility(8);
            }

            if(itemHolder.name != null) {
               itemHolder.name.setText(item.getFileName());
            }

            // Grid mode gives folders and non-placeholder PDFs a cover and asks
            // CoverLoader.loadIcon for each of them.
            if(1 == this.displayMode) {
               ObjectBindView cover = itemHolder.cover;
               boolean hasCover = false;
               FileType coverType = item.getType();
               if(FileType.Folder == coverType) {
                  hasCover = true;
               } else if(FileType.Pdf == coverType) {
                  if(ItemState.Empty != item.getItemState()) {
                     hasCover = true;
                  }
               }

               if(hasCover) {
                  boolean useDefault = false;
                  Drawable icon = item.getIcon();
                  if(icon != null) {
                     // The drawable is set only when it has changed. PDFs without an icon get the
                     // default book icon, and CoverLoader.loadIcon runs in both cases.
                     if(icon != cover.getDrawable()) {
                        cover.setImageDrawable(icon);
                     }
                  } else {
                     useDefault = true;
                  }

                  if(useDefault && FileType.Pdf == coverType) {
                     cover.setImageDrawable(this.coverManager.getDefaultBookIcon());
                  }

                  CoverLoader.getInstance().loadIcon(item, cover);
               }
            } else {
               // List mode shows the folder label only on group heads marked by sortCovers. The
               // label is the path up to the last separator, so /books/a.pdf shows /books.
               itemHolder.typeLabel.setText("PDF");
               String path = item.getFilePath();
               String folderPath = path.substring(0, path.lastIndexOf(File.separator));
               if(item.isGroupHead()) {
                  itemHolder.folder.setVisibility(0);
                  itemHolder.folder.setText(folderPath);
               } else {
                  itemHolder.folder.setVisibility(8);
                  itemHolder.folder.setText(null);
               }
            }
         }

         // The tag lets the row be reused later and lets findDownloadView reach its items.
         layout.setTag(holder);
      }

      return result;
   }

   public final int getDisplayMode() {
      return this.displayMode;
   }

   /**
    * Dispatches on what: 1 applies a new grid size, 2 replaces covers with a loaded list, 3
    * applies grid size and display mode, 4 sets select mode from a Bundle, 5 shows an empty note,
    * 6 selects a folder and reloads, 7 regroups and redraws, 8 rebuilds the categories, 9 falls
    * back to the default folder, 10 shows net-disk files, 11 and 12 show net-disk notes, and 13
    * asks for a folder password.
    */
   @Override
   public boolean handleMessage(Message message) {
      String whatMessage = "msg.what=" + message.what;
      switch(message.what) {
      case 1:
         // Grid size from setSortType: pad to the new size, regroup, then redraw.
         this.layerElemNum = message.arg1;
         this.layersNum = message.arg2;
         this.fillEmptySlots();
         this.sortCovers(this.covers);
         this.notifyDataSetChanged();
         break;
      case 2: {
         // The title count is taken before fillEmptySlots adds placeholders, so it counts only the
         // entries that were delivered.
         this.covers.clear();
         this.covers.addAll((ArrayList)message.obj);
         this.updateTitleCount(this.covers.size());
         String startMessage = "Message_DataChange--" + System.currentTimeMillis();
         this.fillEmptySlots();
         this.sortCovers(this.covers);
         String endMessage = "Message_DataChange--" + System.currentTimeMillis();
         this.notifyDataSetChanged();
         break;
      }
      case 3: {
         Bundle data = message.getData();
         int typeMode = data.getInt("TypeMode");
         this.layerElemNum = data.getInt("LayerElemNum");
         this.layersNum = data.getInt("LayersNum");
         // A mode change rebuilds the list through notifyDataSetInvalidated, because rows inflated
         // for one mode use a different item layout from the other. The same mode only redraws.
         if(typeMode != this.displayMode) {
            this.displayMode = typeMode;
            this.fillEmptySlots();
            this.sortCovers(this.covers);
            this.listener.onModeChanged();
            this.notifyDataSetInvalidated();
            break;
         }

         this.fillEmptySlots();
         this.sortCovers(this.covers);
         this.notifyDataSetChanged();
         break;
      }
      case 4:
         // Reads the CategorySelectMode Bundle key and sets select mode without the tip handling
         // of setSelectMode.
         this.categorySelectMode = message.getData().getBoolean("CategorySelectMode");
         this.notifyDataSetChanged();
         break;
      case 5: {
         String note = (String)message.obj;
         String emptyMessage = "Message_DataChangeEmpty " + note;
         if(TextUtils.isEmpty(note)) {
            this.showEmptyView("");
         } else {
            this.showEmptyView(note);
         }

         // Showing a note also cuts covers down to one placeholder, so getView returns the empty
         // view that holds the note.
         this.reloadCovers();
         break;
      }
      case 6:
         this.selectFolderAndRefresh((VirtualFolder)message.obj);
         break;
      case 7:
         this.sortCovers(this.covers);
         this.notifyDataSetChanged();
         break;
      case 8:
         this.refreshCategories();
         break;
      case 9: {
         // After a category is deleted, the first category row is checked and the default folder
         // becomes current and reloads; the move tip is hidden and counted, and the category list
         // is rebuilt.
         VirtualFolder defaultFolder = this.shelfData.getDefaultFolder();
         this.listView.setItemChecked(0, true);
         this.selectFolderAndRefresh(defaultFolder);
         this.updateTitleVisibility(defaultFolder);
         this.shelfView.updateToolbar();
         this.updateTipOverlay(false);
         this.refreshCategories();
         break;
      }
      case 10: {
         ArrayList files = (ArrayList)message.obj;
         // A null or empty listing shows the no-file note, which also clears covers through
         // message 5.
         if(files != null && !files.isEmpty()) {
            this.covers.clear();
            this.covers.addAll(files);
            this.updateTitleCount(this.covers.size());
            this.fillEmptySlots();
            this.sortCovers(this.covers);
            this.notifyDataSetChanged();
            break;
         }

         this.showEmptyMessage(ActiveEvent.NoNetDiskFile);
         break;
      }
      case 11:
         this.showEmptyMessage(ActiveEvent.TrySearchingNetDisk);
         break;
      case 12:
         this.showEmptyMessage(ActiveEvent.NetDiskListFileError);
         break;
      case 13: {
         VirtualFolder current = this.shelfData.getCurrentFolder();
         // Prompts only while the current folder has a password and is still locked; the current
         // folder must be non-null here.
         if(AppSettings2.getPassword(this.context, current.getName()).length() > 0 && !current.isUnlocked()) {
            new PasswordDialog(this.context, current).show();
         }
         break;
      }
      default:
         break;
      }

      // Every message is reported as handled.
      return true;
   }

   /**
    * True when the current folder has type 65537, the type onFolderClick routes to the net disk;
    * false when there is no current folder.
    */
   public final boolean isNetDiskSelected() {
      VirtualFolder current = this.shelfData.getCurrentFolder();
      return current != null && current.getType() == 65537;
   }

   public final void refreshTitleVisibility() {
      this.updateTitleVisibility(this.shelfData.getCurrentFolder());
   }

   /**
    * Passes the whole covers list, placeholders included, to DeleteBooksDialog. Mode 2 is used for
    * the net disk and is refused while offline; mode 1 is used otherwise.
    */
   public final void showDeleteDialog() {
      if(this.isNetDiskSelected()) {
         if(!this.netConnected) {
            NetDiskSession.setLoggedIn(false);
            AppState.showToast(this.context, this.context.getString(R.string.netdisk_netunconnect));
         } else {
            new DeleteBooksDialog(this.context, this.covers, 2).show();
         }
      } else {
         new DeleteBooksDialog(this.context, this.covers, 1).show();
      }
   }
}
