/*
 * Answers every request from in-memory state only: answer first serves generated files (page zips,
 * catalogue images, apks), then picks a handler by the last path segment, with users found by
 * their decoded uid parameter; all users, orders, feedback and ad counts vanish on restart or on
 * /stubserver/reset, which also restarts uids at 1001 and order numbers at 10001.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the logic of the app's servers: keeps users (password, uid, bound third-party
 * accounts, points, daily sign-in, rewards taken, subscriptions), orders, feedback and ad counts in
 * memory, and answers each path in the format its caller in the app parses.
 */
class Routes {
	private static final String[] BIND_KEYS = { "", "bindqweibo", "binddouban", "sinaweibo", "bindqq", "bindaccount" };
	private final Catalogue cat;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private Map<String, Account> users;
	private Map<String, String> devices;
	private List<Map<String, String>> orders;
	private List<Map<String, String>> feedback;
	private Map<String, Integer> adCounts;
	private int next, orderNo;

	static class Account {
		String uid, username = "", password = "", signDate = "";
		int points, streak;
		List<String[]> binds = new ArrayList<String[]>(); // uuid, type, necheng
		Set<String> rewards = new HashSet<String>();
		Map<String, String> subs = new LinkedHashMap<String, String>(); // "year-number" -> order no
	}

	Routes(Catalogue cat) {
		this.cat = cat;
		reset();
	}

	private void reset() {
		users = new LinkedHashMap<String, Account>();
		devices = new HashMap<String, String>();
		orders = new ArrayList<Map<String, String>>();
		feedback = new ArrayList<Map<String, String>>();
		adCounts = new HashMap<String, Integer>();
		next = 1001;
		orderNo = 10001;
	}

	/** The answer to a request: a String (JSON, XML, HTML or text), bytes (a file) or null (404). */
	synchronized Object answer(String method, String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/duzhe/upload/books/")) {
			// The 20 characters cut are the prefix, so "/duzhe/upload/books/7-3.zip" gives issue
			// id 7 and page 3, counted through its sections as directory numbers them.
			String[] f = path.substring(20).replace(".zip", "").split("-");
			Catalogue.Issue is = cat.issue(f[0]);
			Catalogue.Page page = is == null || f.length < 2 ? null : Catalogue.page(is, Integer.parseInt(f[1]));
			return page == null ? null : Catalogue.zip("index.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
					+ page.name + "</title></head><body><h2>" + page.name + "</h2>" + page.html + "</body></html>").getBytes("UTF-8"));
		}
		if (cat.images.contains(path)) {
			return Catalogue.png(path);
		}
		if (cat.files.containsKey(path)) {
			Catalogue.App app = cat.files.get(path);
			return path.endsWith(".apk") ? Catalogue.apk(app) : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
					+ app.appname + "</title></head><body><h2>" + app.appname + "</h2><p>" + app.description + "</p></body></html>";
		}
		String s = path.substring(path.lastIndexOf('/') + 1);
		Account u = users.get(d(p, "uid"));
		if (path.startsWith("/fumeipoint/")) {
			return points(s, p);
		}
		if (s.equals("reset") && path.startsWith("/stubserver/")) {
			reset();
			return "ok";
		} else if (s.equals("books")) {
			return books(p, u, false);
		} else if (s.equals("books.php")) {
			return books(p, u != null ? u : byName(d(p, "userName")), true);
		} else if (s.equals("book_mulu_android_new.php")) {
			return directory(cat.issue(p.get("bookId")));
		} else if (s.equals("ydcheck")) {
			List<String> held = held(u, d(p, "year"), d(p, "kanhao"), d(p, "num"));
			return json("status", u == null ? "error" : held.isEmpty() ? "ok" : "faild", "data", held);
		} else if (s.equals("yuding_duzhe.php")) {
			// nothing is granted here without a payment: the answer lists what is held already
			List<List<String>> data = new ArrayList<List<String>>();
			for (String h : held(byName(d(p, "username")), d(p, "year"), d(p, "kanhao"), d(p, "num"))) {
				data.add(java.util.Arrays.asList(h.split("-")));
			}
			return json("message", "faild", "kantype", data.isEmpty() ? "unpaid" : "had", "data", data);
		} else if (s.equals("buylog") || s.equals("buy_log.php")) {
			return buyLog(u != null ? u : byName(d(p, "userName")), s.equals("buy_log.php"));
		} else if (s.equals("trade.php") || s.equals("createOrder.php")) {
			return order(p, s.equals("trade.php"));
		} else if (s.equals("payOrderNew.php")) {
			return payOrder(d(p, "out_trade_num"));
		} else if (s.equals("OrderRecord.php")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : orders) {
				if (o.get("uid").equals(d(p, "UID"))) {
					list.add(o);
				}
			}
			return json("status", "ok", "data", list);
		} else if (s.equals("usrlogin") || s.equals("log_member.php") || s.equals("new_log_member.php")) {
			return login(p);
		} else if (s.equals("reg") || s.equals("reg_member.php") || s.equals("new_reg_member.php") || s.equals("Register.php")) {
			return register(p);
		} else if (s.equals("login")) {
			return thirdLogin(p);
		} else if (s.equals("bding")) {
			return bind(p, u);
		} else if (s.equals("unbd")) {
			return unbind(p, u);
		} else if (s.equals("userinfo") || s.equals("get_member.php")) {
			u = u != null ? u : users.get(devices.get(d(p, "devid")));
			return u == null ? json("status", "error") : json("status", "ok", "data", user(u));
		} else if (s.equals("change_member.php")) {
			return changeMember(p, u != null ? u : users.get(devices.get(d(p, "devid"))));
		} else if (s.equals("LoginNew.php")) {
			u = users.get(devices.get(d(p, "machine_id")));
			return u == null ? json("status", "error") : json("status", "ok", "UID", u.uid, "point", u.points);
		} else if (s.equals("queryPointNew.php")) {
			u = users.get(d(p, "UID"));
			return u == null ? json("status", "error") : json("status", "ok", "UID", u.uid, "point", u.points);
		} else if (s.equals("delPointNew.php") || s.equals("CleanPoint.php")) {
			return spend(users.get(d(p, "UID")), Integer.parseInt(d(p, "point")));
		} else if (s.equals("editPointNew.php") || s.equals("pointWallNew.php")) {
			u = users.get(d(p, "UID"));
			int add = u == null ? 0 : installReward(u, d(p, "type"));
			return add == 0 ? json("status", "error", "point", u == null ? 0 : u.points)
					: json("status", "ok", "add", add, "point", u.points);
		} else if (s.equals("LoginJiangliNew.php")) {
			u = users.get(devices.get(d(p, "machine_id")));
			int add = u == null ? -1 : signIn(u);
			return add < 0 ? json("status", "error") : json("status", "ok", "add", add, "point", u.points);
		} else if (s.equals("pointProduct.php")) {
			int page = p.containsKey("p") ? Integer.parseInt(d(p, "p")) : 1;
			// Ten apps a page: page 3 of 25 apps is subList(20, 25); a page past the end gives an
			// empty list through the min bounds.
			return gson.toJson(cat.apps.subList(Math.min((page - 1) * 10, cat.apps.size()), Math.min(page * 10, cat.apps.size())));
		} else if (s.equals("SysProductList.php")) {
			return gson.toJson(cat.apps);
		} else if (s.equals("SysMachineInstall.php")) {
			// the user's new total, or "0" when the package earns nothing (not offered, or taken)
			u = users.get(d(p, "uid"));
			return u != null && installReward(u, d(p, "packageName")) > 0 ? String.valueOf(u.points) : "0";
		} else if (path.equals("/kefu/gekan/android")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><apps>");
			for (Map<String, String> r : cat.recommend) {
				sb.append("<app><down>").append(esc(r.get("down"))).append("</down><img>").append(esc(r.get("img")))
						.append("</img><contents>").append(esc(r.get("contents"))).append("</contents><detail>")
						.append(esc(r.get("detail"))).append("</detail><flag>").append(r.get("flag")).append("</flag></app>");
			}
			return sb.append("</apps>").toString();
		} else if (s.equals("addly")) {
			// a POST leaves a message; any other method only reads the count
			if (!method.equals("POST")) {
				return json("status", "ok", "count", feedback.size());
			}
			if (p.isEmpty()) {
				return json("status", "error");
			}
			Map<String, String> msg = new LinkedHashMap<String, String>(p);
			msg.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
			feedback.add(msg);
			return json("status", "ok", "id", feedback.size());
		} else if (s.equals("sucess_android_sanlian.php")) {
			return gson.toJson(cat.version);
		} else if (path.equals("/ad3/public/api")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> ad : cat.ads) {
				String id = ad.get("key");
				list.add(map("AdvertKey", id, "AdvertName", ad.get("name"), "AdvertImage", ad.get("image"),
						"AdvertLink", ad.get("link"), "AdvertState", "1", "AdvertType", ad.get("type"),
						"AdvertClickURL", "http://reader-host.example/ad3/public/api/index/onadclick?id=" + id,
						"AdvertShowURL", "http://reader-host.example/ad3/public/api/index/onadshow?id=" + id,
						"AdvertURLCLICK", ad.get("link")));
			}
			return gson.toJson(list);
		} else if (s.equals("onadclick") || s.equals("onadshow")) {
			for (Map<String, String> ad : cat.ads) {
				if (ad.get("key").equals(p.get("id"))) {
					String key = s + ":" + p.get("id");
					adCounts.put(key, adCounts.containsKey(key) ? adCounts.get(key) + 1 : 1);
					return json("status", "ok", "id", p.get("id"), "count", adCounts.get(key));
				}
			}
			return json("status", "error");
		}
		return null;
	}

	/** The points server: /fumeipoint/index.php/api/<s> (every parameter DES-encoded). */
	private Object points(String s, Map<String, String> p) {
		Catalogue.Points pt = cat.points;
		if (s.equals("getbindpoint")) {
			return gson.toJson(pt.bind);
		} else if (s.equals("getpointwall")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Catalogue.App a : cat.apps) {
				if (a.packageName.length() > 0) {
					list.add(map("appname", a.appname, "packageName", a.packageName, "point", a.point));
				}
			}
			return json("stats", "true", "list", list);
		}
		// users is keyed by uid, so getinfodaily expects its uid in the uname parameter.
		Account u = users.get(d(p, s.equals("getinfodaily") ? "uname" : "uid"));
		if (u == null) {
			return json("stats", "false", "log", "用户不存在");
		}
		String mid = d(p, "mid");
		if (s.equals("getinfodaily")) {
			int day = day(u);
			List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < pt.daily.length; i++) {
				days.add(map("daynum", "" + (i + 1), "daydesc", "第" + (i + 1) + "天", "daypoint", "" + pt.daily[i]));
			}
			return json("stats", "true", "uid", u.uid, "mid", mid, "mname", pt.mname, "upoint", u.points,
					"mpoints", pt.issue, "unchange", pt.unchange, "continueday", "" + day,
					"changepoints", pt.daily[day - 1], "todaypoint", today().equals(u.signDate) ? "1" : "0",
					"daylist", days, "banner", map("bannerstate", true, "imageurl", pt.banner.get("imageurl"),
							"clickurl", pt.banner.get("clickurl")), "log", "连续签到" + day + "天");
		}
		boolean ok;
		int change = 0;
		String log;
		if (s.equals("updatepointdaily")) {
			change = signIn(u);
			ok = change >= 0;
			log = ok ? "已经领取" + change + "积分" : "今天已经领取过了";
		} else if (s.equals("bindthird")) {
			String type = d(p, "bindtype");
			int t = type.matches("[1-5]") ? Integer.parseInt(type) : 0;
			// Type 5 counts as bound when the user has a username; types 1 to 4 need a bind stored
			// with that same type text; anything else gives t 0, never bound, so BIND_KEYS[0] is
			// never read.
			boolean bound = t == 5 ? u.username.length() > 0 : t > 0 && hasBind(u, type);
			ok = bound && u.rewards.add("bind:" + t);
			change = ok ? pt.bind.get(BIND_KEYS[t]) : 0;
			log = !bound ? "没有绑定该账号" : ok ? "绑定获得" + change + "积分" : "已经领取过绑定积分";
		} else if (s.equals("sharelink")) {
			ok = u.rewards.add("share:" + today());
			change = ok ? pt.share : 0;
			log = ok ? "分享获得" + change + "积分" : "今天已经领取过分享积分";
		} else if (s.equals("payback")) {
			// The cost is cash in yuan times perYuan, rounded: cash "2.5" at perYuan 100 costs
			// 250; the order key lets each order be deducted once.
			int cost = Math.round(Float.parseFloat(d(p, "cash")) * pt.perYuan);
			ok = u.points >= cost && u.rewards.add("payback:" + d(p, "order"));
			change = ok ? -cost : 0;
			log = ok ? "抵扣" + cost + "积分" : "积分不足或订单已抵扣";
		} else if (s.equals("createorder")) {
			// a points purchase of one issue
			Catalogue.Issue is = cat.paidIssue(d(p, "year"), d(p, "kanhao"));
			ok = false;
			if (is == null) {
				log = "没有这一期杂志";
			} else if (u.subs.containsKey(is.key())) {
				log = "您已经订阅了这一期";
			} else if (cat.paid().indexOf(is) < pt.unchange) {
				log = "抱歉:积分暂不支持兑换最新的" + pt.unchange + "期杂志!";
			} else if (u.points < pt.issue) {
				log = "抱歉，您的积分不足!";
			} else {
				ok = true;
				change = -pt.issue;
				u.subs.put(is.key(), "JF" + orderNo++);
				log = "订阅成功,使用" + pt.issue + "积分";
			}
		} else {
			return null;
		}
		if (!ok) {
			return json("stats", "false", "uid", u.uid, "mid", mid, "upoint", u.points, "log", log);
		}
		// signIn already added its points to the user, so adding change here would count them
		// twice.
		if (!s.equals("updatepointdaily")) {
			u.points += change;
		}
		return json("stats", "true", "uid", u.uid, "mid", mid, "changepoints", change, "upoint", u.points, "log", log);
	}

	private String books(Map<String, String> p, Account u, boolean xml) {
		String qk = d(p, xml ? "qikanId" : "qkid");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><books>");
		// An empty or matching periodical id lists every issue, any other lists none; price "0" is
		// free, "-1" already subscribed, "1" still to buy.
		for (int k = 0; (qk.length() == 0 || qk.equals(cat.qikan)) && k < cat.issues.size(); k++) {
			Catalogue.Issue i = cat.issues.get(k);
			String price = i.free() ? "0" : u != null && u.subs.containsKey(i.key()) ? "-1" : "1";
			list.add(map("id", i.id, "name", i.name, "year", i.year, "month", i.number, "kanTypeIndex", i.number,
					"kanType", "月刊", "bookno", i.number, "logo", i.cover, "price", price));
			sb.append("<book id=\"").append(i.id).append("\" name=\"").append(esc(i.name)).append("\" year=\"")
					.append(i.year).append("\" month=\"").append(i.number).append("\" kantypeindex=\"").append(i.number)
					.append("\" kantype=\"月刊\" bookno=\"").append(i.number).append("\" logo=\"").append(esc(i.cover))
					.append("\" price=\"").append(price).append("\"/>");
		}
		return xml ? sb.append("</books>").toString() : gson.toJson(list);
	}

	/** The directory Directorythread reads with jsoup: dict4 (section) > dict2 (page). */
	private String directory(Catalogue.Issue is) {
		StringBuilder sb = new StringBuilder("<plist>");
		int n = 0;
		for (int k = 0; is != null && k < is.sections.size(); k++) {
			Catalogue.Section sec = is.sections.get(k);
			sb.append("<dict4><name2>").append(esc(sec.name)).append("</name2>");
			for (Catalogue.Page page : sec.pages) {
				// n runs on across sections, so the n-th downloadURL is the page
				// Catalogue.page(is, n) returns.
				n++;
				sb.append("<dict2><name3>").append(esc(page.name)).append("</name3><downloadURL>").append(is.id)
						.append('-').append(n).append(".zip</downloadURL><pageindex>").append(n)
						.append("</pageindex><thumb>").append(esc(page.thumb)).append("</thumb><info>")
						.append(esc(page.summary)).append("</info></dict2>");
			}
			sb.append("</dict4>");
		}
		return sb.append("</plist>").toString();
	}

	/** "year-number-id" of each of the num issues from year/number on that the user holds. */
	private List<String> held(Account u, String year, String number, String num) {
		List<String> held = new ArrayList<String>();
		int y = Integer.parseInt(year), n = Integer.parseInt(number);
		for (int i = 0; u != null && i < Integer.parseInt(num); i++) {
			if (u.subs.containsKey(y + "-" + n)) {
				Catalogue.Issue is = cat.paidIssue("" + y, "" + n);
				held.add(y + "-" + n + "-" + (is == null ? "0" : is.id));
			}
			// Numbers wrap after 12 into the next year: from 2013-11 with num 3 the keys checked
			// are 2013-11, 2013-12 and 2014-1.
			if (++n > 12) {
				n = 1;
				y++;
			}
		}
		return held;
	}

	private String buyLog(Account u, boolean xml) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><books>");
		for (Catalogue.Issue i : cat.paid()) {
			if (u != null && u.subs.containsKey(i.key())) {
				String no = u.subs.get(i.key());
				list.add(map("id", i.id, "kanTitle", i.name, "title", i.year, "month", i.number, "book_no", i.number,
						"kanType", "月刊", "logo", i.cover, "yuding_hao", no));
				sb.append("<book id=\"").append(i.id).append("\" name=\"").append(esc(i.name)).append("\" year=\"")
						.append(i.year).append("\" month=\"").append(i.number).append("\" kantype=\"月刊\" logo=\"")
						.append(esc(i.cover)).append("\" price=\"-1\" yuding=\"").append(no).append("\"/>");
			}
		}
		return xml ? sb.append("</books>").toString() : gson.toJson(list);
	}

	/**
	 * An unpaid order for the issues its "params" name (trade.php: the Alipay order text that
	 * PayServerThread reads; createOrder.php: the order number). Only payOrderNew.php (with points)
	 * pays an order: an Alipay payment is never granted here.
	 */
	private String order(Map<String, String> p, boolean alipay) throws Exception {
		Account u = users.get(d(p, alipay ? "UserID" : "UID"));
		if (u == null) {
			return alipay ? "<result><is_success>F</is_success></result>" : json("status", "error");
		}
		Map<String, String> q = StubServer.form(p.get("params"), new HashMap<String, String>());
		int year = Integer.parseInt(d(q, "year")), kanhao = Integer.parseInt(d(q, "kanhao")), num = Integer.parseInt(d(q, "num"));
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("out_trade_no", "GK" + orderNo++);
		o.put("uid", u.uid);
		o.put("subject", p.get("subject"));
		o.put("body", p.get("body"));
		o.put("total_fee", p.get(alipay ? "total_fee" : "price"));
		o.put("year", "" + year);
		o.put("kanhao", "" + kanhao);
		o.put("num", "" + num);
		o.put("status", "unpaid");
		orders.add(o);
		if (!alipay) {
			return json("status", "ok", "out_trade_num", o.get("out_trade_no"));
		}
		String content = "out_trade_no=\"" + o.get("out_trade_no") + "\"&subject=\"" + o.get("subject") + "\"&body=\""
				+ o.get("body") + "\"&total_fee=\"" + o.get("total_fee") + "\"";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><is_success>T</is_success><content>" + esc(content)
				+ "</content></result>";
	}

	/** Pays an unpaid order with points (price in yuan times perYuan) and grants its issues. */
	private String payOrder(String no) {
		for (Map<String, String> o : orders) {
			if (o.get("out_trade_no").equals(no) && o.get("status").equals("unpaid")) {
				Account u = users.get(o.get("uid"));
				// The fee is in yuan: total_fee "1.5" at perYuan 100 costs 150 points, and num
				// issues from year/kanhao on are granted under this order number, wrapping months
				// as held does.
				int cost = Math.round(Float.parseFloat(o.get("total_fee")) * cat.points.perYuan);
				if (u.points < cost) {
					return json("status", "error", "msg", "积分不足", "point", u.points);
				}
				u.points -= cost;
				o.put("status", "paid");
				int y = Integer.parseInt(o.get("year")), n = Integer.parseInt(o.get("kanhao"));
				for (int i = 0; i < Integer.parseInt(o.get("num")); i++) {
					u.subs.put(y + "-" + n, no);
					if (++n > 12) {
						n = 1;
						y++;
					}
				}
				return json("status", "ok", "point", u.points);
			}
		}
		return json("status", "error", "msg", "没有这个订单");
	}

	private String login(Map<String, String> p) {
		Account u = byName(d(p, "username"));
		if (u == null) {
			return json("status", "ok", "uid", "0"); // the app says "无此用户"
		}
		if (!u.password.equals(d(p, "password"))) {
			return json("status", "error", "uid", "0");
		}
		return loggedIn(u, p);
	}

	private String register(Map<String, String> p) {
		String name = d(p, "username"), password = d(p, "password");
		if (name.length() == 0 || password.length() == 0) {
			return json("status", "error");
		}
		if (byName(name) != null) {
			return json("status", "had");
		}
		Account u = create();
		u.username = name;
		u.password = password;
		return loggedIn(u, p);
	}

	/** Third-party login: the user bound to that account, or a new user bound to it. */
	private String thirdLogin(Map<String, String> p) {
		String uuid = d(p, "uuid"), type = d(p, "uutype");
		if (uuid.length() == 0) {
			return json("status", "error");
		}
		Account u = byBind(type, uuid);
		if (u == null) {
			u = create();
			u.binds.add(new String[] { uuid, type, "" });
		}
		return loggedIn(u, p);
	}

	/** "ok": bound to the user (a new one without uid); "had": bound already (its user comes back); "uhad": bound to another user. */
	private String bind(Map<String, String> p, Account u) {
		String uuid = d(p, "uuid"), type = d(p, "type");
		// A uid that names no user is an error; no uid at all lets an unbound account create a new
		// user.
		if (uuid.length() == 0 || d(p, "uid").length() > 0 && u == null) {
			return json("status", "error");
		}
		Account owner = byBind(type, uuid);
		if (owner != null) {
			if (u != null && u != owner) {
				return json("status", "uhad");
			}
			device(p, owner);
			return json("status", "had", "data", user(owner));
		}
		if (u == null) {
			u = create();
		}
		u.binds.add(new String[] { uuid, type, d(p, "necheng") });
		device(p, u);
		return json("status", "ok", "data", user(u));
	}

	private String unbind(Map<String, String> p, Account u) {
		for (Iterator<String[]> it = u == null ? null : u.binds.iterator(); it != null && it.hasNext();) {
			String[] b = it.next();
			if (b[0].equals(d(p, "uuid")) && b[1].equals(d(p, "type"))) {
				it.remove();
				return json("status", "ok", "data", user(u));
			}
		}
		return json("status", "error");
	}

	private String changeMember(Map<String, String> p, Account u) {
		String name = d(p, "username"), password = d(p, "password");
		if (u == null || byName(name) != null && byName(name) != u) {
			return json("status", "error");
		}
		if (name.length() > 0) {
			u.username = name;
		}
		if (password.length() > 0) {
			u.password = password;
		}
		return json("status", "ok", "data", user(u));
	}

	private String spend(Account u, int cost) {
		if (u == null || cost < 0 || u.points < cost) {
			return json("status", "error", "point", u == null ? 0 : u.points);
		}
		u.points -= cost;
		return json("status", "ok", "point", u.points);
	}

	/** The points an offered app earns a user, once; 0 when not offered or taken already. */
	private int installReward(Account u, String packageName) {
		Catalogue.App app = cat.app(packageName);
		if (app == null || !u.rewards.add("app:" + packageName)) {
			return 0;
		}
		u.points += Integer.parseInt(app.point);
		return Integer.parseInt(app.point);
	}

	/** Today's daily sign-in points, or -1 when taken already today. */
	private int signIn(Account u) {
		if (today().equals(u.signDate)) {
			return -1;
		}
		u.streak = day(u);
		u.signDate = today();
		int add = cat.points.daily[u.streak - 1];
		u.points += add;
		return add;
	}

	/** The day (1..7) of the user's run of daily sign-ins that today is or would be. */
	private int day(Account u) {
		if (today().equals(u.signDate)) {
			return u.streak;
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		// The run goes on only after a sign-in yesterday and wraps with the daily table: with 7
		// entries, yesterday's day 7 gives 7 % 7 + 1 = 1; any gap restarts at day 1.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()).equals(u.signDate)
				? u.streak % cat.points.daily.length + 1 : 1;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
	}

	private String loggedIn(Account u, Map<String, String> p) {
		device(p, u);
		return json("status", "ok", "uid", u.uid, "data", user(u));
	}

	/** The user as the app's User class reads it (and status "ok"). */
	private Map<String, Object> user(Account u) {
		List<Map<String, Object>> three = new ArrayList<Map<String, Object>>();
		for (String[] b : u.binds) {
			three.add(map("uuid", b[0], "type", b[1], "necheng", b[2]));
		}
		return map("status", "ok", "uid", u.uid, "username", u.username, "threeLogin", three);
	}

	private Account create() {
		Account u = new Account();
		u.uid = String.valueOf(next++);
		users.put(u.uid, u);
		return u;
	}

	private void device(Map<String, String> p, Account u) {
		String dev = d(p, p.containsKey("machine_id") ? "machine_id" : "devid");
		if (dev.length() > 0) {
			devices.put(dev, u.uid);
		}
	}

	private Account byName(String name) {
		for (Account u : users.values()) {
			if (u.username.length() > 0 && u.username.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private Account byBind(String type, String uuid) {
		for (Account u : users.values()) {
			for (String[] b : u.binds) {
				if (b[0].equals(uuid) && b[1].equals(type)) {
					return u;
				}
			}
		}
		return null;
	}

	private static boolean hasBind(Account u, String type) {
		for (String[] b : u.binds) {
			if (b[1].equals(type)) {
				return true;
			}
		}
		return false;
	}

	/** A parameter, DES-decrypted when it is encoded ("" when missing). */
	private static String d(Map<String, String> p, String key) {
		return StubServer.des(p.get(key));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private String json(Object... kv) {
		return gson.toJson(map(kv));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
