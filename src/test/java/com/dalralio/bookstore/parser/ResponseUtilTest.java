package com.dalralio.bookstore.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalralio.bookstore.model.AccountListInfo;
import com.dalralio.bookstore.model.AdvsInfo;
import com.dalralio.bookstore.model.AlipayInfo;
import com.dalralio.bookstore.model.BookCatalog;
import com.dalralio.bookstore.model.BookInfo;
import com.dalralio.bookstore.model.BookmarkList;
import com.dalralio.bookstore.model.IssueInfo;
import com.dalralio.bookstore.model.IssueListInfo;
import com.dalralio.bookstore.model.LostPasswdInfo;
import com.dalralio.bookstore.model.ModAccountInfo;
import com.dalralio.bookstore.model.ModPasswordInfo;
import com.dalralio.bookstore.model.OrderInfo;
import com.dalralio.bookstore.model.OrderListInfo;
import com.dalralio.bookstore.model.RechargeCardResult;
import com.dalralio.bookstore.model.UserInfo;
import com.dalralio.bookstore.net.BaseRequest;
import com.dalralio.bookstore.request.BookmarkSyncRequest;
import com.dalralio.bookstore.request.LostPasswdRequest;
import com.dalralio.bookstore.request.ModAccountRequest;
import com.dalralio.bookstore.request.ModPasswordRequest;
import com.dalralio.bookstore.request.OrderFreeIssueRequest;
import com.dalralio.bookstore.request.OrderIssueRequest;
import com.dalralio.bookstore.request.OrderListRequest;
import com.dalralio.bookstore.response.AccountListResponse;
import com.dalralio.bookstore.response.AdvertisementResponse;
import com.dalralio.bookstore.response.AlipayOrderResponse;
import com.dalralio.bookstore.response.BookListResponse;
import com.dalralio.bookstore.response.HomePageResponse;
import com.dalralio.bookstore.response.IssueByIdResponse;
import com.dalralio.bookstore.response.IssueListResponse;
import com.dalralio.bookstore.response.RechargeCardRequest;
import com.dalralio.bookstore.response.UserInfoRequest;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The store's replies as each request reads them. */
public class ResponseUtilTest {

	static Object parse(String xml, BaseRequest request) throws Exception {
		return ResponseUtil.parse(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"), request);
	}

	@Test
	public void catalogueRepliesFillTheirLists() throws Exception {
		BookCatalog home = (BookCatalog) parse("<list><advupdatetime>3</advupdatetime><insidepagesadupdatetime>4</insidepagesadupdatetime>"
				+ "<catalog><id>0</id><name>Home</name><type>1</type></catalog>"
				+ "<catalog><id>http://shop.example/p.html</id><name>Page</name><type>0</type><url>http://shop.example/c.png</url></catalog>"
				+ "<top><book><id>7</id><name>A</name><time>2024</time><picurl>http://shop.example/a.png</picurl></book></top>"
				+ "<recommend></recommend><new><book><id>8</id><name>B</name></book></new></list>", new HomePageResponse());
		assertTrue(home.success);
		assertEquals("3|4", home.advUpdateTime + "|" + home.insidePagesAdUpdateTime);
		assertEquals(2, home.catalogs.size());
		assertEquals("http://shop.example/p.html|Page|0", home.catalogs.get(1).id + "|" + home.catalogs.get(1).name + "|" + home.catalogs.get(1).type);
		assertEquals("7|A|2024", home.topBooks.get(0).id + "|" + home.topBooks.get(0).name + "|" + home.topBooks.get(0).time);
		assertTrue(home.topBooks.get(0).fileName.endsWith(".png"));
		assertEquals("0|1", home.recommendBooks.size() + "|" + home.newBooks.size());

		BookInfo books = (BookInfo) parse("<list><total>35</total><book><id>1</id><name>A</name></book><book><id>2</id></book></list>",
				new BookListResponse());
		assertEquals("35|2|2", books.total + "|" + books.books.size() + "|" + books.books.get(1).id);

		IssueListInfo issues = (IssueListInfo) parse("<list><total>2</total><issue><id>5</id><name>May</name><publishrule>1</publishrule>"
				+ "<coverurl>http://shop.example/5.png</coverurl></issue><issue><id>4</id></issue><year>2024</year><year>2023</year></list>",
				new IssueListResponse());
		assertEquals("2|2|1|http://shop.example/5.png", issues.total + "|" + issues.issues.size() + "|" + issues.issues.get(0).publishRule
				+ "|" + issues.issues.get(0).coverUrl);
		assertEquals("2023", issues.years.get(1).year);

		IssueInfo issue = (IssueInfo) parse("<list><issue><id>5</id><name>May</name><price>3.00</price><orderstatus>1</orderstatus>"
				+ "<downtype>1</downtype><cerurl></cerurl><sxdurl>http://shop.example/5.pdf</sxdurl></issue>"
				+ "<type><name>Issue</name><value>1</value><tips>One</tips></type><type><name>Year</name><value>3</value></type></list>",
				new IssueByIdResponse());
		assertEquals("May|3.00|1|1|", issue.issue.name + "|" + issue.issue.price + "|" + issue.issue.orderStatus + "|"
				+ issue.issue.downType + "|" + issue.issue.cerUrl);
		assertEquals("Issue|1|One|Year", issue.downTypes.get(0).name + "|" + issue.downTypes.get(0).value + "|"
				+ issue.downTypes.get(0).tips + "|" + issue.downTypes.get(1).name);

		AdvsInfo ads = (AdvsInfo) parse("<list><size>2</size><adv><type>1</type><verticalpic>http://shop.example/1.png</verticalpic>"
				+ "<param>http://shop.example/o.html</param></adv><adv><type>2</type><param>5</param></adv></list>", new AdvertisementResponse());
		assertEquals("2|2|1|5", ads.size + "|" + ads.advertisementModels.size() + "|" + ads.advertisementModels.get(0).type + "|"
				+ ads.advertisementModels.get(1).param);

		IssueListInfo refused = (IssueListInfo) parse("<error><code>4004</code><message>no</message></error>", new IssueListResponse());
		assertFalse(refused.success);
		assertEquals("4004", refused.code);
	}

	@Test
	public void ordersAreGrantedOrRefused() throws Exception {
		OrderInfo granted = (OrderInfo) parse("<list><status>1</status><ordertype>2</ordertype><cerurl>http://shop.example/5.cer</cerurl>"
				+ "<sxdurl>http://shop.example/5.pdf</sxdurl></list>", new OrderIssueRequest());
		assertTrue(granted.success);
		assertEquals("1|2|http://shop.example/5.cer|http://shop.example/5.pdf", granted.result.status + "|" + granted.result.orderType
				+ "|" + granted.result.cerUrl + "|" + granted.result.sxdUrl);
		OrderInfo refused = (OrderInfo) parse("<error><code>5006</code><message>not enough balance</message></error>",
				new OrderFreeIssueRequest());
		assertFalse(refused.success);
		assertNull(refused.result);
		assertEquals("5006|not enough balance", refused.code + "|" + refused.message);

		OrderListInfo orders = (OrderListInfo) parse("<list><totalcount>12</totalcount><item><bookname>A</bookname><filesize>3 KB</filesize>"
				+ "<orderid>5</orderid></item><item><bookname>B</bookname></item></list>", new OrderListRequest());
		assertEquals("12|2|A|3 KB|5", orders.totalCount + "|" + orders.items.size() + "|" + orders.items.get(0).bookName + "|"
				+ orders.items.get(0).fileSize + "|" + orders.items.get(0).orderId);
		AccountListInfo changes = (AccountListInfo) parse("<list><totalcount>1</totalcount><record><time>2024-01-01</time>"
				+ "<name>Opened</name><balance>0.00</balance></record></list>", new AccountListResponse());
		assertEquals("1|2024-01-01|Opened|0.00", changes.totalCount + "|" + changes.records.get(0).time + "|"
				+ changes.records.get(0).name + "|" + changes.records.get(0).balance);
		BookmarkList marks = (BookmarkList) parse("<list><item><bookid>5</bookid><pageno>2</pageno><picuri>http://shop.example/i.png</picuri>"
				+ "</item></list>", new BookmarkSyncRequest());
		assertEquals("5|2|http://shop.example/i.png", marks.items.get(0).bookId + "|" + marks.items.get(0).pageNo + "|"
				+ marks.items.get(0).picUri);
		AlipayInfo pay = (AlipayInfo) parse("<list><orderinfo>partner=\"1\"&amp;total_fee=\"50\"</orderinfo></list>",
				new AlipayOrderResponse());
		assertEquals("partner=\"1\"&total_fee=\"50\"", pay.alipayModel.orderInfo);
	}

	@Test
	public void accountRepliesCarryTheirStates() throws Exception {
		ModPasswordInfo password = (ModPasswordInfo) parse("<list><resultcode>0</resultcode><passwordstatus>2</passwordstatus></list>",
				new ModPasswordRequest());
		assertEquals("0|2", password.result.resultCode + "|" + password.result.passwordStatus);
		ModAccountInfo account = (ModAccountInfo) parse("<list><resultcode>0</resultcode><accountstatus>1</accountstatus></list>",
				new ModAccountRequest());
		assertEquals("0|1", account.result.resultCode + "|" + account.result.accountStatus);
		LostPasswdInfo lost = (LostPasswdInfo) parse("<list><resultcode>1</resultcode></list>", new LostPasswdRequest());
		assertEquals("1", lost.result.resultCode);

		UserInfo unregistered = (UserInfo) parse("<error><code>5005</code><message>device not registered</message></error>",
				new UserInfoRequest());
		assertFalse(unregistered.success);
		assertEquals("5005", unregistered.userModel.resultCode);
		RechargeCardResult used = (RechargeCardResult) parse("<error><code>5004</code></error>", new RechargeCardRequest());
		assertFalse(used.success);
		assertEquals("5004", used.code);
	}

	@Test
	public void requestsSendTheirFormsAndSkipMissingValues() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("passwd", "a b&c");
		params.put("newpasswd", "d");
		assertEquals("passwd=a+b%26c&newpasswd=d", new ModPasswordRequest().buildBody(params));
		assertNull(new OrderListRequest().buildBody(params));
		Map<String, String> query = new HashMap<String, String>();
		query.put("issueid", null);
		query.put("requesttype", "0x104");
		assertEquals("http://0.0.0.0/smartq.bookstore.getIssueList.xml?requesttype=0x104", new IssueListResponse().buildUrl(query, false));
	}
}
