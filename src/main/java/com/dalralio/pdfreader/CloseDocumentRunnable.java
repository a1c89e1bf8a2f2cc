package com.dalralio.pdfreader;

final class CloseDocumentRunnable implements Runnable {
 
  final PdfReaderActivity activity;
  
  CloseDocumentRunnable(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  /**
   * Stops the open, view and render threads first and closes the document, then posts 329 so the
   * handler dismisses dialog 17 and finishes.
   */
  public final void run()
  {
      activity.destoryOpenThread();
      activity.destoryViewThread();
      activity.destoryRenderThread();
      // History is recorded only for a document that actually opened; its annotations are saved
      // as it closes.
      if(activity.mDocument != null && activity.mDocument.isOpened()) {
          activity.mApplication.getHistoryManager().addHistory(activity.mFilename);
          activity.mDocument.closeDocument();
      }
       com.dalralio.bookmanager.AppSettings2.isUpgradeNeeded = false;
       activity.mProgressHandler.sendEmptyMessage(PdfReaderActivity.REMOVE_EXIT_DIALOG);
  }
}
