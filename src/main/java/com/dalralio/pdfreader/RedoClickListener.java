/*
 * When a comment object exists, calls mCDV.antiUndo if mCDV is set and reloads the page view, then
 * always refreshes the line control views.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class RedoClickListener implements android.view.View.OnClickListener {

  final PdfReaderActivity activity;
  
  RedoClickListener(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  
  }

  public final void onClick(View view)
  {
    if(activity.mComment != null) {
      if(activity.mCDV != null)
          activity.mCDV.antiUndo();
      activity.mDocument.reloadCurrentView();
    }
    activity.updateLineControlViews();
    }
}
