package com.dalralio.bookmanager.upgrade;

/**
 * Posted by UpgradeManager.getInstance on its first call: starts the update check, whose result
 * goes to UpgradeManager's handler.
 */
final class StartupTask implements Runnable {

    public final void run() {
        UpgradeService.startUpgrade(UpgradeManager.context);
    }
}
