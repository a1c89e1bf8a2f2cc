package com.dalralio.bookmanager;

/**
 * What a download offered by the shop is, by its mime type (AppState.getFileType).
 */
public enum FileType {
	Cer,
	Sxd,
	Pdf,
	Stream,
	UnSupport
}
