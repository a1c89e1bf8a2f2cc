package com.dalralio.bookstore.model;

/**
 * The recharged card and the balance after it.
 */
public class RechargeCardInfo {
	public String totalMoney;
	public String cardMoney;
	public String carno;
	public String userId;
}
