/*
 * Handles Enter in the search box. On key down it runs doSearch only when unusedFlag is set, and
 * it consumes the event either way; key up and other keys pass through.
 */
package com.dalralio.bookmanager.activity;

import android.view.KeyEvent;
import android.view.View;

final class MainEnterKeyListener implements View.OnKeyListener {
    final MainActivity mainActivity;

    MainEnterKeyListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {

        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mainActivity.unusedFlag) {
                    MainActivity.doSearch(mainActivity);
                }
                return true;
            }
        }
        return false;
    }
}
