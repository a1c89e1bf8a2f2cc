/*
 * Gets the UpgradeManager instance with the activity and its workHandler, then calls
 * UpdateWelcomeService.startWelcome; the value getInstance returns is not kept.
 */
package com.dalralio.bookmanager.activity;

import com.dalralio.bookmanager.upgrade.UpdateWelcomeService;
import com.dalralio.bookmanager.upgrade.UpgradeManager;

final class MainUpdateRunnable implements Runnable {
    final MainActivity mainActivity;

    MainUpdateRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        UpgradeManager.getInstance(mainActivity, mainActivity.workHandler);
        UpdateWelcomeService.startWelcome(mainActivity);
    }
}
