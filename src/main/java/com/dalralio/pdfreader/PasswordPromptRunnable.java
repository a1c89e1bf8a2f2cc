/*
 * Replaces any showing password dialog with dialog 1, setting mPasswdHint to the prompt_password
 * string before it is shown.
 */
package com.dalralio.pdfreader;

import com.dalralio.R;

final class PasswordPromptRunnable implements Runnable {
  final PdfReaderActivity activity;
  
  PasswordPromptRunnable(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  public final void run()
  {
      if(activity.mPasswdDialog != null)
		activity.mPasswdDialog.dismiss();
      activity.mPasswdHint = activity.getString(R.string.prompt_password);
      activity.showDialog(1);
  }
}
