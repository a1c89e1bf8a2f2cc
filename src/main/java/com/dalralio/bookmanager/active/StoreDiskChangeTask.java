/*
 * Applies a storage change. After a five-second wait on API level 17 or newer, it takes the
 * mounted and unmounted lists from refreshMountStoreDisks, or uses the default root for both in
 * test mode, and stores them on the owner. Removals are shown in a toast and applied with events.
 * New mounts are shown in a toast, registered through refreshMountedDisks and followed by an
 * enqueued MountRescanTask; when there is no new mount, UnMountDisk is sent.
 */
package com.dalralio.bookmanager.active;

import android.os.Build;

import com.dalralio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

final class StoreDiskChangeTask extends NamedTask {
	final ActivationManager owner;
	
	StoreDiskChangeTask(final ActivationManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (Build.VERSION.SDK_INT >= 17) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(!StorageCoverManager.testMode){
			HashMap hm = owner.coverManager.refreshMountStoreDisks();

			owner.mountedDisks = (ArrayList<String>) hm.get("mounted");
			owner.unmountedDisks = (ArrayList<String>) hm.get("umounted");
			
		}else{
			owner.mountedDisks = new ArrayList<String>();
			owner.unmountedDisks = new ArrayList<String>();
			
			owner.mountedDisks.add(StorageCoverManager.defaultStorageRoot);
			owner.unmountedDisks.add(StorageCoverManager.defaultStorageRoot);
		}

        if (owner.unmountedDisks.size() != 0)
        {
            // Builds one line per removed disk: its display name, a space, then the
            // storedisk_umount text.
            String diskNotification = "";
			for (int i = 0; i < owner.unmountedDisks.size(); ++i) {
                if (i != 0) {
                    diskNotification = diskNotification + "\n";
                }
                File file = new File((String) owner.unmountedDisks.get(i));
                diskNotification = diskNotification + FileNames.getDisplayName(file.getName()) + " ";
                diskNotification = diskNotification + ActivationManager.appContext.getResources().getString(R.string.storedisk_umount);
		    }

            ActivationManager.handler.post(new UnmountNotifyRunnable(this, diskNotification));
			// True means the first path's parent is still registered, so only the items under that
			// path are dropped and ExterOnInterRemoved is sent instead of StoreDiskRm.
			if(!owner.coverManager.refreshRemovedDisks(owner.unmountedDisks))
			{
				owner.notifyEvent(ActiveEvent.StoreDiskRm);
			}
			else
			{
				owner.notifyEvent(ActiveEvent.MountScaning);
				owner.coverManager.removeCoverObjects((String)owner.unmountedDisks.get(0));
                owner.notifyEvent(ActiveEvent.ExterOnInterRemoved);
			}
			owner.notifyEvent(ActiveEvent.FolderRemove);
        }
		if(owner.mountedDisks.size() != 0){
			String diskNotification = ActivationManager.appContext.getResources().getString(R.string.storedisk_mount).toString();
			ActivationManager.handler.post(new MountNotifyRunnable(this, diskNotification));
			// This call also removes paths that are already registered from owner.mountedDisks.
			owner.coverManager.refreshMountedDisks(owner.mountedDisks);
			owner.notifyEvent(ActiveEvent.MountScaning);
			owner.notifyEvent(ActiveEvent.FolderMounted);
			
			owner.taskQueue.enqueue(new MountRescanTask(this),  RefreshType.ClearOther);
		}else{
			owner.notifyEvent(ActiveEvent.UnMountDisk);
		}
	}
	
	@Override
	public final String getTaskName() {
		return "storeDiskChangeNotify";
	}
}
