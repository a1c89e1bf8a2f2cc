/*
 * Loads the reader's outline on a background thread, then passes the result to registered
 * OutlineLoadListener objects on the thread that owns the handler.
 */
package com.dalralio.pdfreader;

import android.os.Handler;


import java.util.Vector;

/**
 * 监听
 * */
public final class ListenerDispatcher implements Engine {
	PageController reader; // 阅读器
	Handler handler; // 消息
	StringBuffer lock; // 同步锁
	Vector listeners; // 监听器

	public ListenerDispatcher(PageController reader) {
		// A Handler built with no arguments binds to the constructing thread's Looper, so this
		// object must be created on a thread that has one, such as the UI thread.
		handler = new Handler();
		// lock guards listeners both here and in DispatchTask.
		lock = new StringBuffer("c");
		this.reader = reader;
		listeners = new Vector/* <OutlineLoadListener> */();
	}

	/**启动线程*/
	@Override
	public final void start() {
		// Every call starts a new thread and loads the outline again.
		new Thread(new DispatchTask(this)).start();
	}

	/**添加事件监听器*/
	@Override
	public final void addListener(OutlineLoadListener listener) {
		StringBuffer buffer = lock;
		synchronized (buffer) {
			listeners.add(listener);
		}
	}
	/**清除事件监听*/
	@Override
	public final void clearListeners() {
		StringBuffer buffer = lock;
		synchronized (buffer) {
			listeners.clear();
		}
	}

	/** Drops the listeners and any notification not yet run */
	@Override
	public final void release() {
		clearListeners();
		handler.removeCallbacksAndMessages(null);
	}
}
