package com.dalralio.bookmanager.active;

/**
 * Registered with ActivationManager.registerListener: it is handed the task queue and receives
 * every event, on the main thread.
 */
public interface ActiveStateListener {
	void onDispatcherChanged(TaskDispatcher dispatcher);

	void onMountStateChanged(ActiveEvent event);
}
