/*
 * Switches the main screen to the bookshelf tab when that tab's button is clicked, through
 * MainActivity's static switchToBookshelfTab.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

final class BookshelfTabClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    BookshelfTabClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(final View v) {
        MainActivity.switchToBookshelfTab(mainActivity);
    }
}
