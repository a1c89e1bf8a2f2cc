package com.dalralio.bookmanager.active;

/**
 * Queued after new disks were mounted: scans the store again, keeping the books already held,
 * and reports the end of the mount scan.
 */
final class MountRescanTask extends NamedTask {
	final StoreDiskChangeTask owner;

	MountRescanTask(final StoreDiskChangeTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		ActivationManager.scanStore(owner.owner, true);
		owner.owner.notifyEvent(ActiveEvent.MountScanOver);
	}

	@Override
	public final String getTaskName() {
		return "mountRescan";
	}
}
