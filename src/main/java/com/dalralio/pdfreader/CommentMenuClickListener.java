/*
 * Handles a click in the comment element menu. The clicked view's tag holds a string resource id
 * naming the action, and the selected element's type decides which actions apply. Types 2, 3, 4,
 * 5, 10, 11, 12 and 13 get delete and style, type 1 also gets edit, and type 6 gets delete and
 * edit; any other type ignores the click.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.comment.CmtEle;

/**
 * 	class to handle click event of cmt_menu item 
 */
public final class CommentMenuClickListener implements View.OnClickListener{
	final PdfReaderController reader;
	
	public CommentMenuClickListener(PdfReaderController controller) {
		this.reader = controller;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a non-null Integer; the unboxing cast throws otherwise.
		int id = (Integer)v.getTag();
		CmtEle cmt = reader.viewManager.getComment().curEle();
		if (cmt == null) {
			return;
		}

		int type = cmt.type();
		if (11 == type
				|| 5 == type
				|| 2 == type
				|| 10 == type
				|| 4 == type
				|| 3 == type
				|| 12 == type
				|| 13 == type ){
			
			// Pen is the fallback drawable, used for type 11, which has no case below.
			int nDrawableId = R.drawable.comment_layout_control_pen;
			switch (type) {
				case 2:
					nDrawableId = R.drawable.comment_layout_control_line;
					break;
				case 3:
					nDrawableId = R.drawable.comment_layout_control_word;
					break;
				case 4:
					nDrawableId = R.drawable.comment_layout_control_rect;
					break;
				case 5:
					nDrawableId = R.drawable.comment_layout_control_circle;
					break;
				case 10:
					nDrawableId = R.drawable.comment_layout_control_arrow;
					break;
				case 12:
					nDrawableId = R.drawable.comment_layout_control_underline;
					break;
				case 13:
					nDrawableId = R.drawable.comment_layout_control_deleteline;
					break;
				default:
					break;
			}
			switch (id) {
			case R.string.cmt_del:
				// The view reloads only when deleteCurEle reports a removal, but displayTab is
				// dismissed either way.
				if (reader.viewManager.getComment().deleteCurEle()) {
					reader.viewManager.reloadCurrentView();
				}

				reader.displayTab.dismiss();
				// Type 11 also has the activity update its line control views after deletion.
				if (11 == type) {
					reader.activity.updateLineControlViews();
				}
				break;
			case R.string.cmt_style:
				reader.activity.showSettingDialog(nDrawableId);
				break;
			default:
				break;
			}
		}else if (1 == type) {
			switch (id) {
			case R.string.cmt_del:
				if (reader.viewManager.getComment().deleteCurEle()) {
					reader.viewManager.reloadCurrentView();
				}

				reader.displayTab.dismiss();
				break;
			case R.string.cmt_style:
				reader.activity.showSettingDialog(R.drawable.comment_layout_control_text);
				break;
			case R.string.cmt_edit:
				reader.viewManager.getComment().getDrawView().currentTextStringChange();
				break;
			default:
				break;
			}
		}else if( 6 == type){
			switch (id) {
				case R.string.cmt_del:
					if (reader.viewManager.getComment().deleteCurEle()) {
						reader.viewManager.reloadCurrentView();
					}

					// Type 6 dismisses popTextMenu instead of displayTab and has no style action.
					reader.popTextMenu.dismiss();
					break;
				case R.string.cmt_edit:
					// Unlike type 1, editing type 6 passes the controller to the draw view.
					reader.viewManager.getComment().getDrawView().currentPopTextStringChange(reader);
					break;
				default:
					break;
				}
		}
	}
}
