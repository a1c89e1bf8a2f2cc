package com.dalralio.bookmanager.active;

/**
 * Events ActivationManager hands to every registered ActiveStateListener.
 */
public enum ActiveEvent {
	/** The books held for the shelf changed (store scanned, book added or removed, download queued). */
	BooksChanged,
	DeleteCategory,
	DeleteNetDiskFile,
	ExterOnInterRemoved,
	FolderMounted,
	FolderRemove,
	MountScanOver,
	MountScaning,
	NetDiskDownloadFileComplete,
	NetDiskListFileError,
	NetDiskLoginSuccess,
	NetDiskNeedLogin,
	NewCategory,
	NoNetDiskFile,
	NoPdf,
	NoPdfCategory,
	NoPdfCategorySearchSetpath,
	NoPdfCategorySetpath,
	NoPdfSearchPath,
	NoPdfSearchTxt,
	NoStoreDisk,
	ReDrawItem,
	RecentTops,
	SearchTxt,
	ShowNetDiskFile,
	StoreDiskRm,
	TrySearchingNetDisk,
	UnMountDisk
}
