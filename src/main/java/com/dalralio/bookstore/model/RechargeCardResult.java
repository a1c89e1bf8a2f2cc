package com.dalralio.bookstore.model;

/**
 * Reply to a card recharge; code "5004" is a card already used.
 */
public class RechargeCardResult extends ResponseData {
	public RechargeCardInfo info;
}
