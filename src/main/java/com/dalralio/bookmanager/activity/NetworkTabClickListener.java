/*
 * A click on the network tab asks the main activity to switch to that tab; the listener keeps
 * nothing but the activity.
 */
package com.dalralio.bookmanager.activity;

import android.view.View;

final class NetworkTabClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    NetworkTabClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(final View v) {
        mainActivity.switchToNetworkTab();
    }
}
