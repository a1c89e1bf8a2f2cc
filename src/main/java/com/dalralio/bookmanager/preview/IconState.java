package com.dalralio.bookmanager.preview;

import java.lang.ref.SoftReference;

/**
 * The cover state of a PreviewItem. status: 0 none, 1 queued, 2 loaded, 3 ready.
 */
public final class IconState {
	public SoftReference iconRef = null;
	public int status = 0;
	public Object tabIndex = null;
	public int mode = 0;
}
