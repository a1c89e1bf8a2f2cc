package com.dalralio.bookmanager.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the open fans page stay there and do not reach the shelf below it.
 */
final class FansTouchListener implements View.OnTouchListener {
    final MainActivity mainActivity;

    FansTouchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
