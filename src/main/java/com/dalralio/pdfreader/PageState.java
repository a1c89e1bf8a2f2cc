package com.dalralio.pdfreader;

/**
 * Open state of a page; a page that failed to open is not drawn.
 */
public enum PageState {
	PAGE_OK, PAGE_OPEN_FAILED
}
