package com.dalralio.standin;

import java.math.BigDecimal;

/**
 * For tests only: the payment the store stand-in never takes. It marks issues as bought by a registered user, or
 * puts money on the account, as a paying billing service would.
 */
public final class Billing {
	private Billing() {
	}

	public static void pay(StoreServer server, String email, String... issueIds) {
		synchronized (server) {
			StoreServer.User user = server.users.get(email);
			for (String id : issueIds) {
				StoreServer.Issue issue = server.issues.get(id);
				user.orders.add(id);
				user.records.add(new String[] { StoreServer.today(), "Bought: " + issue.name, "-" + issue.price });
			}
		}
	}

	public static void credit(StoreServer server, String email, String amount) {
		synchronized (server) {
			StoreServer.User user = server.users.get(email);
			user.balance = user.balance.add(new BigDecimal(amount));
			user.records.add(new String[] { StoreServer.today(), "Recharge", amount });
		}
	}
}
