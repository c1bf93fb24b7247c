// Stand-in for the app's backend: friends and friend requests, nearby users, search, phone-book
// matching, rankings, messages, and the card wallet.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

final class SocialApi {
	private SocialApi() {
	}

	static void register(StubServer s) {
		Db db = s.db();
		s.route("api/social/friendApply", r -> {
			Db.User u = r.user();
			Db.User t = db.byId(r.need("targetId", "参数错误"));
			if (t == null) {
				throw ApiError.fail("用户不存在");
			}
			if (t == u) {
				throw ApiError.fail("不能添加自己为好友");
			}
			if (u.friends.contains(t.id)) {
				throw ApiError.fail("你们已经是好友了");
			}
			for (Db.FriendRequest q : db.requests) {
				if (q.fromId.equals(u.id) && q.toId.equals(t.id) && "0".equals(q.state)) {
					throw ApiError.fail("已发送过好友申请，请等待对方处理");
				}
			}
			Db.FriendRequest q = new Db.FriendRequest();
			q.id = db.nextId();
			q.fromId = u.id;
			q.toId = t.id;
			db.requests.add(q);
			db.message(t, "好友申请", u.nickName + " 申请添加你为好友");
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/social/friendApplyList", r -> {
			Db.User u = r.user();
			List<Object> l = new ArrayList<>();
			for (Db.FriendRequest q : db.requests) {
				Db.User f = db.byId(q.fromId);
				if (q.toId.equals(u.id) && "0".equals(q.state) && f != null) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", q.id);
					m.put("userId", f.id);
					m.put("headImg", f.headImg);
					m.put("nickName", f.nickName);
					l.add(m);
				}
			}
			return l;
		});
		s.route("api/social/friendEdit", r -> {
			Db.User u = r.user();
			String id = r.need("applyId", "参数错误");
			String type = r.need("type", "参数错误");
			Db.FriendRequest q = null;
			for (Db.FriendRequest x : db.requests) {
				if (x.id.equals(id)) {
					q = x;
				}
			}
			if (q == null || !q.toId.equals(u.id)) {
				throw ApiError.fail("申请不存在");
			}
			if (!"0".equals(q.state)) {
				throw ApiError.fail("该申请已处理");
			}
			if (!"1".equals(type) && !"2".equals(type)) {
				throw ApiError.fail("参数错误");
			}
			q.state = type;
			Db.User f = db.byId(q.fromId);
			if ("1".equals(type)) {
				u.friends.add(f.id);
				f.friends.add(u.id);
				db.message(f, "好友申请", u.nickName + " 同意了你的好友申请");
			} else {
				db.message(f, "好友申请", u.nickName + " 拒绝了你的好友申请");
			}
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/social/friendDel", r -> {
			Db.User u = r.user();
			String id = r.need("friend_id", "参数错误");
			if (!u.friends.contains(id)) {
				throw ApiError.fail("对方不是你的好友");
			}
			u.friends.remove(id);
			Db.User f = db.byId(id);
			if (f != null) {
				f.friends.remove(u.id);
			}
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/social/myFriend", r -> {
			Db.User u = r.user();
			List<Object> l = new ArrayList<>();
			for (String id : u.friends) {
				l.add(person(u, db.byId(id)));
			}
			return l;
		});
		s.route("api/social/nearBy", r -> {
			Db.User u = r.user();
			MapApi.place(r, u);
			List<Db.User> near = new ArrayList<>();
			double radius = db.cfg("nearbyMetres", 5000);
			for (Db.User o : db.users) {
				if (o != u && !Double.isNaN(o.lat) && !Double.isNaN(u.lat)
						&& Db.distance(u.lat, u.lng, o.lat, o.lng) <= radius) {
					near.add(o);
				}
			}
			near.sort(Comparator.comparingDouble(o -> Db.distance(u.lat, u.lng, o.lat, o.lng)));
			List<Object> l = new ArrayList<>();
			for (Db.User o : near) {
				l.add(person(u, o));
			}
			return l;
		});
		s.route("api/social/userInfo", r -> {
			r.user();
			Db.User o = db.byId(r.need("user_id", "参数错误"));
			if (o == null) {
				throw ApiError.fail("用户不存在");
			}
			return AccountApi.profile(db, o, false);
		});
		s.route("api/social/friendSearch", r -> {
			Db.User u = r.user();
			String q = r.need("search", "请输入搜索号码");
			List<Object> all = new ArrayList<>();
			for (Db.User o : db.users) {
				if (o != u && (o.phone != null && o.phone.contains(q) || o.nickName.contains(q))) {
					all.add(AccountApi.profile(db, o, false));
				}
			}
			return MapApi.page(all, r, 20);
		});
		s.route("api/social/contactUsers", r -> {
			Db.User u = r.user();
			List<Object> l = new ArrayList<>();
			String json = r.p("json");
			if (json == null || json.trim().isEmpty()) {
				return l;
			}
			for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
				String phone = e.isJsonObject() ? Db.s(e.getAsJsonObject(), "phone") : e.getAsString();
				String digits = phone.replaceAll("[^0-9]", "");
				if (digits.startsWith("86") && digits.length() == 13) {
					digits = digits.substring(2);
				}
				Db.User o = db.byPhone(digits);
				if (o != null && o != u) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", o.id);
					m.put("phone", phone);
					m.put("nickName", o.nickName);
					m.put("headImg", o.headImg);
					m.put("isFriend", u.friends.contains(o.id) ? "1" : "0");
					l.add(m);
				}
			}
			return l;
		});
		ToIntFunction<Db.User> goods = db::goodsCount;
		ToIntFunction<Db.User> coins = x -> x.coin;
		s.route("api/social/myGoodsSort", r -> myRank(db, r.user(), goods));
		s.route("api/social/myCoinSort", r -> myRank(db, r.user(), coins));
		s.route("api/social/friendGoodsSort", r -> ranking(db, r.user(), goods, true));
		s.route("api/social/worldGoodsSort", r -> ranking(db, r.user(), goods, false));
		s.route("api/social/friendCoinSort", r -> ranking(db, r.user(), coins, true));
		s.route("api/social/worldCoinSort", r -> ranking(db, r.user(), coins, false));

		// messages
		s.route("api/home/getUserMsgList", r -> {
			Db.User u = r.user();
			List<Object> all = new ArrayList<>();
			for (int i = db.messages.size() - 1; i >= 0; i--) {
				Db.Message m = db.messages.get(i);
				if (m.userId.equals(u.id)) {
					all.add(msg(m));
				}
			}
			return MapApi.page(all, r, 20);
		});
		s.route("api/home/getUserIsReadCount", r -> {
			Db.User u = r.user();
			int n = 0;
			for (Db.Message m : db.messages) {
				if (m.userId.equals(u.id) && !m.read) {
					n++;
				}
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("count", n);
			return m;
		});
		s.route("api/home/delNotifyDetail", r -> {
			Db.Message m = ownMsg(db, r.user(), r.need("id", "参数错误"));
			db.messages.remove(m);
			return new LinkedHashMap<String, Object>();
		});
		s.route("v5/msg/read", r -> {
			Db.Message m = ownMsg(db, r.user(), r.need("msg_id", "参数错误"));
			m.read = true;
			return "";
		});
		s.route("v5/msg/check", r -> {
			Db.User u = r.user();
			boolean has = false;
			for (Db.Message m : db.messages) {
				has |= m.userId.equals(u.id) && !m.read;
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("is_has", has ? "1" : "0");
			return m;
		});

		// card wallet
		s.route("api/store/cate", r -> {
			List<Object> l = new ArrayList<>();
			for (JsonElement e : db.arr("cardTypes")) {
				l.add(e);
			}
			return l;
		});
		s.route("api/store/cards", r -> {
			Db.User u = r.user();
			return cards(db, u, u, r.p("storeType"));
		});
		s.route("v5/friend/cards", r -> {
			Db.User u = r.user();
			return cards(db, friend(db, u, r.p("friend_id")), u, null);
		});
		s.route("v5/friend/store-type", r -> {
			Db.User f = friend(db, r.user(), r.p("friend_id"));
			List<Object> l = new ArrayList<>();
			for (JsonElement e : db.arr("cardTypes")) {
				String code = Db.s(e.getAsJsonObject(), "code");
				for (String c : f.cards) {
					if (code.equals(Db.s(Db.find(db.arr("cards"), "id", c), "storeType"))) {
						l.add(e);
						break;
					}
				}
			}
			return l;
		});
		s.route("v5/user/copy-card", r -> {
			Db.User u = r.user();
			String id = r.need("friend_card_id", "参数错误");
			if (Db.find(db.arr("cards"), "id", id) == null) {
				throw ApiError.fail("会员卡不存在");
			}
			if (u.cards.contains(id)) {
				throw ApiError.fail("你已拥有该会员卡");
			}
			boolean friendHas = false;
			for (String f : u.friends) {
				friendHas |= db.byId(f).cards.contains(id);
			}
			if (!friendHas) {
				throw ApiError.fail("只能复制好友的会员卡");
			}
			u.cards.add(id);
			return "";
		});
		s.route("v5/store/rmd-friend", r -> {
			Db.User u = r.user();
			String card = r.need("user_card_id", "参数错误");
			List<Object> l = new ArrayList<>();
			for (String id : u.friends) {
				Db.User f = db.byId(id);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("user_id", f.id);
				m.put("user_card_id", card);
				m.put("is_has_card", f.cards.contains(card) ? "1" : "0");
				m.put("headimgurl", r.base + "/mkm/api/common/download?id=" + f.headImg);
				m.put("nickname", f.nickName);
				l.add(m);
			}
			return l;
		});
		s.route("v5/store/rmd-card", r -> {
			Db.User u = r.user();
			String card = r.need("user_card_id", "参数错误");
			if (!u.cards.contains(card)) {
				throw ApiError.fail("你没有该会员卡");
			}
			List<String> to = StorehouseApi.friendList(db, u, r.p("friend_json"), false);
			for (String id : to) {
				Db.Message m = new Db.Message();
				m.id = db.nextId();
				m.userId = id;
				m.title = "会员卡推荐";
				m.content = u.nickName + " 向你推荐了 " + Db.s(Db.find(db.arr("cards"), "id", card), "name");
				m.cardId = card;
				m.fromId = u.id;
				db.messages.add(m);
			}
			return said("推荐成功");
		});
		s.route("v5/msg/rconfirm", r -> {
			Db.User u = r.user();
			Db.Message m = recommendation(db, u, r.p("msg_id"));
			m.state = "1";
			m.read = true;
			u.cards.add(m.cardId);
			return said("已领取会员卡");
		});
		s.route("v5/msg/rrefuse", r -> {
			Db.User u = r.user();
			Db.Message m = recommendation(db, u, r.p("msg_id"));
			m.state = "2";
			m.read = true;
			return said("已拒绝该推荐");
		});
	}

	/** A success answer whose msg the app shows to the user. */
	static StubServer.Answer said(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("msg", msg);
		return new StubServer.Answer("", m);
	}

	static Db.Message ownMsg(Db db, Db.User u, String id) throws ApiError {
		for (Db.Message m : db.messages) {
			if (m.id.equals(id) && m.userId.equals(u.id)) {
				return m;
			}
		}
		throw ApiError.fail("消息不存在");
	}

	static Db.Message recommendation(Db db, Db.User u, String id) throws ApiError {
		Db.Message m = ownMsg(db, u, id == null ? "" : id);
		if (m.cardId == null) {
			throw ApiError.fail("消息不存在");
		}
		if (!"0".equals(m.state)) {
			throw ApiError.fail("该推荐已处理");
		}
		return m;
	}

	static Db.User friend(Db db, Db.User u, String id) throws ApiError {
		if (id == null || !u.friends.contains(id)) {
			throw ApiError.fail("对方不是你的好友");
		}
		return db.byId(id);
	}

	/** NearByPersonInfo of another user as seen by u. */
	static Map<String, Object> person(Db.User u, Db.User o) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", o.id);
		m.put("headImg", o.headImg);
		m.put("nickName", o.nickName);
		m.put("account", o.phone);
		m.put("isFriend", u.friends.contains(o.id) ? "1" : "0");
		m.put("distance", Double.isNaN(u.lat) || Double.isNaN(o.lat) ? ""
				: String.valueOf(Math.round(Db.distance(u.lat, u.lng, o.lat, o.lng))));
		return m;
	}

	static Map<String, Object> msg(Db.Message m) {
		Map<String, Object> x = new LinkedHashMap<>();
		x.put("id", m.id);
		x.put("title", m.title);
		x.put("content", m.content);
		x.put("createTime", Db.time(m.at));
		x.put("isRead", m.read ? "1" : "0");
		return x;
	}

	/** Users ordered by a measure (ties: earlier account first); friends = u and u's friends only. */
	static List<Db.User> ordered(Db db, Db.User u, ToIntFunction<Db.User> f, boolean friends) {
		List<Db.User> l = new ArrayList<>();
		for (Db.User o : db.users) {
			if (!friends || o == u || u.friends.contains(o.id)) {
				l.add(o);
			}
		}
		l.sort((a, b) -> Integer.compare(f.applyAsInt(b), f.applyAsInt(a)));
		return l;
	}

	static List<Object> ranking(Db db, Db.User u, ToIntFunction<Db.User> f, boolean friends) {
		List<Object> l = new ArrayList<>();
		List<Db.User> o = ordered(db, u, f, friends);
		for (int i = 0; i < o.size(); i++) {
			Db.User x = o.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("userId", x.id);
			m.put("headImg", x.headImg);
			m.put("nickName", x.nickName);
			m.put("num", String.valueOf(f.applyAsInt(x)));
			m.put("sort", String.valueOf(i + 1));
			m.put("isFriend", u.friends.contains(x.id) ? "1" : "0");
			l.add(m);
		}
		return l;
	}

	static Map<String, Object> myRank(Db db, Db.User u, ToIntFunction<Db.User> f) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("headImg", u.headImg);
		m.put("num", String.valueOf(f.applyAsInt(u)));
		m.put("friendSort", String.valueOf(ordered(db, u, f, true).indexOf(u) + 1));
		m.put("worldSort", String.valueOf(ordered(db, u, f, false).indexOf(u) + 1));
		return m;
	}

	/** owner's cards as CardInfo; is_has = whether viewer holds that card. */
	static List<Object> cards(Db db, Db.User owner, Db.User viewer, String storeType) {
		List<Object> l = new ArrayList<>();
		for (String id : owner.cards) {
			JsonObject c = Db.find(db.arr("cards"), "id", id);
			if (c == null || storeType != null && !storeType.isEmpty() && !storeType.equals(Db.s(c, "storeType"))) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", id);
			m.put("storeId", Db.s(c, "storeId"));
			m.put("name", Db.s(c, "name"));
			m.put("address", Db.s(c, "address"));
			m.put("number", String.format("%08d", Integer.parseInt(owner.id)) + id);
			m.put("logo", Db.s(c, "logo"));
			m.put("storeTypeName", Db.s(c, "storeTypeName"));
			m.put("is_has", viewer.cards.contains(id) ? "1" : "0");
			l.add(m);
		}
		return l;
	}
}
