/*
 * Keeps at most one indeterminate, non-cancelable progress dialog in a static slot, so any caller
 * can close the one another caller opened.
 */
package com.dalralio.bookmanager.netdisk;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressDialogHelper
{
  private static ProgressDialog progressDialog = null;

  /**
   * Shows a spinning dialog with the message until dismissProgress.
   */
  public static void showProgress(Context context, String message)
  {
    dismissProgress();
    progressDialog = ProgressDialog.show(context, null, message, true, false);
  }
  
  public static void dismissProgress()
  {
    if ((progressDialog != null) && (progressDialog.isShowing()))
      progressDialog.dismiss();
    // The slot is cleared even if the dialog was no longer showing.
    progressDialog = null;
  }
}
