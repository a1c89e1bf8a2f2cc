/*
 * A Dialog whose content is a layout inflated from a resource id. A touch going down beyond the
 * window edges plus the touch slop hides the dialog rather than dismissing it. findViewById
 * searches only the inflated content view, so subclasses can look up their widgets straight after
 * the super constructor.
 */
package com.dalralio.pdfreader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalralio.R;

public class LayoutDialog extends Dialog {
    /** View of the layout. */
    View  contentView;
    
    /** Set when a touch outside the dialog hid it. */
    private boolean  touchedOutside;
    
    /**
     * Constructor.
     * @param context Context for application.
     * @param layoutID Layout ID.
     */
    public LayoutDialog(Context context, int layoutID) {
        super(context, R.style.myDialogTheme);
        
        contentView = LayoutInflater.from(context).inflate(layoutID, null);
        super.setContentView(contentView);
        
        touchedOutside = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Coordinates are relative to the window. Example: with slop 16 and decor width 500, x =
        // 520 hides the dialog and consumes the event, while x = 510 is passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
            final View decor = getWindow().getDecorView();
            if ((x < -slop) || (y < -slop)
            || (x > (decor.getWidth()+slop))
            || (y > (decor.getHeight()+slop))) {
                this.hide();
                touchedOutside = true;
                return true;
            }
        }
        
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public View findViewById(int id) {
        // Lookups go to contentView, which is set in the constructor before any subclass calls
        // this.
        return contentView.findViewById(id);
    }
}
