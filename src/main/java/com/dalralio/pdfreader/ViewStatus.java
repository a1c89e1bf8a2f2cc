/*
 * Two states of a page view; onDoubleTapEvent zooms only when it is VIEW_OK.
 */
package com.dalralio.pdfreader;

public enum ViewStatus {
	VIEW_OK, VIEW_RENDER_FAILED
}
