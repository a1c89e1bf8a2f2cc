/*
 * Copies the pen's current color index, size index and alpha into the same CommentInfo's temporary
 * fields, then opens the pen's setting dialog. If commentInfors has no pen entry, the copy is
 * skipped and the dialog still opens.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CommentInfo;

final class PenSettingClickListener implements android.view.View.OnClickListener {
  final PdfReaderActivity activity;
  
  PenSettingClickListener(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  public final void onClick(View view)
  {
    CommentInfo commentinfo = (CommentInfo)activity.commentInfors.get(R.drawable.comment_layout_control_pen);
    if(commentinfo != null) {
      commentinfo.setColorIndexTemp(commentinfo.getColorIndex());
      commentinfo.setSizeIndexTemp(commentinfo.getSizeIndex());
      commentinfo.setAlphaTemp(commentinfo.getAlpha());
    }
    activity.showSettingDialog(R.drawable.comment_layout_control_pen);
  }
}
