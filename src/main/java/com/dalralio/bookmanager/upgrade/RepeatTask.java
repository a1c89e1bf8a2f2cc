package com.dalralio.bookmanager.upgrade;

/**
 * Posted by UpgradeManager.getInstance on later calls: runs the update check again with the
 * context and handler of the first call.
 */
final class RepeatTask implements Runnable {

    public final void run() {
        UpgradeService.startUpgrade(UpgradeManager.context);
    }
}
