/*
 * Builds the multi-page-turn button grid from activity.mMulTurnPageImage. Each position gets one
 * ImageButton with a MulTurnPageClickListener that knows its position.
 */
package com.dalralio.pdfreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.dalralio.R;

final class MulTurnPageAdapter extends BaseAdapter {

  final PdfReaderActivity activity;
  
  public MulTurnPageAdapter(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity;
  }

  public final int getCount()
  {
    return activity.mMulTurnPageImage.length;
  }

  public final Object getItem(int i)
  {
    return null;
  }

  public final long getItemId(int i)
  {
    // Every item reports id 0, so ids do not tell cells apart; clicks rely on the position each
    // listener holds.
    return 0L;
  }

  public final View getView(int i, View view, ViewGroup viewgroup)
  {
    if(view == null)
        view = activity.getLayoutInflater().inflate(R.layout.mul_grid, viewgroup, false);
    ImageButton imagebutton = (ImageButton)view.findViewById(R.id.mul_img);
    // the corner cells of the grid stay hidden
    if(i == 0 || i == 2 || i == 6 || i == 8) {
        // Visibility is set in both branches because a recycled cell may come from either kind.
        // Hidden cells keep their old background and still get a click listener.
        view.setVisibility(View.GONE);
    } else {
        view.setVisibility(View.VISIBLE);
        imagebutton.setBackgroundResource(activity.mMulTurnPageImage[i]);
    }
    imagebutton.setFocusableInTouchMode(false);
    imagebutton.setOnClickListener(new MulTurnPageClickListener(this, i));
    return view;
  }
}
