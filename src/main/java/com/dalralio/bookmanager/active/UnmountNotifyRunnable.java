/*
 * Shows its stored message as a toast through AppState when run; StoreDiskChangeTask posts it to
 * ActivationManager's handler after disks are removed.
 */
package com.dalralio.bookmanager.active;

import com.dalralio.bookmanager.AppState;

final class UnmountNotifyRunnable implements Runnable {
	final StoreDiskChangeTask owner;
	final String message;
	
	UnmountNotifyRunnable(final StoreDiskChangeTask owner, final String message) {
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public final void run() {
		AppState.showToast(ActivationManager.appContext, message);
	}
}
