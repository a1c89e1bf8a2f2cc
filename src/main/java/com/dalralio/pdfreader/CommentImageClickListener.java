/*
 * Acts on a tap in the comment popup grid. It calls restoreCmtDialogTransparent, records the
 * tapped position in activity.index so CommentImageAdapter focuses that cell, then runs the action
 * for that position.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;

////批注选项的点击事件；
final class CommentImageClickListener implements android.view.View.OnClickListener {

  final CommentImageAdapter adapter;
  final int position;
 
  CommentImageClickListener(CommentImageAdapter commentimageadapter, int i)
  {
    super();
    adapter = commentimageadapter;//选项按钮的适配器；
    position = i;
  }

  public final void onClick(View view)
  { 
	 adapter.activity.restoreCmtDialogTransparent();
    adapter.activity.index = position;
    // Position 5 undoes, 7 leaves comment mode and closes the toolbar, 4 opens the pen's style
    // dialog 7 and 6 the clear dialog 8.
    switch(position){
    	case 5:
    		// Undo runs only when a comment object exists; if mCDV is null, the view is still
    		// reloaded.
    		if(adapter.activity.mComment != null)
    		{
    			if(adapter.activity.mCDV != null)
    				adapter.activity.mCDV.unDo();
    			adapter.activity.mDocument.reloadCurrentView();
    		}
    		break;
    	case 7:
    		// Mode 0 is set only when a comment object exists, but the reload and the dismiss
    		// happen either way.
    		if(adapter.activity.mComment != null)
    			adapter.activity.mTabLogic.setMode(0);
    		adapter.activity.mDocument.reloadCurrentView();
    		adapter.activity.mCmtToolbar.dismiss();
    		break;
    	case 6:
    		adapter.activity.showDialog(8);
    		break;
    	case 4:
    		adapter.activity.showSettingDialog(R.drawable.comment_layout_control_pen);
    		break;
    	default:
    		break;
    }
  }
}
