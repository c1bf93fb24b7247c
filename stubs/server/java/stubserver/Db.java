// Stand-in for the app's backend: everything the server holds — what the app sent (accounts,
// codes, goods, friends, messages, topics, addresses, orders, files…) and what it never creates,
// read from seed.json (stores, map points, goods kinds, labels, cards, mall and store products).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** The server's state. Public so that tests can read what the server holds and seed it. */
public class Db {

	public static class User {
		public String id, phone, password, token;
		public String nickName = "", headImg = "", sex = "1", birthday = "", email = "", city = "";
		public int coin;
		public int strength;
		/** When strength last changed (ms); strength recovers one point per config strengthSeconds. */
		public long strengthAt;
		public final List<String> interests = new ArrayList<>();
		/** Third-party accounts: type ("1" QQ, "2" Weibo, "3" WeChat) → openid. */
		public final Map<String, String> oauth = new HashMap<>();
		public final Set<String> friends = new LinkedHashSet<>();
		/** Card ids in the card wallet. */
		public final Set<String> cards = new LinkedHashSet<>();
		/** Map points (seeded goods points, AR contents) already claimed. */
		public final Set<String> claimed = new HashSet<>();
		/** Store id → day (yyyy-MM-dd) of the last store reward. */
		public final Map<String, String> storeRewardDay = new HashMap<>();
		public final Map<String, String> settings = new LinkedHashMap<>();
		public long boxAt;
		public boolean noviceRewarded;
		/** Last position the app sent (NaN until then). */
		public double lat = Double.NaN, lng = Double.NaN;
		public long createdAt = System.currentTimeMillis();

		public boolean isComplete() {
			return nickName != null && !nickName.isEmpty();
		}
	}

	/** One stack of goods in a storehouse. */
	public static class UserGoods {
		public String id, ownerId, kindId, number;
		public int nums;
		public boolean locked;
		public long obtainedAt;
		/** 0 = no expiry. */
		public long expiresAt;
	}

	/** Goods put on the map by a user (a "user push"). */
	public static class Push {
		public String id, ownerId, msg;
		public double lat, lng;
		public boolean toAll;
		public final List<String> friends = new ArrayList<>();
		/** kindId → count. */
		public final Map<String, Integer> goods = new LinkedHashMap<>();
		public long expiresAt;
		public String claimedBy;
	}

	public static class FriendRequest {
		public String id, fromId, toId;
		/** "0" pending, "1" accepted, "2" refused. */
		public String state = "0";
		public long at = System.currentTimeMillis();
	}

	public static class Message {
		public String id, userId, title, content;
		/** For a card recommendation: the card and who recommended it; "0" open, "1" taken, "2" refused. */
		public String cardId, fromId, state = "0";
		public boolean read;
		public long at = System.currentTimeMillis();
	}

	public static class Comment {
		public String userId, content;
		public long at = System.currentTimeMillis();
	}

	public static class Topic {
		public String id, userId, type, source, content;
		public double lat, lng;
		public final List<Comment> comments = new ArrayList<>();
		public final Set<String> praises = new LinkedHashSet<>();
		public long at = System.currentTimeMillis();
	}

	/** An AR secret send (v5 user/uar) or a shared content (v5 user/usend). */
	public static class Send {
		public String id, ownerId, kind, conType, showType, picUrl, arUrl, conUrl;
		public double lat, lng;
		public boolean toAll;
		public final List<String> friends = new ArrayList<>();
		public final List<String> barrages = new ArrayList<>();
		public final Set<String> collectors = new LinkedHashSet<>();
		public long expiresAt;
	}

	public static class Address {
		public String id, userId, name, phone, area, address;
		public boolean isDefault;
		/** Store-side address fields (shop/address/add). */
		public String province = "", cityName = "", district = "", street = "", tag = "";
	}

	public static class Order {
		public String id, userId, code, goodsId, payType;
		public int num, coin;
		public String cash = "0";
		/** "-1" cancelled, "1" to pay, "2" to ship, "3" to confirm, "4" done. */
		public String state;
		public String shipUser, shipAddress, shipPhone;
		public long at = System.currentTimeMillis();
	}

	public static class ShopOrder {
		public String code, userId, shopId, addressId, fromVal, payMode, sendBill;
		public int goldTotal;
		public String price;
		public boolean paid;
		public long at = System.currentTimeMillis();
	}

	public static class CoinLog {
		public String userId, info;
		public int num;
		public long at = System.currentTimeMillis();
	}

	public static class SmsCode {
		public String phone, type, code;
		public long at = System.currentTimeMillis();
	}

	public static class FileRec {
		public String id, name, mime, ownerId;
		public byte[] bytes;
	}

	public final JsonObject seed;
	public final JsonObject config;
	public final List<User> users = new ArrayList<>();
	public final List<SmsCode> codes = new ArrayList<>();
	public final List<UserGoods> userGoods = new ArrayList<>();
	public final List<Push> pushes = new ArrayList<>();
	public final List<FriendRequest> requests = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<Topic> topics = new ArrayList<>();
	public final List<Send> sends = new ArrayList<>();
	public final List<Address> addresses = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<ShopOrder> shopOrders = new ArrayList<>();
	public final List<CoinLog> coinLog = new ArrayList<>();
	public final Map<String, FileRec> files = new LinkedHashMap<>();
	/** userId → goods ids (store products) in the favourites; userId → cart (good id → amount). */
	public final Map<String, Map<String, String>> favourites = new HashMap<>();
	public final Map<String, Map<String, Integer>> carts = new HashMap<>();
	/** Sold store products: good id → count (for rush limits and sales). */
	public final Map<String, Integer> shopSold = new HashMap<>();
	/** The version common/appVerion answers (the app compares it as an int with 133). */
	public String appVersion;
	private int seq = 1000;
	private final Random random = new SecureRandom();

	public Db() {
		this(loadSeed());
	}

	public Db(JsonObject seed) {
		this.seed = seed;
		this.config = seed.getAsJsonObject("config");
		this.appVersion = obj("appVersion").get("version").getAsString();
		for (JsonElement e : arr("images")) {
			JsonObject o = e.getAsJsonObject();
			String id = o.get("id").getAsString();
			String mime = o.get("mime").getAsString();
			FileRec f = new FileRec();
			f.id = id;
			f.mime = mime;
			String color = o.has("color") ? o.get("color").getAsString() : "#888888";
			if (mime.endsWith("gif")) {
				f.bytes = Images.gif(color, o.has("color2") ? o.get("color2").getAsString() : "#FFFFFF", 16, 16);
				f.name = id + ".gif";
			} else if (mime.startsWith("audio")) {
				f.bytes = Images.wav(200);
				f.name = id + ".wav";
			} else {
				f.bytes = Images.png(color, 16, 16);
				f.name = id + ".png";
			}
			files.put(id, f);
		}
	}

	public static JsonObject loadSeed() {
		try (InputStream in = Db.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("resource /stubserver/seed.json not on the class path");
			}
			return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- seed access ----

	public JsonArray arr(String name) {
		JsonArray a = seed.getAsJsonArray(name);
		return a == null ? new JsonArray() : a;
	}

	public JsonObject obj(String name) {
		return seed.getAsJsonObject(name);
	}

	public static JsonObject find(JsonArray a, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	public static String s(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	public int cfg(String key, int def) {
		return config.has(key) ? config.get(key).getAsInt() : def;
	}

	public JsonObject kind(String kindId) {
		return find(arr("goodsKinds"), "id", kindId);
	}

	// ---- ids, time ----

	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	public String newToken() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			b.append(Integer.toHexString(random.nextInt(16)));
		}
		return b.toString();
	}

	public String sixDigits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	public static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** MD5 as lowercase hex: how the app's MD5Utils.pwd2MD5 sends passwords. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Metres between two points (haversine). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- users ----

	public User byToken(String token) {
		for (User u : users) {
			if (token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	public User byPhone(String phone) {
		for (User u : users) {
			if (phone != null && phone.trim().equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	public User byId(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** A new account with the password hash as the app sends it; new users get the config's coins. */
	public User createUser(String phone, String passwordMd5) {
		User u = new User();
		u.id = nextId();
		u.phone = phone;
		u.password = passwordMd5;
		u.token = newToken();
		u.coin = 0;
		u.strength = cfg("maxStrength", 6);
		u.strengthAt = System.currentTimeMillis();
		for (String k : new String[]{"enable_push", "enable_push_seize", "enable_push_invite", "enable_push_sput",
				"enable_push_uput", "enable_push_uget"}) {
			u.settings.put(k, "1");
		}
		users.add(u);
		int coins = cfg("newUserCoins", 0);
		if (coins > 0) {
			addCoins(u, coins, "新用户奖励");
		}
		return u;
	}

	/** Test helper: a complete account (plain password, hashed as the app hashes it); answers the token. */
	public synchronized String register(String phone, String password, String nickname) {
		User u = createUser(phone, md5(password));
		u.nickName = nickname == null ? "" : nickname;
		return u.token;
	}

	/** Test helper: places a user (for nearby lists). */
	public synchronized void placeUser(String token, double lat, double lng) {
		User u = byToken(token);
		u.lat = lat;
		u.lng = lng;
	}

	/** Test helper: makes two users friends. */
	public synchronized void makeFriends(String tokenA, String tokenB) {
		User a = byToken(tokenA), b = byToken(tokenB);
		a.friends.add(b.id);
		b.friends.add(a.id);
	}

	/** Test helper (the seller's side): a paid gold-mall order is shipped, state "2" → "3". */
	public synchronized void shipOrder(String orderId) {
		for (Order o : orders) {
			if (o.id.equals(orderId) && "2".equals(o.state)) {
				o.state = "3";
			}
		}
	}

	/** Strength now, recovering one point per config strengthSeconds. */
	public int strengthNow(User u) {
		int max = cfg("maxStrength", 6);
		long per = cfg("strengthSeconds", 300) * 1000L;
		long now = System.currentTimeMillis();
		if (u.strength >= max) {
			u.strengthAt = now;
			return u.strength;
		}
		long gained = (now - u.strengthAt) / per;
		if (gained > 0) {
			u.strength = (int) Math.min(max, u.strength + gained);
			u.strengthAt = u.strength >= max ? now : u.strengthAt + gained * per;
		}
		return u.strength;
	}

	public void addCoins(User u, int num, String info) {
		u.coin += num;
		CoinLog l = new CoinLog();
		l.userId = u.id;
		l.num = num;
		l.info = info;
		coinLog.add(l);
	}

	/** Takes coins or refuses with "金币不足". */
	public void spendCoins(User u, int num, String info) throws ApiError {
		if (num <= 0) {
			return;
		}
		if (u.coin < num) {
			throw ApiError.fail("金币不足");
		}
		addCoins(u, -num, info);
	}

	public int goodsCount(User u) {
		int n = 0;
		for (UserGoods g : userGoods) {
			if (g.ownerId.equals(u.id)) {
				n += g.nums;
			}
		}
		return n;
	}

	public List<UserGoods> goodsOf(String userId) {
		List<UserGoods> l = new ArrayList<>();
		for (UserGoods g : userGoods) {
			if (g.ownerId.equals(userId)) {
				l.add(g);
			}
		}
		return l;
	}

	public UserGoods userGoods(String id) {
		for (UserGoods g : userGoods) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** How many of a goods kind a user holds (valid ones only). */
	public int countKind(User u, String kindId) {
		int n = 0;
		long now = System.currentTimeMillis();
		for (UserGoods g : userGoods) {
			if (g.ownerId.equals(u.id) && g.kindId.equals(kindId) && (g.expiresAt == 0 || g.expiresAt > now)) {
				n += g.nums;
			}
		}
		return n;
	}

	/** Takes n goods of a kind (unlocked stacks first) or refuses. */
	public void takeKind(User u, String kindId, int n, String whatMsg) throws ApiError {
		if (n <= 0) {
			return;
		}
		if (countKind(u, kindId) < n) {
			throw ApiError.fail(whatMsg);
		}
		long now = System.currentTimeMillis();
		for (int pass = 0; pass < 2 && n > 0; pass++) {
			for (UserGoods g : new ArrayList<>(userGoods)) {
				if (n == 0) {
					break;
				}
				if (!g.ownerId.equals(u.id) || !g.kindId.equals(kindId) || (pass == 0 && g.locked)
						|| (g.expiresAt != 0 && g.expiresAt <= now)) {
					continue;
				}
				int t = Math.min(n, g.nums);
				g.nums -= t;
				n -= t;
				if (g.nums == 0) {
					userGoods.remove(g);
				}
			}
		}
	}

	/**
	 * Gives goods of a kind: coins ("jb") go to the balance, anything else to the storehouse
	 * (joined to an unlocked stack of the same kind). Answers the GoodsInfo the app shows.
	 */
	public Map<String, Object> give(User u, String kindId, int num, String why) {
		JsonObject k = kind(kindId);
		String code = s(k, "code");
		if ("jb".equals(code)) {
			addCoins(u, num, why);
		} else {
			UserGoods into = null;
			for (UserGoods g : userGoods) {
				if (g.ownerId.equals(u.id) && g.kindId.equals(kindId) && !g.locked) {
					into = g;
					break;
				}
			}
			if (into == null) {
				into = new UserGoods();
				into.id = nextId();
				into.ownerId = u.id;
				into.kindId = kindId;
				into.number = String.valueOf(100000 + Integer.parseInt(into.id));
				into.obtainedAt = System.currentTimeMillis();
				int days = k != null && k.has("validDays") ? k.get("validDays").getAsInt() : 0;
				into.expiresAt = days > 0 ? into.obtainedAt + days * 86400000L : 0;
				userGoods.add(into);
			}
			into.nums += num;
		}
		return goodsInfo(kindId, num, u.createdAt);
	}

	/** A GoodsInfo (the claim answers' item). */
	public Map<String, Object> goodsInfo(String kindId, int num, long from) {
		JsonObject k = kind(kindId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("goodsId", kindId);
		m.put("cateCode", s(k, "code"));
		m.put("num", String.valueOf(num));
		m.put("goodsName", s(k, "name"));
		m.put("goodsImg", s(k, "img"));
		m.put("info", s(k, "intro"));
		long now = System.currentTimeMillis();
		m.put("begin", day(now));
		int days = k != null && k.has("validDays") ? k.get("validDays").getAsInt() : 0;
		m.put("end", days > 0 ? day(now + days * 86400000L) : null);
		m.put("detailUrl", s(k, "detailUrl"));
		return m;
	}

	public void message(User to, String title, String content) {
		Message m = new Message();
		m.id = nextId();
		m.userId = to.id;
		m.title = title;
		m.content = content;
		messages.add(m);
	}

	// ---- SMS codes ----

	public String issueCode(String phone, String type) {
		SmsCode c = new SmsCode();
		c.phone = phone;
		c.type = type;
		c.code = sixDigits();
		codes.add(c);
		return c.code;
	}

	/** Uses up the code issued for this phone and type, or refuses. */
	public void checkCode(String phone, String type, String code) throws ApiError {
		if (code == null || code.trim().isEmpty()) {
			throw ApiError.fail("请输入验证码");
		}
		long now = System.currentTimeMillis();
		for (int i = codes.size() - 1; i >= 0; i--) {
			SmsCode c = codes.get(i);
			if (c.phone.equals(phone) && c.type.equals(type)) {
				if (now - c.at > 10 * 60 * 1000L) {
					throw ApiError.fail("验证码已过期");
				}
				if (!c.code.equals(code.trim())) {
					throw ApiError.fail("验证码错误");
				}
				codes.remove(i);
				return;
			}
		}
		throw ApiError.fail("验证码错误");
	}

	// ---- files ----

	public FileRec file(String id) {
		FileRec f = files.get(id);
		if (f == null && id.endsWith("_cut")) {
			// the thumbnail of an uploaded video
			FileRec v = files.get(id.substring(0, id.length() - 4));
			if (v != null) {
				f = new FileRec();
				f.id = id;
				f.mime = "image/png";
				f.name = id + ".png";
				f.bytes = Images.png("#444444", 16, 16);
			}
		}
		return f;
	}

	public FileRec store(Req.Part p, String ownerId) {
		FileRec f = new FileRec();
		f.id = "f" + nextId();
		f.name = p.filename == null || p.filename.isEmpty() ? f.id : p.filename;
		f.mime = p.mime;
		if ("application/octet-stream".equals(f.mime)) {
			f.mime = guessMime(f.name);
		}
		f.bytes = p.bytes;
		f.ownerId = ownerId;
		files.put(f.id, f);
		return f;
	}

	static String guessMime(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".stl")) return "model/stl";
		return "application/octet-stream";
	}
}
