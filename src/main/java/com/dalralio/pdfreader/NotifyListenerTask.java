/*
 * Wraps the outline-loaded call as a Runnable, so the listener is told on the thread that runs it.
 */
package com.dalralio.pdfreader;

final class NotifyListenerTask implements Runnable {
	final DispatchTask task;
	final OutlineLoadListener listener;

	NotifyListenerTask(DispatchTask task, OutlineLoadListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onOutlineLoaded();
	}
}
