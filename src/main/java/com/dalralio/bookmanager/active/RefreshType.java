package com.dalralio.bookmanager.active;

/**
 * Where TaskDispatcher.enqueue places a task in its queue.
 */
public enum RefreshType {
	AtLast,
	AtFirst,
	ClearOther,
	ClearSelfSame,
	NotRepeat
}
