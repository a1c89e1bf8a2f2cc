/*
 * Binds cover icons to views without building them on the calling thread. loadIcon records the
 * item in iconMap under its view, and scheduleLoad posts message 1 to this object's handler, which
 * starts a CoverLoadThread if needed and requests a load. The worker builds icons and returns them
 * as message 2. That message sets each finished icon on every view still mapped to its item,
 * removes those entries and, while entries remain, schedules another load. Download progress
 * positions are kept separately in progressMap for updateProgress.
 */
package com.dalralio.bookmanager.preview;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.view.BookDownloadView;
import com.dalralio.bookmanager.view.ShelfBooksListView;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CoverLoader
  implements Handler.Callback
{
  static final String TAG = CoverLoader.class.getSimpleName();
  private static CoverLoader instance = null;
  /**
   * Made with no Looper argument, so it is bound to the thread that first calls getInstance, which
   * must have a looper. Both message codes run on that thread.
   */
  Handler handler;
  BookIconFactory iconFactory;
  /**
   * One entry per view, so binding a view to a new item replaces its old request.
   */
  ConcurrentHashMap iconMap;
  private CoverLoadThread loadThread;
  /**
   * Set while message 1 is queued, so repeated loadIcon calls before it runs post only one
   * message.
   */
  private boolean loadScheduled;
  private ConcurrentHashMap progressMap;
  private boolean stopped;
  
  private CoverLoader()
  {
    this.progressMap = new ConcurrentHashMap();
    this.iconMap = new ConcurrentHashMap();
    this.iconFactory = BookIconFactory.getInstance();
    this.handler = new Handler(this);
    this.loadScheduled = false;
    this.stopped = false;
  }
  
  public static CoverLoader getInstance()
  {
    if (instance == null)
      instance = new CoverLoader();
    return instance;
  }
  
  // Fills the queue with every distinct item still bound to a view
  static void collectItemsToLoad(CoverLoader paramCoverLoader, ConcurrentLinkedQueue paramConcurrentLinkedQueue)
  {
    paramConcurrentLinkedQueue.clear();
    Iterator localIterator = paramCoverLoader.iconMap.values().iterator();
    while (localIterator.hasNext())
    {
      PreviewItem localPreviewItem = (PreviewItem)localIterator.next();
      // Items without a usable icon are marked status 1; isIconReady has just reset them to 0.
      if (localPreviewItem.isIconReady())
        localPreviewItem.getState().status = 1;
      // contains uses equals, so an item bound to two views is queued once.
      if (!paramConcurrentLinkedQueue.contains(localPreviewItem))
      {
        paramConcurrentLinkedQueue.add(localPreviewItem);
        continue;
      }
    }
  }
  
  private void scheduleLoad()
  {
    if ((this.stopped) || (this.loadScheduled))
      return;
    this.loadScheduled = true;
    this.handler.sendEmptyMessage(1);
  }
  
  public final void loadIcon(PreviewItem paramPreviewItem, ObjectBindView paramObjectBindView)
  {
    this.iconMap.put(paramObjectBindView, paramPreviewItem);
    scheduleLoad();
  }
  
  public final void setProgressPosition(BookItem paramBookItem, int paramInt)
  {
    // Stores the int that updateProgress later passes to getItemView for this book.
    this.progressMap.put(paramBookItem, Integer.valueOf(paramInt));
  }
  
  public final void updateProgress(ShelfBooksListView paramShelfBooksListView, BookItem paramBookItem)
  {
    // Does nothing unless an int was stored for the book and the list returns a row view that
    // contains a download view.
    if ((paramShelfBooksListView != null) && (paramBookItem != null))
    {
      Integer localInteger = (Integer)this.progressMap.get(paramBookItem);
      if (localInteger != null)
      {
        View localView = paramShelfBooksListView.getItemView(paramBookItem, localInteger.intValue());
        if (localView != null)
        {
          BookDownloadView localBookDownloadView = (BookDownloadView)localView.findViewById(R.id.book_download);
          if (localBookDownloadView != null)
          {
            localBookDownloadView.setProgress(paramBookItem.getProgress());
          }
        }
      }
    }
  }
  
  @Override
  public boolean handleMessage(Message paramMessage)
  {
    boolean handled = false;
    switch (paramMessage.what)
    {
    case 1:
      this.loadScheduled = false;
      if (!this.stopped)
      {
        if (this.loadThread == null)
        {
          this.loadThread = new CoverLoadThread(this);
          this.loadThread.start();
        }
        this.loadThread.requestLoad();
      }
      handled = true;
      break;
    case 2:
      if (!this.stopped)
      {
        ConcurrentLinkedQueue localConcurrentLinkedQueue = (ConcurrentLinkedQueue)paramMessage.obj;
        Iterator localIterator1 = localConcurrentLinkedQueue.iterator();
        while (localIterator1.hasNext())
        {
          PreviewItem localPreviewItem = (PreviewItem)localIterator1.next();
          // Items still reporting ready got no usable icon, for example null from the factory, so
          // they stay mapped for the next round.
          if (localPreviewItem.isIconReady())
            continue;
          Iterator localIterator2 = this.iconMap.keySet().iterator();
          while (localIterator2.hasNext())
          {
            ObjectBindView localObjectBindView = (ObjectBindView)localIterator2.next();
            if (!((PreviewItem)this.iconMap.get(localObjectBindView)).equals(localPreviewItem))
              continue;
            this.iconMap.remove(localObjectBindView);
            localObjectBindView.setImageDrawable(localPreviewItem.getIcon());
          }
        }
        if (!this.iconMap.isEmpty())
          scheduleLoad();
      }
      handled = true;
      break;
    default:
      break;
    }
    return handled;
  }
}
