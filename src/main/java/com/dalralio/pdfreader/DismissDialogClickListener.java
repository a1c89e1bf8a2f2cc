/*
 * Dialog button listener whose only action is to dismiss the dialog that delivered the click,
 * whatever button index it receives.
 */
package com.dalralio.pdfreader;

import android.content.DialogInterface;

final class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener {

  final PdfReaderActivity activity;
  
  DismissDialogClickListener(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  public final void onClick(DialogInterface dialoginterface, int i)
  {
    dialoginterface.dismiss();
  }
}
