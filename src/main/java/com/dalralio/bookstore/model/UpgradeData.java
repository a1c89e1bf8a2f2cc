package com.dalralio.bookstore.model;

/**
 * An upgrade: success "1", else the errorCode.
 */
public class UpgradeData {
	public String success;
	public String errorCode;
}
