package com.dalralio.bookmanager.active;

/**
 * The worker thread of a TaskDispatcher. It waits on the queue's monitor, takes the first task
 * and runs it outside the lock, until the dispatcher is stopped.
 */
final class TaskWorker extends Thread {
	final TaskDispatcher owner;

	TaskWorker(final TaskDispatcher owner, final byte index) {
		super(TaskDispatcher.TAG + index);
		this.owner = owner;
		setDaemon(true);
	}

	@Override
	public final void run() {
		while (true) {
			NamedTask task;
			synchronized (owner.taskQueue) {
				while (owner.taskQueue.isEmpty() && !owner.stopped) {
					try {
						owner.taskQueue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (owner.stopped) {
					return;
				}
				task = (NamedTask) owner.taskQueue.removeFirst();
			}
			task.run();
		}
	}
}
