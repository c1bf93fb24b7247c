// Stand-in for the app's backend: the map (config, points, energy, treasure box, claims), stores,
// store activities and combination exchange.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MapApi {
	private MapApi() {
	}

	static void register(StubServer s) {
		Db db = s.db();
		s.route("api/sys/config", r -> {
			Db.User u = r.userOrNull();
			place(r, u);
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : new String[]{"actUrl", "actIsOpen", "actImg", "actImgMime", "bxIsOpen", "storeDistance",
					"userPushDistance", "userDistance", "userPushImg", "userPushImgMime", "coinAudio", "otherAudio",
					"serviceTel"}) {
				m.put(k, Db.s(db.config, k));
			}
			return m;
		});
		s.route("api/activity/checkUserStrength", r -> {
			Db.User u = r.user();
			return strength(db, u);
		});
		s.route("api/activity/indexMap", r -> {
			Db.User u = r.userOrNull();
			place(r, u);
			double lat = r.dblP("lat", Double.NaN), lng = r.dblP("lng", Double.NaN);
			double radius = db.cfg("nearbyMetres", 5000);
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> stores = new ArrayList<>();
			for (JsonElement e : db.arr("stores")) {
				JsonObject o = e.getAsJsonObject();
				if (!near(o, lat, lng, radius)) {
					continue;
				}
				Map<String, Object> x = new LinkedHashMap<>();
				x.put("id", Db.s(o, "id"));
				x.put("name", Db.s(o, "name"));
				x.put("lat", o.get("lat").getAsDouble());
				x.put("lng", o.get("lng").getAsDouble());
				x.put("mapImg", Db.s(o, "mapImg"));
				x.put("mapImgMime", Db.s(o, "mapImgMime"));
				stores.add(x);
			}
			List<Object> points = new ArrayList<>();
			for (JsonElement e : db.arr("points")) {
				JsonObject o = e.getAsJsonObject();
				if (!near(o, lat, lng, radius) || u != null && u.claimed.contains(Db.s(o, "id"))) {
					continue;
				}
				Map<String, Object> x = new LinkedHashMap<>();
				x.put("id", Db.s(o, "id"));
				x.put("lat", o.get("lat").getAsDouble());
				x.put("lng", o.get("lng").getAsDouble());
				x.put("container", Db.s(o, "container"));
				x.put("containerMime", Db.s(o, "containerMime"));
				x.put("triggerSource", trigger(db, o.getAsJsonObject("triggerSource")));
				points.add(x);
			}
			List<Object> vr = new ArrayList<>();
			for (JsonElement e : db.arr("vrActs")) {
				JsonObject o = e.getAsJsonObject();
				if (!near(o, lat, lng, radius)) {
					continue;
				}
				Map<String, Object> x = new LinkedHashMap<>();
				x.put("lat", o.get("lat").getAsDouble());
				x.put("lng", o.get("lng").getAsDouble());
				x.put("container", Db.s(o, "container"));
				x.put("containerMime", Db.s(o, "containerMime"));
				x.put("url", Db.s(o, "url"));
				vr.add(x);
			}
			List<Object> pushes = new ArrayList<>();
			long now = System.currentTimeMillis();
			for (Db.Push p : db.pushes) {
				if (p.claimedBy != null || p.expiresAt <= now || !Double.isNaN(lat)
						&& Db.distance(lat, lng, p.lat, p.lng) > radius) {
					continue;
				}
				if (u != null && p.ownerId.equals(u.id) || !p.toAll && (u == null || !p.friends.contains(u.id))) {
					continue;
				}
				Map<String, Object> x = new LinkedHashMap<>();
				x.put("id", p.id);
				x.put("lat", p.lat);
				x.put("lng", p.lng);
				pushes.add(x);
			}
			m.put("stores", stores);
			m.put("fictitiousPoints", points);
			m.put("vrActs", vr);
			m.put("userPushes", pushes);
			return m;
		});
		s.route("api/activity/checkTimeGoods", r -> {
			Db.User u = r.user();
			long left = boxLeft(db, u);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("is_open", "1".equals(Db.s(db.config, "bxIsOpen")) ? "1" : "0");
			m.put("can_get", left <= 0 ? "1" : "0");
			m.put("next_get_seconds", String.valueOf(Math.max(0, left)));
			m.put("coins", String.valueOf(db.cfg("boxCoins", 10)));
			return m;
		});
		s.route("api/activity/getTimeGoods", r -> {
			Db.User u = r.user();
			if (!"1".equals(Db.s(db.config, "bxIsOpen"))) {
				throw ApiError.fail("宝箱活动未开启");
			}
			if (boxLeft(db, u) > 0) {
				throw ApiError.fail("还未到领取时间");
			}
			u.boxAt = System.currentTimeMillis();
			List<Object> goods = new ArrayList<>();
			goods.add(db.give(u, Db.s(db.config, "coinKind"), db.cfg("boxCoins", 10), "宝箱奖励"));
			return goodsResult(goods);
		});
		s.route("api/activity/clickPoint", r -> {
			Db.User u = r.user();
			place(r, u);
			String id = r.need("id", "参数错误");
			JsonObject p = Db.find(db.arr("points"), "id", id);
			if (p == null) {
				throw ApiError.fail("该点不存在");
			}
			if (u.claimed.contains(id)) {
				throw new ApiError("101", "这里的宝贝已经被你领走了");
			}
			pay(db, u, p.getAsJsonObject("triggerSource"), "开启宝箱");
			u.claimed.add(id);
			return goodsResult(reward(db, u, p.getAsJsonArray("rewards"), "开启宝箱"));
		});
		s.route("api/activity/getUserPush", r -> {
			Db.User u = r.user();
			place(r, u);
			String id = r.need("pushId", "参数错误");
			Db.Push p = null;
			for (Db.Push x : db.pushes) {
				if (x.id.equals(id)) {
					p = x;
				}
			}
			if (p == null) {
				throw ApiError.fail("该物品不存在");
			}
			if (p.ownerId.equals(u.id)) {
				throw ApiError.fail("不能领取自己投放的物品");
			}
			if (!p.toAll && !p.friends.contains(u.id)) {
				throw ApiError.fail("你不在可领取的好友中");
			}
			if (p.claimedBy != null || p.expiresAt <= System.currentTimeMillis()) {
				throw new ApiError("101", "来晚了，物品已被领走");
			}
			p.claimedBy = u.id;
			List<Object> goods = new ArrayList<>();
			for (Map.Entry<String, Integer> e : p.goods.entrySet()) {
				goods.add(db.give(u, e.getKey(), e.getValue(), "领取投放"));
			}
			Db.User owner = db.byId(p.ownerId);
			if (owner != null) {
				db.message(owner, "投放被领取", u.nickName + " 领取了你投放的物品");
			}
			return goodsResult(goods);
		});
		s.route("api/store/storeInfo", r -> storeInfo(db, r.need("id", "参数错误")));
		s.route("api/store/info", r -> storeInfo(db, r.need("id", "参数错误")));
		s.route("api/activity/clickStore", r -> {
			Db.User u = r.user();
			JsonObject st = Db.find(db.arr("stores"), "id", r.need("storeId", "参数错误"));
			if (st == null) {
				throw ApiError.fail("商家不存在");
			}
			String today = Db.day(System.currentTimeMillis());
			List<Object> goods = new ArrayList<>();
			if (!today.equals(u.storeRewardDay.get(Db.s(st, "id")))) {
				pay(db, u, st.getAsJsonObject("triggerSource"), "商家奖励");
				u.storeRewardDay.put(Db.s(st, "id"), today);
				goods = reward(db, u, st.getAsJsonArray("rewards"), "商家奖励");
			}
			return goodsResult(goods);
		});
		s.route("api/share/goods", r -> {
			Db.User u = r.user();
			String goodsId = r.need("goodsId", "参数错误");
			if (db.kind(goodsId) == null) {
				throw ApiError.fail("物品不存在");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("url", r.base + "/mkm/share/page?type=goods&goodsId=" + goodsId + "&num="
					+ (r.p("num") == null ? "1" : r.p("num")) + "&uid=" + u.id);
			return m;
		});
		s.route("api/activity/getStoreAct", r -> {
			List<Object> all = new ArrayList<>();
			for (JsonElement e : db.arr("storeActs")) {
				JsonObject o = e.getAsJsonObject();
				JsonObject st = Db.find(db.arr("stores"), "id", Db.s(o, "storeId"));
				Map<String, Object> x = new LinkedHashMap<>();
				x.put("id", Db.s(o, "id"));
				x.put("type", Db.s(o, "type"));
				x.put("name", Db.s(o, "name"));
				x.put("beginTime", Db.s(o, "beginTime"));
				x.put("endTime", Db.s(o, "endTime"));
				x.put("vrUrl", Db.s(o, "vrUrl"));
				Map<String, Object> sm = new LinkedHashMap<>();
				sm.put("id", Db.s(st, "id"));
				sm.put("name", Db.s(st, "name"));
				sm.put("img", Db.s(st, "logo"));
				x.put("store", sm);
				all.add(x);
			}
			return page(all, r, 20);
		});
		s.route("api/activity/getGroupGoods", r -> {
			Db.User u = r.user();
			String goodsId = r.need("goodsId", "参数错误");
			List<Object> l = new ArrayList<>();
			for (JsonElement e : db.arr("groups")) {
				JsonObject g = e.getAsJsonObject();
				for (JsonElement m : g.getAsJsonArray("materials")) {
					if (goodsId.equals(Db.s(m.getAsJsonObject(), "goodsId"))) {
						l.add(zuhe(db, u, g));
						break;
					}
				}
			}
			return l;
		});
		s.route("api/activity/getGroupGoodsById", r -> {
			Db.User u = r.user();
			String id = r.need("id", "参数错误");
			List<Object> l = new ArrayList<>();
			for (JsonElement e : db.arr("groups")) {
				JsonObject g = e.getAsJsonObject();
				if (id.equals(Db.s(g, "actId")) || id.equals(Db.s(g, "id"))) {
					l.add(zuhe(db, u, g));
				}
			}
			return l;
		});
		s.route("api/activity/addGroupGoods", r -> {
			Db.User u = r.user();
			JsonObject g = Db.find(db.arr("groups"), "id", r.need("groupId", "参数错误"));
			if (g == null) {
				throw ApiError.fail("兑换不存在");
			}
			if (secondsLeft(Db.s(g, "endTime")) <= 0) {
				throw ApiError.fail("兑换已结束");
			}
			int stock = g.get("stock").getAsInt();
			if (stock < 1) {
				throw ApiError.fail("库存不足");
			}
			for (JsonElement e : g.getAsJsonArray("materials")) {
				JsonObject m = e.getAsJsonObject();
				if (db.countKind(u, Db.s(m, "goodsId")) < m.get("num").getAsInt()) {
					throw ApiError.fail("材料不足，无法兑换");
				}
			}
			for (JsonElement e : g.getAsJsonArray("materials")) {
				JsonObject m = e.getAsJsonObject();
				db.takeKind(u, Db.s(m, "goodsId"), m.get("num").getAsInt(), "材料不足，无法兑换");
			}
			g.addProperty("stock", stock - 1);
			JsonObject rw = g.getAsJsonObject("reward");
			List<Object> goods = new ArrayList<>();
			goods.add(db.give(u, Db.s(rw, "goodsId"), rw.get("num").getAsInt(), "组合兑换"));
			return goodsResult(goods);
		});
	}

	/** Keeps the caller's last position (lat/lng fields) for nearby lists. */
	static void place(Req r, Db.User u) {
		if (u == null) {
			return;
		}
		double lat = r.dblP("lat", Double.NaN), lng = r.dblP("lng", Double.NaN);
		if (!Double.isNaN(lat) && !Double.isNaN(lng) && !(lat == 0 && lng == 0)) {
			u.lat = lat;
			u.lng = lng;
		}
	}

	static boolean near(JsonObject o, double lat, double lng, double radius) {
		return Double.isNaN(lat) || Double.isNaN(lng)
				|| Db.distance(lat, lng, o.get("lat").getAsDouble(), o.get("lng").getAsDouble()) <= radius;
	}

	static Map<String, Object> strength(Db db, Db.User u) {
		int now = db.strengthNow(u);
		int max = db.cfg("maxStrength", 6);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("strength", now);
		m.put("maxStrength", max);
		long left = 0;
		if (now < max) {
			long per = db.cfg("strengthSeconds", 300) * 1000L;
			left = Math.max(0, (u.strengthAt + per - System.currentTimeMillis()) / 1000);
		}
		m.put("strengthSeconds", left);
		return m;
	}

	static long boxLeft(Db db, Db.User u) {
		if (u.boxAt == 0) {
			return 0;
		}
		return (u.boxAt + db.cfg("boxSeconds", 3600) * 1000L - System.currentTimeMillis() + 999) / 1000;
	}

	/** A trigger source as the app reads it (7 String fields). */
	static Map<String, Object> trigger(Db db, JsonObject t) {
		Map<String, Object> m = new LinkedHashMap<>();
		String goodsId = Db.s(t, "goodsId");
		m.put("isCoin", t == null ? "0" : def(Db.s(t, "isCoin"), "0"));
		m.put("isGoods", t == null ? "0" : def(Db.s(t, "isGoods"), "0"));
		m.put("isStrength", t == null ? "0" : def(Db.s(t, "isStrength"), "0"));
		m.put("coinNum", def(Db.s(t, "coinNum"), "0"));
		m.put("strengthNum", def(Db.s(t, "strengthNum"), "0"));
		m.put("goodsNum", def(Db.s(t, "goodsNum"), "0"));
		m.put("goodsName", goodsId.isEmpty() ? "" : Db.s(db.kind(goodsId), "name"));
		return m;
	}

	static String def(String v, String d) {
		return v == null || v.isEmpty() ? d : v;
	}

	/** Takes what a trigger source asks (coins, energy, goods), or refuses without taking anything. */
	static void pay(Db db, Db.User u, JsonObject t, String why) throws ApiError {
		if (t == null) {
			return;
		}
		int coins = "1".equals(Db.s(t, "isCoin")) ? Integer.parseInt(def(Db.s(t, "coinNum"), "0")) : 0;
		int str = "1".equals(Db.s(t, "isStrength")) ? Integer.parseInt(def(Db.s(t, "strengthNum"), "0")) : 0;
		int goods = "1".equals(Db.s(t, "isGoods")) ? Integer.parseInt(def(Db.s(t, "goodsNum"), "0")) : 0;
		String goodsId = Db.s(t, "goodsId");
		if (u.coin < coins) {
			throw ApiError.fail("金币不足");
		}
		if (db.strengthNow(u) < str) {
			throw ApiError.fail("体力不足");
		}
		if (goods > 0 && db.countKind(u, goodsId) < goods) {
			throw ApiError.fail(Db.s(db.kind(goodsId), "name") + "不足");
		}
		db.spendCoins(u, coins, why);
		if (str > 0) {
			db.strengthNow(u);
			if (u.strength >= db.cfg("maxStrength", 6)) {
				u.strengthAt = System.currentTimeMillis();
			}
			u.strength -= str;
		}
		db.takeKind(u, goodsId, goods, "物品不足");
	}

	static List<Object> reward(Db db, Db.User u, JsonArray rewards, String why) {
		List<Object> l = new ArrayList<>();
		if (rewards != null) {
			for (JsonElement e : rewards) {
				JsonObject o = e.getAsJsonObject();
				l.add(db.give(u, Db.s(o, "goodsId"), o.get("num").getAsInt(), why));
			}
		}
		return l;
	}

	static Map<String, Object> goodsResult(List<Object> goods) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("goods", goods);
		return m;
	}

	static Map<String, Object> storeInfo(Db db, String id) throws ApiError {
		JsonObject o = Db.find(db.arr("stores"), "id", id);
		if (o == null) {
			throw ApiError.fail("商家不存在");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", Db.s(o, "id"));
		for (String k : new String[]{"name", "address", "phone", "info", "logo", "img", "isActivity",
				"activityInfo", "actUrl", "vrUrl", "liveUrl"}) {
			m.put(k, Db.s(o, k));
		}
		m.put("lat", Db.s(o, "lat"));
		m.put("lng", Db.s(o, "lng"));
		m.put("images", o.getAsJsonArray("images"));
		m.put("triggerSource", trigger(db, o.getAsJsonObject("triggerSource")));
		return m;
	}

	/** One page ("page" from 1, "limit") of a list. */
	static List<Object> page(List<Object> all, Req r, int defLimit) {
		int page = Math.max(1, r.intP("page", 1));
		int limit = Math.max(1, r.intP("limit", defLimit));
		int from = (page - 1) * limit;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
	}

	static long secondsLeft(String end) {
		if (end == null || end.isEmpty()) {
			return Long.MAX_VALUE / 2000;
		}
		try {
			String f = end.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
			return (new SimpleDateFormat(f).parse(end).getTime() - System.currentTimeMillis()) / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** A combination recipe as ZuHe, counted against the user's storehouse. */
	static Map<String, Object> zuhe(Db db, Db.User u, JsonObject g) {
		Map<String, Object> m = new LinkedHashMap<>();
		JsonObject rw = g.getAsJsonObject("reward");
		JsonObject rk = db.kind(Db.s(rw, "goodsId"));
		List<Object> mats = new ArrayList<>();
		int ok = 0, total = 0;
		for (JsonElement e : g.getAsJsonArray("materials")) {
			JsonObject mo = e.getAsJsonObject();
			JsonObject k = db.kind(Db.s(mo, "goodsId"));
			int need = mo.get("num").getAsInt();
			int have = db.countKind(u, Db.s(mo, "goodsId"));
			total++;
			if (have >= need) {
				ok++;
			}
			Map<String, Object> x = new LinkedHashMap<>();
			x.put("goodsName", Db.s(k, "name"));
			x.put("num", String.valueOf(need));
			x.put("userNum", String.valueOf(have));
			x.put("goodsImg", Db.s(k, "img"));
			x.put("goodsImgGray", def(Db.s(k, "imgGray"), Db.s(k, "img")));
			x.put("goodsInfo", Db.s(k, "intro"));
			x.put("goodsSource", Db.s(k, "source"));
			mats.add(x);
		}
		m.put("id", Db.s(g, "id"));
		m.put("activityName", Db.s(g, "activityName"));
		m.put("progress", ok + "/" + total);
		m.put("info", Db.s(g, "info"));
		m.put("canGroup", ok == total ? "1" : "0");
		m.put("seconds", Math.max(0, secondsLeft(Db.s(g, "endTime"))));
		m.put("goodsImg", Db.s(rk, "img"));
		m.put("goodsName", Db.s(rk, "name"));
		m.put("goodsNum", String.valueOf(g.get("stock").getAsInt()));
		m.put("goodsInfo", Db.s(rk, "intro"));
		m.put("goodsSource", Db.s(rk, "source"));
		m.put("materials", mats);
		return m;
	}
}
