/*
 * Forwards to the activity's mainHandler as an empty message with what 0, which runs on that
 * handler's thread.
 */
package com.dalralio.bookmanager.activity;

final class MainHandlerRunnable implements Runnable {
    final MainActivity mainActivity;

    MainHandlerRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void run() {
        mainActivity.mainHandler.sendEmptyMessage(0);
    }
}
