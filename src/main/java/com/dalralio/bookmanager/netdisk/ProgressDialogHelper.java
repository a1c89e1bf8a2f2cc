package com.dalralio.bookmanager.netdisk;

import android.app.ProgressDialog;

public final class ProgressDialogHelper
{
  private static ProgressDialog progressDialog = null;
  
  /**
   * Does nothing when no dialog is set or it is already hidden.
   */
  public static void dismissProgress()
  {
    if ((progressDialog != null) && (progressDialog.isShowing()))
      progressDialog.dismiss();
  }
}
