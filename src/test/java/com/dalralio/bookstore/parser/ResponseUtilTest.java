/*
 * Feeds store replies through ResponseUtil.parse together with the request that asked for them,
 * and checks the objects it returns. Each reply is given as XML with a UTF-8 declaration put in
 * front. A second test checks the form bodies and query URLs that requests build from parameter
 * maps.
 */
package com.dalralio.bookstore.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dalralio.bookstore.model.ModAccountInfo;
import com.dalralio.bookstore.model.RechargeCardResult;
import com.dalralio.bookstore.net.BaseRequest;
import com.dalralio.bookstore.request.ModAccountRequest;
import com.dalralio.bookstore.request.ModPasswordRequest;
import com.dalralio.bookstore.request.OrderListRequest;
import com.dalralio.bookstore.response.IssueListResponse;
import com.dalralio.bookstore.response.RechargeCardRequest;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The store's replies as each request reads them. */
public class ResponseUtilTest {

	static Object parse(String xml, BaseRequest request) throws Exception {
		// The declaration and the body are encoded as UTF-8 bytes, which is the form parse takes.
		return ResponseUtil.parse(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"), request);
	}

	@Test
	public void accountRepliesCarryTheirStates() throws Exception {
		ModAccountInfo account = (ModAccountInfo) parse("<list><resultcode>0</resultcode><accountstatus>1</accountstatus></list>",
				new ModAccountRequest());
		// Both states are joined into one string so that a single assert checks them.
		assertEquals("0|1", account.result.resultCode + "|" + account.result.accountStatus);
		RechargeCardResult used = (RechargeCardResult) parse("<error><code>5004</code></error>", new RechargeCardRequest());
		// An error element gives a result marked unsuccessful that keeps its code text as it came.
		assertFalse(used.success);
		assertEquals("5004", used.code);
	}

	@Test
	public void requestsSendTheirFormsAndSkipMissingValues() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("passwd", "a b&c");
		params.put("newpasswd", "d");
		// Form encoding turns the space into a plus and the ampersand into %26, so the value
		// cannot split the body into extra fields.
		assertEquals("passwd=a+b%26c&newpasswd=d", new ModPasswordRequest().buildBody(params));
		// The same parameters give this request no body at all.
		assertNull(new OrderListRequest().buildBody(params));
		Map<String, String> query = new HashMap<String, String>();
		query.put("issueid", null);
		query.put("requesttype", "0x104");
		// The null issueid is left out of the query; only requesttype is appended.
		assertEquals("http://0.0.0.0/smartq.bookstore.getIssueList.xml?requesttype=0x104", new IssueListResponse().buildUrl(query, false));
	}
}
