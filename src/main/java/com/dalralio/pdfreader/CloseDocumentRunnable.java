package com.dalralio.pdfreader;

final class CloseDocumentRunnable implements Runnable {
 
  final PdfReaderActivity activity;
  
  CloseDocumentRunnable(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  /**
   * Stops the open, view and render threads first, then posts 329 so the handler dismisses dialog
   * 17 and finishes.
   */
  public final void run()
  {
      activity.destoryOpenThread();
      activity.destoryViewThread();
      activity.destoryRenderThread();
      // History is recorded only for a document that actually opened.
      if(activity.mDocument != null && activity.mDocument.isOpened())
          activity.mApplication.getHistoryManager().addHistory(activity.mFilename);
       com.dalralio.bookmanager.AppSettings2.isUpgradeNeeded = false;
       activity.mProgressHandler.sendEmptyMessage(329);
  }
}
