package com.dalralio.bookmanager.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * The ad page takes the focus when touched, so its links and fields answer the first tap.
 */
final class AdTouchListener implements View.OnTouchListener {
    final MainActivity mainActivity;

    AdTouchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (!v.hasFocus()) {
            v.requestFocus();
        }
        return false;
    }
}
