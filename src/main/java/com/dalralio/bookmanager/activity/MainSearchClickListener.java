/*
 * Uses the same unusedFlag as the Enter key. With text in the field it runs doSearch; with an
 * empty field it hides the search layout and clears the search.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

final class MainSearchClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainSearchClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(final View v) {
        if (mainActivity.unusedFlag) {
            MainActivity.doSearch(mainActivity);
        } else {
            mainActivity.hideSearchLayoutIfShown();
            mainActivity.clearSearch();
        }
    }
}
