/*
 * Runs on the worker thread that ListenerDispatcher.start creates. It loads the outline and then
 * posts one NotifyListenerTask per listener to the dispatcher's handler.
 */
package com.dalralio.pdfreader;

final class DispatchTask implements Runnable {
	final ListenerDispatcher dispatcher;

	DispatchTask(ListenerDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public final void run() {
		dispatcher.reader.loadOutline();
		// Holding the lock keeps listeners from being added or cleared while the posts are queued.
		synchronized (dispatcher.lock) {
			for (int i = 0; i < dispatcher.listeners.size(); i++) {
				OutlineLoadListener listener = (OutlineLoadListener) dispatcher.listeners.get(i);
				dispatcher.handler.post(new NotifyListenerTask(this, listener));
			}
		}
	}

}
