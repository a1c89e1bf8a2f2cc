package com.dalralio.pdfreader;

/**
 * Loads the document outline in the background and tells its listeners when it is ready.
 */
public interface Engine {

	void start();

	void addListener(OutlineLoadListener listener);

	void clearListeners();

	void release();
}
