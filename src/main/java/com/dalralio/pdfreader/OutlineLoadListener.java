package com.dalralio.pdfreader;

/**
 * Told, on the engine's handler thread, that the outline has been loaded.
 */
public interface OutlineLoadListener {

	void onOutlineLoaded();
}
