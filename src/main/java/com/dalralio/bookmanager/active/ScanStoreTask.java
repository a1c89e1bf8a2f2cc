/*
 * A queued task that wraps a store scan in MountScaning and MountScanOver events; a failing scan
 * is only printed, so MountScanOver is still sent.
 */
package com.dalralio.bookmanager.active;

final class ScanStoreTask extends NamedTask {
	final ActivationManager owner;
	final boolean rescan = false;
	
	ScanStoreTask(final ActivationManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.notifyEvent(ActiveEvent.MountScaning);
		try {
			ActivationManager.scanStore(owner, rescan);
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.notifyEvent(ActiveEvent.MountScanOver);
	}
	
	@Override
	public final String getTaskName() {
		return "doscanStore";
	}
}
