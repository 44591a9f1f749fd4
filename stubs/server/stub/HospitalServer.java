/*
 * Stand-in for the hospital's app service, for tests and the README's start; not the real service,
 * which cannot be had here. One JDK HttpServer on 127.0.0.1 (any free port) answers the request
 * codes the app sends. It keeps accounts, patients, cards, favourites, payments and bookings in memory
 * and computes every reply from the hospital's data file (hospital-data.json beside this directory:
 * departments, doctors and their weekly schedules, card types, notices, clinic bills, reports,
 * payment guidance, the merchant id and key) and from what earlier requests stored.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalServer {

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter SERIAL = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final String AM = "上午", PM = "下午";
	/** Patient fields kept as sent (the service's own spelling "citizzencard" included). */
	private static final String[] FIELDS = { "patientname", "mobile", "idcard", "gender", "address", "email",
			"socialsecuritycard", "healthycard", "citizzencard" };
	private static final Color[] COLOURS = { new Color(0x3A7BD5), new Color(0x2E9D6A), new Color(0xE07B39),
			new Color(0x9B59B6), new Color(0xC0392B), new Color(0x16A085) };

	private final JSONObject data;
	private final HttpServer server;
	private final ExecutorService pool;
	private final SecureRandom random = new SecureRandom();

	// The data, indexed
	private final Map<String, String> cardTypes = new LinkedHashMap<>();
	private final Map<String, JSONObject> depts = new LinkedHashMap<>();
	private final Map<String, JSONObject> doctors = new LinkedHashMap<>();
	private final Map<String, JSONObject> deptOfDoctor = new HashMap<>();

	// What requests stored
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> byName = new HashMap<>();
	private final Map<String, Patient> patients = new HashMap<>();
	private final List<Payment> payments = new ArrayList<>();
	private final List<Booking> bookings = new ArrayList<>();
	private final Set<String> paidClinicOrders = new HashSet<>();
	private final Map<String, String> sentCodes = new HashMap<>(); // mobile -> the code last texted to it
	private int nextAccount = 1001, nextPatient = 5001, nextSerial = 1;

	private static final class Account {
		String id, username, password, mobile;
		final List<Patient> patients = new ArrayList<>(); // the first is the default one
		final Set<String> favourites = new LinkedHashSet<>();
	}

	private static final class Patient {
		String id, accid;
		final Map<String, String> f = new HashMap<>();
		final List<Card> cards = new ArrayList<>();

		String get(String key) {
			return f.getOrDefault(key, "");
		}

		Card defaultCard() {
			return cards.stream().filter(c -> c.isDefault).findFirst().orElse(null);
		}
	}

	private static final class Card {
		String number, type;
		boolean isDefault;
	}

	private enum PayState {
		WAITING(1), PAID(0), REFUND_PENDING(0), REFUNDED(2);
		final int code; // the state 114 shows

		PayState(int code) { this.code = code; }
	}

	private static final class Payment {
		String ordernum, realordernum, cupsqid, accid, paytime, name, feeform;
		int amount; // fen
		PayState state;
	}

	private static final class Booking {
		String ordernum, opcorderid, planid, accid, patientid, name;
		int mynum;
		boolean paid;
	}

	private HospitalServer(JSONObject data) throws IOException {
		this.data = data;
		try {
			index();
		} catch (JSONException e) {
			throw new IOException("bad hospital data: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "hospital-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::serve);
	}

	/** Loads the data file and starts the server on 127.0.0.1, on a free port. */
	public static HospitalServer start() throws IOException {
		HospitalServer s;
		try {
			s = new HospitalServer(new JSONObject(loadData()));
		} catch (JSONException e) {
			throw new IOException("hospital data is not JSON: " + e.getMessage(), e);
		}
		s.server.start();
		return s;
	}

	/** "http://127.0.0.1:PORT/": the app posts to url() + code. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The code last texted to the mobile (103), as its owner reads it on the phone; null when none. */
	public synchronized String sentCode(String mobile) {
		return sentCodes.get(mobile);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private static String loadData() throws IOException {
		String prop = System.getProperty("hospital.data");
		if (prop != null && !prop.isEmpty())
			return Files.readString(Paths.get(prop), StandardCharsets.UTF_8);
		Path file = Paths.get("stubs", "server", "hospital-data.json");
		if (Files.isRegularFile(file))
			return Files.readString(file, StandardCharsets.UTF_8);
		try (InputStream in = HospitalServer.class.getResourceAsStream("/hospital-data.json")) {
			if (in == null)
				throw new IOException("hospital-data.json not found (system property hospital.data, "
						+ file.toAbsolutePath() + ", class path)");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void index() throws JSONException {
		JSONArray types = data.getJSONArray("cardTypes");
		for (int i = 0; i < types.length(); i++)
			cardTypes.put(types.getJSONObject(i).getString("key"), types.getJSONObject(i).getString("value"));
		JSONArray groups = data.getJSONArray("departments");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray childs = groups.getJSONObject(i).getJSONArray("childs");
			for (int j = 0; j < childs.length(); j++) {
				JSONObject dept = childs.getJSONObject(j);
				depts.put(dept.optString("id"), dept);
				JSONArray docs = dept.getJSONArray("doctors");
				for (int k = 0; k < docs.length(); k++) {
					doctors.put(docs.getJSONObject(k).optString("id"), docs.getJSONObject(k));
					deptOfDoctor.put(docs.getJSONObject(k).optString("id"), dept);
				}
			}
		}
	}

	// ---------------------------------------------------------------- transport

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.matches("/\\d+")) {
				Map<String, String> p = form(ex);
				JSONObject reply;
				synchronized (this) {
					try {
						reply = dispatch(Integer.parseInt(path.substring(1)), p);
					} catch (Exception e) {
						reply = fail("请求处理失败");
					}
				}
				send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] png = picture(path.startsWith("/") ? path.substring(1) : path);
				if (png == null)
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", png);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query string and the form body, decoded as UTF-8. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (s == null)
				continue;
			for (String pair : s.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private JSONObject dispatch(int code, Map<String, String> p) throws Exception {
		switch (code) {
		case 100: return login(p);
		case 101: return register(p);
		case 102: return changePassword(p);
		case 103: return sendCode(p);
		case 104: return addPatient(p, false);
		case 105: return updatePatient(p, true);
		case 106: return addPatient(p, true);
		case 107: return updatePatient(p, false);
		case 109: return addCard(p);
		case 110: return listCards(p);
		case 111: return selectDefaultCard(p);
		case 114: return paymentRecords(p);
		case 117: return notices(p);
		case 118: return listPatients(p);
		case 119: return reports(p);
		case 120: return notice(p);
		case 126: return cardTypeList();
		case 501: return departments();
		case 502: return doctorsOf(p);
		case 504: return queue(p);
		case 509: return favourite(p);
		case 602: return book(p);
		case 603: return orderState(p);
		case 604: return createPayment(p);
		case 606: return clinicOrders(p);
		case 607: return payClinicOrder(p);
		case 611: return reusePayment(p);
		case 612: return refundPending(p);
		case 613: return refund(p);
		default: return fail("未知的请求代码");
		}
	}

	// ---------------------------------------------------------------- replies and helpers

	private static JSONObject reply(int st, String msg, Object inf) throws JSONException {
		return obj("res", obj("st", st, "msg", msg), "inf", inf == null ? new JSONObject() : inf);
	}

	private static JSONObject ok(String msg, Object inf) throws JSONException {
		return reply(0, msg, inf);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return reply(1, msg, null);
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s.trim();
	}

	private static int intOf(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(v(p, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String serial() {
		return LocalDateTime.now().format(SERIAL) + String.format("%04d", nextSerial++);
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Account account(Map<String, String> p) {
		return accounts.get(v(p, "userid"));
	}

	private Patient defaultPatient(Account a) {
		return a == null || a.patients.isEmpty() ? null : a.patients.get(0);
	}

	private Patient patientOf(Map<String, String> p) {
		return patients.get(v(p, "patientid"));
	}

	// ---------------------------------------------------------------- accounts: 100-103

	private JSONObject user(Account a) throws JSONException {
		Patient d = defaultPatient(a);
		Card card = d == null ? null : d.defaultCard();
		JSONObject u = obj("accid", a.id, "userid", a.id, "patientid", d == null ? "" : d.id, "mobile", a.mobile,
				"defaultpatientcard", card == null ? "" : card.number);
		for (String k : new String[] { "patientname", "idcard", "email", "socialsecuritycard", "healthycard",
				"citizzencard", "address" })
			u.put(k, d == null ? "" : d.get(k));
		return u;
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		Account a = byName.get(v(p, "username"));
		if (a == null)
			return fail("该账号不存在");
		if (!a.password.equals(v(p, "password")))
			return fail("密码错误");
		return ok("登录成功", user(a));
	}

	/** Texts a new 6-digit code to the mobile; the reply does not hold it. */
	private JSONObject sendCode(Map<String, String> p) throws JSONException {
		sentCodes.put(v(p, "mobile"), String.format("%06d", random.nextInt(1000000)));
		return ok("验证码已发送", null);
	}

	/** Whether the request's code is the one last texted to the mobile. */
	private boolean codeMatches(Map<String, String> p, String mobile) {
		return v(p, "code").equals(sentCodes.get(mobile));
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String name = v(p, "username"), password = v(p, "password");
		if (name.isEmpty() || password.isEmpty())
			return fail("用户名和密码不能为空");
		if (!codeMatches(p, name))
			return fail("验证码错误或已失效");
		if (byName.containsKey(name))
			return fail("该手机号已注册");
		Account a = new Account();
		a.id = String.valueOf(nextAccount++);
		a.username = name;
		a.password = password;
		a.mobile = v(p, "mobile").isEmpty() ? name : v(p, "mobile");
		sentCodes.remove(name);
		accounts.put(a.id, a);
		byName.put(name, a);
		if (!v(p, "actualname").isEmpty()) { // a name given at registration makes the default patient
			Patient pt = newPatient(a);
			pt.f.put("patientname", v(p, "actualname"));
			pt.f.put("idcard", v(p, "idcard"));
			pt.f.put("mobile", a.mobile);
		}
		return ok("注册成功", user(a));
	}

	private JSONObject changePassword(Map<String, String> p) throws JSONException {
		Account a = byName.get(v(p, "username"));
		if (a == null)
			return fail("该账号不存在");
		if (v(p, "password").isEmpty())
			return fail("新密码不能为空");
		if ("1".equals(v(p, "updateflag")) && !a.password.equals(v(p, "oldpassword")))
			return fail("原密码错误");
		if (!"1".equals(v(p, "updateflag")) && !codeMatches(p, a.username))
			return fail("验证码错误或已失效");
		sentCodes.remove(a.username);
		a.password = v(p, "password");
		return ok("密码修改成功", null);
	}

	// ---------------------------------------------------------------- patients and cards: 104-111, 118, 126

	private Patient newPatient(Account a) {
		Patient pt = new Patient();
		pt.id = String.valueOf(nextPatient++);
		pt.accid = a.id;
		for (String k : FIELDS)
			pt.f.put(k, "");
		a.patients.add(pt);
		patients.put(pt.id, pt);
		return pt;
	}

	private JSONObject patientJson(Patient pt) throws JSONException {
		Card card = pt.defaultCard();
		Account a = accounts.get(pt.accid);
		JSONObject o = obj("defaultnum", a.patients.indexOf(pt) == 0 ? 1 : 0, "patientid", pt.id, "userid", pt.accid,
				"defaultpatientcard", card == null ? "" : card.number, "patientcardtype", card == null ? "" : card.type);
		for (String k : FIELDS)
			o.put(k, pt.get(k));
		return o;
	}

	/** Makes number the patient's default card, adding it (of type, else the first type) when new. */
	private void setDefaultCard(Patient pt, String number, String type) {
		Card found = null;
		for (Card c : pt.cards) {
			c.isDefault = false;
			if (c.number.equals(number))
				found = c;
		}
		if (found == null) {
			found = new Card();
			found.number = number;
			found.type = cardTypes.containsKey(type) ? type : cardTypes.keySet().iterator().next();
			pt.cards.add(found);
		}
		found.isDefault = true;
	}

	private JSONObject addPatient(Map<String, String> p, boolean uniqueIdcard) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("账户不存在，请重新登录");
		if (v(p, "patientname").isEmpty())
			return fail("姓名不能为空");
		String idcard = v(p, "idcard");
		if (uniqueIdcard && !idcard.isEmpty())
			for (Patient other : a.patients)
				if (other.get("idcard").equalsIgnoreCase(idcard))
					return fail("该身份证号的就诊人已存在");
		Patient pt = newPatient(a);
		for (String k : FIELDS)
			pt.f.put(k, v(p, k));
		if (!v(p, "defaultpatientcard").isEmpty())
			setDefaultCard(pt, v(p, "defaultpatientcard"), v(p, "patientcardtype"));
		return ok("添加成功", patientJson(pt));
	}

	private JSONObject updatePatient(Map<String, String> p, boolean withCard) throws JSONException {
		Account a = account(p);
		Patient pt = patientOf(p);
		if (a == null || pt == null || !pt.accid.equals(a.id))
			return fail("就诊人不存在");
		for (String k : FIELDS)
			if (p.containsKey(k))
				pt.f.put(k, v(p, k));
		if (withCard && !v(p, "defaultpatientcard").isEmpty())
			setDefaultCard(pt, v(p, "defaultpatientcard"), v(p, "patientcardtype"));
		return ok("修改成功", patientJson(pt));
	}

	private JSONObject listPatients(Map<String, String> p) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("账户不存在，请重新登录");
		JSONArray list = new JSONArray();
		for (Patient pt : a.patients)
			list.put(patientJson(pt));
		return ok("查询成功", list);
	}

	private JSONObject addCard(Map<String, String> p) throws JSONException {
		Patient pt = patientOf(p);
		String number = v(p, "cards"), type = v(p, "patientcardtype");
		if (pt == null)
			return fail("就诊人不存在");
		if (number.isEmpty())
			return fail("卡号不能为空");
		if (!cardTypes.containsKey(type))
			return fail("不支持的卡类型");
		for (Card c : pt.cards)
			if (c.number.equals(number))
				return fail("该卡已绑定");
		Card c = new Card();
		c.number = number;
		c.type = type;
		c.isDefault = pt.cards.isEmpty();
		pt.cards.add(c);
		return ok("添加成功", null);
	}

	private JSONObject listCards(Map<String, String> p) throws JSONException {
		Patient pt = patientOf(p);
		if (pt == null)
			return fail("就诊人不存在");
		JSONArray list = new JSONArray();
		for (Card c : pt.cards)
			list.put(obj("cards", c.number, "patientcardtype", c.type, "cardtypename", cardTypes.get(c.type),
					"isdefault", c.isDefault ? 1 : 0));
		return ok("查询成功", list);
	}

	private JSONObject selectDefaultCard(Map<String, String> p) throws JSONException {
		Patient pt = patientOf(p);
		if (pt == null)
			return fail("就诊人不存在");
		for (Card c : pt.cards)
			if (c.number.equals(v(p, "cards"))) {
				setDefaultCard(pt, c.number, c.type);
				return ok("设置成功", null);
			}
		return fail("该卡不存在");
	}

	private JSONObject cardTypeList() throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : cardTypes.entrySet())
			list.put(obj("key", e.getKey(), "value", e.getValue()));
		return ok("查询成功", list);
	}

	// ---------------------------------------------------------------- departments, doctors, plans: 501, 502, 509

	private JSONObject departments() throws JSONException {
		JSONArray groups = data.getJSONArray("departments"), list = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONArray childs = groups.getJSONObject(i).getJSONArray("childs"), out = new JSONArray();
			for (int j = 0; j < childs.length(); j++)
				out.put(obj("deptid", childs.getJSONObject(j).getInt("id"), "deptname",
						childs.getJSONObject(j).getString("name")));
			list.put(obj("deptname", groups.getJSONObject(i).getString("name"), "childs", out));
		}
		return ok("查询成功", list);
	}

	/** The doctor's session for that date and half day ("AM"/"PM"), or null. */
	private static JSONObject session(JSONObject doctor, LocalDate date, String half) throws JSONException {
		JSONArray sessions = doctor.getJSONArray("sessions");
		for (int i = 0; i < sessions.length(); i++) {
			JSONObject s = sessions.getJSONObject(i);
			JSONArray days = s.getJSONArray("days");
			if (!half.equals(s.getString("half")))
				continue;
			for (int d = 0; d < days.length(); d++)
				if (days.getInt(d) == date.getDayOfWeek().getValue())
					return s;
		}
		return null;
	}

	private int bookingsOf(String planid) {
		return (int) bookings.stream().filter(b -> b.planid.equals(planid)).count();
	}

	private static long millis(LocalDate date, int hour, int minute) {
		return date.atTime(LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private JSONObject plan(JSONObject doctor, LocalDate date, String half, JSONObject s) throws JSONException {
		JSONObject dept = deptOfDoctor.get(doctor.optString("id"));
		String planid = doctor.optString("id") + "-" + date.format(COMPACT) + "-" + half;
		boolean stopped = s.optBoolean("stopped");
		boolean am = "AM".equals(half);
		return obj("planid", planid, "timespan", am ? AM : PM,
				"availnum", stopped ? 0 : Math.max(0, s.getInt("capacity") - bookingsOf(planid)), "isstop", stopped,
				"planstarttime", am ? millis(date, 8, 0) : millis(date, 13, 30),
				"planstoptime", am ? millis(date, 11, 30) : millis(date, 17, 0),
				"fee", s.getInt("fee"), "doctorid", doctor.getInt("id"), "doctorname", doctor.getString("name"),
				"deptid", dept.getInt("id"), "deptname", dept.getString("name"),
				"getorderaddress", dept.optString("address"));
	}

	/** The plan named by planid ("3001-20240501-AM") within the 7 days from today, or null. */
	private JSONObject findPlan(String planid) throws JSONException {
		String[] part = planid.split("-");
		if (part.length != 3 || !doctors.containsKey(part[0]))
			return null;
		LocalDate date;
		try {
			date = LocalDate.parse(part[1], COMPACT);
		} catch (RuntimeException e) {
			return null;
		}
		long ahead = ChronoUnit.DAYS.between(LocalDate.now(), date);
		JSONObject s = ahead < 0 || ahead > 6 ? null : session(doctors.get(part[0]), date, part[2]);
		return s == null ? null : plan(doctors.get(part[0]), date, part[2], s);
	}

	private JSONObject doctorsOf(Map<String, String> p) throws JSONException {
		JSONObject dept = depts.get(v(p, "deptid"));
		if (dept == null)
			return fail("科室不存在");
		Account a = account(p);
		JSONArray docs = dept.getJSONArray("doctors"), list = new JSONArray();
		for (int i = 0; i < docs.length(); i++) {
			JSONObject doctor = docs.getJSONObject(i);
			JSONArray days = new JSONArray();
			int total = 0;
			for (int d = 0; d < 7; d++) {
				LocalDate date = LocalDate.now().plusDays(d);
				JSONArray plans = new JSONArray();
				for (String half : new String[] { "AM", "PM" }) {
					JSONObject s = session(doctor, date, half);
					if (s == null)
						continue;
					JSONObject pl = plan(doctor, date, half, s);
					total += pl.getInt("availnum");
					plans.put(pl);
				}
				if (plans.length() > 0)
					days.put(obj("day", date.format(DAY), "planlist", plans));
			}
			boolean fav = a != null && a.favourites.contains(doctor.optString("id"));
			list.put(obj("doctorid", doctor.getInt("id"), "doctorname", doctor.getString("name"),
					"doctorlevel", doctor.getString("level"), "gender", doctor.getString("gender"),
					"hospitalname", data.getJSONObject("hospital").getString("name"), "favdoctor", fav ? 0 : 1,
					"totalavailnum", total, "daysplan", days));
		}
		return ok("查询成功", list);
	}

	private JSONObject favourite(Map<String, String> p) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("请先登录");
		JSONArray list;
		try {
			list = new JSONArray(v(p, "doctors"));
		} catch (JSONException e) {
			return fail("医生信息有误");
		}
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject d = list.optJSONObject(i);
			String id = d == null ? "" : d.optString("doctorid");
			if (!doctors.containsKey(id))
				return fail("医生不存在");
			ids.add(id);
		}
		if (ids.isEmpty())
			return fail("请选择医生");
		a.favourites.addAll(ids);
		return ok("收藏成功", null);
	}

	// ---------------------------------------------------------------- payments and bookings: 504, 602-604, 611-613, 114

	private Payment payment(String ordernum) {
		return payments.stream().filter(pay -> pay.ordernum.equals(ordernum)).findFirst().orElse(null);
	}

	private Booking booking(String ordernum) {
		return bookings.stream().filter(b -> b.ordernum.equals(ordernum)).findFirst().orElse(null);
	}

	private Payment newPayment(Account a, String ordernum, int amount, String paytime, String name, String feeform) {
		Payment pay = new Payment();
		pay.ordernum = ordernum;
		pay.realordernum = ordernum;
		pay.cupsqid = "CQ" + serial();
		pay.accid = a.id;
		pay.amount = amount;
		pay.paytime = paytime.isEmpty() ? LocalDateTime.now().format(STAMP) : paytime;
		pay.name = name;
		pay.feeform = feeform;
		payments.add(pay);
		return pay;
	}

	private JSONObject createPayment(Map<String, String> p) throws JSONException {
		Account a = account(p);
		String ordernum = v(p, "ordernum"), ordertime = v(p, "ordertime");
		int amount = intOf(p, "orderamt", -1);
		if (a == null)
			return fail("请先登录");
		if (ordernum.isEmpty() || amount < 0)
			return fail("订单信息有误");
		Payment earlier = payment(ordernum);
		if (earlier != null && (!earlier.accid.equals(a.id) || earlier.state != PayState.WAITING))
			return fail("订单号重复");
		// paying again for the same waiting order signs it again
		if (earlier == null)
			newPayment(a, ordernum, amount, v(p, "paytime"), v(p, "name"), "挂号费").state = PayState.WAITING;
		JSONObject merchant = data.getJSONObject("merchant");
		String id = merchant.optString("id");
		return ok("订单已生成", obj("merchantid", id, "merchantorderid", ordernum, "merchantordertime", ordertime,
				"sign", md5(id + ordernum + ordertime + merchant.getString("key"))));
	}

	private JSONObject reusePayment(Map<String, String> p) throws JSONException {
		Account a = account(p);
		int price = intOf(p, "price", -1);
		for (Payment pay : payments)
			if (a != null && pay.accid.equals(a.id) && pay.state == PayState.REFUND_PENDING && pay.amount == price)
				return ok("存在可用的支付", obj("yloldordernum", pay.ordernum));
		return reply(17, "请先支付", null);
	}

	private JSONObject book(Map<String, String> p) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("请先登录");
		String ordernum = v(p, "ordercode");
		Payment pay = payment(ordernum);
		if (ordernum.isEmpty() || booking(ordernum) != null || pay != null && (!pay.accid.equals(a.id)
				|| pay.state == PayState.PAID || pay.state == PayState.REFUNDED))
			return fail("订单号无效");
		JSONObject plan = findPlan(v(p, "planid"));
		String refused = plan == null ? "号源不存在" : plan.getBoolean("isstop") ? "该医生已停诊"
				: plan.getInt("availnum") <= 0 ? "号源已满" : null;
		if (refused != null) {
			if (pay != null && pay.state == PayState.WAITING)
				pay.state = PayState.REFUND_PENDING;
			return fail(refused + (pay != null ? "，支付款项将退回" : ""));
		}
		Booking b = new Booking();
		b.ordernum = ordernum;
		b.opcorderid = "OPC" + serial();
		b.planid = plan.getString("planid");
		b.accid = a.id;
		b.patientid = v(p, "patientid");
		b.name = v(p, "name");
		b.mynum = bookingsOf(b.planid) + 1;
		b.paid = pay != null;
		bookings.add(b);
		if (pay != null) {
			pay.state = PayState.PAID;
			pay.realordernum = b.opcorderid;
		}
		return ok("预约成功", obj("opcorderid", b.opcorderid, "ordernum", ordernum, "mynum", b.mynum,
				"deptname", plan.getString("deptname"), "doctorname", plan.getString("doctorname"),
				"planstarttime", plan.getLong("planstarttime"), "planstoptime", plan.getLong("planstoptime"),
				"getorderaddress", plan.getString("getorderaddress")));
	}

	private JSONObject orderState(Map<String, String> p) throws JSONException {
		Booking b = booking(v(p, "ordernum"));
		return ok(b == null ? "该订单未预约成功" : "查询成功", obj("orderstate", b == null ? 2 : b.paid ? 0 : 1));
	}

	private JSONObject queue(Map<String, String> p) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("请先登录");
		String today = LocalDate.now().format(COMPACT);
		JSONArray list = new JSONArray();
		for (Booking b : bookings) {
			if (!b.accid.equals(a.id) || !b.planid.split("-")[1].equals(today))
				continue;
			JSONObject plan = findPlan(b.planid);
			int front = 0;
			for (Booking other : bookings)
				if (other.planid.equals(b.planid) && other.mynum < b.mynum)
					front++;
			list.put(obj("deptname", plan == null ? "" : plan.getString("deptname"),
					"doctorname", plan == null ? "" : plan.getString("doctorname"),
					"timespan", plan == null ? "" : plan.getString("timespan"), "patientname", b.name,
					"mynum", b.mynum, "frontWaiting", front));
		}
		return ok("查询成功", list);
	}

	private JSONObject refundPending(Map<String, String> p) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("请先登录");
		JSONArray list = new JSONArray();
		for (Payment pay : payments)
			if (pay.accid.equals(a.id) && pay.state == PayState.REFUND_PENDING)
				list.put(obj("cupsqid", pay.cupsqid, "ylordernum", pay.ordernum, "price", pay.amount / 100.0,
						"paytime", pay.paytime, "name", pay.name));
		return ok("查询成功", list);
	}

	private JSONObject refund(Map<String, String> p) throws JSONException {
		Account a = account(p);
		Payment pay = payment(v(p, "ylordernum"));
		if (a == null || pay == null || !pay.accid.equals(a.id) || !pay.cupsqid.equals(v(p, "cupsqid"))
				|| pay.state != PayState.REFUND_PENDING)
			return fail("该笔支付不在待退款状态");
		pay.state = PayState.REFUNDED;
		return ok("退款申请已受理", obj("cupsqid", pay.cupsqid, "ylordernum", pay.ordernum));
	}

	private JSONObject paymentRecords(Map<String, String> p) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("请先登录");
		JSONArray list = new JSONArray();
		for (int i = payments.size() - 1; i >= 0; i--) { // newest first
			Payment pay = payments.get(i);
			if (pay.accid.equals(a.id))
				list.put(obj("ordernum", pay.ordernum, "realordernum", pay.realordernum, "price", pay.amount / 100.0,
						"paydate", pay.paytime, "feeform", pay.feeform, "state", pay.state.code));
		}
		return ok("查询成功", obj("inf", list));
	}

	// ---------------------------------------------------------------- clinic orders: 606, 607

	/** The data's order with its fees worked out: item fees from unit price, number and self rate. */
	private static JSONObject clinicOrder(JSONObject order) throws JSONException {
		JSONArray bills = order.getJSONArray("bills"), outBills = new JSONArray();
		int total = 0;
		for (int i = 0; i < bills.length(); i++) {
			JSONArray items = bills.getJSONObject(i).getJSONArray("items"), outItems = new JSONArray();
			int billSelf = 0;
			for (int j = 0; j < items.length(); j++) {
				JSONObject it = items.getJSONObject(j);
				int itemTotal = it.getInt("unitPrice") * it.getInt("number");
				int itemSelf = Math.round(itemTotal * it.optInt("selfRate", 100) / 100f);
				billSelf += itemSelf;
				outItems.put(obj("itemName", it.getString("itemName"), "itemSelfFee", itemSelf,
						"itemTotalFee", itemTotal, "number", it.getInt("number"), "unit", it.getString("unit"),
						"unitPrice", it.getInt("unitPrice"), "useMethod", it.optString("useMethod")));
			}
			total += billSelf;
			outBills.put(obj("orderTypeName", bills.getJSONObject(i).getString("orderTypeName"),
					"billSelfFee", billSelf, "items", outItems));
		}
		return obj("orderid", order.getString("orderid"), "totalfee", total, "billdate", order.getString("billdate"),
				"bills", outBills);
	}

	private JSONArray ordersOfIdcard(String idcard) throws JSONException {
		JSONObject all = data.getJSONObject("clinicBills");
		JSONArray out = new JSONArray();
		JSONArray orders = idcard.isEmpty() ? null : all.optJSONArray(idcard.toUpperCase());
		for (int i = 0; orders != null && i < orders.length(); i++)
			out.put(clinicOrder(orders.getJSONObject(i)));
		return out;
	}

	private JSONObject clinicOrders(Map<String, String> p) throws JSONException {
		Account a = account(p);
		Patient d = defaultPatient(a);
		if (a == null)
			return fail("请先登录");
		if (d == null)
			return fail("请先添加就诊人");
		JSONArray orders = ordersOfIdcard(d.get("idcard")), unpaid = new JSONArray();
		for (int i = 0; i < orders.length(); i++)
			if (!paidClinicOrders.contains(orders.getJSONObject(i).getString("orderid")))
				unpaid.put(orders.getJSONObject(i));
		return ok("查询成功", unpaid);
	}

	private JSONObject payClinicOrder(Map<String, String> p) throws JSONException {
		Account a = account(p);
		if (a == null)
			return fail("请先登录");
		String orderid = v(p, "orderid");
		for (Patient pt : a.patients) {
			JSONArray orders = ordersOfIdcard(pt.get("idcard"));
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (!order.getString("orderid").equals(orderid))
					continue;
				if (!paidClinicOrders.add(orderid))
					return fail("该单据已缴费");
				Payment pay = newPayment(a, "ZJ" + serial(), order.getInt("totalfee"), "", pt.get("patientname"),
						"诊间缴费");
				pay.realordernum = orderid;
				pay.state = PayState.PAID;
				JSONArray lines = data.getJSONArray("paymentGuide"), guide = new JSONArray();
				for (int j = 0; j < lines.length(); j++)
					guide.put(obj("Info", lines.getString(j)));
				return ok("缴费成功", obj("ordernum", pay.ordernum, "guideInfo", guide));
			}
		}
		return fail("该单据不存在");
	}

	// ---------------------------------------------------------------- notices and reports: 117, 119, 120

	/** The notices, newest first. */
	private List<JSONObject> sortedNotices() throws JSONException {
		JSONArray all = data.getJSONArray("notices");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			list.add(all.getJSONObject(i));
		list.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
		return list;
	}

	private JSONObject notices(Map<String, String> p) throws JSONException {
		int page = Math.max(1, intOf(p, "num", 1)), size = 10;
		List<JSONObject> all = sortedNotices();
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			list.put(obj("id", all.get(i).optString("id"), "title", all.get(i).getString("title"),
					"hotpic", all.get(i).getString("hotpic")));
		return ok("查询成功", obj("notices", list));
	}

	private JSONObject notice(Map<String, String> p) throws JSONException {
		for (JSONObject n : sortedNotices())
			if (n.optString("id").equals(v(p, "id")))
				return ok("查询成功", obj("id", n.optString("id"), "title", n.getString("title"),
						"time", n.getString("date"), "content", n.getString("content")));
		return fail("该公告不存在");
	}

	private JSONObject reports(Map<String, String> p) throws JSONException {
		Account a = account(p);
		Patient d = defaultPatient(a);
		String type = v(p, "type");
		if (a == null)
			return fail("请先登录");
		if (!"TestReport".equals(type) && !"CheckReport".equals(type))
			return fail("报告类型有误");
		if (d == null)
			return fail("请先添加就诊人");
		LocalDate from, to;
		try {
			from = v(p, "startdate").isEmpty() ? LocalDate.MIN : LocalDate.parse(v(p, "startdate"), DAY);
			to = v(p, "enddate").isEmpty() ? LocalDate.MAX : LocalDate.parse(v(p, "enddate"), DAY);
		} catch (RuntimeException e) {
			return fail("日期格式有误");
		}
		JSONObject mine = d.get("idcard").isEmpty() ? null
				: data.getJSONObject("reports").optJSONObject(d.get("idcard").toUpperCase());
		JSONArray found = mine == null ? null : mine.optJSONArray(type), list = new JSONArray();
		for (int i = 0; found != null && i < found.length(); i++) {
			JSONObject r = found.getJSONObject(i);
			LocalDate date = LocalDate.parse(r.getString("reportdate"), DAY);
			if (!date.isBefore(from) && !date.isAfter(to))
				list.put(obj("reportname", r.getString("reportname"), "reportdate", r.getString("reportdate"),
						"dept", r.getString("dept"), "result", r.getString("result")));
		}
		return ok("查询成功", list);
	}

	// ---------------------------------------------------------------- pictures

	/** A plain PNG, one colour per notice, for a path that a notice's hotpic names; else null. */
	private byte[] picture(String path) throws JSONException, IOException {
		JSONArray all = data.getJSONArray("notices");
		for (int i = 0; i < all.length(); i++) {
			if (!all.getJSONObject(i).optString("hotpic").equals(path) || path.isEmpty())
				continue;
			BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
			int rgb = COLOURS[i % COLOURS.length].getRGB();
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
		return null;
	}
}
