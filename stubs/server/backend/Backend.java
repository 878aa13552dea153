/*
 * Answers the app's API from memory. handle maps each numeric path segment to {} to pick a route,
 * takes the signed-in user from the last of the given tokens that has a session, and serves a few
 * routes as HTML or raw JSON. api sends every other route to a handler that reads the seed and
 * changes the in-memory users, sessions and record lists, so nothing added outlives the process.
 * Handlers refuse a request by throwing Fail, which handle turns into a status code and message.
 * hook lets a test read a captcha, complete a payment, verify a reservation, fail a path once or
 * set the offered version.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the app's backend (its passport and service parts): the API, worked in memory on
 * the seed data (stubs/server/seed.json) and what requests add. Answers {"status":{code,message},"data":{…}}.
 */
final class Backend {

	record Reply(int status, String type, byte[] body) {
	}

	/** A refused request: its code and (Chinese) message go into the status. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final String FILES = "http://download.parking.example/";
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final long HOUR = 3600_000L;
	static final String JSON_TYPE = "application/json; charset=UTF-8";

	final JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, JSONObject> captchas = new HashMap<>();
	private final Map<String, String> lastCaptcha = new HashMap<>();
	private final List<JSONObject> reservations = new ArrayList<>(), favorites = new ArrayList<>(), coupons = new ArrayList<>(),
			orders = new ArrayList<>(), invoices = new ArrayList<>(), records = new ArrayList<>(), gotos = new ArrayList<>();
	private final Set<String> usedCodes = new HashSet<>();
	/** The paths whose next request fails as a server error (a test hook). */
	private final Set<String> failing = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private long seq = 1000;

	Backend(JSONObject seed) {
		this.seed = seed;
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			JSONObject user = addUser(u.getString("username"), u.getString("password"));
			user.getJSONObject("profile").putAll(u.getJSONObject("profile"));
			user.getJSONObject("account").put("amount", u.getLongValue("amount"));
			user.getJSONArray("plates").addAll(u.getJSONArray("plates"));
		}
	}

	Reply handle(String method, String path, Map<String, String> p, List<String> tokens) {
		try {
			if (failing.remove(path)) {
				return new Reply(500, "text/plain; charset=UTF-8", "服务器内部错误".getBytes(StandardCharsets.UTF_8));
			}
			if (path.startsWith("/files/")) {
				return Media.file(this, path.substring("/files/".length()));
			}
			String route = method + " " + path.replaceAll("/\\d+(?=/|$)", "/{}");
			long id = route.endsWith("{}") ? Long.parseLong(path.substring(path.lastIndexOf('/') + 1)) : 0;
			JSONObject u = null;
			for (String t : tokens) {
				u = sessions.containsKey(t) ? users.get(sessions.get(t)) : u;
			}
			switch (route) {
				case "GET /news/{}":
					return html(newsPage(id));
				case "GET /appagreement":
					return html(agreementPage());
				case "GET /parkservice/parking/3dstairs.json":
					return new Reply(200, JSON_TYPE, Media.stairs(seed).toJSONString().getBytes(StandardCharsets.UTF_8));
				default:
					return json("0", "OK", api(route, id, p, u, tokens));
			}
		} catch (Fail f) {
			return json(f.code, f.getMessage(), new JSONObject());
		} catch (NumberFormatException e) {
			return json("1001", "参数错误", new JSONObject());
		}
	}

	private JSONObject api(String route, long id, Map<String, String> p, JSONObject u, List<String> tokens) {
		switch (route) {
			// passport
			case "POST /user": return register(p);
			case "POST /user/signin": return signin(p);
			case "GET /user/signin": return data("user", out(me(u)));
			case "GET /user/signout": sessions.keySet().removeAll(tokens); return data();
			case "PUT /user/password": return password(me(u), p, tokens);
			case "POST /user/password/forget": return forget(p);
			case "PUT /user/profile": return profile(me(u), p);
			case "POST /binding/captcha": return captcha(p, u);
			case "POST /binding/mobile": return bindMobile(me(u), p);
			case "DELETE /binding/mobile": return unbindMobile(me(u));
			case "GET /binding/car": return data("list", me(u).getJSONArray("plates").stream().map(n -> data("number", n)).collect(Collectors.toList()));
			case "POST /binding/car": return addPlate(me(u), p.getOrDefault("number", ""));
			case "DELETE /binding/car": check(me(u).getJSONArray("plates").remove(p.get("number")), "未绑定该车牌"); return data();
			// regions and parks
			case "GET /common/region": return regions(p);
			case "GET /parking/s": return search(p);
			case "GET /parking": return near(p, parks(), "gpsPoint");
			case "GET /parking/cbd": return near(p, regions("CBD", null), "point");
			case "GET /parking/property": return data("list", seed.getJSONArray("properties"));
			case "POST /parking": return upload(p, u);
			case "GET /parking/prediction/{}": return prediction(park(id), p);
			case "GET /parking/goto/{}": gotos.add(data("pid", park(id).getLongValue("id"), "time", now(), "user", u == null ? null : u.get("id"))); return data();
			case "POST /parking/reserve": return reserve(me(u), p);
			case "GET /parking/reserve": return paging(mine(reservations, u).stream().map(this::out).collect(Collectors.toList()), p);
			case "DELETE /parking/reserve/{}": return cancelReservation(owned(reservations, me(u), id, "预定不存在"));
			case "POST /favorites": return favorite(me(u), p);
			case "GET /favorites": return paging(mine(favorites, u).stream().map(f -> data("id", f.get("id"), "parking", out(park(f.getLongValue("pid")), false))).collect(Collectors.toList()), p);
			case "DELETE /favorites/{}": favorites.remove(owned(favorites, me(u), id, "收藏不存在")); return data();
			// money
			case "GET /coupon": return paging(usable(me(u)), p);
			case "POST /coupon/exchange": return exchange(me(u), p.getOrDefault("id", "").trim());
			case "GET /order": return paging(mine(orders, u).stream().filter(o -> "PAID".equals(o.get("status"))).map(this::out).collect(Collectors.toList()), p);
			case "POST /payment/weixin": return weixin(order(me(u), p));
			case "POST /payment/alipay": return alipay(order(me(u), p));
			case "GET /payment/cancel": return cancelOrder(owned(orders, me(u), Long.parseLong(p.getOrDefault("id", "0")), "订单不存在"));
			case "GET /invoice/amount": return data("amount", invoiceable(me(u)));
			case "POST /invoice": return invoice(me(u), p);
			case "GET /invoice": return paging(mine(invoices, u).stream().map(this::out).collect(Collectors.toList()), p);
			case "GET /invoice/{}": return data("entity", out(owned(invoices, me(u), id, "发票不存在")));
			// content
			case "GET /news": return news(p, n -> true);
			case "GET /news/promoted": return news(p, n -> n.getBooleanValue("promoted"));
			case "GET /updates/android": return update(p);
			case "GET /carlimit": return carLimit();
			case "GET /appicon": return data("icons", seed.getJSONArray("apps").stream().map(a -> (JSONObject) a)
					.filter(a -> a.getString("os").equalsIgnoreCase(p.getOrDefault("os", ""))).map(a -> media((JSONObject) a.clone(), "icon", FILES)).collect(Collectors.toList()));
			case "GET /weather": return weather(p);
			default: throw new Fail("404", "接口不存在");
		}
	}

	// ---------------------------------------------------------------- passport

	private JSONObject addUser(String name, String password) {
		JSONObject profile = data("name", "", "mobile", "", "face", "", "qq", "", "address", "", "email", "");
		JSONObject u = data("id", ++seq, "username", name, "hash", hash(name, password), "signinType", "SELF", "profile", profile,
				"account", data("amount", 0L), "plates", new JSONArray());
		users.put(name, u);
		return u;
	}

	private JSONObject register(Map<String, String> p) {
		String name = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
		check(name.matches("[A-Za-z0-9_@.]{5,19}"), "用户名格式不正确");
		check(password.matches("\\w{5,31}"), "密码格式不正确");
		check(!users.containsKey(name), "用户名已存在");
		return data("user", out(addUser(name, password)));
	}

	private JSONObject signin(Map<String, String> p) {
		JSONObject u = users.get(p.getOrDefault("username", ""));
		check(u != null && u.getString("hash").equals(hash(u.getString("username"), p.getOrDefault("password", ""))), "用户名或密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.getString("username"));
		return data("token", token, "user", out(u));
	}

	private JSONObject password(JSONObject u, Map<String, String> p, List<String> tokens) {
		String name = u.getString("username"), password = p.getOrDefault("newPassword", "");
		check(u.getString("hash").equals(hash(name, p.getOrDefault("oldPassword", ""))), "原密码错误");
		check(password.matches("\\w{5,31}"), "新密码格式不正确");
		u.put("hash", hash(name, password));
		sessions.entrySet().removeIf(e -> e.getValue().equals(name) && !tokens.contains(e.getKey()));
		return data();
	}

	private JSONObject forget(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", ""), password = p.getOrDefault("newPassword", "");
		JSONObject u = users.get(p.getOrDefault("username", ""));
		check(u != null && !mobile.isEmpty() && mobile.equals(u.getJSONObject("profile").getString("mobile")), "用户名与手机号不匹配");
		check(password.matches("\\w{5,31}"), "新密码格式不正确");
		useCaptcha(mobile, "RETRIEVE_PASSWORD", p.get("captcha"));
		u.put("hash", hash(u.getString("username"), password));
		return data();
	}

	/** Updates the profile with the fields sent, the mobile number among them (ChangeUserInfoActivity sends it). */
	private JSONObject profile(JSONObject u, Map<String, String> p) {
		String email = p.getOrDefault("email", "");
		check(email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
		for (String k : new String[] {"name", "qq", "mobile", "address", "email", "face"}) {
			if (p.containsKey(k)) {
				u.getJSONObject("profile").put(k, p.get(k));
			}
		}
		return data();
	}

	private JSONObject captcha(Map<String, String> p, JSONObject u) {
		String mobile = p.getOrDefault("mobile", ""), oper = p.getOrDefault("oper", "");
		check(mobile.matches("1\\d{10}"), "手机号格式不正确");
		JSONObject owner = byMobile(mobile);
		if ("BIND".equals(oper)) {
			JSONObject me = me(u);
			check(owner == null || owner == me, "该手机号已被其他用户绑定");
		} else {
			check("RETRIEVE_PASSWORD".equals(oper), "参数错误");
			check(owner != null, "该手机号未绑定用户");
		}
		String code = String.format("%04d", random.nextInt(10000));
		captchas.put(mobile + "|" + oper, data("code", code, "expire", now() + 10 * 60_000L));
		lastCaptcha.put(mobile, code);
		// The code reaches no phone: it is only printed here and kept in lastCaptcha for the
		// captcha hook, whereas a real verification code is sent to the number by SMS.
		System.out.println("[backend] captcha " + mobile + " " + oper + ": " + code);
		return data();
	}

	private void useCaptcha(String mobile, String oper, String code) {
		JSONObject c = captchas.get(mobile + "|" + oper);
		check(c != null && c.getString("code").equals(code) && c.getLongValue("expire") > now(), "验证码错误或已过期");
		captchas.remove(mobile + "|" + oper);
	}

	private JSONObject bindMobile(JSONObject u, Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "");
		JSONObject owner = byMobile(mobile);
		check(owner == null || owner == u, "该手机号已被其他用户绑定");
		useCaptcha(mobile, "BIND", p.get("captcha"));
		u.getJSONObject("profile").put("mobile", mobile);
		return data();
	}

	/** Unbinds the phone: the client sends a fixed captcha and asks for none, so none is checked. */
	private JSONObject unbindMobile(JSONObject u) {
		check(!u.getJSONObject("profile").getString("mobile").isEmpty(), "尚未绑定手机");
		u.getJSONObject("profile").put("mobile", "");
		return data();
	}

	private JSONObject addPlate(JSONObject u, String number) {
		JSONArray plates = u.getJSONArray("plates");
		check(number.matches("^[\u4E00-\u9FA5][a-zA-Z][a-zA-Z_0-9]{4}[a-zA-Z_0-9_\u4E00-\u9FA5]$"), "车牌号格式不正确");
		check(!plates.contains(number), "该车牌已绑定");
		check(plates.size() < 5, "最多只能绑定5个车牌");
		plates.add(number);
		return data();
	}

	private JSONObject byMobile(String mobile) {
		return users.values().stream().filter(x -> mobile.equals(x.getJSONObject("profile").getString("mobile"))).findFirst().orElse(null);
	}

	// ---------------------------------------------------------------- regions and parks

	private List<JSONObject> regions(String type, String parent) {
		return seed.getJSONArray("regions").stream().map(r -> (JSONObject) r)
				.filter(r -> r.getString("type").equalsIgnoreCase(type) && (parent == null || parent.equals(r.getString("parent"))))
				.map(r -> {
					JSONObject o = (JSONObject) r.clone();
					o.put("parkings", parks().stream().filter(k -> inRegion(k, r.getLongValue("id"))).count());
					return o;
				}).collect(Collectors.toList());
	}

	private JSONObject regions(Map<String, String> p) {
		return data("list", paging(regions(p.getOrDefault("type", ""), p.get("parent")), p).getJSONObject("paging").get("list"));
	}

	private static boolean inRegion(JSONObject park, long region) {
		return park.getLongValue("city") == region || park.getLongValue("district") == region || park.getLongValue("cbd") == region;
	}

	private List<JSONObject> parks() {
		return seed.getJSONArray("parks").stream().map(k -> (JSONObject) k).collect(Collectors.toList());
	}

	JSONObject park(long id) {
		return parks().stream().filter(k -> k.getLongValue("id") == id).findFirst().orElseThrow(() -> new Fail("1004", "车场不存在"));
	}

	private JSONObject search(Map<String, String> p) {
		String name = p.getOrDefault("name", "").trim().toLowerCase(), properties = p.getOrDefault("properties", "");
		String price = "pn".equals(p.get("pdn")) ? "nightPrice" : "dayPrice";
		double from = number(p.get("pf"), -1), to = number(p.get("pt"), Double.MAX_VALUE);
		List<JSONObject> found = parks().stream()
				.filter(k -> p.getOrDefault("region", "").isEmpty() || inRegion(k, Long.parseLong(p.get("region"))))
				.filter(k -> p.getOrDefault("city", "").isEmpty() || k.getLongValue("city") == Long.parseLong(p.get("city")))
				.filter(k -> (k.getString("name") + k.getString("pinyin") + k.getString("address")).toLowerCase().contains(name))
				.filter(k -> properties.isEmpty() || List.of(k.getString("properties").split(",")).containsAll(List.of(properties.split(","))))
				.filter(k -> k.getDoubleValue(price) >= from && k.getDoubleValue(price) <= to)
				.map(k -> out(k, true)).collect(Collectors.toList());
		return paging(found, p);
	}

	/** Parks or CBDs within radius metres of lat/lon, nearest first, each with its distance. */
	private JSONObject near(Map<String, String> p, List<JSONObject> all, String point) {
		double lat = Double.parseDouble(p.getOrDefault("lat", "x")), lon = Double.parseDouble(p.getOrDefault("lon", "x"));
		double radius = number(p.get("radius"), Double.MAX_VALUE);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject x : all) {
			JSONObject o = x.containsKey("capacity") ? out(x, true) : x;
			o.put("distance", Math.round(distance(lat, lon, x.getJSONObject(point))));
			if (o.getLongValue("distance") <= radius) {
				found.add(o);
			}
		}
		found.sort(Comparator.comparingLong(o -> o.getLongValue("distance")));
		return paging(found, p);
	}

	private static double distance(double lat, double lon, JSONObject point) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(point.getDoubleValue("latitude"));
		double dla = la2 - la1, dlo = Math.toRadians(point.getDoubleValue("longitude") - lon);
		double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	/** A park as the client reads it: live remain and prediction an hour on, media as absolute URLs or paths. */
	private JSONObject out(JSONObject park, boolean absolute) {
		JSONObject o = (JSONObject) park.clone();
		for (String k : new String[] {"previewImage", "audio", "nfMap"}) {
			media(o, k, absolute ? FILES : "");
		}
		o.put("mapUrl", FILES + park.getString("nfMap"));
		if (seed.getJSONObject("offlineMaps").containsKey(park.getString("id"))) {
			o.put("data", FILES + "files/map/" + park.getString("id") + ".zip");
		}
		o.put("remain", free(park, now()));
		o.put("predictedRemain", free(park, now() + HOUR));
		return o;
	}

	/**
	 * Free spaces at time t: capacity less the park's usual cars at that hour, reservations and uploaded parking
	 * records that cover t, and drivers who said they were heading there (goto) in the 3 hours before t.
	 */
	private int free(JSONObject park, long t) {
		long id = park.getLongValue("id");
		int hour = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(t), ZONE).getHour();
		long cars = Math.round(park.getIntValue("occupied") * seed.getJSONArray("occupancy").getDoubleValue(hour));
		cars += reservations.stream().filter(r -> r.getLongValue("pid") == id && !"CANCELED".equals(r.get("status"))
				&& r.getLongValue("from") <= t && t < r.getLongValue("to")).count();
		cars += records.stream().filter(r -> r.getLongValue("parking") == id && r.getLongValue("date") <= t
				&& t < r.getLongValue("date") + r.getLongValue("duration") * 1000).count();
		cars += gotos.stream().filter(g -> g.getLongValue("pid") == id && g.getLongValue("time") <= t && t < g.getLongValue("time") + 3 * HOUR).count();
		return (int) Math.max(0, park.getIntValue("capacity") - cars);
	}

	/** date: epoch ms, or (below 10^11) ms from now. */
	private JSONObject prediction(JSONObject park, Map<String, String> p) {
		long date = p.containsKey("date") ? Long.parseLong(p.get("date")) : now();
		date = date < 100_000_000_000L ? now() + date : date;
		return data("id", park.get("id"), "date", date, "predictedRemain", free(park, date), "remain", free(park, now()));
	}

	private JSONObject upload(Map<String, String> p, JSONObject u) {
		JSONObject park = park(Long.parseLong(p.getOrDefault("parking", "0")));
		check(p.getOrDefault("parkNumber", "").matches("[a-zA-Z][0-9]{4}"), "车位号格式不正确");
		records.add(data("id", ++seq, "parking", park.get("id"), "parkNumber", p.get("parkNumber"), "date", Long.parseLong(p.getOrDefault("date", "x")),
				"duration", Math.abs(Long.parseLong(p.getOrDefault("duration", "x"))), "user", u == null ? null : u.get("id")));
		return data();
	}

	// ---------------------------------------------------------------- reservations and favourites

	private JSONObject reserve(JSONObject u, Map<String, String> p) {
		JSONObject park = park(Long.parseLong(p.getOrDefault("pid", "0")));
		long from = Long.parseLong(p.getOrDefault("from", "x")), to = Long.parseLong(p.getOrDefault("to", "x"));
		check(park.getBooleanValue("signed"), "该车场暂不支持预定");
		check(to > from, "预定时间段不正确");
		check(from >= now() - 5 * 60_000L, "预定时间已过");
		check(free(park, from) > 0, "该时段车位已满");
		JSONObject r = data("id", ++seq, "user", u.get("id"), "pid", park.get("id"), "from", from, "to", to, "status", "NEW", "createdTime", now(),
				"parking", data("id", park.get("id"), "name", park.get("name"), "address", park.get("address")));
		reservations.add(0, r);
		return data("reservation", out(r));
	}

	private JSONObject cancelReservation(JSONObject r) {
		check(!"VERIFIED".equals(r.get("status")), "订单已确认，要想取消请联系客服");
		check("NEW".equals(r.get("status")), "预定已取消");
		r.put("status", "CANCELED");
		return data();
	}

	private JSONObject favorite(JSONObject u, Map<String, String> p) {
		JSONObject park = park(Long.parseLong(p.getOrDefault("pid", "0")));
		check(mine(favorites, u).stream().noneMatch(f -> f.get("pid").equals(park.get("id"))), "已收藏");
		JSONObject f = data("id", ++seq, "user", u.get("id"), "pid", park.get("id"));
		favorites.add(0, f);
		return data("favorite", out(f));
	}

	// ---------------------------------------------------------------- coupons, orders, payments, invoices (fen)

	private List<JSONObject> usable(JSONObject u) {
		return mine(coupons, u).stream().filter(c -> "UNUSED".equals(c.get("status")) && c.getLongValue("expire") > now())
				.map(this::out).collect(Collectors.toList());
	}

	private JSONObject exchange(JSONObject u, String code) {
		JSONObject rc = seed.getJSONArray("redeemCodes").stream().map(x -> (JSONObject) x)
				.filter(x -> x.getString("code").equalsIgnoreCase(code)).findFirst().orElseThrow(() -> new Fail("1001", "兑换码无效"));
		check(usedCodes.add(u.get("id") + "|" + rc.getString("code")), "已兑换");
		JSONObject c = data("id", ++seq, "user", u.get("id"), "name", rc.get("name"), "description", rc.get("description"),
				"amount", rc.get("amount"), "minConsume", rc.get("minConsume"), "expire", now() + rc.getLongValue("days") * 24 * HOUR, "status", "UNUSED");
		coupons.add(c);
		return data("coupon", out(c));
	}

	/** Creates an UNPAID order; a coupon given for a PAY is held by it until it is paid or cancelled. */
	private JSONObject order(JSONObject u, Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		long amount = Long.parseLong(p.getOrDefault("amount", "0"));
		check("PAY".equals(type) || "RECHARGE".equals(type), "订单类型不正确");
		check(amount > 0, "金额不正确");
		JSONObject o = data("id", ++seq, "user", u.get("id"), "type", type, "title", p.getOrDefault("title", ""), "description", p.getOrDefault("description", ""),
				"amount", amount, "payAmount", amount, "status", "UNPAID", "createdTime", now(), "modifiedTime", now(),
				"notifyMobile", p.getOrDefault("notifyMobile", ""), "pid", p.getOrDefault("pid", ""), "coupon", "");
		if (!p.getOrDefault("pid", "").isEmpty()) {
			park(Long.parseLong(p.get("pid")));
		}
		if ("PAY".equals(type) && !p.getOrDefault("coupon", "").isEmpty()) {
			JSONObject c = mine(coupons, u).stream().filter(x -> x.getString("id").equals(p.get("coupon"))).findFirst().orElseThrow(() -> new Fail("1001", "优惠券不存在"));
			check("UNUSED".equals(c.get("status")) && c.getLongValue("expire") > now(), "优惠券不可用");
			check(c.getLongValue("minConsume") <= amount, "未达到优惠券使用金额");
			c.put("status", "LOCKED");
			o.put("coupon", c.get("id"));
			o.put("payAmount", Math.max(0, amount - c.getLongValue("amount")));
		}
		orders.add(0, o);
		return o;
	}

	private JSONObject weixin(JSONObject o) {
		JSONObject pay = seed.getJSONObject("pay");
		String nonce = UUID.randomUUID().toString().replace("-", "");
		// prepayid is made here from the order id and the first 8 characters of the nonce, whereas
		// WeChat Pay issues it from its unified-order request, so WeChat would not know this one.
		Map<String, Object> req = new TreeMap<>(Map.of("partnerid", pay.getString("partnerid"), "prepayid", "wx" + o.get("id") + nonce.substring(0, 8),
				"noncestr", nonce, "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay"));
		String query = req.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
		// Signed the way WeChat Pay signs (keys in ASCII order through the TreeMap, then &key=,
		// MD5, upper case), but appid is not among the signed fields, although WeChat's
		// app-payment signature covers it.
		req.put("sign", digest("MD5", query + "&key=" + pay.getString("key")).toUpperCase());
		return data("order", out(o), "payment", new JSONObject(req));
	}

	private JSONObject alipay(JSONObject o) {
		JSONObject pay = seed.getJSONObject("pay");
		String order = "partner=\"" + pay.getString("alipayPartner") + "\"&seller_id=\"" + pay.getString("seller") + "\"&out_trade_no=\"" + o.get("id")
				+ "\"&subject=\"" + o.get("title") + "\"&body=\"" + o.get("description") + "\"&total_fee=\"" + String.format(java.util.Locale.ROOT, "%.2f", o.getLongValue("payAmount") / 100.0)
				+ "\"&notify_url=\"" + pay.getString("notifyUrl") + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// sign_type says RSA, yet this sign is the Base64 of a SHA-256 hex digest of the order
		// string followed by the key; Alipay's RSA sign is an RSA signature made with the
		// merchant's private key.
		String sign = Base64.getEncoder().encodeToString(digest("SHA-256", order + pay.getString("key")).getBytes(StandardCharsets.UTF_8));
		return data("order", out(o), "sign", order + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
	}

	private JSONObject cancelOrder(JSONObject o) {
		check("UNPAID".equals(o.get("status")), "订单已支付或已取消");
		o.put("status", "CANCELED");
		o.put("modifiedTime", now());
		coupons.stream().filter(c -> c.get("id").equals(o.get("coupon"))).forEach(c -> c.put("status", "UNUSED"));
		return data();
	}

	/** Test hook: the payment of an UNPAID order completes (a RECHARGE adds to the balance, a PAY uses its coupon). */
	private boolean paid(long id) {
		// Here an order becomes PAID only through the pay hook; with WeChat Pay or Alipay, the
		// provider's notification to the backend does this.
		JSONObject o = orders.stream().filter(x -> x.getLongValue("id") == id && "UNPAID".equals(x.get("status"))).findFirst().orElse(null);
		if (o == null) {
			return false;
		}
		o.put("status", "PAID");
		o.put("modifiedTime", now());
		coupons.stream().filter(c -> c.get("id").equals(o.get("coupon"))).forEach(c -> c.put("status", "USED"));
		if ("RECHARGE".equals(o.get("type"))) {
			JSONObject account = users.values().stream().filter(u -> u.get("id").equals(o.get("user"))).findFirst().get().getJSONObject("account");
			account.put("amount", account.getLongValue("amount") + o.getLongValue("amount"));
		}
		return true;
	}

	private long invoiceable(JSONObject u) {
		return mine(orders, u).stream().filter(o -> "PAID".equals(o.get("status"))).mapToLong(o -> o.getLongValue("payAmount")).sum()
				- mine(invoices, u).stream().mapToLong(i -> i.getLongValue("amount")).sum();
	}

	private JSONObject invoice(JSONObject u, Map<String, String> p) {
		long amount = Long.parseLong(p.getOrDefault("amount", "0"));
		check(amount > 0 && amount <= invoiceable(u), "可开票金额不足");
		JSONObject i = data("id", ++seq, "user", u.get("id"), "amount", amount, "createdTime", now(), "status", "NEW");
		for (String k : new String[] {"title", "receiver", "tel", "address", "post", "content", "deliveryType", "type"}) {
			i.put(k, p.getOrDefault(k, "").trim());
		}
		check(!i.getString("title").isEmpty() && !i.getString("receiver").isEmpty() && !i.getString("tel").isEmpty()
				&& !i.getString("address").isEmpty(), "请填写完整的发票信息");
		invoices.add(0, i);
		return data("entity", out(i));
	}

	// ---------------------------------------------------------------- content

	private JSONObject news(Map<String, String> p, Predicate<JSONObject> which) {
		return paging(seed.getJSONArray("news").stream().map(n -> (JSONObject) n).filter(which)
				.sorted(Comparator.comparingLong(n -> -n.getLongValue("modifiedTime")))
				.map(n -> data("id", n.get("id"), "title", n.get("title"), "banner", FILES + n.getString("banner"), "modifiedTime", n.get("modifiedTime")))
				.collect(Collectors.toList()), p);
	}

	private String newsPage(long id) {
		JSONObject n = seed.getJSONArray("news").stream().map(x -> (JSONObject) x).filter(x -> x.getLongValue("id") == id).findFirst().orElse(null);
		if (n == null) {
			return page("新闻不存在", "");
		}
		String day = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(n.getLongValue("modifiedTime")), ZONE).toString();
		return page(n.getString("title"), "<p><small>" + day + "</small></p><img src=\"" + FILES + n.getString("banner") + "\" width=\"100%\"/>"
				+ paragraphs(n.getJSONArray("content")));
	}

	private String agreementPage() {
		JSONObject a = seed.getJSONObject("agreement");
		return page(a.getString("title"), paragraphs(a.getJSONArray("paragraphs")));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
	}

	private static String paragraphs(JSONArray lines) {
		return lines.stream().map(l -> "<p>" + escape(String.valueOf(l)) + "</p>").collect(Collectors.joining());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The newest version of the package, when it is newer than the caller's version code. */
	private JSONObject update(Map<String, String> p) {
		JSONObject v = seed.getJSONObject("versions").getJSONObject(p.getOrDefault("pkg", ""));
		return v != null && v.getIntValue("code") > Integer.parseInt(p.getOrDefault("code", "0")) ? data("version", v) : data();
	}

	/** Today's period of the rotation (Monday to Friday rules, none at the weekend). */
	private JSONObject carLimit() {
		JSONObject c = seed.getJSONObject("carLimit");
		LocalDate from = LocalDate.parse(c.getString("from")), today = LocalDate.now(ZONE);
		long length = c.getLongValue("weeks") * 7, n = Math.floorDiv(today.toEpochDay() - from.toEpochDay(), length);
		if (n < 0) {
			return data();
		}
		JSONArray rotation = c.getJSONArray("rotation"), week = rotation.getJSONArray((int) (n % rotation.size()));
		LocalDate start = from.plusDays(n * length);
		JSONObject limit = data("startDate", start.atStartOfDay(ZONE).toInstant().toEpochMilli(), "endDate", start.plusDays(length).atStartOfDay(ZONE).toInstant().toEpochMilli());
		for (int d = 1; d <= 7; d++) {
			limit.put("limitWeek" + d, d <= week.size() ? week.getString(d - 1) : "");
		}
		return data("carLimit", limit);
	}

	/** A city's weather for today + day (0 to 6), from its monthly means: temperature1 the high, temperature2 the low, humidity in %. */
	private JSONObject weather(Map<String, String> p) {
		JSONObject w = seed.getJSONObject("weather").getJSONObject(p.getOrDefault("city", ""));
		int day = Integer.parseInt(p.getOrDefault("day", "0"));
		check(w != null, "暂无该城市天气");
		check(day >= 0 && day < 7, "参数错误");
		LocalDate date = LocalDate.now(ZONE).plusDays(day);
		int month = date.getMonthValue() - 1, swing = (int) Math.floorMod(date.toEpochDay() * 7, 5L) - 2;
		JSONArray winds = w.getJSONArray("winds"), wind = winds.getJSONArray((int) (date.toEpochDay() % winds.size()));
		JSONArray night = winds.getJSONArray((int) ((date.toEpochDay() + 1) % winds.size()));
		return data("weather", data("city", p.get("city"), "date", date.toString(), "direction1", wind.get(0), "power1", wind.get(1),
				"direction2", night.get(0), "power2", night.get(1),
				"temperature1", w.getJSONArray("high").getIntValue(month) + swing, "temperature2", w.getJSONArray("low").getIntValue(month) + swing,
				"humidity", w.getJSONArray("humidity").getIntValue(month) - swing + "%"));
	}

	// ---------------------------------------------------------------- test hooks

	String hook(String name, String arg) {
		switch (name) {
			case "captcha": return lastCaptcha.get(arg);
			case "pay": return String.valueOf(paid(Long.parseLong(arg)));
			case "verify":
				JSONObject r = reservations.stream().filter(x -> x.getLongValue("id") == Long.parseLong(arg) && "NEW".equals(x.get("status"))).findFirst().orElse(null);
				if (r != null) {
					r.put("status", "VERIFIED");
				}
				return String.valueOf(r != null);
			case "fail": failing.add(arg); return null;
			case "version": seed.getJSONObject("versions").put(seed.getString("app"), JSON.parseObject(arg)); return null;
			default: throw new IllegalArgumentException(name);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject me(JSONObject u) {
		if (u == null) {
			throw new Fail("1005", "用户未登录");
		}
		return u;
	}

	private static void check(boolean ok, String message) {
		if (!ok) {
			throw new Fail("1001", message);
		}
	}

	private static List<JSONObject> mine(List<JSONObject> all, JSONObject u) {
		Object id = me(u).get("id");
		return all.stream().filter(x -> x.get("user").equals(id)).collect(Collectors.toList());
	}

	private static JSONObject owned(List<JSONObject> all, JSONObject u, long id, String missing) {
		return mine(all, u).stream().filter(x -> x.getLongValue("id") == id).findFirst().orElseThrow(() -> new Fail("1004", missing));
	}

	/** A stored record as sent: without its owner (and a user without the password hash). */
	private JSONObject out(JSONObject x) {
		JSONObject o = (JSONObject) x.clone();
		o.keySet().removeAll(List.of("user", "hash", "plates"));
		return o;
	}

	private static JSONObject media(JSONObject o, String key, String prefix) {
		o.put(key, prefix + o.getString(key));
		return o;
	}

	/** {page, rows, total, list}: page from 1, rows (default all) of the list. */
	static JSONObject paging(List<?> all, Map<String, String> p) {
		long page = Math.max(1, Long.parseLong(p.getOrDefault("page", "1"))), rows = Math.max(1, Long.parseLong(p.getOrDefault("rows", "" + Integer.MAX_VALUE)));
		int from = (int) Math.min(all.size(), (page - 1) * rows), to = (int) Math.min(all.size(), from + rows);
		return data("paging", data("page", page, "rows", rows, "total", all.size(), "list", new ArrayList<>(all.subList(from, to))));
	}

	static JSONObject data(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static double number(String s, double otherwise) {
		return s == null || s.trim().isEmpty() ? otherwise : Double.parseDouble(s.trim());
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static String hash(String name, String password) {
		return digest("SHA-256", name + ":" + password);
	}

	private static String digest(String algorithm, String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Reply json(String code, String message, JSONObject data) {
		String body = JSON.toJSONString(data("status", data("code", code, "message", message), "data", data));
		return new Reply(200, JSON_TYPE, body.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String page) {
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
