/*
 * Shows the select_color layout in a dialog and dismisses the dialog when a press lands outside
 * its window. The inflated view is kept so callers can reach the color controls through
 * getContentView.
 */
package com.dalralio.pdfreader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalralio.R;

/**
 * Color selection dialog box
 */
public final class ColorPickerDialog extends Dialog {

    private View contentView = null;

    public ColorPickerDialog(final Context context) {
        super(context, R.style.myDialogTheme);
        contentView = getLayoutInflater().inflate(R.layout.select_color, null);
        setContentView(contentView);
    }

    public final View getContentView() {
        return contentView;
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent event) {
        // Only a press starts this check. Because x and y are relative to the window, the test
        // widens the decor view's bounds by the window touch slop: with a slop of 16 and a width
        // of 400, a press at x = -20 or x = 417 dismisses, and x = 410 does not.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            final int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
            final View decorView = getWindow().getDecorView();
            if (x < -slop || y < -slop || x > decorView.getWidth() + slop
                    || y > decorView.getHeight() + slop) {
                dismiss();
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
