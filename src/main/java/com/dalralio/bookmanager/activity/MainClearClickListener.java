/*
 * Clears the search: the stored keyword is reset before clearSearch runs, and the search field is
 * emptied last.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

final class MainClearClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainClearClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(final View v) {
        mainActivity.searchKeyword = "";
        mainActivity.clearSearch();
        mainActivity.searchEditText.setText("");
    }
}
