// Stands in for the app's backend (api.ashx, app.ashx, uploads, pages), its points server (jifen.ashx), Baidu's Baitong ad server and Baidu's static-map renderer.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * One HTTP server on 127.0.0.1 (port: system property backend.port, default 80) that serves every host by path
 * (stubs/hosts points the hosts here). State lives in memory, loaded from the seed (system property backend.seed,
 * default stubs/backend/seed.json) at each start. Requests are served one at a time.
 */
public class BackendServer implements HttpHandler {
	private static final int PAGE = 10;
	private static final String HOST = "http://n.sample.example";
	private static HttpServer server;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject seed;
	private final JsonArray modules, users, goods, forum, tasks, ads, orders, messages, feedbacks = new JsonArray();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 1000;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		System.setProperty("java.awt.headless", "true");
		int port = Integer.getInteger("backend.port", 80);
		String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
		BackendServer handler = new BackendServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			System.out.println("backend: port " + port + " is taken, using the server there");
			return;
		}
		server.createContext("/", handler);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("backend on 127.0.0.1:" + Integer.getInteger("backend.port", 80));
	}

	BackendServer(String json) {
		seed = JsonParser.parseString(json).getAsJsonObject();
		modules = seed.getAsJsonArray("modules");
		users = seed.getAsJsonArray("users");
		goods = seed.getAsJsonArray("goods");
		forum = seed.getAsJsonArray("forum");
		tasks = seed.getAsJsonArray("tasks");
		ads = seed.getAsJsonArray("ads");
		orders = seed.getAsJsonArray("orders");
		messages = seed.getAsJsonArray("messages");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String q = ex.getRequestURI().getRawQuery();
			if (q != null && !q.matches("\\p{ASCII}*"))
				q = new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			Map<String, String> p = params(q);
			String file = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
			if (path.equals("/ashx/api.ashx") || path.equals("/ashx/jifen.ashx")) {
				Object out = signed(q, p) ? command(p) : null;
				send(ex, 200, "application/json; charset=utf-8", out == null ? "" : gson.toJson(out));
			} else if (path.equals("/ashx/app.ashx")) {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(act(p)));
			} else if (path.equals("/upload") && "POST".equals(ex.getRequestMethod())) {
				String ext = "voice".equals(p.get("type")) ? "amr" : "jpg";
				String id = String.valueOf(++nextId);
				uploads.put(id, readAll(ex.getRequestBody()));
				send(ex, 200, "text/plain; charset=utf-8", HOST + "/upload/" + id + "." + ext);
			} else if (path.startsWith("/upload/") && uploads.containsKey(file.replaceFirst("\\..*", ""))) {
				send(ex, 200, "application/octet-stream", uploads.get(file.replaceFirst("\\..*", "")));
			} else if (path.equals("/baitong/index.php")) {
				baitong(ex, p);
			} else if (path.equals("/staticimage")) {
				// The real Baidu static-map service draws the map around the given centre. This
				// stub ignores the centre: with the map flag set, png uses a fixed colour and
				// never reads the name. Every request gets the same flat beige picture with a
				// white cross and a red dot, sized from width and height clamped to 1 to 1024,
				// defaulting to 300 by 200.
				send(ex, 200, "image/png", png(size(p.get("width"), 300), size(p.get("height"), 200), p.get("center"), true));
			} else if (seed.getAsJsonObject("pages").has(path)) {
				send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>"
						+ seed.getAsJsonObject("pages").get(path).getAsString() + "</body></html>");
			} else if (file.matches(".*\\.(png|jpg|jpeg|gif)")) {
				Matcher m = Pattern.compile("_(\\d+)x(\\d+)\\.").matcher(file);
				boolean sized = m.find();
				// Any png, jpg, jpeg or gif path that is neither an upload nor a page gets a
				// generated PNG, even when the extension names another format. It is coloured from
				// the path's hash and sized from a _WxH. suffix, or 120 by 120 without one. A real
				// file server would send the stored picture instead.
				send(ex, 200, "image/png", png(sized ? size(m.group(1), 120) : 120, sized ? size(m.group(2), 120) : 120, path, false));
			} else if (file.matches(".*\\.(amr|mp3)")) {
				// Every amr or mp3 name that is not an upload gets the same six-byte AMR header
				// with no audio frames after it, labelled audio/amr even for mp3.
				send(ex, 200, "audio/amr", "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			} else if (file.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(file));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- api.ashx / jifen.ashx: signed commands ----

	/** md5 = upper-case hex MD5(pc + sign + yy); the sign is the command name or the whole command text. */
	private boolean signed(String q, Map<String, String> p) {
		int end = q == null ? -1 : q.lastIndexOf("&pc=");
		if (end < 4 || !q.startsWith("get="))
			return false;
		String cmd = q.substring(4, end), pre = nz(p.get("pc")), yy = nz(p.get("yy"));
		for (String sign : new String[] { p.get("get"), cmd, dec(cmd) })
			if (md5(pre + sign + yy).toUpperCase().equals(p.get("md5")))
				return true;
		return false;
	}

	private Object command(Map<String, String> p) {
		String get = p.get("get");
		JsonObject u = user(p);
		double[] here = loc(p);
		if ("typeList".equals(get)) {
			String parent = nz(p.get("id")).isEmpty() ? "0" : p.get("id");
			JsonArray a = new JsonArray();
			for (JsonObject m : each(modules)) {
				if (!s(m, "parent").equals(parent))
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("i", m.get("i").getAsInt());
				for (String k : new String[] { "name", "details", "image", "icon", "opentypetxt", "openurl", "package" })
					o.addProperty(k, enc(s(m, k)));
				o.addProperty("layer", m.get("layer").getAsInt());
				o.addProperty("opentype", s(m, "opentype"));
				o.addProperty("isshow", s(m, "isshow"));
				a.add(o);
			}
			return a;
		} else if ("more".equals(get)) {
			String t = p.get("type");
			String key = "images".equals(t) ? "banners" : "item".equals(t) ? "item" : "share".equals(t) ? "share" : null;
			return key == null ? new JsonArray() : one("details", enc(seed.get(key).getAsString()));
		} else if ("info".equals(get)) {
			String mac = nz(p.get("mac"));
			if (mac.isEmpty())
				return new JsonObject();
			JsonObject f = find(users, "mac", mac);
			if (f == null) {
				f = new JsonObject();
				f.addProperty("id", users.size() + 1);
				f.addProperty("mac", mac);
				f.addProperty("pc", md5(mac).substring(0, 16).toUpperCase());
				f.addProperty("name", "用户" + (users.size() + 1));
				f.addProperty("money", 0);
				f.add("done", new JsonArray());
				users.add(f);
			}
			return pick(f, "id", "pc", "name", "money");
		} else if ("feedback".equals(get)) {
			String c = nz(p.get("content")).trim();
			if (c.isEmpty())
				return result(0, "反馈内容不能为空");
			JsonObject f = new JsonObject();
			f.addProperty("pc", nz(p.get("pc")));
			f.addProperty("content", c);
			f.addProperty("time", now());
			feedbacks.add(f);
			return result(1, "感谢您的反馈");
		} else if ("publish_type".equals(get)) {
			JsonObject pt = seed.getAsJsonObject("ptypes");
			JsonArray a = new JsonArray();
			for (JsonElement n : pt.getAsJsonArray(pt.has(nz(p.get("id"))) ? p.get("id") : "default"))
				a.add(one("name", n.getAsString()).get(0));
			return a;
		} else if ("apkpackage".equals(get)) {
			List<String> left = new ArrayList<String>();
			for (JsonElement e : seed.getAsJsonArray("promoted"))
				if (u == null || !has(u, "pkg:" + e.getAsString()))
					left.add(e.getAsString());
			return one("name", String.join(",", left));
		} else if ("miaozhuan_detail".equals(get)) {
			return taskDetail(u, here);
		} else if ("miaozhuan_submit".equals(get)) {
			return submitTask(u, nz(p.get("id")), nz(p.get("key")));
		} else if ("share_submit".equals(get)) {
			String key = nz(p.get("key"));
			if (u == null || key.isEmpty())
				return result(0, "分享失败");
			if (!mark(u, "share:" + key))
				return result(0, "已分享过" + key);
			double r = seed.getAsJsonObject("rewards").get("share").getAsDouble();
			credit(u, r);
			return result(1, "分享成功，获得" + money(r) + "元");
		} else if ("goods_list".equals(get) || "forum_list".equals(get)) {
			boolean isForum = "forum_list".equals(get);
			JsonArray a = new JsonArray();
			for (JsonObject o : list(isForum ? forum : goods, p, here, isForum)) {
				JsonObject r = isForum ? pick(o, "id", "type", "pc", "name", "time", "comment", "image")
						: pick(o, "id", "title", "price", "pic", "content", "time", "hot", "ptype", "item", "userid");
				if (!isForum)
					r.addProperty("distance", round(km(here, o)));
				else if (!o.has("time"))
					r.addProperty("time", "Null");
				a.add(r);
			}
			return a;
		} else if ("publish".equals(get)) {
			return publish(u, p, here);
		}
		return null;
	}

	private JsonArray taskDetail(JsonObject u, double[] here) {
		JsonObject best = null;
		for (JsonObject t : each(tasks))
			if ((u == null || !has(u, "task:" + s(t, "id"))) && (best == null || km(here, t) < km(here, best)))
				best = t;
		JsonArray a = new JsonArray();
		if (best == null)
			return a;
		JsonObject o = new JsonObject();
		o.addProperty("id", best.get("id").getAsInt());
		o.addProperty("distance", enc(String.valueOf(round(km(here, best)))));
		for (String k : new String[] { "item", "content", "pic", "time", "user", "type", "key", "jianjie", "apkaddress", "apkpackage" })
			o.addProperty(k, enc(s(best, k)));
		o.add("price", best.get("price"));
		a.add(o);
		return a;
	}

	private JsonObject submitTask(JsonObject u, String id, String key) {
		if (u == null)
			return result(0, "用户不存在");
		if (id.equals("0") || id.equals("1")) {
			JsonObject t = find(tasks, "apkpackage", key);
			if (t == null && find(ads, "app_package", key) == null)
				return result(0, "未知的应用");
			if (!mark(u, "pkg:" + key))
				return result(0, "已领取过安装奖励");
			double r = t != null ? t.get("reward").getAsDouble() : seed.getAsJsonObject("rewards").get("install").getAsDouble();
			if (t != null)
				mark(u, "task:" + s(t, "id"));
			credit(u, r);
			return result(1, "安装成功，获得" + money(r) + "元红包");
		}
		JsonObject t = find(tasks, "id", id);
		if (t == null)
			return result(0, "任务不存在");
		if (has(u, "task:" + id))
			return result(0, "该任务已完成");
		if ("pass".equals(key)) {
			mark(u, "task:" + id);
			return result(1, "已跳过该任务");
		}
		if (!s(t, "key").equals(key.trim()))
			return result(0, "口令不正确");
		mark(u, "task:" + id);
		credit(u, t.get("reward").getAsDouble());
		return result(1, "恭喜获得" + money(t.get("reward").getAsDouble()) + "元红包");
	}

	/** Filters by item, ptype, keyword and distance (km, when the caller has a location); orders by type, then sort; one page. */
	private List<JsonObject> list(JsonArray src, Map<String, String> p, final double[] here, boolean isForum) {
		String item = nz(p.get("item")), kw = nz(p.get("keyword")).trim(), pt = nz(p.get("ptype"));
		double max = num(p.get("distance"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : each(src)) {
			String text = isForum ? s(o, "comment") + s(o, "name") : s(o, "title") + s(o, "content");
			if ((item.isEmpty() || item.equals(s(o, "item"))) && (pt.isEmpty() || pt.equals("全部类型") || pt.equals(s(o, "ptype")))
					&& (kw.isEmpty() || text.contains(kw)) && (max <= 0 || km(here, o) <= max))
				l.add(o);
		}
		String[] byType = { "dist", "time", "hot" }, bySort = { "time", "time", "score", "hot" };
		int type = (int) num(p.get("type")), sort = (int) num(p.get("sort"));
		Comparator<JsonObject> c = order(byType[type >= 0 && type < 3 ? type : 0], here)
				.thenComparing(order(bySort[sort > 0 && sort < 4 ? sort : 1], here));
		Collections.sort(l, c);
		int page = Math.max(1, (int) num(p.get("page")));
		return l.subList(Math.min(l.size(), (page - 1) * PAGE), Math.min(l.size(), page * PAGE));
	}

	private Comparator<JsonObject> order(final String key, final double[] here) {
		if (key.equals("dist"))
			return Comparator.comparingDouble(o -> km(here, o));
		if (key.equals("time"))
			return Comparator.comparing((JsonObject o) -> s(o, "time")).reversed();
		return Comparator.comparingDouble((JsonObject o) -> num(s(o, key))).reversed();
	}

	private JsonObject publish(JsonObject u, Map<String, String> p, double[] here) {
		boolean isForum = "forum".equals(p.get("kind"));
		String title = nz(p.get("title")).trim(), content = nz(p.get("content")).trim(), image = nz(p.get("image")),
				voice = nz(p.get("voice"));
		JsonObject o = new JsonObject();
		o.addProperty("item", nz(p.get("item")));
		o.addProperty("ptype", nz(p.get("ptype")));
		o.addProperty("time", now());
		o.addProperty("hot", 0);
		if (here != null) {
			o.addProperty("lng", here[0]);
			o.addProperty("lat", here[1]);
		}
		if (isForum) {
			if (content.isEmpty() && image.isEmpty() && voice.isEmpty())
				return result(0, "内容不能为空");
			o.addProperty("type", voice.isEmpty() ? 1 : 2);
			o.addProperty("pc", u == null ? "" : s(u, "pc"));
			o.addProperty("name", u == null ? "游客" : s(u, "name"));
			o.addProperty("comment", voice.isEmpty() ? content : voice);
			o.addProperty("image", image);
			o.addProperty("id", ++nextId);
			forum.add(o);
		} else {
			if (title.isEmpty())
				return result(0, "标题不能为空");
			double price;
			try {
				price = Double.parseDouble(nz(p.get("price")).trim());
			} catch (NumberFormatException e) {
				return result(0, "价格有误");
			}
			o.addProperty("title", title);
			o.addProperty("price", price);
			o.addProperty("content", content);
			o.addProperty("pic", nz(p.get("pic")));
			o.addProperty("score", 0);
			o.addProperty("userid", u == null ? "" : s(u, "id"));
			o.addProperty("id", ++nextId);
			goods.add(o);
		}
		return result(1, "发布成功");
	}

	// ---- app.ashx: {status, msg, data} ----

	private JsonObject act(Map<String, String> p) {
		String act = nz(p.get("act"));
		JsonObject u = user(p);
		if (u == null)
			return answer(0, "用户不存在", null);
		String uid = s(u, "id");
		if (act.equals("user_info"))
			return answer(1, "", pick(u, "id", "pc", "name", "money"));
		if (act.equals("goods_buy")) {
			JsonObject g = find(goods, "id", nz(p.get("id")));
			int num = (int) num(p.get("num"));
			if (g == null)
				return answer(0, "商品不存在", null);
			if (num < 1)
				return answer(0, "购买数量有误", null);
			JsonObject o = new JsonObject();
			o.addProperty("id", ++nextId);
			o.addProperty("goods_id", g.get("id").getAsInt());
			o.addProperty("goods_name", s(g, "title"));
			o.add("price", g.get("price"));
			o.addProperty("num", num);
			o.addProperty("status", 0);
			o.addProperty("userid", uid);
			o.addProperty("seller", s(g, "userid"));
			for (String k : new String[] { "user", "phone", "addr", "item", "openurl" })
				o.addProperty(k, nz(p.get(k)));
			orders.add(o);
			g.addProperty("hot", g.get("hot").getAsInt() + num);
			return answer(1, "下单成功", gson.toJsonTree(s(o, "id")));
		}
		if (act.equals("order_list")) {
			boolean withMessages = "1".equals(p.get("type"));
			JsonArray a = new JsonArray();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JsonObject o = orders.get(i).getAsJsonObject();
				if ((s(o, "userid").equals(uid) || s(o, "seller").equals(uid)) && (!withMessages || !chat(s(o, "id")).isEmpty()))
					a.add(pick(o, "id", "goods_name", "price", "num", "status", "userid"));
			}
			return answer(1, "", a);
		}
		if (act.equals("user_message")) {
			JsonObject newest = null;
			for (JsonObject m : each(messages)) {
				JsonObject o = find(orders, "id", s(m, "order"));
				if (o != null && (s(o, "userid").equals(uid) || s(o, "seller").equals(uid)) && !s(m, "userid").equals(uid)
						&& !m.get("read").getAsBoolean())
					newest = m;
			}
			if (newest == null)
				return answer(1, "", gson.toJsonTree(""));
			newest.addProperty("read", true);
			String[] kinds = { s(newest, "content"), "[图片]", "[语音]", "[位置]", "[已付款]" };
			int t = newest.get("type").getAsInt();
			return answer(1, "", gson.toJsonTree(s(newest, "name") + "：" + kinds[t >= 0 && t < 5 ? t : 0]));
		}
		JsonObject o = find(orders, "id", nz(p.get("order")));
		if (o == null || !(s(o, "userid").equals(uid) || s(o, "seller").equals(uid)))
			return answer(0, "订单不存在", null);
		if (act.equals("order_message")) {
			int type = (int) num(p.get("type"));
			String content = nz(p.get("content")).trim();
			if (content.isEmpty())
				return answer(0, "内容不能为空", null);
			String msg = "发送成功";
			if (type == 4) {
				double total = o.get("price").getAsDouble() * o.get("num").getAsInt();
				if (!s(o, "userid").equals(uid))
					return answer(0, "只有买家可以付款", null);
				if (o.get("status").getAsInt() == 1)
					return answer(0, "订单已付款", gson.toJsonTree("订单已付款"));
				if (u.get("money").getAsDouble() < total)
					return answer(0, "余额不足", gson.toJsonTree("余额不足"));
				credit(u, -total);
				JsonObject seller = find(users, "id", s(o, "seller"));
				if (seller != null)
					credit(seller, total);
				o.addProperty("status", 1);
				msg = "付款成功";
			}
			JsonObject m = new JsonObject();
			m.addProperty("id", ++nextId);
			m.addProperty("order", o.get("id").getAsInt());
			m.addProperty("userid", uid);
			m.addProperty("name", s(u, "name"));
			m.addProperty("type", type);
			m.addProperty("content", content);
			m.addProperty("time", now());
			m.addProperty("read", false);
			messages.add(m);
			return answer(1, msg, gson.toJsonTree(msg));
		}
		if (act.equals("order_messages")) {
			List<JsonObject> all = chat(s(o, "id"));
			int end = all.size() - (Math.max(1, (int) num(p.get("page"))) - 1) * PAGE;
			JsonArray a = new JsonArray();
			for (int i = Math.max(0, end - PAGE); i < end; i++) {
				if (!s(all.get(i), "userid").equals(uid))
					all.get(i).addProperty("read", true);
				a.add(pick(all.get(i), "id", "userid", "name", "type", "content", "time"));
			}
			return answer(1, "", a);
		}
		return answer(0, "未知操作", null);
	}

	private List<JsonObject> chat(String order) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : each(messages))
			if (s(m, "order").equals(order))
				l.add(m);
		return l;
	}

	// ---- Baitong ad server ----

	private void baitong(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonObject apps = seed.getAsJsonObject("apps"), out = new JsonObject();
		String api = nz(p.get("api_key")), secret = apps.has(api) ? apps.get(api).getAsString() : null;
		if ("get_api".equals(p.get("m"))) {
			if (secret == null || !md5(secret + api).equals(p.get("secret"))) {
				out.addProperty("flag", 0);
				out.addProperty("msg", "密钥错误");
			} else {
				List<String> only = nz(p.get("package_name")).isEmpty() ? null : Arrays.asList(p.get("package_name").split(","));
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonObject a : each(ads))
					if (only == null || only.contains(s(a, "app_package")))
						l.add(a);
				int size = Math.max(1, (int) num(p.get("page_size"))), page = Math.max(1, (int) num(p.get("page")));
				JsonArray list = new JsonArray();
				for (JsonObject a : l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size)))
					list.add(pick(a, "app_name", "app_package", "app_key", "app_file_size", "banner", "comment", "download_url",
							"version_name", "downnum"));
				out.addProperty("flag", 1);
				out.add("list", list);
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(out));
			return;
		}
		JsonObject ad = find(ads, "app_key", nz(p.get("app_key")));
		String done = nz(p.get("down_complete"));
		if (ad == null || secret == null || !md5(secret + s(ad, "app_key")).equals(p.get("secret"))) {
			out.addProperty("flag", 0);
		} else if (done.equals("0")) {
			count(ad, "clicks");
			send(ex, 200, "application/vnd.android.package-archive", apk(s(ad, "app_package")));
			return;
		} else {
			count(ad, done.equals("1") ? "downnum" : "installs");
			out.addProperty("flag", 1);
		}
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(out));
	}

	// ---- state helpers ----

	private JsonObject user(Map<String, String> p) {
		String pc = nz(p.get("pc"));
		return pc.isEmpty() ? null : find(users, "pc", pc);
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonObject o : each(a))
			if (o.has(key) && s(o, key).equals(value))
				return o;
		return null;
	}

	private static List<JsonObject> each(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject());
		return l;
	}

	private static boolean has(JsonObject u, String tag) {
		for (JsonElement e : u.getAsJsonArray("done"))
			if (e.getAsString().equals(tag))
				return true;
		return false;
	}

	/** Adds the tag to the user's done list; false when it was there. */
	private static boolean mark(JsonObject u, String tag) {
		if (has(u, tag))
			return false;
		u.getAsJsonArray("done").add(tag);
		return true;
	}

	private static void credit(JsonObject u, double amount) {
		u.addProperty("money", round(u.get("money").getAsDouble() + amount));
	}

	private static void count(JsonObject o, String key) {
		o.addProperty(key, (o.has(key) ? o.get(key).getAsInt() : 0) + 1);
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys)
			if (o.has(k))
				r.add(k, o.get(k));
		return r;
	}

	private static JsonArray one(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static JsonObject result(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject answer(int status, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		o.add("data", data);
		return o;
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	/** lng, lat of the caller; null when unknown (0 or missing). */
	private static double[] loc(Map<String, String> p) {
		double lng = num(p.get("lng")), lat = num(p.get("lat"));
		return lng == 0 && lat == 0 ? null : new double[] { lng, lat };
	}

	/** Great-circle km from the caller; 0 when either place is unknown. */
	private static double km(double[] here, JsonObject o) {
		if (here == null || !o.has("lng"))
			return 0;
		double la1 = Math.toRadians(here[1]), la2 = Math.toRadians(o.get("lat").getAsDouble());
		double dl = Math.toRadians(o.get("lng").getAsDouble() - here[0]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String money(double d) {
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int size(String s, int dflt) {
		int n = (int) num(s);
		return n > 0 ? Math.min(n, 1024) : dflt;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- wire helpers ----

	private static Map<String, String> params(String q) {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i);
				if (!m.containsKey(k))
					m.put(k, dec(i < 0 ? "" : kv.substring(i + 1)));
			}
		return m;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** A plain PNG: a colour taken from the name, a frame, and for maps a cross with a marker at the centre. */
	private static byte[] png(int w, int h, String name, boolean map) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int c = nz(name).hashCode();
		g.setColor(map ? new Color(0xE8E4D8) : new Color(0x60 + (c & 0x7f), 0x60 + (c >> 8 & 0x7f), 0x60 + (c >> 16 & 0x7f)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.drawRect(0, 0, w - 1, h - 1);
		if (map) {
			g.fillRect(0, h / 2 - 3, w, 6);
			g.fillRect(w / 2 - 3, 0, 6, h);
			g.setColor(Color.RED);
			g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
		}
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	private static byte[] apk(String name) {
		// Downloads here, including the Baitong ad clicks, get a short text that only begins with
		// the ZIP signature bytes. It is not an installable Android package as the real servers
		// deliver.
		return ("PK\3\4 stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
