/*
 * Supplies the comment tool list's icons from activity.mCommentControlEles, one drawable resource
 * id per row; getItem and getItemId only echo the position. Each row's ImageView carries its
 * drawable id as a tag, and CommentControlClickListener reads that tag to tell which tool was
 * picked and to look up its CommentInfo. While the tab logic is in mode 4 and a comment object
 * exists, the row whose drawable matches the draw view's current draw type gets its pressed
 * variant, so the list marks the active tool. The click listener calls notifyDataSetChanged after
 * each pick, which makes this redraw.
 */
package com.dalralio.pdfreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalralio.R;

final class CommentControlAdapter extends BaseAdapter {

  final PdfReaderActivity activity;
  
  CommentControlAdapter(PdfReaderActivity pdfreaderactivity)
  {
    super();
    activity = pdfreaderactivity; 
  
  }

  public final int getCount()
  {
    return activity.mCommentControlEles.length;
  }

  public final Object getItem(int i)
  {
   return Integer.valueOf(i);
  }

  public final long getItemId(int i)
  {
    return (long)i;
  }

  public final View getView(int i, View view, ViewGroup viewgroup)
  {
    // the first slot shows the last chosen highlight type
    if (AppSettings.getSettingInstanse().readHighLightType() == 3) 
    { 
         // Slot 0 is rewritten in the shared array on every getView call, so it follows the type
         // stored by the word, deleteline and underline clicks; a stored value other than 3, 13 or
         // 12 leaves slot 0 as it was.
         activity.mCommentControlEles[0]=R.drawable.comment_layout_control_word;
    } 
    else if (AppSettings.getSettingInstanse().readHighLightType() == 13) 
    { 
        activity.mCommentControlEles[0]=R.drawable.comment_layout_control_deleteline;
    } 
    else if (AppSettings.getSettingInstanse().readHighLightType() == 12) 
    { 
      activity.mCommentControlEles[0]=R.drawable.comment_layout_control_underline;
            
    }

    
    CommentControlHolder commentcontrolholder;
    // Rows are recycled through the holder kept in the view's tag, so only a new row is inflated
    // and searched for imageview_item.
    if(view == null) {
     view = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.comment_controllist_item, null);
      commentcontrolholder = new CommentControlHolder(this);
      commentcontrolholder.imageView = (ImageView)view.findViewById(R.id.imageview_item);
      view.setTag(commentcontrolholder);
    } else {
      commentcontrolholder = (CommentControlHolder)view.getTag();
    }
    commentcontrolholder.imageView.setTag(Integer.valueOf(activity.mCommentControlEles[i]));
    // The normal background is set before the pressed check, so a recycled row that showed another
    // tool's pressed icon is reset.
    commentcontrolholder.imageView.setBackgroundResource(activity.mCommentControlEles[i]);
    if(activity.mTabLogic.getMode() == 4 && activity.mComment != null) {
        // Draw types map to icons as 1 text, 2 line, 3 word, 4 rect, 5 circle, 6 cmt, 10 arrow, 12
        // underline and 13 deleteline, the same numbers the click listener passes to penChanged;
        // type 11, the pen, and any other type leave every icon unpressed.
        switch(activity.mComment.getDrawView().curDrawType()) {
        case 1:
        	if (((Integer) commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_text)
        		commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_text_pressed) ; 
        	break;
        case 2:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_line)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_line_pressed);
            break;
        case 3:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_word)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_word_pressed);
            break;
        case 4:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_rect)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_rect_pressed);
            break;
        case 5:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_circle)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_circle_pressed);
            break;
        case 6:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_cmt)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_cmt_pressed);
            break;
        case 10:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_arrow)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_arrow_pressed);
            break;
        case 12:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_underline)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_underline_pressed);
            break;
        case 13:
            if(((Integer)commentcontrolholder.imageView.getTag()).intValue() == R.drawable.comment_layout_control_deleteline)
            commentcontrolholder.imageView.setBackgroundResource(R.drawable.comment_layout_control_deleteline_pressed);
            break;
        }
    }
    commentcontrolholder.imageView.setOnClickListener(activity.mCommentListItemListener);
    return view;
  }
}
