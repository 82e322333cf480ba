/*
 * Serves every request from static in-memory state that start() fills once: it loads the data
 * folder's JSON tables, seeds the arena with twenty named rivals ahead of the sample account, and
 * binds a free local port, so start() has to run before any request comes in. handle() parses the
 * query string and runs each request under the class lock. /pack/ paths get the pack bytes, which
 * are built the first time they are asked for and then reused. /game/ paths go to the endpoint map
 * and every other path goes to config(). For a game call, game() finds the account by its "token"
 * (only login.php and registered.php run without one) and calls refresh() first, so energy
 * regained over time, the daily and monthly resets and the meal window are applied before the
 * endpoint reads the account. A Fail becomes code 0 with its text, while any other exception,
 * unknown path or null reply gives a 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the config host and the game server, in one JDK HttpServer on 127.0.0.1.
 * <p>
 * Config host (RV.ConfigUrl = the base url): {@code cof/config.php} (DServerCof keys and the
 * "server" list), {@code aligames/samples/VerifySessionTest.php?sid=} (the SDK stand-in's
 * "sid_&lt;account&gt;" → accountId), {@code cof/update.php} / {@code cof/update_debug.php?ver=}
 * (packs of {@link Packs#build}, served at {@code pack/<key>}).
 * <p>
 * Game server (DServer.url = base + "game/"): every endpoint LBase/LUser/LShop/LMade/LActive/LPvp
 * call, answered from the account's state in memory with the keys the client reads. Accounts are
 * keyed by the SDK account ("aligames" + accountId, login.php "key"); "aligames" + "demo" has a
 * level-25 character from the start (and so does every "demo…" account at its first login), any
 * other account gets 201 until registered.
 * Config tables are the JSON files of stubs/data (system property "host.data").
 * Billing is never paid here; only a test marks an order paid with {@link #markPaid}.
 */
public class Server {
	/** Raised by a handler: the reply becomes code 0 with this text. */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	/** An endpoint: reads params p, changes the account u and fills the reply r. */
	interface H {
		void run(Acc u, Map<String, String> p, JSONObject r) throws Exception;
	}

	/** One SDK account: its character (the actor object as login sends it) and letters. */
	static class Acc {
		String key, token;
		JSONObject a;
		JSONArray letters = new JSONArray();
		List<Integer> paid = new ArrayList<Integer>();
		List<String> codes = new ArrayList<String>();
		/** The free draw types (5, 6) this account has made. */
		List<Integer> drew = new ArrayList<Integer>();
		long day, month, creat, allCard;
	}

	static HttpServer http;
	static String base;
	static File dir;
	static final Map<String, Object> tables = new LinkedHashMap<String, Object>();
	static JSONObject codes;
	static final Map<String, Acc> accounts = new HashMap<String, Acc>();
	static final Map<String, Acc> tokens = new HashMap<String, Acc>();
	/** Arena order: an Acc (from its first visit of the arena, the sample player from the start), or a rival's "x_name_lv". */
	static final List<Object> arena = new ArrayList<Object>();
	static final List<String> tv = new ArrayList<String>();
	static final Map<String, H> ends = new HashMap<String, H>();
	static final Random rnd = new Random();
	static Map<String, byte[]> packs;
	static int seq = 10000;

	public static void main(String[] args) throws Exception {
		System.out.println(start());
	}

	/** Starts the server once (later calls return the same address); returns its base url. */
	public static synchronized String start() throws Exception {
		if (http != null)
			return base;
		dir = new File(System.getProperty("host.data", "stubs/data"));
		for (File f : dir.listFiles()) {
			String n = f.getName();
			if (!n.endsWith(".json"))
				continue;
			Object v = new JSONTokener(new String(Files.readAllBytes(f.toPath()),
					StandardCharsets.UTF_8)).nextValue();
			n = n.substring(0, n.length() - 5);
			if (n.equals("code"))
				codes = (JSONObject) v;
			else if (n.equals("misc"))
				for (Iterator<String> k = ((JSONObject) v).keys(); k.hasNext();) {
					String key = k.next();
					tables.put(key, ((JSONObject) v).opt(key));
				}
			else
				tables.put(n, v);
		}
		String[] rivals = { "安娜", "莉莉", "小雪", "晓月", "美美", "朵朵", "娜娜", "菲菲", "可可", "琪琪" };
		for (int i = 0; i < 20; i++)
			arena.add("x_" + rivals[i % 10] + "_" + (40 - i * 2));
		tv.add("欢迎来到测试服！");
		arena.add(demo("aligames" + "demo", "小美"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", Server::handle);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		return base;
	}

	/**
	 * Test-only hook: a recharge of pay goods goodsId by the SDK account ("demo" or
	 * "aligames"+"demo") went through. The next pay.php of that account applies it.
	 */
	public static synchronized void markPaid(String account, int goodsId) {
		accounts.get(account.startsWith("aligames") ? account : "aligames" + account).paid.add(goodsId);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					p.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		byte[] out;
		String type = "application/json; charset=utf-8";
		synchronized (Server.class) {
			try {
				if (path.startsWith("/pack/")) {
					out = packs().get(path.substring(6));
					type = "application/octet-stream";
				} else if (path.startsWith("/game/share_code.php")) {
					out = ("<html><body>邀请码：" + p.get("code") + "</body></html>").getBytes("UTF-8");
					type = "text/html; charset=utf-8";
				} else {
					JSONObject r = path.startsWith("/game/") ? game(path.substring(6), p) : config(path, p);
					out = r == null ? null : r.toString().getBytes("UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				out = null;
			}
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	// ---------------------------------------------------------------- config host

	static Map<String, byte[]> packs() {
		if (packs == null)
			packs = Packs.build(new File(dir, "pack"));
		return packs;
	}

	static JSONObject config(String path, Map<String, String> p) throws Exception {
		JSONObject r = new JSONObject();
		if (path.equals("/cof/config.php")) {
			JSONArray s = new JSONArray();
			s.put(new JSONObject().put("id", 2).put("name", "维护服").put("type", 0).put("url", base + "game/"));
			s.put(new JSONObject().put("id", 1).put("name", "测试一服").put("type", 2).put("url", base + "game/"));
			r.put("ver_res", Packs.VERSION).put("ver_android", 14).put("game_url_other", base + "game.apk")
					.put("upyun", "").put("qq", "10000").put("qqvip", "").put("qqqun", "")
					.put("notice", "欢迎来到测试服！\\n本服为本地测试服务器，数据不会保存。")
					.put("share", "我在玩时尚换装游戏，快来一起玩吧！").put("server", s);
		} else if (path.equals("/aligames/samples/VerifySessionTest.php")) {
			r.put("accountId", p.get("sid").substring(4));
		} else if (path.equals("/cof/update.php") || path.equals("/cof/update_debug.php")) {
			if (Integer.parseInt(p.get("ver")) >= Packs.VERSION)
				return r.put("status", 0);
			JSONObject data = new JSONObject(), md5 = new JSONObject();
			for (Map.Entry<String, byte[]> e : packs().entrySet())
				if (e.getKey().equals("map"))
					r.put("map", base + "pack/map").put("map_md5", md5(e.getValue()));
				else {
					data.put(e.getKey(), base + "pack/" + e.getKey());
					md5.put(e.getKey(), md5(e.getValue()));
				}
			r.put("status", 1).put("data", data).put("md5", md5);
		} else
			return null;
		return r;
	}

	static String md5(byte[] b) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b))
			s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---------------------------------------------------------------- game server

	static JSONObject game(String name, Map<String, String> p) throws Exception {
		H h = ends.get(name);
		if (h == null)
			return null;
		JSONObject r = new JSONObject().put("code", 1).put("msg", "");
		Acc u = tokens.get(p.get("token"));
		if (u == null && !name.equals("login.php") && !name.equals("registered.php"))
			return r.put("code", 0).put("msg", "请重新登录");
		try {
			if (u != null)
				refresh(u);
			h.run(u, p, r);
		} catch (Fail f) {
			r = new JSONObject().put("code", 0).put("msg", f.getMessage());
		}
		return r;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The hour of day, or the system property "host.hour" when a test sets it. */
	static int hour() {
		return Integer.getInteger("host.hour", LocalTime.now().getHour());
	}

	static int i(Map<String, String> p, String k) {
		return Integer.parseInt(p.get(k));
	}

	static JSONArray t(String name) {
		return (JSONArray) tables.get(name);
	}

	/** The row of table name whose key k is v. */
	static JSONObject row(String name, String k, int v) {
		JSONArray a = t(name);
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optInt(k) == v)
				return a.optJSONObject(i);
		throw new Fail("没有这个物品");
	}

	static JSONObject vip(Acc u) {
		return t("vips").optJSONObject(u.a.optInt("vipLevel"));
	}

	static JSONObject ta(Acc u) {
		return u.a.optJSONObject("timesAction");
	}

	static JSONObject copy(JSONObject r, Acc u, String... keys) throws JSONException {
		for (String k : keys)
			r.put(k, u.a.get(k));
		return r;
	}

	static JSONArray ints(int n) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++)
			a.put(0);
		return a;
	}

	static void add(Acc u, String k, int n) throws JSONException {
		u.a.put(k, u.a.optInt(k) + n);
	}

	/** Spends n of "gem", "money" or "energy"; gems spent count for the cost activities. */
	static void spend(Acc u, String k, int n) throws JSONException {
		if (u.a.optInt(k) < n)
			throw new Fail(k.equals("gem") ? "钻石不足" : k.equals("money") ? "金币不足" : "体力不足");
		if (k.equals("energy") && u.a.optInt("energy") >= u.a.optInt("energyMax"))
			u.a.put("energyTime", now());
		add(u, k, -n);
		if (k.equals("gem"))
			act(u, 1, n);
	}

	/** Raises the amount of every activity of config type type. */
	static void act(Acc u, int type, int n) throws JSONException {
		JSONArray cof = t("activity"), mine = u.a.getJSONArray("activity");
		for (int i = 0; i < cof.length(); i++)
			if (cof.getJSONObject(i).getInt("type") == type)
				mine.getJSONObject(i).put("cost", mine.getJSONObject(i).getInt("cost") + n);
	}

	/** Counts one for a daily-task tag unless its reward was taken (-1). */
	static void task(Acc u, String tag, int n) throws JSONException {
		JSONObject d = u.a.getJSONObject("dayTask");
		if (d.optInt(tag) >= 0)
			d.put(tag, d.optInt(tag) + n);
	}

	static JSONObject it(int id, int type, int num) throws JSONException {
		return new JSONObject().put("id", id).put("type", type).put("num", num);
	}

	/** Puts num of (type,id) into the bag: items stack, equipment and gems are one each, dresses are owned. */
	static void give(Acc u, int type, int id, int num) throws JSONException {
		JSONArray bag = u.a.getJSONArray("item");
		if (type == 0) {
			for (int i = 0; i < bag.length(); i++) {
				JSONObject o = bag.getJSONObject(i);
				if (o.getInt("type") == 0 && o.getInt("id") == id) {
					o.put("num", o.getInt("num") + num);
					return;
				}
			}
			bag.put(it(id, 0, num));
		} else if (type == 3) {
			JSONArray d = u.a.getJSONArray("showDress");
			for (int i = 0; i < d.length(); i++)
				if (d.getJSONObject(i).getInt("id") == id)
					return;
			d.put(it(id, 3, 1));
		} else
			for (int n = 0; n < num; n++) {
				JSONObject o = it(id, type, 1).put("one", (type == 1 ? "e" : "g") + (++seq));
				if (type == 1)
					o.put("sLv", 0).put("lv", 1);
				else
					o.put("exp", 0);
				bag.put(o);
			}
	}

	/** Gives a reward list ({id,type,num} objects) and returns it. */
	static JSONArray give(Acc u, JSONArray list) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			give(u, o.getInt("type"), o.getInt("id"), o.getInt("num"));
		}
		return list;
	}

	/** Reward block of the LActive claims: gem, money, energy, get, item. */
	static void block(Acc u, JSONObject r, JSONArray get) throws JSONException {
		give(u, get);
		copy(r, u, "gem", "money", "energy").put("get", get);
		copy(r, u, "item");
	}

	static int count(Acc u, int id) {
		JSONArray bag = u.a.optJSONArray("item");
		for (int i = 0; i < bag.length(); i++) {
			JSONObject o = bag.optJSONObject(i);
			if (o.optInt("type") == 0 && o.optInt("id") == id)
				return o.optInt("num");
		}
		return 0;
	}

	/** Takes num of item id from the bag. */
	static void take(Acc u, int id, int num) throws JSONException {
		if (count(u, id) < num)
			throw new Fail("材料不足");
		JSONArray bag = u.a.getJSONArray("item");
		for (int i = 0; i < bag.length(); i++) {
			JSONObject o = bag.getJSONObject(i);
			if (o.getInt("type") == 0 && o.getInt("id") == id) {
				o.put("num", o.getInt("num") - num);
				if (o.getInt("num") <= 0)
					bag.remove(i);
				return;
			}
		}
	}

	/** Removes and returns the bag's equipment or gem instance one, or null. */
	static JSONObject takeOne(Acc u, String one) {
		JSONArray bag = u.a.optJSONArray("item");
		for (int i = 0; i < bag.length(); i++)
			if (one.equals(bag.optJSONObject(i).optString("one", null)))
				return (JSONObject) bag.remove(i);
		return null;
	}

	/** The worn or bag equipment instance one. */
	static JSONObject findOne(Acc u, String one) {
		JSONObject eq = u.a.optJSONObject("equip");
		for (Iterator<String> k = eq.keys(); k.hasNext();) {
			JSONObject o = eq.optJSONObject(k.next());
			if (one.equals(o.optString("one")))
				return o;
		}
		JSONArray bag = u.a.optJSONArray("item");
		for (int i = 0; i < bag.length(); i++)
			if (one.equals(bag.optJSONObject(i).optString("one", null)))
				return bag.optJSONObject(i);
		throw new Fail("没有这件装备");
	}

	/** powAdd from worn equipment (DItem.getPowLv), gems and title, powPercent from dresses; ability. */
	static void stats(Acc u) throws JSONException {
		int[] add = new int[6], pct = new int[6];
		int[][] rows = { { 0, 2, 5, 10, 20, 40 }, { 0, 3, 6, 12, 24, 48 }, { 0, 4, 8, 16, 32, 64 },
				{ 0, 1, 2, 3, 6, 12 }, { 0, 1, 2, 4, 8, 16 }, { 0, 1, 3, 5, 10, 20 } };
		int[] rows2 = { 1, 3, 6, 9, 12, 15 };
		JSONObject eq = u.a.getJSONObject("equip");
		for (Iterator<String> k = eq.keys(); k.hasNext();) {
			JSONObject o = eq.getJSONObject(k.next());
			JSONObject c = row("equip", "id", o.getInt("id"));
			JSONArray ary = c.getJSONArray("ary");
			int cl = c.getInt("lv") - 1;
			for (int i = 0; i < ary.length(); i++)
				if (ary.getInt(i) > 0)
					add[i] += (int) ((ary.getInt(i) + rows[i][cl] * (o.getInt("lv") - 1))
							* ((100f + rows2[cl] * o.getInt("sLv")) / 100f));
		}
		JSONObject jw = u.a.getJSONObject("jewel");
		for (Iterator<String> k = jw.keys(); k.hasNext();) {
			JSONObject slots = jw.getJSONObject(k.next());
			for (Iterator<String> s = slots.keys(); s.hasNext();) {
				int id = slots.getJSONObject(s.next()).getInt("id");
				add[(id / 10) % 6] += (id % 10 + 1) * 10;
			}
		}
		if (u.a.getInt("title") > 0) {
			JSONArray ary = row("title", "id", u.a.getInt("title")).getJSONArray("ary");
			for (int i = 0; i < ary.length(); i++)
				add[i] += ary.getInt(i);
		}
		JSONObject de = u.a.getJSONObject("dressEquip");
		for (Iterator<String> k = de.keys(); k.hasNext();) {
			JSONObject c = row("dress_cof", "id", de.getJSONObject(k.next()).getInt("id"));
			pct[c.getInt("add_type") - 1] += c.getInt("add_p");
		}
		JSONArray pow = u.a.getJSONArray("pow");
		int ab = 0;
		for (int i = 0; i < 6; i++)
			ab += (int) ((pow.getInt(i) + add[i]) * (1 + pct[i] / 100f));
		u.a.put("powAdd", new JSONArray(add)).put("powPercent", new JSONArray(pct)).put("ability", ab);
	}

	/** A new character from stubs/data/actor.json for SDK account key. */
	/** A level-25 character with gems, gold, equipment and materials: "demo", and every "demo…" account at its first login. */
	static Acc demo(String key, String name) throws JSONException, IOException {
		Acc demo = create(key, name);
		demo.a.put("level", 25).put("expMax", 2500).put("gem", 5000).put("money", 100000)
				.put("energyMax", 124).put("energy", 124)
				.put("pow", new JSONArray(new int[] { 1540, 730, 970, 250, 490, 442 }));
		give(demo, 1, 1001, 2);
		give(demo, 1, 1002, 1);
		give(demo, 2, 10, 3);
		give(demo, 3, 3002, 1);
		int[][] bag = { { 901, 1 }, { 401, 10 }, { 80, 60 }, { 11, 5 }, { 12, 5 } };
		for (int[] b : bag)
			give(demo, 0, b[0], b[1]);
		// It has cleared the main line's first chapter with three stars (gift not yet claimed)
		// and greeted 尼坤 up to goodwill 1, which opens the first date place.
		for (int mid : new int[] { 1, 2, 3, 13, 4, 7, 8, 9, 10, 11, 12 })
			mis(demo, 0, 0, mid).put("s", 3);
		demo.a.put("goodwill", new JSONArray(new int[] { 1, 0, 0, 0 }))
				.put("gExpMax", new JSONArray(new int[] { 200, 100, 100, 100 }));
		stats(demo);
		return demo;
	}

	static Acc create(String key, String name) throws JSONException, IOException {
		Acc u = new Acc();
		u.key = key;
		u.creat = now();
		u.a = new JSONObject(new String(Files.readAllBytes(new File(dir, "actor.json").toPath()),
				StandardCharsets.UTF_8));
		int uid = ++seq;
		u.a.put("uid", uid).put("name", name).put("energyTime", now()).put("shareCode", "S" + uid);
		JSONArray acts = t("activity"), mine = new JSONArray();
		for (int i = 0; i < acts.length(); i++)
			mine.put(new JSONObject().put("id", acts.getJSONObject(i).getInt("id")).put("cost", 0)
					.put("get", ints(acts.getJSONObject(i).getJSONArray("items").length())));
		u.a.put("activity", mine).put("goodf", ints(t("goods").length()))
				.put("vipShop", ints(t("vips").length()));
		ta(u).put("jijing", ints(t("bank").length()));
		u.letters.put(new JSONObject().put("id", 1).put("title", "欢迎").put("msg", "欢迎加入！送你一份见面礼。")
				.put("get", new JSONArray().put(it(2, 0, 2)).put(it(70, 0, 5))).put("time", now()));
		accounts.put(key, u);
		refresh(u);
		stats(u);
		return u;
	}

	/** Energy refill as RT's timer counts it, the meal, the seven-day gift, and the daily reset. */
	static void refresh(Acc u) throws JSONException {
		JSONObject a = u.a, ta = ta(u), vip = vip(u);
		long now = now(), tl = vip.getInt("tl") * 60;
		if (a.getInt("energy") < a.getInt("energyMax")) {
			long v = (now - a.getLong("energyTime")) / tl;
			a.put("energy", Math.min(a.getInt("energyMax"), a.getInt("energy") + (int) v));
			a.put("energyTime", a.getLong("energyTime") + v * tl);
		} else
			a.put("energyTime", now);
		LocalDate d = LocalDate.now();
		if (u.month != d.withDayOfMonth(1).toEpochDay()) {
			u.month = d.withDayOfMonth(1).toEpochDay();
			a.put("sgin", ints(31));
		}
		if (u.day != d.toEpochDay()) {
			u.day = d.toEpochDay();
			a.put("dayTask", new JSONObject()).put("dayTaskAdd", 0).put("dayTaskMark", ints(3))
					.put("goodItems", new JSONObject()).put("pkTimes", 5).put("dateTimes", vip.getInt("date"))
					.put("taskUpdate", 0).put("studyTimes", 0).put("hi", 5).put("vipItemTimes", 1)
					.put("towerTimes", vip.getInt("show")).put("moneyCard", new JSONArray().put(5).put(0));
			if (a.getInt("dfp") == 2)
				a.put("dfp", 0);
			if (a.getInt("doStudy") == 0)
				a.put("study", new JSONArray().put(0).put(3600));
			ta.put("tl", 0);
			a.put("mCardL", now - a.getInt("mCard") < 30 * 86400 ? 1 : 0)
					.put("mCardMinL", now - a.getInt("mCardMin") < 30 * 86400 ? 1 : 0)
					.put("mCardAllL", u.allCard > 0 ? 1 : 0);
			for (int c = 0; c < 5; c++) {
				JSONArray m = a.getJSONArray("mission" + c);
				for (int i = 0; i < m.length(); i++)
					for (int j = 0; j < m.getJSONObject(i).getJSONArray("data").length(); j++) {
						JSONObject o = m.getJSONObject(i).getJSONArray("data").getJSONObject(j);
						o.put("t", Integer.parseInt(mdef(c, o.getInt("id"))[5]));
					}
			}
		}
		int h = hour(), meal = h >= 12 && h < 14 ? 1 : h >= 18 && h < 20 ? 2 : 0;
		ta.put("hi", meal > ta.getInt("tl") ? 1 : 0);
		JSONArray seven = ta.getJSONArray("seven");
		for (int i = 0; i < 7; i++)
			if (seven.getInt(i) == 0 && (now - u.creat) / 86400 >= i)
				seven.put(i, 1);
		JSONArray cof = t("activity"), mine = a.getJSONArray("activity");
		for (int i = 0; i < cof.length(); i++)
			if (cof.getJSONObject(i).getInt("type") == 2)
				mine.getJSONObject(i).put("cost", a.getInt("level"));
	}

	/** Chapter cid of story line c in the actor's "mission<c>", made on first use. */
	static JSONObject chap(Acc u, int c, int cid) throws JSONException {
		JSONArray a = u.a.getJSONArray("mission" + c);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("id") == cid)
				return a.getJSONObject(i);
		JSONObject o = new JSONObject().put("id", cid).put("award", 0).put("data", new JSONArray());
		a.put(o);
		return o;
	}

	/**
	 * Mission mid of story line c as the pack source text/chap&lt;c&gt;/MFrame.txt writes it:
	 * mission|id|name|type|typeId|times|tl|who|item (times 5, energy 6, no drop when absent).
	 */
	static String[] mdef(int c, int mid) {
		try {
			for (String l : Files.readAllLines(new File(dir, "pack/text/chap" + c + "/MFrame.txt").toPath()))
				if (l.startsWith("mission|" + mid + "|"))
					return l.split("\\|", -1);
		} catch (IOException e) {
		}
		return new String[] { "mission", "" + mid, "", "0", "0", "5", "6", "", "" };
	}

	/** Mission mid of that chapter: t attempts left (times a day), s best stars. */
	static JSONObject mis(Acc u, int c, int cid, int mid) throws JSONException {
		JSONArray d = chap(u, c, cid).getJSONArray("data");
		for (int i = 0; i < d.length(); i++)
			if (d.getJSONObject(i).getInt("id") == mid)
				return d.getJSONObject(i);
		JSONObject o = new JSONObject().put("id", mid).put("t", Integer.parseInt(mdef(c, mid)[5])).put("s", 0);
		d.put(o);
		return o;
	}

	/** Goodwill exp for character c (1..4); each goodwill level needs (level+1)*100. */
	static void goodwill(Acc u, int c, int exp) throws JSONException {
		JSONArray now = u.a.getJSONArray("gExpNow"), max = u.a.getJSONArray("gExpMax"),
				gw = u.a.getJSONArray("goodwill");
		int i = c - 1, e = now.getInt(i) + exp;
		while (e >= max.getInt(i)) {
			e -= max.getInt(i);
			gw.put(i, gw.getInt(i) + 1);
			max.put(i, (gw.getInt(i) + 1) * 100);
		}
		now.put(i, e);
	}

	/** n random notice ids. */
	static JSONArray notices(int n) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++)
			a.put(t("notice").optJSONObject(rnd.nextInt(t("notice").length())).optInt("id"));
		return a;
	}

	/** Index of row id in table name. */
	static int index(String name, int id) {
		for (int i = 0; i < t(name).length(); i++)
			if (t(name).optJSONObject(i).optInt("id") == id)
				return i;
		throw new Fail("没有这个商品");
	}

	/** Buys row id of a score shop (tower_shop/pvp_shop) with the actor's score, once per refresh. */
	static void scoreBuy(Acc u, JSONObject r, String shop, String mine, String score, int id)
			throws JSONException {
		int i = index(shop, id);
		JSONObject g = t(shop).getJSONObject(i);
		if (u.a.getJSONArray(mine).getInt(i) != 0)
			throw new Fail("已经购买过了");
		if (u.a.getInt(score) < g.getInt("price"))
			throw new Fail("积分不足");
		add(u, score, -g.getInt("price"));
		give(u, g.getInt("etype"), g.getInt("eid"), g.getInt("num"));
		u.a.getJSONArray(mine).put(i, 1);
		copy(r, u, "item", score, mine);
	}

	/** Refreshes a score shop for (refreshes today + 1) * 20 gems. */
	static void scoreUpdate(Acc u, JSONObject r, String shop, String mine, String counter)
			throws JSONException {
		JSONObject gi = u.a.getJSONObject("goodItems");
		spend(u, "gem", (gi.optInt(counter) + 1) * 20);
		gi.put(counter, gi.optInt(counter) + 1);
		u.a.put(mine, ints(t(shop).length()));
		copy(r, u, "gem", mine, "goodItems");
	}

	/** A recharge of pay goods id: gems (doubled the first time), VIP, first-pay gifts, cards. */
	static void pay(Acc u, int id) throws JSONException {
		int i = index("goods", id), p = t("goods").getJSONObject(i).getInt("price");
		JSONArray gf = u.a.getJSONArray("goodf");
		add(u, "gem", p * 10 * (gf.getInt(i) == 0 && id > 3 ? 2 : 1));
		gf.put(i, gf.getInt(i) + 1);
		add(u, "cost", p);
		JSONArray vips = t("vips");
		for (int l = 0; l < vips.length(); l++)
			if (u.a.getInt("cost") >= vips.getJSONObject(l).getInt("cost"))
				u.a.put("vipLevel", l);
		if (u.a.getInt("fp") == 0)
			u.a.put("fp", 1);
		if (u.a.getInt("dfp") == 0)
			u.a.put("dfp", 1);
		if (id == 1)
			u.a.put("mCard", now()).put("mCardL", 1);
		else if (id == 2)
			u.a.put("mCardMin", now()).put("mCardMinL", 1);
		else if (id == 3) {
			u.allCard = now();
			u.a.put("mCardAllL", 1);
		}
		act(u, 0, p);
		task(u, "pay", 1);
	}

	/** Rewards a reached fashion-ladder floor: gold, and every 5th floor advance stones. */
	static void floor(Acc u, JSONArray get, int f) throws JSONException {
		if (f > 100)
			return;
		get.put(it(1, 0, 1));
		if (f % 5 == 0)
			get.put(it(80, 0, 1 + f / 20));
		add(u, "towerScore", f);
	}

	static JSONArray list(JSONObject... items) {
		JSONArray a = new JSONArray();
		for (JSONObject o : items)
			a.put(o);
		return a;
	}

	static {
		ends.put("login.php", (u, p, r) -> {
			u = accounts.get(p.get("key"));
			if (u == null && p.get("key").startsWith("aligamesdemo"))
				u = demo(p.get("key"), "小美" + (seq + 1));
			for (Map.Entry<String, Object> e : tables.entrySet())
				r.put(e.getKey(), e.getValue());
			if (u == null) {
				r.put("code", 201).put("msg", "请先创建角色");
				return;
			}
			refresh(u);
			tokens.remove(u.token);
			u.token = Long.toHexString(rnd.nextLong()) + u.a.getInt("uid");
			tokens.put(u.token, u);
			r.put("actor", u.a).put("token", u.token).put("creat_date", u.creat);
		});
		ends.put("registered.php", (u, p, r) -> {
			String name = p.get("name"), key = p.get("other");
			if (name == null || name.isEmpty())
				throw new Fail("请输入名字");
			for (Acc o : accounts.values())
				if (o.a.getString("name").equals(name))
					throw new Fail("名字已被使用");
			if (key == null || key.isEmpty())
				key = "USER" + (++seq);
			if (accounts.containsKey(key))
				throw new Fail("角色已存在");
			create(key, name);
			r.put("key", key);
		});
		ends.put("query.php", (u, p, r) -> r.put("msg", u.letters).put("tv", new JSONArray(tv)).put("hi",
				ta(u).getInt("hi")));
		ends.put("share_creat.php", (u, p, r) -> {
		});
		ends.put("share_do.php", (u, p, r) -> {
			boolean known = false;
			for (Acc o : accounts.values())
				known |= o != u && o.a.getString("shareCode").equals(p.get("code"));
			if (!known)
				throw new Fail("邀请码无效");
			if (u.a.getInt("shareDo") != 0)
				throw new Fail("已经领取过邀请奖励");
			u.a.put("shareDo", 1);
			r.put("shareDo", 1).put("get", give(u, list(it(3, 0, 1), it(70, 0, 5))));
			copy(r, u, "item");
		});
		ends.put("choice_mission.php", (u, p, r) -> {
			int c = i(p, "choice");
			JSONArray cd = u.a.getJSONArray("choiceData");
			if (c > 0 && cd.getInt(c) == 0) {
				JSONObject ch = t("choice").getJSONObject(c - 1);
				if (u.a.getInt("level") < ch.getInt("lv"))
					throw new Fail("等级不足" + ch.getInt("lv") + "级");
				spend(u, "gem", ch.getInt("gem"));
				cd.put(c, 1);
			}
			u.a.put("choice", c);
			copy(r, u, "choice", "choiceData", "gem", "mission" + c);
		});
		ends.put("mission.php", (u, p, r) -> {
			int c = i(p, "choice"), type = i(p, "type"), n = type == 2 ? 10 : 1;
			JSONObject m = mis(u, c, i(p, "cid"), i(p, "mid"));
			if (m.getInt("t") < n)
				throw new Fail("挑战次数不足");
			if (type > 0) {
				if (m.getInt("s") < 3)
					throw new Fail("只有三星通过才能进行快速通关");
				if (count(u, 70) >= n)
					take(u, 70, n);
				else
					spend(u, "gem", n);
			}
			String[] def = mdef(c, m.getInt("id"));
			spend(u, "energy", Integer.parseInt(def[6]) * n);
			m.put("t", m.getInt("t") - n);
			if (type == 0)
				m.put("s", Math.max(m.getInt("s"), Math.min(3, i(p, "score"))));
			add(u, "money", 300 * n);
			add(u, "expNow", u.a.getInt("level") * (type == 1 ? 12 : 10) * n);
			JSONArray get = new JSONArray();
			for (String drop : def[8].isEmpty() ? new String[0] : def[8].split(",")) {
				String[] x = drop.split(":");
				int t = x[0].charAt(0) == 'e' ? 1 : x[0].charAt(0) == 'd' ? 2 : 0;
				get.put(it(Integer.parseInt(t == 0 ? x[0] : x[0].substring(1)), t, Integer.parseInt(x[1]) * n));
			}
			give(u, get);
			task(u, "mission", n);
			copy(r, u, "gem", "expNow", "money", "energy").put("gItem", get);
			copy(r, u, "item", "mission" + c, "dayTask");
		});
		ends.put("mission_add.php", (u, p, r) -> {
			spend(u, "gem", 200);
			mis(u, i(p, "choice"), i(p, "cid"), i(p, "mid")).put("t", 99);
			copy(r, u, "gem", "mission" + i(p, "choice"));
		});
		ends.put("mission_rew.php", (u, p, r) -> {
			int c = u.a.getInt("choice"), stars = 0;
			JSONObject ch = chap(u, c, i(p, "cid"));
			for (int k = 0; k < ch.getJSONArray("data").length(); k++)
				stars += ch.getJSONArray("data").getJSONObject(k).getInt("s");
			if (stars < 30)
				throw new Fail("星数不足30");
			if (ch.getInt("award") == 1)
				throw new Fail("已经领取过了");
			ch.put("award", 1);
			r.put("get", give(u, list(it(3, 0, 1), it(80, 0, 2))));
			copy(r, u, "item", "mission" + c);
		});
		ends.put("levelup.php", (u, p, r) -> {
			JSONObject a = u.a;
			if (a.getInt("expNow") < a.getInt("expMax"))
				throw new Fail("经验不足");
			add(u, "expNow", -a.getInt("expMax"));
			add(u, "level", 1);
			add(u, "energyMax", 1);
			a.put("expMax", a.getInt("level") * 100);
			int[] gain = { 60, 30, 40, 10, 20, 18 };
			for (int k = 0; k < 6; k++)
				a.getJSONArray("pow").put(k, a.getJSONArray("pow").getInt(k) + gain[k]);
			stats(u);
			r.put("exp", a.getInt("expNow"));
			copy(r, u, "expMax", "level", "energyMax", "pow", "ability");
		});
		ends.put("hi_go.php", (u, p, r) -> {
			if (u.a.getInt("hi") <= 0)
				throw new Fail("今日问候次数已用完");
			add(u, "hi", -1);
			copy(r, u, "hi");
		});
		ends.put("hi_buy.php", (u, p, r) -> {
			spend(u, "gem", 100 * i(p, "type"));
			goodwill(u, i(p, "choice"), 10 * i(p, "type"));
			copy(r, u, "gem", "gExpNow", "gExpMax", "goodwill");
		});
		ends.put("hi_over.php", (u, p, r) -> {
			goodwill(u, i(p, "choice"), i(p, "score") / 10);
			copy(r, u, "gExpNow", "gExpMax", "goodwill").put("gItem", give(u, list(it(1, 0, 1))));
			copy(r, u, "item");
		});
		ends.put("go_date.php", (u, p, r) -> {
			if (u.a.getInt("dateTimes") <= 0)
				throw new Fail("约会次数不足");
			add(u, "dateTimes", -1);
			copy(r, u, "dateTimes");
		});
		ends.put("date.php", (u, p, r) -> {
			int c = i(p, "choice"), cid = i(p, "cid"), mid = i(p, "mid");
			if (c < 1)
				throw new Fail("请先转职");
			JSONArray dd = u.a.getJSONArray("dateData" + c);
			JSONObject place = null;
			for (int k = 0; k < dd.length(); k++)
				if (dd.getJSONObject(k).getInt("id") == cid)
					place = dd.getJSONObject(k);
			if (place == null)
				dd.put(place = new JSONObject().put("id", cid).put("mids", new JSONArray()));
			if (!place.getJSONArray("mids").toString().matches(".*\\b" + mid + "\\b.*"))
				place.getJSONArray("mids").put(mid);
			goodwill(u, c, i(p, "score") / 10);
			add(u, "expNow", u.a.getInt("level") * 10);
			task(u, "date", 1);
			copy(r, u, "gExpNow", "gExpMax", "goodwill", "expNow", "dateData1", "dateData2", "dateData3",
					"dateData4").put("gItem", give(u, list(it(1, 0, 1))));
			copy(r, u, "item", "dayTask");
		});
		ends.put("notice.php", (u, p, r) -> {
			JSONArray tl = u.a.getJSONArray("taskList");
			int k = 0, id = i(p, "id");
			while (k < tl.length() && tl.getInt(k) != id)
				k++;
			if (k == tl.length())
				throw new Fail("没有这个通告");
			if (u.a.getInt("taskUpdate") >= vip(u).getInt("task"))
				throw new Fail("今日通告次数已用完");
			tl.put(k, notices(1).getInt(0));
			add(u, "taskUpdate", 1);
			// The money SNotice and MWinNotice show: by notice level, from (level * 3)², times stars / 3.
			int v = u.a.getInt("level") * 3, l = row("notice", "id", id).getInt("level") - 1;
			int[] m = { 5, 10, 18, 30 }, base = { 500, 1000, 3000, 5000 };
			add(u, "money", (m[l] * v * v / 2 + base[l]) * i(p, "score") / 3);
			task(u, "notice", 1);
			copy(r, u, "money", "taskList", "taskUpdate", "dayTask");
		});
		ends.put("notice_update.php", (u, p, r) -> {
			JSONObject gi = u.a.getJSONObject("goodItems");
			spend(u, "gem", gi.optInt("task") * 30 + 20);
			gi.put("task", gi.optInt("task") + 1);
			u.a.put("taskList", notices(5));
			copy(r, u, "gem", "taskList", "goodItems");
		});
		ends.put("task_over.php", (u, p, r) -> {
			JSONObject t = row("task", "id", i(p, "id")), d = u.a.getJSONObject("dayTask");
			if (d.optInt(t.getString("tag")) < t.getInt("num"))
				throw new Fail("任务未完成");
			d.put(t.getString("tag"), -1);
			add(u, "expNow", t.getInt("exp") * u.a.getInt("level"));
			add(u, "dayTaskAdd", t.getInt("add"));
			copy(r, u, "expNow", "dayTaskAdd", "dayTask");
		});
		ends.put("task_all.php", (u, p, r) -> {
			int id = i(p, "id");
			JSONArray mark = u.a.getJSONArray("dayTaskMark");
			if (u.a.getInt("dayTaskAdd") < 50 * id || mark.getInt(id - 1) != 0)
				throw new Fail("还不能领取");
			mark.put(id - 1, 1);
			JSONArray get = give(u, list(it(1, 0, id), it(70, 0, id * 2)));
			copy(r, u, "item", "dayTaskMark").put("get", get);
		});
		ends.put("letter.php", (u, p, r) -> {
			for (int k = 0; k < u.letters.length(); k++)
				if (u.letters.getJSONObject(k).getInt("id") == i(p, "id")) {
					give(u, ((JSONObject) u.letters.remove(k)).getJSONArray("get"));
					copy(r, u, "item");
					return;
				}
			throw new Fail("信件不存在");
		});
		ends.put("rank.php", (u, p, r) -> {
			int type = i(p, "type");
			List<Acc> all = new ArrayList<Acc>(accounts.values());
			// DRank's figure: 1 level, 2 ability, 3 arena score
			String key = type == 1 ? "level" : type == 2 ? "ability" : "pvpScore";
			all.sort((x, y) -> y.a.optInt(key) - x.a.optInt(key));
			JSONArray rank = new JSONArray();
			for (int k = 0; k < all.size() && k < 20; k++) {
				JSONObject a = all.get(k).a;
				rank.put(new JSONObject().put("rank", k + 1).put("uid", a.getInt("uid")).put("name", a.getString("name"))
						.put("level", a.getInt("level")).put("vipLevel", a.getInt("vipLevel")).put("value", a.getInt(key)));
			}
			r.put("rank", rank);
		});
		ends.put("title.php", (u, p, r) -> {
			if (i(p, "id") > 0)
				row("title", "id", i(p, "id"));
			u.a.put("title", i(p, "id"));
			stats(u);
			copy(r, u, "title", "powAdd", "powPercent", "ability");
		});
		ends.put("c_name.php", (u, p, r) -> {
			String n = p.get("name");
			if (n == null || n.isEmpty() || n.length() > 10)
				throw new Fail("名字不合法");
			for (Acc o : accounts.values())
				if (i(p, "type") == 0 && o.a.getString("name").equals(n))
					throw new Fail("名字已被使用");
			spend(u, "gem", 300);
			u.a.put(i(p, "type") == 0 ? "name" : "nickname", n);
			copy(r, u, "name", "nickname", "gem");
		});
		ends.put("c_face.php", (u, p, r) -> {
			if (u.a.getInt("vipLevel") < 4)
				throw new Fail("VIP4开启自定义头像");
			u.a.put("face", 100);
			copy(r, u, "face");
		});
		ends.put("equip.php", (u, p, r) -> {
			JSONObject eq = u.a.getJSONObject("equip");
			if (i(p, "del") == 0) {
				JSONObject o = takeOne(u, p.get("one"));
				if (o == null)
					throw new Fail("没有这件装备");
				String part = "" + row("equip", "id", o.getInt("id")).getInt("part");
				if (eq.has(part))
					u.a.getJSONArray("item").put(eq.remove(part));
				eq.put(part, o);
			} else {
				for (Iterator<String> k = eq.keys(); k.hasNext();) {
					String part = k.next();
					if (eq.getJSONObject(part).getString("one").equals(p.get("one"))) {
						u.a.getJSONArray("item").put(eq.remove(part));
						break;
					}
				}
			}
			stats(u);
			copy(r, u, "item", "equip", "powAdd", "powPercent", "ability");
		});
		ends.put("equip_dress.php", (u, p, r) -> {
			JSONObject de = u.a.getJSONObject("dressEquip");
			int id = i(p, "id");
			if (id == -1)
				de.remove(p.get("part"));
			else if (u.a.getJSONArray("showDress").toString().contains("\"id\":" + id + ","))
				de.put(p.get("part"), it(id, 3, 1));
			else
				throw new Fail("没有这件服饰");
			stats(u);
			copy(r, u, "dressEquip", "powPercent", "ability");
		});
		ends.put("equip_qh.php", (u, p, r) -> {
			JSONObject o = findOne(u, p.get("one"));
			int n = 0;
			do {
				int lv = o.getInt("lv");
				if (lv >= u.a.getInt("level") * 3 || u.a.getInt("money") < lv * lv * 5 / 2) {
					if (n == 0)
						throw new Fail(lv >= u.a.getInt("level") * 3 ? "强化已达上限" : "金币不足");
					break;
				}
				spend(u, "money", lv * lv * 5 / 2);
				o.put("lv", lv + 1);
				n++;
			} while (i(p, "type") == 1);
			task(u, "equip", n);
			stats(u);
			copy(r, u, "money", "item", "equip", "powAdd", "powPercent", "ability", "dayTask");
		});
		ends.put("equip_aqh.php", (u, p, r) -> {
			JSONObject eq = u.a.getJSONObject("equip");
			int n = 0;
			for (Iterator<String> k = eq.keys(); k.hasNext();) {
				JSONObject o = eq.getJSONObject(k.next());
				int lv = o.getInt("lv");
				if (lv < u.a.getInt("level") * 3 && u.a.getInt("money") >= lv * lv * 5 / 2) {
					spend(u, "money", lv * lv * 5 / 2);
					o.put("lv", lv + 1);
					n++;
				}
			}
			if (n == 0)
				throw new Fail("没有可以强化的装备");
			task(u, "equip", n);
			stats(u);
			copy(r, u, "money", "item", "equip", "powAdd", "powPercent", "ability", "dayTask");
		});
		ends.put("equip_jj.php", (u, p, r) -> {
			int[][] need = { { 50, 0, 15 }, { 100, 0, 45 }, { 200, 0, 75 }, { 400, 0, 105 }, { 700, 1, 135 },
					{ 800, 1, 150 }, { 1000, 2, 195 }, { 1200, 2, 240 }, { 1500, 3, 300 } };
			JSONObject o = findOne(u, p.get("one"));
			int s = o.getInt("sLv");
			if (s >= need.length)
				throw new Fail("已进阶到最高");
			JSONArray bag = u.a.getJSONArray("item");
			List<String> same = new ArrayList<String>();
			for (int k = 0; k < bag.length(); k++)
				if (bag.getJSONObject(k).getInt("type") == 1 && bag.getJSONObject(k).getInt("id") == o.getInt("id")
						&& bag.getJSONObject(k) != o)
					same.add(bag.getJSONObject(k).getString("one"));
			if (same.size() < need[s][1])
				throw new Fail("同名装备不足");
			if (o.getInt("lv") < need[s][2])
				throw new Fail("装备等级不足");
			spend(u, "money", (s + 1) * (s + 1) * 12000);
			take(u, 80, need[s][0]);
			for (int k = 0; k < need[s][1]; k++)
				takeOne(u, same.get(k));
			o.put("sLv", s + 1);
			stats(u);
			copy(r, u, "money", "item", "equip", "powAdd", "powPercent", "ability");
		});
		ends.put("equip_fj.php", (u, p, r) -> {
			int gm = 0;
			JSONArray get = new JSONArray();
			for (String one : p.get("ones").split(",")) {
				JSONObject o = takeOne(u, one);
				if (o == null)
					throw new Fail("没有这件装备");
				int lv = row("equip", "id", o.getInt("id")).getInt("lv");
				gm += 100 * lv * o.getInt("lv");
				get.put(it(10 + Math.min(lv, 3) - 1, 0, lv));
			}
			add(u, "money", gm);
			give(u, get);
			copy(r, u, "money", "item").put("gmoney", gm).put("gitem", get);
		});
		ends.put("gem_equip.php", (u, p, r) -> {
			JSONObject jw = u.a.getJSONObject("jewel"), slots = jw.optJSONObject(p.get("part"));
			if (slots == null)
				jw.put(p.get("part"), slots = new JSONObject());
			JSONObject old = (JSONObject) slots.remove(p.get("jindex"));
			if (i(p, "del") == 0) {
				JSONObject o = takeOne(u, p.get("one"));
				if (o == null)
					throw new Fail("没有这颗宝石");
				slots.put(p.get("jindex"), o);
			} else if (old == null)
				throw new Fail("这里没有宝石");
			if (old != null)
				u.a.getJSONArray("item").put(old);
			stats(u);
			copy(r, u, "item", "jewel", "powAdd", "powPercent", "ability");
		});
		ends.put("gem_group.php", (u, p, r) -> {
			JSONObject slots = u.a.getJSONObject("jewel").optJSONObject(p.get("part"));
			JSONObject g = slots == null ? null : slots.optJSONObject(p.get("jindex"));
			if (g == null)
				throw new Fail("请先镶嵌宝石");
			int exp = g.getInt("exp");
			for (String one : p.get("ones").split(",")) {
				JSONObject o = takeOne(u, one);
				if (o == null)
					throw new Fail("没有这颗宝石");
				exp += (int) Math.pow(3, o.getInt("id") % 10) * 10 + o.getInt("exp");
			}
			int id = g.getInt("id");
			// as SJewel's merge tab counts: a gem is worth 10*3^(id%10) + its exp, level lv needs 10*3^lv
			while (exp >= (int) Math.pow(3, id % 10 + 1) * 10 && t("gem").toString().contains("\"id\":" + (id + 1) + ",")) {
				exp -= (int) Math.pow(3, id % 10 + 1) * 10;
				id++;
			}
			g.put("id", id).put("exp", exp);
			task(u, "gem", 1);
			stats(u);
			copy(r, u, "item", "jewel", "powAdd", "powPercent", "ability", "dayTask");
		});
		ends.put("item.php", (u, p, r) -> {
			int id = i(p, "id"), n = i(p, "num");
			JSONObject c = row("item", "id", id);
			int code = c.getInt("code");
			String msg;
			if (code == 900) {
				JSONArray made = u.a.getJSONArray("made");
				if (made.toString().contains("\"id\":" + c.getInt("made") + ","))
					throw new Fail("已经学会这张图纸了");
				take(u, id, 1);
				made.put(new JSONObject().put("id", c.getInt("made")).put("status", 2));
				msg = "学会了" + c.getString("name");
			} else if (code >= 400 && code < 500) {
				take(u, id, 10 * n);
				give(u, 1, c.getInt("eid"), n);
				msg = "合成成功";
			} else if (code >= 1 && code <= 3) {
				take(u, id, n);
				add(u, code == 1 ? "money" : code == 2 ? "energy" : "gem", (code == 1 ? 5000 : code == 2 ? 60 : 50) * n);
				msg = "使用成功";
			} else
				throw new Fail("该物品不能使用");
			copy(r, u, "made", "money", "energy", "gem").put("msg", msg);
			copy(r, u, "item");
		});
		ends.put("item_clear.php", (u, p, r) -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			JSONArray bag = u.a.getJSONArray("item");
			for (int k = 0; k < bag.length(); k++)
				l.add(bag.getJSONObject(k));
			l.sort((x, y) -> x.optInt("type") != y.optInt("type") ? x.optInt("type") - y.optInt("type")
					: x.optInt("id") - y.optInt("id"));
			u.a.put("item", new JSONArray(l));
			copy(r, u, "item");
		});
		ends.put("study.php", (u, p, r) -> {
			JSONArray st = u.a.getJSONArray("study");
			if (i(p, "type") == 1) {
				if (st.getInt(1) <= 0)
					throw new Fail("练习时间已用尽");
				st.put(0, now());
				u.a.put("doStudy", 1);
			} else if (i(p, "type") != 3) {
				throw new Fail("正在练习中");
			} else {
				int done = (int) Math.min(now() - st.getLong(0), st.getInt(1));
				add(u, "expNow", done / 60 * u.a.getInt("level") * 2);
				st.put(1, st.getInt(1) - done);
				u.a.put("doStudy", 0);
			}
			copy(r, u, "study", "doStudy", "expNow");
		});
		ends.put("study_over.php", (u, p, r) -> {
			JSONArray st = u.a.getJSONArray("study");
			if (u.a.getInt("doStudy") != 1)
				throw new Fail("没有在练习");
			long left = st.getInt(1) - (now() - st.getLong(0));
			spend(u, "gem", (int) Math.max(0, left / 60));
			st.put(0, now() - st.getInt(1));
			u.a.put("doStudy", 2);
			copy(r, u, "study", "doStudy", "gem");
		});
		ends.put("study_add.php", (u, p, r) -> {
			int times = u.a.getInt("studyTimes") - vip(u).getInt("test") / 60 / 30;
			spend(u, "gem", Math.max(0, times) * 100);
			JSONArray st = u.a.getJSONArray("study");
			st.put(1, st.getInt(1) + 1800);
			add(u, "studyTimes", 1);
			task(u, "study", 1);
			copy(r, u, "gem", "study", "studyTimes", "dayTask");
		});
		ends.put("shop_card.php", (u, p, r) -> {
			int type = i(p, "type"), n = type == 4 ? 10 : 1;
			JSONArray mc = u.a.getJSONArray("moneyCard");
			if (type == 5) {
				if (mc.getInt(0) <= 0 || now() - mc.getLong(1) <= 600)
					throw new Fail("免费次数未到");
				mc.put(0, mc.getInt(0) - 1).put(1, now());
			} else if (type == 1)
				spend(u, "money", 10000);
			else if (type == 6) {
				if (now() - u.a.getLong("gemCard") <= 86400)
					throw new Fail("免费次数未到");
				u.a.put("gemCard", now());
			} else
				spend(u, "gem", type == 3 ? 228 : 1824);
			JSONObject[] pool = type == 1 || type == 5
					? new JSONObject[] { it(1, 0, 1), it(2, 0, 1), it(10, 0, 2), it(11, 0, 2), it(70, 0, 2) }
					: new JSONObject[] { it(80, 0, 2), it(401, 0, 2), it(901, 0, 1), it(1003, 1, 1),
							it(1005, 1, 1), it(11, 2, 1), it(21, 2, 1), it(3003, 3, 1) };
			JSONArray get = new JSONArray();
			// An account's first free draw of each kind gives the tutorial's bag (part 6), then a stronger one.
			if ((type == 5 || type == 6) && !u.drew.contains(type)) {
				u.drew.add(type);
				get.put(it(type == 5 ? 1007 : 1009, 1, 1));
			}
			for (int k = get.length(); k < n; k++)
				get.put(pool[rnd.nextInt(pool.length)]);
			give(u, get);
			task(u, "shop", n);
			copy(r, u, "money", "gem").put("gitem", get);
			copy(r, u, "item", "moneyCard", "gemCard", "dayTask");
		});
		ends.put("shop_buy.php", (u, p, r) -> {
			int type = i(p, "type"), id = i(p, "id"), n = i(p, "num");
			JSONObject gi = u.a.getJSONObject("goodItems");
			if (type == 1 || type == 4) {
				JSONObject g = row(type == 1 ? "gshop" : "vshop", "id", id);
				spend(u, "gem", g.getInt("price") * n);
				give(u, g.getInt("etype"), g.getInt("eid"), n);
			} else if (type == 2) {
				int k = index("pshop", id);
				if (gi.optInt("p" + k) > 0)
					throw new Fail("今日已购买");
				spend(u, "gem", t("pshop").getJSONObject(k).getInt("price"));
				give(u, 0, t("pshop").getJSONObject(k).getInt("eid"), 5);
				gi.put("p" + k, 1);
			} else {
				JSONObject v = row("vips", "id", id);
				int l = v.getInt("level");
				if (u.a.getInt("vipLevel") < l)
					throw new Fail("充值至VIP" + l + "即可购买");
				if (u.a.getJSONArray("vipShop").getInt(l) == 1)
					throw new Fail("已经购买过了");
				spend(u, "gem", 80 + l * 70);
				give(u, v.getJSONArray("shop"));
				u.a.getJSONArray("vipShop").put(l, 1);
			}
			task(u, "buy", 1);
			copy(r, u, "item", "itemMax", "money", "gem", "goodItems", "dayTask", "vipShop");
		});
		ends.put("shop_dress.php", (u, p, r) -> {
			JSONObject d = row("dress_shop", "id", i(p, "id"));
			if (u.a.getJSONArray("showDress").toString().contains("\"id\":" + d.getInt("item_id") + ","))
				throw new Fail("已经拥有这件服饰");
			spend(u, "gem", d.getInt("money"));
			give(u, 3, d.getInt("item_id"), 1);
			task(u, "buy", 1);
			copy(r, u, "showDress", "gem", "dayTask");
		});
		ends.put("rand_made.php", (u, p, r) -> {
			JSONObject gi = u.a.getJSONObject("goodItems");
			if (gi.optInt("makeEquip") >= 30)
				throw new Fail("今日置换次数已用完");
			int id = i(p, "id"), nid = id;
			List<Integer> other = new ArrayList<Integer>();
			for (int k = 0; k < t("item").length(); k++)
				if (t("item").getJSONObject(k).getInt("code") == 900 && t("item").getJSONObject(k).getInt("id") != id)
					other.add(t("item").getJSONObject(k).getInt("id"));
			if (!other.isEmpty())
				nid = other.get(rnd.nextInt(other.size()));
			take(u, id, 1);
			spend(u, "gem", i(p, "type") == 0 ? 100 : 50);
			give(u, 0, nid, 1);
			gi.put("makeEquip", gi.optInt("makeEquip") + 1);
			copy(r, u, "gem", "item", "goodItems").put("newid", nid);
		});
		ends.put("make_equip.php", (u, p, r) -> {
			int id = i(p, "id");
			JSONArray made = u.a.getJSONArray("made");
			JSONObject st = null;
			for (int k = 0; k < made.length(); k++)
				if (made.getJSONObject(k).getInt("id") == id)
					st = made.getJSONObject(k);
			if (st == null)
				throw new Fail("还没有学会这张图纸");
			JSONArray need = row("made", "id", id).getJSONArray("item");
			for (int k = 0; k < need.length(); k++)
				if (count(u, need.getJSONObject(k).getInt("id")) < need.getJSONObject(k).getInt("num"))
					throw new Fail("材料不足");
			for (int k = 0; k < need.length(); k++)
				take(u, need.getJSONObject(k).getInt("id"), need.getJSONObject(k).getInt("num"));
			give(u, 1, id, 1);
			st.put("status", 1);
			copy(r, u, "made", "item");
		});
		ends.put("sell_tz.php", (u, p, r) -> {
			int price = new int[] { 0, 0, 0, 4, 8, 15 }[row("item", "id", i(p, "id")).getInt("lv") - 1] * 10000;
			take(u, i(p, "id"), 1);
			add(u, "money", price);
			copy(r, u, "item", "money").put("price", price);
		});
		ends.put("tower_rt.php", (u, p, r) -> {
			if (u.a.getInt("towerTimes") <= 0)
				throw new Fail("今日重置次数已用完");
			add(u, "towerTimes", -1);
			u.a.put("towerIndex", 1);
			copy(r, u, "towerTimes", "towerIndex");
		});
		ends.put("tower_go.php", (u, p, r) -> {
			JSONArray get = new JSONArray();
			int f = u.a.getInt("towerIndex");
			if (i(p, "type") == 1) {
				floor(u, get, f);
				u.a.put("towerIndex", f + 1).put("towerMax", Math.max(f, u.a.getInt("towerMax")));
			} else {
				if (f > u.a.getInt("towerMax"))
					throw new Fail("没有可以扫荡的楼层");
				for (; f <= u.a.getInt("towerMax"); f++)
					floor(u, get, f);
				u.a.put("towerIndex", f);
			}
			give(u, get);
			task(u, "tower", 1);
			copy(r, u, "dayTask", "item").put("get", get);
			copy(r, u, "towerIndex", "towerMax", "towerScore");
		});
		ends.put("tower_shop_update.php", (u, p, r) -> scoreUpdate(u, r, "tower_shop", "towerShop", "towerShop"));
		ends.put("tower_buy.php", (u, p, r) -> scoreBuy(u, r, "tower_shop", "towerShop", "towerScore", i(p, "id")));
		ends.put("pvp_shop_update.php", (u, p, r) -> scoreUpdate(u, r, "pvp_shop", "pvpShop", "pvpShop"));
		ends.put("pvp_buy.php", (u, p, r) -> scoreBuy(u, r, "pvp_shop", "pvpShop", "pvpScore", i(p, "id")));
		ends.put("pay.php", (u, p, r) -> {
			if (u.paid.isEmpty())
				throw new Fail("暂无新的充值");
			for (int g : u.paid)
				pay(u, g);
			u.paid.clear();
			copy(r, u, "dayTask", "vipLevel", "fp").put("mCrad", u.a.getInt("mCard"))
					.put("mCradMin", u.a.getInt("mCardMin"));
			copy(r, u, "gem", "cost", "goodf", "vipItemTimes", "mCardL", "mCardMinL").put("mCardAll",
					u.a.getInt("mCardAllL"));
			copy(r, u, "dfp", "activity");
		});
		// LActive
		ends.put("bank_open.php", (u, p, r) -> {
			if (u.a.getInt("openBank") == 1)
				throw new Fail("已经投资过了");
			if (u.a.getInt("vipLevel") < 2)
				throw new Fail("VIP2才能投资");
			spend(u, "gem", 1000);
			u.a.put("openBank", 1);
			copy(r, u, "gem", "openBank");
		});
		ends.put("bank.php", (u, p, r) -> {
			int k = i(p, "index");
			JSONObject b = t("bank").getJSONObject(k);
			JSONArray jj = ta(u).getJSONArray("jijing");
			if (u.a.getInt("openBank") != 1 || u.a.getInt("level") <= b.getInt("lv") || jj.getInt(k) != 0)
				throw new Fail("还不能领取");
			jj.put(k, 1);
			add(u, "gem", b.getInt("gem"));
			copy(r, u, "gem").put("jijing", jj);
		});
		ends.put("pay_day.php", (u, p, r) -> {
			if (u.a.getInt("vipItemTimes") != 1)
				throw new Fail("今日已领取");
			u.a.put("vipItemTimes", 0);
			copy(r, u, "vipItemTimes");
			block(u, r, vip(u).getJSONArray("day"));
		});
		ends.put("exchange.php", (u, p, r) -> {
			int type = i(p, "type");
			String k = type == 1 ? "energy" : type == 2 ? "money" : "date";
			JSONObject gi = u.a.getJSONObject("goodItems");
			int m = gi.optInt(k), lv = u.a.getInt("level") * 3;
			if (type < 3 && m >= vip(u).getInt(k))
				throw new Fail("今日兑换次数已用完");
			spend(u, "gem", type == 1 ? (m * 50 + 100) / (Integer) tables.get("cenergy")
					: type == 2 ? (m * 20 + 50) / (Integer) tables.get("cmoney") : 100 * (m + 1) * (m + 1));
			add(u, type == 1 ? "energy" : type == 2 ? "money" : "dateTimes",
					type == 1 ? 120 : type == 2 ? 5000 + lv * 10 + lv * 5 * lv / 2 * 5 : 1);
			gi.put(k, m + 1);
			copy(r, u, "gem", "money", "energy", "dateTimes", "goodItems");
		});
		ends.put("sgin.php", (u, p, r) -> {
			int day = i(p, "day"), today = LocalDate.now().getDayOfMonth();
			JSONArray sg = u.a.getJSONArray("sgin");
			if (day > today || sg.getInt(day - 1) != 0)
				throw new Fail("不能签到");
			if (day < today && u.a.getInt("vipLevel") < 5)
				throw new Fail("VIP5可以补签");
			sg.put(day - 1, 1);
			JSONObject s = t("sgin").getJSONObject(day - 1);
			give(u, 0, s.getInt("id"), s.getInt("num"));
			copy(r, u, "sgin", "item");
		});
		ends.put("tl.php", (u, p, r) -> {
			int h = hour();
			if (ta(u).getInt("hi") != 1)
				throw new Fail("现在不是用餐时间");
			ta(u).put("hi", 0).put("tl", h < 14 ? 1 : 2);
			add(u, "energy", 60);
			r.put("hi", 0).put("tl", ta(u).getInt("tl"));
			block(u, r, new JSONArray());
		});
		ends.put("mcard.php", (u, p, r) -> {
			String k = i(p, "type") == 0 ? "mCardL" : "mCardMinL";
			if (u.a.getInt(k) != 1)
				throw new Fail("今日不能领取");
			u.a.put(k, 0);
			add(u, "gem", i(p, "type") == 0 ? 100 : 40);
			copy(r, u, "mCardL", "mCardMinL");
			block(u, r, new JSONArray());
		});
		ends.put("mcard_all.php", (u, p, r) -> {
			if (u.a.getInt("mCardAllL") != 1)
				throw new Fail("今日不能领取");
			u.a.put("mCardAllL", 2);
			add(u, "gem", 60);
			copy(r, u, "mCardAllL");
			block(u, r, new JSONArray());
		});
		ends.put("laba.php", (u, p, r) -> {
			int[] cd = { 0, 300, 600, 1200, 3600, 7200 };
			JSONArray l = ta(u).getJSONArray("laba");
			int st = l.getInt(0);
			if (st <= 5 && now() - l.getLong(1) <= cd[st])
				throw new Fail("还不能抽奖");
			l.put(0, st + 1).put(1, now());
			JSONObject g = t("lb").getJSONObject(rnd.nextInt(t("lb").length()));
			r.put("laba", l);
			block(u, r, list(it(g.getInt("id"), g.getInt("type"), g.getInt("num"))));
		});
		ends.put("activity.php", (u, p, r) -> {
			int k = index("activity", i(p, "id")), idx = i(p, "index");
			JSONObject mine = u.a.getJSONArray("activity").getJSONObject(k),
					tier = t("activity").getJSONObject(k).getJSONArray("items").getJSONObject(idx);
			if (mine.getJSONArray("get").getInt(idx) != 0 || mine.getInt("cost") <= tier.getInt("cost"))
				throw new Fail("还不能领取");
			mine.getJSONArray("get").put(idx, 1);
			copy(r, u, "activity");
			block(u, r, tier.getJSONArray("get"));
		});
		ends.put("seven.php", (u, p, r) -> {
			JSONArray s = ta(u).getJSONArray("seven");
			int d = i(p, "day");
			if (s.getInt(d - 1) != 1)
				throw new Fail("还不能领取");
			s.put(d - 1, 2);
			r.put("seven", s);
			block(u, r, t("seven").getJSONArray(d - 1));
		});
		ends.put("first_pay.php", (u, p, r) -> {
			if (u.a.getInt("fp") != 1)
				throw new Fail("充值任意金额即可领取");
			u.a.put("fp", 2);
			copy(r, u, "fp");
			block(u, r, list(it(1004, 1, 1), it(3, 0, 2)));
		});
		ends.put("dfirst_pay.php", (u, p, r) -> {
			if (u.a.getInt("dfp") != 1)
				throw new Fail("今日充值任意金额即可领取");
			u.a.put("dfp", 2);
			copy(r, u, "dfp");
			block(u, r, list(it(3, 0, 1), it(70, 0, 3)));
		});
		ends.put("code.php", (u, p, r) -> {
			String c = p.get("code");
			if (!codes.has(c))
				throw new Fail("兑换码无效");
			if (u.codes.contains(c))
				throw new Fail("已经兑换过了");
			u.codes.add(c);
			block(u, r, new JSONArray(codes.getJSONArray(c).toString()));
		});
		// LPvp
		ends.put("pk_list.php", (u, p, r) -> {
			if (!arena.contains(u))
				arena.add(u);
			int pos = arena.indexOf(u), from = Math.max(0, pos - 5);
			JSONArray l = new JSONArray();
			for (int k = from; k < Math.min(arena.size(), from + 6); k++) {
				Object o = arena.get(k);
				JSONObject e = new JSONObject().put("mc", k + 1).put("type", o == u ? 2 : o instanceof Acc ? 0 : 1);
				l.put(o == u ? e : e.put("actor", o instanceof Acc ? ((Acc) o).a : o));
			}
			r.put("list", l);
			copy(r, u, "pkTimes", "pvpScore");
		});
		ends.put("pk_add.php", (u, p, r) -> {
			spend(u, "gem", 50);
			add(u, "pkTimes", 1);
			copy(r, u, "gem", "pkTimes");
		});
		ends.put("pk.php", (u, p, r) -> {
			if (u.a.getInt("pkTimes") <= 0)
				throw new Fail("今日挑战次数已用完");
			add(u, "pkTimes", -1);
			int pos = arena.indexOf(u), rk = i(p, "rank") - 1;
			if (i(p, "result") == 0) {
				add(u, "pvpScore", 5);
				if (rk >= 0 && rk < pos) {
					arena.set(pos, arena.get(rk));
					arena.set(rk, u);
					tv.add(u.a.getString("name") + " 登上了流行挑战赛第" + (rk + 1) + "名！");
				}
			} else
				add(u, "pvpScore", 1);
			task(u, "pk", 1);
			copy(r, u, "pkTimes", "pvpScore", "dayTask");
		});
	}
}
