/*
 * Work unit that collects and builds pending cover icons through its CoverLoadThread, then posts
 * the results to the CoverLoader's handler as message 2.
 */
package com.dalralio.bookmanager.preview;

import android.os.Message;

import com.dalralio.bookmanager.active.NamedTask;

import java.util.concurrent.ConcurrentLinkedQueue;

final class CoverLoadTask extends NamedTask
{
  final CoverLoadThread owner;
  
  CoverLoadTask(CoverLoadThread paramCoverLoadThread)
  {
    this.owner = paramCoverLoadThread;
  }
  
  @Override
  public final String getTaskName()
  {
    return CoverLoader.TAG + ":handleMessage";
  }
  
  @Override
  public final void run()
  {
    // The message is sent even when drainQueue throws. Items are added only at the end of
    // drainQueue, so after a failure in collecting or building, this queue is empty.
    ConcurrentLinkedQueue localConcurrentLinkedQueue = new ConcurrentLinkedQueue();
    try
    {
      this.owner.drainQueue(localConcurrentLinkedQueue);
    }
    catch (Exception localException)
    {
      String str = CoverLoader.TAG;
    }
    Message localMessage = Message.obtain();
    localMessage.what = 2;
    localMessage.obj = localConcurrentLinkedQueue;
    this.owner.owner.handler.sendMessage(localMessage);
  }
}
