/*
 * An AlertDialog with its own style that closes when a touch goes down more than the scaled touch
 * slop outside its decor view. Unlike LayoutDialog, it dismisses rather than hides.
 */
package com.dalralio.pdfreader.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalralio.R;

public final class LovelyAlertDialog extends AlertDialog {
    public LovelyAlertDialog(Context paramContext) {
        super(paramContext, R.style.alertdialoglovely);
    }
    
    @Override
    public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        int state = 0;
        // Action 0 is ACTION_DOWN. state becomes 1 only when the point lies outside the
        // slop-widened bounds.
        if (paramMotionEvent.getAction() == 0) {
            int i = (int)paramMotionEvent.getX();
            int j = (int)paramMotionEvent.getY();
            int k = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
            View localView = getWindow().getDecorView();
            if ((i < -k) || (j < -k) || (i > k + localView.getWidth()) || (j > k + localView.getHeight()))
                state = 1;
            if (state != 0)
            {
                dismiss();
                return true;
            }
        }
        return super.dispatchTouchEvent(paramMotionEvent);
    }
    
}
