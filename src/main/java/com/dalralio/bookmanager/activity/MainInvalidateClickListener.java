/*
 * Toggles the search layout on click, then invalidates the view passed in at construction rather
 * than the clicked one, so that view redraws.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

final class MainInvalidateClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final View view;

    MainInvalidateClickListener(MainActivity mainActivity, View view) {
        this.mainActivity = mainActivity;
        this.view = view;
    }

    @Override
    public final void onClick(final View v) {
        mainActivity.toggleSearchLayout();
        view.invalidate();
    }
}
