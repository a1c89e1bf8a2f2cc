package com.dalralio.bookmanager.view;

/**
 * What a shop view shows: the status page in one of its four states (the argument of the page's
 * show(n), in this order), or the shop page itself.
 */
public enum ViewState {
	Loading, Disconnect, NoServer, Unsupport, Shoping
}
