/*
 * Handles clicks on the OK and Cancel popup buttons of a RectSelectView, reading the view's
 * rectangle, activity and menu panel.
 */
package com.dalralio.pdfreader.view;

import android.os.Bundle;
import android.view.View;

import com.dalralio.R;

final class PopupClickListener implements View.OnClickListener {
    
    final RectSelectView owner;
    
    PopupClickListener(RectSelectView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View view) {
        // The tag holds a string resource id set by RectSelectView. Only R.string.ok acts: it
        // sends the rectangle, truncated to ints as left, top, right, bottom, to dialog 13 under
        // the key "RectShareRectDate".
        switch ((Integer)view.getTag()) {
        case R.string.ok:
            int[] arrayOfInt = {(int)owner.rect.left, (int)owner.rect.top, (int)owner.rect.right, (int)owner.rect.bottom};
            Bundle bundle = new Bundle();
            bundle.putIntArray("RectShareRectDate", arrayOfInt);
            owner.activity.showDialog(13,bundle);
            break;
        }
        // Both buttons end here, setting the menu panel's mode to 0.
        owner.listener.setMode(0);
    }
}
