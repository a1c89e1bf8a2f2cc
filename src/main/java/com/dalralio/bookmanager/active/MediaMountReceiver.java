package com.dalralio.bookmanager.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Storage mounted or removed: the event is kept for StorageCoverManager and the change is applied
 * on the task queue.
 */
final class MediaMountReceiver extends BroadcastReceiver {
	final ActivationManager owner;

	MediaMountReceiver(final ActivationManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		StorageCoverManager.setMountEvent(intent.getAction(), intent.getDataString());
		owner.taskQueue.enqueue(new StoreDiskChangeTask(owner), RefreshType.AtLast);
	}
}
