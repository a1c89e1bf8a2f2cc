// Stand-in for the book store's server (the store code's hosts 0.0.0.0 and shop.example), and the one local HTTP
// server the other stand-ins hang their handlers on. It serves the store's XML protocol from a small catalogue it
// makes itself: categories, magazine issues and books, their covers (drawn) and files (PDFs made with PDFBox).
// Sign-in keeps the users it is given; billing answers unpaid (only free and already bought issues are granted and
// served, an upgrade the balance doesn't cover is refused, card recharges are refused, Alipay orders are created but
// never paid); the certificate (licence) server refuses.
package com.dalralio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public final class StoreServer implements HttpHandler {
	static final String SHOP = "http://shop.example/";
	/** Version of the advertisements and of the in-book marks; the app fetches them again when it changes. */
	static final String ADS_VERSION = "1";
	/** What an upgrade for a month and for a year costs. */
	static final String MONTH_PRICE = "10.00";
	static final String YEAR_PRICE = "100.00";

	/** A magazine issue or a book. */
	static final class Issue {
		String id;
		String title;
		String name;
		String price;
		String style;
		LocalDate time;
		boolean magazine;

		boolean free() {
			return "0".equals(price);
		}
	}

	static final class Category {
		String id;
		String name;
		String type;
		final List<Issue> issues = new ArrayList<Issue>();
	}

	/** A registered user: passwords are kept as the app sends them, md5(salt + password) and the salt. */
	static final class User {
		String email;
		String hash;
		String salt;
		String regTime;
		String updateTime;
		String month = "0";
		String endTime = "";
		BigDecimal balance = new BigDecimal("0.00");
		final List<String> orders = new ArrayList<String>();
		final List<String[]> records = new ArrayList<String[]>();
	}

	private static StoreServer running;

	final HttpServer server;
	final List<Category> categories = new ArrayList<Category>();
	final Map<String, Issue> issues = new LinkedHashMap<String, Issue>();
	/** Users by e-mail, and the e-mail each device registered. */
	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, String> devices = new HashMap<String, String>();
	/** Usage reports received, each its parameters. */
	public final List<Map<String, String>> statistics = new ArrayList<Map<String, String>>();
	/** Lost password mails "sent". */
	public int passwordMails;
	private final Map<String, byte[]> made = new HashMap<String, byte[]>();
	private final Random random = new Random();

	/**
	 * The running server, started on 127.0.0.1 at a free port on the first call, with the web side's handlers.
	 */
	public static synchronized StoreServer start() throws IOException {
		if (running == null) {
			running = new StoreServer();
		}
		return running;
	}

	/** The salt that a user's password is kept with. */
	public String salt(String email) {
		return users.get(email).salt;
	}

	private StoreServer() throws IOException {
		makeCatalogue();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		WebStandIn.register(server);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "store-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	/**
	 * Points the JVM's HTTP proxy at this server, so every http:// address the app names reaches it. The JDK leaves
	 * 0.0.0.0 and localhost out of the proxy by default, so that list is emptied too.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Forgets the users, their orders and the reports, keeping the catalogue. */
	public synchronized void reset() {
		users.clear();
		devices.clear();
		statistics.clear();
		passwordMails = 0;
	}

	private void makeCatalogue() {
		Category home = category("0", "Home", "1");
		Category magazines = category("10", "Magazines", "1");
		Category books = category("20", "Books", "1");
		category("0x108", "Latest", "1");
		category(SHOP + "pages/downloads.html", "Free downloads", "0");
		int id = 100;
		Object[][] titles = { { "Tech Monthly", "3.00", "Monthly", LocalDate.of(2023, 10, 1), 7, 1 },
				{ "Garden Weekly", "0", "Weekly", LocalDate.of(2024, 3, 4), 4, 0 },
				{ "Travel Quarterly", "5.00", "Quarterly", LocalDate.of(2023, 7, 1), 4, 3 } };
		for (Object[] title : titles) {
			LocalDate time = (LocalDate) title[3];
			for (int n = 0; n < (Integer) title[4]; n++) {
				Issue issue = issue(String.valueOf(++id), (String) title[0], (String) title[1], (String) title[2], true);
				issue.time = (Integer) title[5] == 0 ? time.plusWeeks(n) : time.plusMonths(n * (Integer) title[5]);
				issue.name = issue.title + " " + issue.time;
				magazines.issues.add(0, issue);
			}
		}
		for (int n = 1; n <= 35; n++) {
			Issue issue = issue(String.valueOf(200 + n), "Story Book " + n, n % 5 == 0 ? "0" : "2.00", "Book", false);
			issue.name = issue.title;
			issue.time = LocalDate.of(2022, 1, 1).plusDays(n * 9);
			books.issues.add(issue);
		}
		home.issues.addAll(books.issues.subList(0, 6));
	}

	private Category category(String id, String name, String type) {
		Category category = new Category();
		category.id = id;
		category.name = name;
		category.type = type;
		categories.add(category);
		return category;
	}

	private Issue issue(String id, String title, String price, String style, boolean magazine) {
		Issue issue = new Issue();
		issue.id = id;
		issue.title = title;
		issue.price = price;
		issue.style = style;
		issue.magazine = magazine;
		issues.put(id, issue);
		return issue;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> args = WebStandIn.parse(ex.getRequestURI().getRawQuery());
			args.putAll(WebStandIn.parse(new String(WebStandIn.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			if ("0.0.0.0".equals(ex.getRequestURI().getHost()) && (path.isEmpty() || "/".equals(path))) {
				WebStandIn.deviceReport(ex, args);
			} else if (path.startsWith("/smartq.bookstore.") && path.endsWith(".xml")) {
				String reply = api(path.substring("/smartq.bookstore.".length(), path.length() - 4), args);
				if (reply == null) {
					WebStandIn.reply(ex, 404, "text/plain", new byte[0]);
				} else {
					WebStandIn.reply(ex, 200, "text/xml; charset=utf-8", WebStandIn.xml(reply));
				}
			} else if (path.startsWith("/images/") && path.endsWith(".png")) {
				WebStandIn.reply(ex, 200, "image/png", picture(path.substring(8, path.length() - 4)));
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring(7));
			} else if (path.startsWith("/pages/")) {
				page(ex, path.substring(7));
			} else {
				WebStandIn.reply(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			WebStandIn.reply(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** The reply of one API file, or null for an unknown one. */
	synchronized String api(String api, Map<String, String> a) throws IOException {
		User user = users.get(devices.get(a.get("devicecode")));
		switch (api) {
		case "getHomePage":
			return homePage();
		case "getBookList":
			Category category = findCategory(a.get("requestdata"));
			if (category == null) return error("4004", "no such category");
			return bookList(category.issues, a);
		case "getIssueList":
			return issueList(a, user);
		case "getIssue":
			return issue(issues.get(a.get("issueid")), user, a.get("devicecode"));
		case "getAdvertisement":
			return advertisements();
		case "orderIssue":
		case "orderFreeIssue":
			return order(issues.get(a.get("productid")), user, a.get("downtype"), a.get("devicecode"));
		case "getOrderList":
			return orderList(user, a);
		case "getAccountList":
			return accountList(user, a);
		case "getUserInfo":
			return user == null ? error("5005", "device not registered") : userInfo(user);
		case "regUser":
			return register(a.get("devicecode"), a.get("email"), a.get("passwd"));
		case "modPassword":
			return modPassword(user, a.get("passwd"), a.get("newpasswd"));
		case "modAccount":
			return modAccount(user, a.get("password"), a.get("email"));
		case "getLostPasswd":
			if (user != null) passwordMails++;
			return "<list>" + el("resultcode", user == null ? "0" : "1") + "</list>";
		case "upgrade":
			return upgrade(user, a.get("month"));
		case "rechargecard":
			return user == null ? error("5005", "device not registered") : error("5003", "card not accepted");
		case "getAlipayOrder":
			return alipayOrder(user, a.get("amount"));
		case "getBookmarks":
			return bookmarks(user);
		case "requestMagazineCer":
			return error("5010", "no licence for this device");
		case "mzadtongji":
			statistics.add(new HashMap<String, String>(a));
			return "<list>" + el("success", "1") + "</list>";
		default:
			return null;
		}
	}

	private Category findCategory(String id) {
		for (Category category : categories) {
			if (category.id.equals(id)) return category;
		}
		return null;
	}

	private String homePage() {
		StringBuilder x = new StringBuilder("<list>").append(el("advupdatetime", ADS_VERSION))
				.append(el("insidepagesadupdatetime", ADS_VERSION));
		for (int i = 0; i < categories.size(); i++) {
			Category c = categories.get(i);
			x.append("<catalog>").append(el("id", c.id)).append(el("name", c.name)).append(el("type", c.type))
					.append(el("url", SHOP + "images/category-" + i + ".png")).append("</catalog>");
		}
		List<Issue> newest = new ArrayList<Issue>(issues.values());
		Collections.sort(newest, NEWEST_FIRST);
		x.append(gallery("top", categories.get(0).issues)).append(gallery("recommend", latestIssues()))
				.append(gallery("new", newest.subList(0, 6)));
		return x.append("</list>").toString();
	}

	private String gallery(String name, List<Issue> list) {
		StringBuilder x = new StringBuilder("<").append(name).append('>');
		for (Issue issue : list) {
			x.append(book(issue));
		}
		return x.append("</").append(name).append('>').toString();
	}

	private static String book(Issue issue) {
		return "<book>" + el("id", issue.id) + el("name", issue.name) + el("time", issue.time) + el("picurl", cover(issue)) + "</book>";
	}

	/** The newest issue of each magazine title. */
	private List<Issue> latestIssues() {
		Map<String, Issue> latest = new LinkedHashMap<String, Issue>();
		for (Issue issue : issues.values()) {
			Issue known = latest.get(issue.title);
			if (issue.magazine && (known == null || issue.time.isAfter(known.time))) latest.put(issue.title, issue);
		}
		return new ArrayList<Issue>(latest.values());
	}

	private String bookList(List<Issue> list, Map<String, String> a) {
		StringBuilder x = new StringBuilder("<list>").append(el("total", list.size()));
		for (Issue issue : page(list, a)) {
			x.append(book(issue));
		}
		return x.append("</list>").toString();
	}

	/** The page page_no (from 1) of page_size items. */
	private static <T> List<T> page(List<T> list, Map<String, String> a) {
		int size = number(a.get("page_size"), 30);
		int from = Math.max(0, (number(a.get("page_no"), 1) - 1) * size);
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}

	/** 0x104: the issues of the title of issue requestdata in publishyear (the newest year without one); 0x105:
	 * the issues whose name holds the keyword requestdata; 0x108: the latest issues, as a book list. */
	private String issueList(Map<String, String> a, User user) {
		String type = a.get("requesttype");
		String data = a.get("requestdata");
		if ("0x108".equals(type)) {
			List<Issue> latest = latestIssues();
			latest.addAll(findCategory("20").issues.subList(30, 35));
			Collections.sort(latest, NEWEST_FIRST);
			return bookList(latest, a);
		}
		List<Issue> found = new ArrayList<Issue>();
		List<String> years = new ArrayList<String>();
		if ("0x104".equals(type)) {
			Issue of = issues.get(data);
			if (of == null) return error("4004", "no such issue");
			for (Issue issue : issues.values()) {
				String year = String.valueOf(issue.time.getYear());
				if (of.magazine && issue.title.equals(of.title) && !years.contains(year)) years.add(year);
			}
			Collections.sort(years, Collections.reverseOrder());
			String year = a.get("publishyear") != null ? a.get("publishyear") : years.isEmpty() ? "" : years.get(0);
			for (Issue issue : issues.values()) {
				if (of.magazine && issue.title.equals(of.title) && year.equals(String.valueOf(issue.time.getYear()))) found.add(issue);
			}
		} else if ("0x105".equals(type) && data != null) {
			for (Issue issue : issues.values()) {
				if (issue.name.toLowerCase(Locale.ROOT).contains(data.trim().toLowerCase(Locale.ROOT))) found.add(issue);
			}
		} else {
			return error("4000", "unknown request type");
		}
		Collections.sort(found, NEWEST_FIRST);
		StringBuilder x = new StringBuilder("<list>").append(el("total", found.size()));
		for (Issue issue : "0x105".equals(type) ? page(found, a) : found) {
			x.append("<issue>").append(fields(issue)).append("</issue>");
		}
		for (String year : years) {
			x.append(el("year", year));
		}
		return x.append("</list>").toString();
	}

	private static String fields(Issue issue) {
		return el("id", issue.id) + el("name", issue.name) + el("price", issue.price) + el("publishstyle", issue.style)
				+ el("publishtime", issue.time) + el("summary", summary(issue)) + el("publishrule", issue.magazine ? "1" : "0")
				+ el("coverurl", cover(issue));
	}

	private static String summary(Issue issue) {
		return issue.magazine ? "The " + issue.style.toLowerCase(Locale.ROOT) + " issue of " + issue.title + " from " + issue.time + "."
				: issue.title + ", a book of short stories.";
	}

	/** Whether the user may have the issue: it is free or the user bought it. */
	private static boolean granted(Issue issue, User user) {
		return issue.free() || user != null && user.orders.contains(issue.id);
	}

	/** 4 bought, 2 free, 3 the device must register first, 1 can be bought. */
	private static String orderStatus(Issue issue, User user) {
		if (user != null && user.orders.contains(issue.id)) return "4";
		if (issue.free()) return "2";
		return user == null ? "3" : "1";
	}

	private String issue(Issue issue, User user, String device) {
		if (issue == null) return error("4004", "no such issue");
		boolean granted = granted(issue, user);
		StringBuilder x = new StringBuilder("<list><issue>").append(fields(issue)).append(el("orderstatus", orderStatus(issue, user)))
				.append(el("downtype", "1")).append(el("cerurl", granted ? cerUrl(issue, device) : ""))
				.append(el("sxdurl", granted ? fileUrl(issue, device, ".pdf") : "")).append("</issue>");
		if (issue.free()) {
			x.append(downType("Single issue", "1", "Free to download"));
		} else {
			x.append(downType("Single issue", "1", "This issue for " + issue.price));
			if (issue.magazine) {
				x.append(downType("Month", "2", "Every issue for a month"));
				x.append(downType("Year", "3", "Every issue for a year"));
			}
		}
		return x.append("</list>").toString();
	}

	private static String downType(String name, String value, String tips) {
		return "<type>" + el("name", name) + el("value", value) + el("tips", tips) + "</type>";
	}

	/** Magazines come through their download description; books as the file itself. */
	private static String cerUrl(Issue issue, String device) {
		return issue.magazine ? fileUrl(issue, device, ".cer") : "";
	}

	/** A file of the issue, under the device it was granted to: files/DEVICE/issue-ID.pdf; free ones also as
	 * files/issue-ID.pdf. */
	private static String fileUrl(Issue issue, String device, String type) {
		return SHOP + "files/" + (device == null ? "" : URLEncoder.encode(device, StandardCharsets.UTF_8) + "/") + "issue-" + issue.id + type;
	}

	private static String cover(Issue issue) {
		return SHOP + "images/cover-" + issue.id + ".png";
	}

	/** Grants free and already bought issues; billing answers every other order unpaid. */
	private String order(Issue issue, User user, String downType, String device) {
		if (issue == null) return error("4004", "no such issue");
		if (!granted(issue, user)) {
			return user == null ? error("5005", "device not registered") : error("5006", "not enough balance");
		}
		if (user != null && !user.orders.contains(issue.id)) {
			user.orders.add(issue.id);
			user.records.add(new String[] { today(), "Free: " + issue.name, "0.00" });
		}
		String orderType = "2".equals(downType) ? "1" : "3".equals(downType) ? "2" : "0";
		return "<list>" + el("status", "1") + el("ordertype", orderType) + el("cerurl", cerUrl(issue, device))
				+ el("sxdurl", fileUrl(issue, device, ".pdf")) + "</list>";
	}

	private String orderList(User user, Map<String, String> a) throws IOException {
		List<String> orders = user == null ? new ArrayList<String>() : new ArrayList<String>(user.orders);
		Collections.reverse(orders);
		StringBuilder x = new StringBuilder("<list>").append(el("totalcount", orders.size()));
		for (String id : page(orders, a)) {
			Issue issue = issues.get(id);
			x.append("<item>").append(el("bookname", issue.name)).append(el("filesize", (pdf(issue).length + 1023) / 1024 + " KB"))
					.append(el("orderid", id)).append("</item>");
		}
		return x.append("</list>").toString();
	}

	private String accountList(User user, Map<String, String> a) {
		List<String[]> records = user == null ? new ArrayList<String[]>() : new ArrayList<String[]>(user.records);
		Collections.reverse(records);
		StringBuilder x = new StringBuilder("<list>").append(el("totalcount", records.size()));
		for (String[] record : page(records, a)) {
			x.append("<record>").append(el("time", record[0])).append(el("name", record[1])).append(el("balance", record[2]))
					.append("</record>");
		}
		return x.append("</list>").toString();
	}

	private String userInfo(User user) {
		String group = "12".equals(user.month) ? "Yearly member" : "1".equals(user.month) ? "Monthly member" : "Standard";
		return "<list>" + el("email", user.email) + el("regtime", user.regTime) + el("updatetime", user.updateTime)
				+ el("balance", user.balance) + el("area", "") + el("usertype", "1") + el("prefixStr", "") + el("downmax", 30)
				+ el("downnum", user.orders.size()) + el("data", "") + el("endtime", user.endTime) + el("invalid", "0")
				+ el("month", user.month) + el("creditValue", "0.00") + el("groupid", group) + el("code", "0")
				+ el("serverversion", "1.0") + "</list>";
	}

	private String register(String device, String email, String passwd) {
		if (device == null || email == null || !email.matches("^[\\w\\-\\.]+@[\\w\\-]+(\\.\\w+)+$") || passwd == null
				|| passwd.indexOf(':') < 1) {
			return error("5001", "e-mail or password missing");
		}
		if (users.containsKey(email)) return error("5002", "e-mail already registered");
		User user = new User();
		user.email = email;
		user.hash = passwd.substring(0, passwd.lastIndexOf(':'));
		user.salt = passwd.substring(passwd.lastIndexOf(':') + 1);
		user.regTime = today();
		user.updateTime = user.regTime;
		user.records.add(new String[] { user.regTime, "Account opened", "0.00" });
		users.put(email, user);
		devices.put(device, email);
		return "<list>" + el("success", "1") + el("backurl", SHOP + "webservice.php?q=start") + "</list>";
	}

	private static boolean passwordIs(User user, String password) {
		return password != null && md5(user.salt + password).equals(user.hash);
	}

	private String modPassword(User user, String password, String newPassword) {
		String status = user == null || newPassword == null || newPassword.length() < 6 ? "0" : passwordIs(user, password) ? "1" : "2";
		if ("1".equals(status)) {
			user.salt = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			user.hash = md5(user.salt + newPassword);
			user.updateTime = today();
		}
		return "<list>" + el("resultcode", "1".equals(status) ? "1" : "0") + el("passwordstatus", status) + "</list>";
	}

	private String modAccount(User user, String password, String email) {
		String status;
		if (user == null || email == null || !email.matches("^[\\w\\-\\.]+@[\\w\\-]+(\\.\\w+)+$")) {
			status = "0";
		} else if (!passwordIs(user, password)) {
			status = "4";
		} else if (users.containsKey(email) && users.get(email) != user) {
			status = "1";
		} else {
			users.remove(user.email);
			for (Map.Entry<String, String> device : devices.entrySet()) {
				if (device.getValue().equals(user.email)) device.setValue(email);
			}
			user.email = email;
			user.updateTime = today();
			users.put(email, user);
			return "<list>" + el("resultcode", "1") + el("accountstatus", "0") + "</list>";
		}
		return "<list>" + el("resultcode", "0") + el("accountstatus", status) + "</list>";
	}

	private String upgrade(User user, String month) {
		if (user == null) return error("5005", "device not registered");
		if (!"1".equals(month) && !"12".equals(month)) {
			return "<list>" + el("success", "0") + el("errorCode", "5008") + "</list>";
		}
		BigDecimal price = new BigDecimal("12".equals(month) ? YEAR_PRICE : MONTH_PRICE);
		if (user.balance.compareTo(price) < 0) {
			return "<list>" + el("success", "0") + el("errorCode", "5006") + "</list>";
		}
		user.balance = user.balance.subtract(price);
		user.month = month;
		user.endTime = LocalDate.now().plusMonths(Integer.parseInt(month)).toString();
		user.updateTime = today();
		user.records.add(new String[] { user.updateTime, "Upgrade for " + month + " month(s)", "-" + price });
		return "<list>" + el("success", "1") + "</list>";
	}

	private String alipayOrder(User user, String amount) {
		if (user == null) return error("5005", "device not registered");
		if (number(amount == null ? null : amount.replaceAll("\\..*", ""), 0) <= 0) return error("5009", "no amount");
		String order = "partner=\"0000\"&seller=\"store\"&out_trade_no=\"" + System.currentTimeMillis()
				+ "\"&subject=\"Recharge\"&total_fee=\"" + amount + "\"&sign_type=\"none\"";
		return "<list>" + el("orderinfo", order) + "</list>";
	}

	/** A mark on page 2 of each bought magazine issue. */
	private String bookmarks(User user) {
		StringBuilder x = new StringBuilder("<list>");
		if (user != null) {
			for (String id : user.orders) {
				if (issues.get(id).magazine) {
					x.append("<item>").append(el("bookid", id)).append(el("pageno", 2))
							.append(el("picuri", SHOP + "images/inside-" + id + ".png")).append("</item>");
				}
			}
		}
		return x.append("</list>").toString();
	}

	/** An offer page, an issue and a plain picture. */
	private String advertisements() {
		StringBuilder x = new StringBuilder("<list>").append(el("size", 3));
		x.append(ad("1", 1, SHOP + "pages/offer.html"));
		x.append(ad("2", 2, latestIssues().get(0).id));
		x.append(ad("3", 3, ""));
		return x.append("</list>").toString();
	}

	private static String ad(String type, int n, String param) {
		return "<adv>" + el("type", type) + el("horizontalpic", SHOP + "images/ad-" + n + "-wide.png")
				+ el("verticalpic", SHOP + "images/ad-" + n + ".png") + el("param", param) + "</adv>";
	}

	/** [DEVICE/]issue-ID.pdf: the book file; [DEVICE/]issue-ID.cer: its download description. Paid issues only for
	 * the device whose user bought them. */
	private void file(HttpExchange ex, String name) throws IOException {
		String device = name.indexOf('/') < 0 ? null : name.substring(0, name.lastIndexOf('/'));
		name = name.substring(name.lastIndexOf('/') + 1);
		Issue issue = name.startsWith("issue-") ? issues.get(name.substring(6).replaceAll("\\.(pdf|cer)$", "")) : null;
		boolean granted;
		synchronized (this) {
			User user = users.get(devices.get(device));
			granted = issue != null && granted(issue, user);
		}
		if (issue == null) {
			WebStandIn.reply(ex, 404, "text/plain", new byte[0]);
		} else if (!granted) {
			WebStandIn.reply(ex, 403, "text/plain", new byte[0]);
		} else if (name.endsWith(".pdf")) {
			WebStandIn.reply(ex, 200, "application/pdf", pdf(issue));
		} else if (name.endsWith(".cer")) {
			WebStandIn.reply(ex, 200, "application/x-x509-ca-cert", WebStandIn.xml("<magzine>" + el("id", issue.id)
					+ el("url", fileUrl(issue, device, ".pdf")) + el("brief", summary(issue))
					+ el("time", pdf(issue).length) + el("preview", cover(issue)) + "</magzine>"));
		} else {
			WebStandIn.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** downloads.html links the free issues' files; offer.html is the advertised offer. */
	private void page(HttpExchange ex, String name) throws IOException {
		StringBuilder html = new StringBuilder("<html><body>");
		if ("downloads.html".equals(name)) {
			html.append("<h1>Free downloads</h1>");
			for (Issue issue : issues.values()) {
				if (issue.free()) {
					html.append("<p><a href=\"").append(SHOP).append("files/issue-").append(issue.id).append(issue.magazine ? ".cer" : ".pdf")
							.append("\">").append(issue.name).append("</a></p>");
				}
			}
		} else if ("offer.html".equals(name)) {
			html.append("<h1>Garden Weekly is free</h1><p><a href=\"").append(SHOP).append("pages/downloads.html\">Download it</a></p>");
		} else {
			WebStandIn.reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		WebStandIn.reply(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A 3-page PDF with the issue's name, made once. */
	synchronized byte[] pdf(Issue issue) throws IOException {
		byte[] data = made.get(issue.id);
		if (data == null) {
			PDDocument document = new PDDocument();
			try {
				for (int n = 1; n <= 3; n++) {
					PDPage page = new PDPage(PDRectangle.A5);
					document.addPage(page);
					PDPageContentStream text = new PDPageContentStream(document, page);
					text.beginText();
					text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 18);
					text.newLineAtOffset(40, 520);
					text.showText(issue.name);
					text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
					text.newLineAtOffset(0, -30);
					text.showText(summary(issue) + " Page " + n + " of 3.");
					text.endText();
					text.close();
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				document.save(out);
				data = out.toByteArray();
				made.put(issue.id, data);
			} finally {
				document.close();
			}
		}
		return data;
	}

	/** cover-ID (100 x 131), ad-N and ad-N-wide, inside-ID and category-N: a plain picture with its name. */
	static byte[] picture(String name) throws IOException {
		boolean cover = name.startsWith("cover-");
		int width = cover ? 100 : name.endsWith("-wide") ? 800 : name.startsWith("ad-") ? 600 : 200;
		int height = cover ? 131 : name.startsWith("ad-") ? 200 : 150;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.6f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.drawString(name, 6, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static final Comparator<Issue> NEWEST_FIRST = new Comparator<Issue>() {
		@Override
		public int compare(Issue a, Issue b) {
			return b.time.compareTo(a.time);
		}
	};

	static String error(String code, String message) {
		return "<error>" + el("code", code) + el("message", message) + "</error>";
	}

	static String el(String name, Object value) {
		return "<" + name + ">" + WebStandIn.escape(String.valueOf(value)) + "</" + name + ">";
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Lowercase hex MD5 of the UTF-8 text, as the app hashes passwords. */
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
