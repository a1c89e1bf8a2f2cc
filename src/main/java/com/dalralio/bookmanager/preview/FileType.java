package com.dalralio.bookmanager.preview;

/**
 * What an entry of the shelf or the file manager is.
 */
public enum FileType {
	None,
	Pdf,
	Folder,
	OtherFile
}
