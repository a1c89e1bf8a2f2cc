package com.dalralio.bookmanager.folderlist;

/**
 * Check-all state of the intelligent scan result list.
 */
public enum CheckState {
	nostatus, checkall, notcheckall
}
