/*
 * Drags the floating comment toolbar. A down event stores the finger's raw screen position in
 * mCmtDialogX/Y. Each move adds the finger's travel since that stored point to mCmtPosX/Y, clamps
 * the result to the screen and moves the toolbar there. An up event zeroes the stored point. Every
 * event, whatever its action, then calls restoreCmtDialogTransparent and is consumed by returning
 * true.
 */
package com.dalralio.pdfreader;

import android.view.MotionEvent;
import android.view.View;

final class CmtDialogTouchListener implements android.view.View.OnTouchListener {
  final PdfReaderActivity activity;  
  
  CmtDialogTouchListener(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  public final boolean onTouch(View view, MotionEvent motionevent)
  {
     switch(motionevent.getAction()) {
      case 0:
          activity.mCmtDialogX = motionevent.getRawX();
          activity.mCmtDialogY = motionevent.getRawY();
          String TAG_DB = PdfReaderActivity.TAG;
          break;
      case 1:
          activity.mCmtDialogX = 0;
          activity.mCmtDialogY = 0;
          String TAG_U = PdfReaderActivity.TAG;
          break;
      case 2:
        float remY = 0;
        float remX = 0;
          // Both values at 0 mean there is no stored point, as after an up or on a move with no
          // down before it; seeding from the current position makes this move's travel 0 instead
          // of a jump.
          if(activity.mCmtDialogX == 0.0F && activity.mCmtDialogY == 0.0F) {
              activity.mCmtDialogX = motionevent.getRawX();
              activity.mCmtDialogY = motionevent.getRawY();
          }
          if(activity.mCmtDialogX != motionevent.getRawX()) {
              remX = motionevent.getRawX() - activity.mCmtDialogX;
              activity.mCmtDialogX = motionevent.getRawX();
          }
          if(activity.mCmtDialogY != motionevent.getRawY()) {
              remY = motionevent.getRawY() - activity.mCmtDialogY;
              activity.mCmtDialogY = motionevent.getRawY();
          }
          activity.mCmtPosX += remX + 0.5D;
          activity.mCmtPosY += remY + 0.5D;
          // Keeps x within 0..mWidth minus the toolbar's width (240 or 360).
          int maxX = activity.mWidth - activity.mCmtToolbar.getWidth();
          activity.mCmtPosX = activity.mCmtPosX >= 0 ? (activity.mCmtPosX > maxX ? maxX : activity.mCmtPosX) : 0;
          // y is held between 0 and mHeight minus 140 density-scaled pixels: at density 2 with
          // mHeight 1280, the top edge can go no lower than 1000.
          activity.mCmtPosY = activity.mCmtPosY >= 0 ? (activity.mCmtPosY > activity.mHeight - (int)(140F * activity.mDensity) ? activity.mHeight - (int)(140F * activity.mDensity) : activity.mCmtPosY) : 0;
          activity.mCmtToolbar.update(activity.mCmtPosX, activity.mCmtPosY, -1, -1);
          break;
      case 4:
        String TAG_M = PdfReaderActivity.TAG;
        break;
      }
      activity.restoreCmtDialogTransparent();
    return true;
}
}
