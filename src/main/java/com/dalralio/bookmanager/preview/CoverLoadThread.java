/*
 * Background looper thread for cover loading. Each request posts an empty message to its own
 * handler, and each such message hands a new CoverLoadTask to a TaskDispatcher with ClearOther.
 * The task calls drainQueue, which snapshots the loader's pending items, builds icons for those
 * needing one and moves them into the caller's queue.
 */
package com.dalralio.bookmanager.preview;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalralio.bookmanager.active.RefreshType;
import com.dalralio.bookmanager.active.TaskDispatcher;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

final class CoverLoadThread extends HandlerThread
  implements Handler.Callback
{
  private TaskDispatcher controller;
  final CoverLoader owner;
  private final ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue();
  private Handler workHandler;
  
  public CoverLoadThread(CoverLoader paramCoverLoader)
  {
    super(CoverLoader.TAG);
    this.owner = paramCoverLoader;
  }
  
  public final void drainQueue(ConcurrentLinkedQueue paramConcurrentLinkedQueue)
  {
    CoverLoader.collectItemsToLoad(this.owner, this.pendingQueue);
    for (Iterator localIterator2 = this.pendingQueue.iterator(); localIterator2.hasNext(); )
    {
      PreviewItem localPreviewItem1 = (PreviewItem)localIterator2.next();
      if (localPreviewItem1.isIconReady())
        localPreviewItem1.setIcon(this.owner.iconFactory.getIcon(localPreviewItem1));
    }
    paramConcurrentLinkedQueue.addAll(this.pendingQueue);
    this.pendingQueue.clear();
  }
  
  @Override
  public final boolean handleMessage(Message paramMessage)
  {
    this.controller.enqueue(new CoverLoadTask(this), RefreshType.ClearOther);
    return true;
  }
  
  public final void requestLoad()
  {
    String str = CoverLoader.TAG;
    if (this.workHandler == null)
    {
      // Created on the first request, which must come after start(), because getLooper waits for
      // the thread's looper.
      this.workHandler = new Handler(getLooper(), this);
      this.controller = new TaskDispatcher();
    }
    this.workHandler.sendEmptyMessage(0);
  }
}
