package com.dalralio.bookmanager.active;

/**
 * A task run by TaskDispatcher's worker. Equality is identity, so ClearSelfSame and NotRepeat
 * only match the same task object queued again.
 */
public abstract class NamedTask implements Runnable {
	@Override
	public abstract void run();

	public abstract String getTaskName();
}
