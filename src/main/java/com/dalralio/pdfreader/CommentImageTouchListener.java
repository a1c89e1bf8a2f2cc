/*
 * Returns false for every touch, so nothing is consumed and the button's own touch handling and
 * click listener still run.
 */
package com.dalralio.pdfreader;

import android.view.MotionEvent;
import android.view.View;

final class CommentImageTouchListener implements android.view.View.OnTouchListener {

  final CommentImageAdapter adapter;
  
  CommentImageTouchListener(CommentImageAdapter commentimageadapter)
  {
    super();
    adapter = commentimageadapter;
  }

  public final boolean onTouch(View view, MotionEvent motionevent)
  {
    return false;
  }
}
