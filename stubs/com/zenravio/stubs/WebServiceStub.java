// Stands in for the web service at ClientCenter.URL (http://service.example:8080/PS/Service) and the SMS gateway
// behind get_password, plus the server that serves the update package named by get_version_info.
package com.zenravio.stubs;

import OpenAny.xml.XMLBuilder;
import OpenAny.xml.XMLElement;
import OpenAny.xml.XMLObject;
import OpenAny.xml.XMLOutputter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class WebServiceStub {
	private static final String CHARSET = "GB2312";
	private static final String FILE = "/update/zenravio.apk";

	private static class Account {
		String code, session, pushLevel = "63";
		int validDay = -1;
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // every session given -> mobile
	private final List<String[]> strategies = new ArrayList<String[]>(); // symbol, date, time, info, type
	private final List<String[]> calendars = new ArrayList<String[]>(); // id, date, time, info
	private final List<String[]> news = new ArrayList<String[]>(); // date, time, info
	private final List<String[]> messages = new ArrayList<String[]>(); // user, time, message; oldest first
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final Random random = new Random();
	private String version = "1.0";

	private WebServiceStub() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/PS/Service", ex -> {
			byte[] reply = answer(new String(readAll(ex.getRequestBody()), "US-ASCII"));
			send(ex, reply);
		});
		server.createContext(FILE, ex -> send(ex, "zenravio update package".getBytes("US-ASCII")));
	}

	public static WebServiceStub start() {
		try {
			WebServiceStub stub = new WebServiceStub();
			stub.load();
			stub.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
			return stub;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String lastCode(String mobile) {
		Account a = accounts.get(mobile);
		return a == null ? null : a.code;
	}

	/** Makes the account of that mobile (a new one if get_password has not made it yet) paid for days. */
	public synchronized void givePaidDays(String mobile, int days) {
		if (!accounts.containsKey(mobile))
			accounts.put(mobile, new Account());
		accounts.get(mobile).validDay = days;
	}

	public synchronized boolean checkPassword(String mobile, String password) {
		Account a = accounts.get(mobile);
		return a != null && a.code != null && a.code.equals(password);
	}

	public synchronized String pushLevel(String mobile) {
		Account a = accounts.get(mobile);
		return a == null ? null : a.pushLevel;
	}

	public synchronized void addStrategy(int symbol, String date, String time, String info, int type) {
		strategies.add(new String[] { symbol + "", date, time, info, type + "" });
	}

	public synchronized void addCalendar(String date, String time, String infoJson) {
		calendars.add(new String[] { calendars.size() + 1 + "", date, time, infoJson });
	}

	public synchronized void addNews(String date, String time, String info) {
		news.add(new String[] { date, time, info });
	}

	public synchronized void setVersion(String version) {
		this.version = version;
	}

	public synchronized int requests(String function) {
		Integer n = counts.get(function);
		return n == null ? 0 : n;
	}

	/** webdata.txt: kind|day|time|fields..., day "+N"/"-N" from today or yyyy-MM-dd; '#' lines are comments. */
	private void load() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				WebServiceStub.class.getResourceAsStream("webdata.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			String date = f[1];
			if (date.startsWith("+") || date.startsWith("-")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(1)) * (date.startsWith("-") ? -1 : 1));
				date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			}
			if (f[0].equals("strategy"))
				addStrategy(Integer.parseInt(f[3]), date, f[2], f[5], Integer.parseInt(f[4]));
			else if (f[0].equals("calendar"))
				addCalendar(date, f[2], f[3]);
			else
				addNews(date, f[2], f[3]);
		}
		in.close();
	}

	private synchronized byte[] answer(String body) {
		XMLElement root = new XMLElement("response");
		XMLElement head = new XMLElement("head");
		root.addChild(head);
		try {
			XMLElement request = XMLBuilder.getXMLByStream(new ByteArrayInputStream(
					URLDecoder.decode(body, CHARSET).getBytes(CHARSET))).getRootElement();
			String function = request.getChild("service").getAttributeValue("function");
			Integer n = counts.get(function);
			counts.put(function, n == null ? 1 : n + 1);
			XMLElement p = request.getChild("parameters").getChild("parameter");
			String error = serve(function, p, root);
			if (error == null) {
				head.addAttribute("result", "success");
			} else {
				head.addAttribute("result", "failed");
				head.addAttribute("error_code", error.substring(0, 5));
				head.addAttribute("error_reason", error.substring(6));
			}
			return XMLOutputter.outputString(new XMLObject(root), CHARSET).getBytes(CHARSET);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/** Does the call's work; adds its data to root and returns null, or returns "code reason". */
	private String serve(String function, XMLElement p, XMLElement root) {
		String mobile = p.getAttributeValue("mobile_phone");
		Account account = mobile == null ? null : accounts.get(mobile);
		String session = p.getAttributeValue("session_id");
		XMLElement data = new XMLElement("data");
		if (session != null && !session.isEmpty()) {
			String owner = sessions.get(session);
			if (owner == null)
				return "BL036 会话无效,请重新登录";
			if (!session.equals(accounts.get(owner).session))
				return "BL035 账号在别的手机登录";
			account = accounts.get(owner);
		} else if (function.equals("get_strategy_info") || function.equals("update_push_level")
				|| function.equals("leave_message")) {
			return "BL036 账号未登录";
		}
		if (function.equals("get_password")) {
			if (mobile == null || mobile.trim().isEmpty())
				return "BL031 手机号码不能为空";
			if (account == null)
				accounts.put(mobile, account = new Account());
			account.code = String.format("%06d", random.nextInt(1000000));
			System.out.println("SMS to " + mobile + ": " + account.code);
		} else if (function.equals("login")) {
			if (account == null)
				return "BL033 账号不存在,请先获取验证码";
			if (!checkPassword(mobile, p.getAttributeValue("password")))
				return "BL037 验证码错误";
			account.session = UUID.randomUUID().toString();
			sessions.put(account.session, mobile);
			data.addAttribute("session_id", account.session);
			data.addAttribute("valid_day", account.validDay + "");
			data.addAttribute("symbol_level", "63");
			data.addAttribute("push_level", account.pushLevel);
		} else if (function.equals("get_strategy_info")) {
			addRows(data, "trade_stragety", page(strategies, p, 1, p.getAttributeValue("symbol")), "symbol",
					"trade_stragety_date", "trade_stragety_time", "trade_stragety_info", "trade_stragety_info_type");
		} else if (function.equals("get_financial_calendars")) {
			addRows(data, "finacial_calendar", page(calendars, p, 1, null), "finacial_calendar_id",
					"finacial_calendar_date", "finacial_calendar_time", "finacial_calendar_info");
		} else if (function.equals("get_financial_news")) {
			addRows(data, "finacial_new", page(news, p, 0, null), "finacial_new_date", "finacial_new_time",
					"finacial_new_info");
		} else if (function.equals("update_push_level")) {
			account.pushLevel = p.getAttributeValue("push_level");
		} else if (function.equals("leave_message")) {
			messages.add(new String[] { sessions.get(session),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
					p.getAttributeValue("message") });
		} else if (function.equals("get_message")) {
			List<String[]> newest = new ArrayList<String[]>();
			for (int i = messages.size() - 1; i >= 0; i--)
				newest.add(messages.get(i));
			addRows(data, "message", page(newest, p, -1, null), "user", "time", "message");
		} else if (function.equals("get_version_info")) {
			data.addAttribute("version", version);
			data.addAttribute("url", "http://service.example:8080" + FILE);
		} else {
			return "BL099 未知的请求:" + function;
		}
		root.addChild(data);
		return null;
	}

	/** Adds each row to data as an element tag, its fields in order as the attributes in names. */
	private static void addRows(XMLElement data, String tag, List<String[]> rows, String... names) {
		for (String[] row : rows) {
			XMLElement e = new XMLElement(tag);
			for (int i = 0; i < names.length; i++)
				e.addAttribute(names[i], row[i]);
			data.addChild(e);
		}
	}

	/**
	 * The rows whose field dateAt is the request's date (dateAt -1: all rows) and, when symbol is given, whose
	 * first field is that symbol; then page "page" (from 1) of page_size rows.
	 */
	private List<String[]> page(List<String[]> rows, XMLElement p, int dateAt, String symbol) {
		List<String[]> hits = new ArrayList<String[]>();
		for (String[] r : rows) {
			if ((dateAt < 0 || r[dateAt].equals(day(p.getAttributeValue("date"))))
					&& (symbol == null || r[0].equals(symbol)))
				hits.add(r);
		}
		int size = Integer.parseInt(p.getAttributeValue("page_size"));
		int from = (Integer.parseInt(p.getAttributeValue("page")) - 1) * size;
		return hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()));
	}

	/** The date as yyyy-MM-dd, also when the app sends it unpadded (2024-3-5). */
	private static String day(String date) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			return f.format(f.parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, byte[] reply) throws java.io.IOException {
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}
}
