package com.dalralio.bookstore.model;

/**
 * The registered user of this device. accountType "2" has no upgrades; upgradeMonth is the months already bought
 * ("0", "1", "12"); credit is spent against creditLimit, creditUsed of it used; resultCode "5005" is an unregistered
 * device.
 */
public class UserData {
	public String email;
	public String regTime;
	public String updateTime;
	public String balance;
	public String area;
	public String accountType;
	public String prefixStr;
	public String creditLimit;
	public String creditUsed;
	public String data;
	public String creditTip;
	public String upgradeFlag;
	public String upgradeMonth;
	public String credit;
	public String groupName;
	public String resultCode;
	public String serverVersion;
}
