package com.dalralio.bookstore.model;

/**
 * Reply to an account upgrade.
 */
public class UpgradeInfo extends ResponseData {
	public UpgradeData info;
}
