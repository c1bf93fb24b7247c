// Stand-in for the app's backend: storehouses (goods lists, lock, use, delete, seize) and putting
// goods on the map for friends or for all.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StorehouseApi {
	private StorehouseApi() {
	}

	static void register(StubServer s) {
		Db db = s.db();
		s.route("api/userGoods/goodsList", r -> {
			Db.User me = r.user();
			String uid = r.p("user_id") == null || r.p("user_id").isEmpty() ? me.id : r.p("user_id");
			if (db.byId(uid) == null) {
				throw ApiError.fail("用户不存在");
			}
			String code = r.p("code");
			List<Object> l = new ArrayList<>();
			for (Db.UserGoods g : db.goodsOf(uid)) {
				JsonObject k = db.kind(g.kindId);
				if (code != null && !code.isEmpty() && !code.equals(Db.s(k, "tab"))) {
					continue;
				}
				l.add(goods(db, g));
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("goods", l);
			return m;
		});
		s.route("api/userGoods/lock", r -> {
			Db.User u = r.user();
			Db.UserGoods g = own(db, u, r.need("goods_id", "参数错误"));
			String lock = r.need("lock", "参数错误");
			if (!"1".equals(lock) && !"0".equals(lock)) {
				throw ApiError.fail("参数错误");
			}
			g.locked = "1".equals(lock);
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/userGoods/useGoods", r -> {
			Db.User u = r.user();
			Db.UserGoods g = own(db, u, r.need("userGoodsId", "参数错误"));
			int num = Math.max(1, r.intP("num", 1));
			if (g.locked) {
				throw ApiError.fail("物品已锁定，请先解锁");
			}
			if (expired(g)) {
				throw ApiError.fail("物品已失效");
			}
			if (g.nums < num) {
				throw ApiError.fail("物品数量不足");
			}
			JsonObject k = db.kind(g.kindId);
			String code = Db.s(k, "code");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", "");
			m.put("useUrl", "");
			m.put("url", "");
			m.put("result", "1");
			switch (code) {
				case "k": {
					String card = Db.s(k, "cardId");
					if (u.cards.contains(card)) {
						throw ApiError.fail("已拥有该会员卡");
					}
					u.cards.add(card);
					break;
				}
				case "jbk":
					db.addCoins(u, k.get("value").getAsInt() * num, "使用" + Db.s(k, "name"));
					break;
				case "j":
				case "xjhb":
					m.put("code", db.sixDigits() + db.sixDigits());
					break;
				case "jpm":
					m.put("code", db.sixDigits() + db.sixDigits());
					m.put("useUrl", Db.s(k, "useUrl"));
					break;
				default:
					throw ApiError.fail("该物品无法使用");
			}
			g.nums -= num;
			if (g.nums <= 0) {
				db.userGoods.remove(g);
			}
			return m;
		});
		s.route("api/userGoods/delete", r -> {
			Db.User u = r.user();
			Db.UserGoods g = own(db, u, r.need("goods_id", "参数错误"));
			if (g.locked) {
				throw ApiError.fail("物品已锁定，请先解锁");
			}
			db.userGoods.remove(g);
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/userGoods/getTriggerSource", r -> {
			r.user();
			Db.UserGoods g = db.userGoods(r.need("user_goods_id", "参数错误"));
			if (g == null) {
				throw ApiError.fail("物品不存在");
			}
			return MapApi.trigger(db, seizeTrigger(db, g));
		});
		s.route("api/userGoods/tokeGoods", r -> {
			Db.User u = r.user();
			Db.UserGoods g = db.userGoods(r.need("user_goods_id", "参数错误"));
			if (g == null) {
				throw ApiError.fail("物品不存在");
			}
			if (g.ownerId.equals(u.id)) {
				throw ApiError.fail("不能夺取自己的物品");
			}
			if (g.locked) {
				throw ApiError.fail("该物品已锁定，无法夺取");
			}
			if (expired(g)) {
				throw ApiError.fail("物品已失效");
			}
			MapApi.pay(db, u, seizeTrigger(db, g), "夺取物品");
			g.nums -= 1;
			if (g.nums <= 0) {
				db.userGoods.remove(g);
			}
			db.give(u, g.kindId, 1, "夺取物品");
			Db.User owner = db.byId(g.ownerId);
			if (owner != null) {
				db.message(owner, "物品被夺取", u.nickName + " 夺取了你的 " + Db.s(db.kind(g.kindId), "name"));
			}
			return new LinkedHashMap<String, Object>();
		});
		s.route("v5/user/uput", r -> {
			Db.User u = r.user();
			double lat = r.dblP("lat", Double.NaN), lng = r.dblP("lnt", r.dblP("lng", Double.NaN));
			if (Double.isNaN(lat) || Double.isNaN(lng)) {
				throw ApiError.fail("位置获取失败");
			}
			boolean toAll = "0".equals(r.p("is_to_all"));
			List<String> friends = friendList(db, u, r.p("friend_json"), toAll);
			Map<Db.UserGoods, Integer> put = putGoods(db, u, r.p("put_goods_json"));
			int count = 0;
			for (int c : put.values()) {
				count += c;
			}
			int cost = count * db.cfg("putCostPerGoods", 5);
			db.spendCoins(u, cost, "投放物品");
			Db.Push p = new Db.Push();
			p.id = db.nextId();
			p.ownerId = u.id;
			p.msg = r.p("msg") == null ? "" : r.p("msg");
			p.lat = lat;
			p.lng = lng;
			p.toAll = toAll;
			p.friends.addAll(friends);
			int days = Math.max(1, r.intP("valid_day", 1));
			p.expiresAt = System.currentTimeMillis() + days * 86400000L;
			for (Map.Entry<Db.UserGoods, Integer> e : put.entrySet()) {
				Db.UserGoods g = e.getKey();
				p.goods.merge(g.kindId, e.getValue(), Integer::sum);
				g.nums -= e.getValue();
				if (g.nums <= 0) {
					db.userGoods.remove(g);
				}
			}
			db.pushes.add(p);
			for (String f : friends) {
				db.message(db.byId(f), "好友投放", u.nickName + " 为你投放了物品：" + p.msg);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("cost", String.valueOf(cost));
			m.put("put_id", p.id);
			return m;
		});
		s.route("v5/user-novice-reward/get-reward", r -> {
			Db.User u = r.user();
			if (u.noviceRewarded) {
				throw ApiError.fail("已领取过新手奖励");
			}
			u.noviceRewarded = true;
			db.addCoins(u, db.cfg("noviceReward", 100), "新手奖励");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("coins", String.valueOf(u.coin));
			return m;
		});
	}

	static boolean expired(Db.UserGoods g) {
		return g.expiresAt != 0 && g.expiresAt <= System.currentTimeMillis();
	}

	static Db.UserGoods own(Db db, Db.User u, String id) throws ApiError {
		Db.UserGoods g = db.userGoods(id);
		if (g == null) {
			throw ApiError.fail("物品不存在");
		}
		if (!g.ownerId.equals(u.id)) {
			throw ApiError.fail("不能操作他人的物品");
		}
		return g;
	}

	static JsonObject seizeTrigger(Db db, Db.UserGoods g) {
		JsonObject k = db.kind(g.kindId);
		if (k != null && k.has("seize")) {
			return k.getAsJsonObject("seize");
		}
		return db.config.getAsJsonObject("seizeTrigger");
	}

	/** Friend ids from a JSON array of ids (friends of the sender only); required unless public. */
	static List<String> friendList(Db db, Db.User u, String json, boolean toAll) throws ApiError {
		List<String> l = new ArrayList<>();
		if (json != null && !json.trim().isEmpty()) {
			for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
				String id = e.isJsonObject() ? Db.s(e.getAsJsonObject(), "friend_id") : e.getAsString();
				if (!u.friends.contains(id)) {
					throw ApiError.fail("只能投放给好友");
				}
				l.add(id);
			}
		}
		if (!toAll && l.isEmpty()) {
			throw ApiError.fail("请选择谁可获取");
		}
		return l;
	}

	/** The goods to put: [{"user_goods_id","put_count"}] (or userGoodsId/putCount), own, unlocked, valid. */
	static Map<Db.UserGoods, Integer> putGoods(Db db, Db.User u, String json) throws ApiError {
		Map<Db.UserGoods, Integer> m = new LinkedHashMap<>();
		if (json != null && !json.trim().isEmpty()) {
			JsonArray a = new JsonParser().parse(json).getAsJsonArray();
			for (JsonElement e : a) {
				JsonObject o = e.getAsJsonObject();
				String id = o.has("user_goods_id") ? Db.s(o, "user_goods_id") : Db.s(o, "userGoodsId");
				String c = o.has("put_count") ? Db.s(o, "put_count") : Db.s(o, "putCount");
				int count = c.isEmpty() ? 1 : Integer.parseInt(c);
				Db.UserGoods g = own(db, u, id);
				if (g.locked) {
					throw ApiError.fail("物品已锁定，无法投放");
				}
				if (expired(g)) {
					throw ApiError.fail("物品已失效");
				}
				int before = m.containsKey(g) ? m.get(g) : 0;
				if (count < 1 || g.nums < before + count) {
					throw ApiError.fail("物品数量不足");
				}
				m.put(g, before + count);
			}
		}
		if (m.isEmpty()) {
			throw ApiError.fail("请选择物品");
		}
		return m;
	}

	/** One storehouse stack as GoodListInfo._Goods. */
	static Map<String, Object> goods(Db db, Db.UserGoods g) {
		JsonObject k = db.kind(g.kindId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_goods_id", g.id);
		m.put("goods_id", g.kindId);
		m.put("number", g.number);
		m.put("nums", String.valueOf(g.nums));
		m.put("name", Db.s(k, "name"));
		m.put("goods_name", Db.s(k, "name"));
		m.put("intro", Db.s(k, "intro"));
		m.put("mod_file", Db.s(k, "img"));
		m.put("code", Db.s(k, "code"));
		m.put("is_lock", g.locked ? "1" : "0");
		m.put("is_valid", expired(g) ? "0" : "1");
		m.put("is_combine", combinable(db, g.kindId) ? "1" : "0");
		m.put("is_has_expiry", g.expiresAt != 0 ? "1" : "0");
		m.put("date_begin", Db.day(g.obtainedAt));
		m.put("date_end", g.expiresAt != 0 ? Db.day(g.expiresAt) : null);
		m.put("weburl", Db.s(k, "weburl"));
		m.put("store_id", Db.s(k, "storeId"));
		m.put("level", "5");
		m.put("goods_use_url", Db.s(k, "useUrl"));
		m.put("award_gold_nums", "jbk".equals(Db.s(k, "code")) ? Db.s(k, "value") : "0");
		return m;
	}

	static boolean combinable(Db db, String kindId) {
		for (JsonElement e : db.arr("groups")) {
			for (JsonElement m : e.getAsJsonObject().getAsJsonArray("materials")) {
				if (kindId.equals(Db.s(m.getAsJsonObject(), "goodsId"))) {
					return true;
				}
			}
		}
		return false;
	}
}
