/*
 * Relays storage mount events to MainActivity's main handler: MountScaning posts
 * MountScanningRunnable and MountScanOver posts MountScanOverRunnable, so their work runs on that
 * handler's thread. Other events and dispatcher changes are ignored.
 */
package com.dalralio.bookmanager.activity;

import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActiveStateListener;
import com.dalralio.bookmanager.active.TaskDispatcher;

final class MountStateListener
    implements ActiveStateListener
{

    MountStateListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onDispatcherChanged(TaskDispatcher taskdispatcher)
    {
    }

    @Override
    public final void onMountStateChanged(ActiveEvent activeevent)
    {
        if(ActiveEvent.MountScaning == activeevent)
            activity.mainHandler.post(new MountScanningRunnable(this));
        else
        if(ActiveEvent.MountScanOver == activeevent)
            activity.mainHandler.post(new MountScanOverRunnable(this));
    }

    final MainActivity activity;
}
