// Stand-in for the app's backend: the store under …/index.php/shop/ (ads, home, product lists,
// details, favourites, cart, addresses, shops, orders paid in coins).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopApi {
	private ShopApi() {
	}

	static void register(StubServer s) {
		Db db = s.db();
		s.route("shop/pic/ad-list", r -> {
			List<Object> l = new ArrayList<>();
			for (JsonElement e : shop(db).getAsJsonArray("ads")) {
				l.add(e);
			}
			return l;
		});
		s.route("shop/product/home", r -> {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> types = new ArrayList<>();
			for (JsonElement e : shop(db).getAsJsonArray("types")) {
				types.add(e);
			}
			m.put("type", types);
			List<Object> rush = new ArrayList<>(), vip = new ArrayList<>();
			List<Object> hot = new ArrayList<>();
			for (JsonObject p : products(db)) {
				if ("1".equals(Db.s(p, "is_rush"))) {
					rush.add(product(db, p));
				}
				if ("1".equals(Db.s(p, "is_vip"))) {
					vip.add(product(db, p));
				}
			}
			List<JsonObject> bySales = products(db);
			bySales.sort(Comparator.comparingInt((JsonObject p) -> sales(db, p)).reversed());
			for (JsonObject p : bySales) {
				hot.add(product(db, p));
			}
			if (rush.size() > 1 || vip.size() > 1) {
				// Several rush or VIP goods on offer: the list form, every section a list.
				m.put("rush", rush);
				m.put("vip", vip);
			} else {
				// The usual form: rush and vip each one item, or null.
				m.put("rush", rush.isEmpty() ? null : rush.get(0));
				m.put("vip", vip.isEmpty() ? null : vip.get(0));
			}
			m.put("hot", hot);
			return m;
		});
		s.route("shop/product/good-list", r -> {
			String type = r.p("from_val");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject p : products(db)) {
				if (type == null || type.isEmpty() || type.equals(Db.s(p, "type_id"))) {
					l.add(p);
				}
			}
			String key = r.p("sort_key"), val = r.p("sort_val");
			if ("price".equals(key)) {
				l.sort(Comparator.comparingInt(p -> Integer.parseInt(Db.s(p, "gold_price"))));
			} else if ("sale".equals(key)) {
				l.sort(Comparator.comparingInt(p -> sales(db, p)));
			}
			// Sales: "1" (or "") most sold first, "2" least; price: "1" cheapest first, "2" dearest.
			if ("sale".equals(key) && !"2".equals(val) || "price".equals(key) && "2".equals(val)) {
				java.util.Collections.reverse(l);
			}
			List<Object> all = new ArrayList<>();
			for (JsonObject p : l) {
				all.add(product(db, p));
			}
			return new StubServer.Answer(MapApi.page(all, r, 20),
					Collections.<String, Object>singletonMap("totalval", String.valueOf(all.size())));
		});
		s.route("shop/product/rush-list", r -> {
			List<Object> all = new ArrayList<>();
			for (JsonObject p : products(db)) {
				if ("1".equals(Db.s(p, "is_rush"))) {
					all.add(product(db, p));
				}
			}
			return MapApi.page(all, r, 20);
		});
		s.route("shop/product/hot-list", r -> {
			List<JsonObject> l = products(db);
			l.sort(Comparator.comparingInt((JsonObject p) -> sales(db, p)).reversed());
			List<Object> all = new ArrayList<>();
			for (JsonObject p : l) {
				all.add(product(db, p));
			}
			Map<String, Object> extra = new LinkedHashMap<>();
			extra.put("totalval", String.valueOf(all.size()));
			extra.put("message", "");
			return new StubServer.Answer(MapApi.page(all, r, 10), extra);
		});
		s.route("shop/product/good-detail", r -> {
			JsonObject p = productById(db, r.p("good_id"));
			Map<String, Object> m = product(db, p);
			Db.User u = r.userOrNull();
			String fav = u == null ? null : favs(db, u).get(Db.s(p, "good_id"));
			m.put("pics", p.getAsJsonArray("pics"));
			m.put("detail", Db.s(p, "detail"));
			m.put("comments", p.has("comments") ? p.getAsJsonArray("comments") : new JsonArray());
			m.put("is_collected", fav != null ? "1" : "0");
			m.put("collection_id", fav == null ? "" : fav);
			m.put("is_active", "1");
			return m;
		});
		s.route("shop/collect/add", r -> {
			Db.User u = r.user();
			JsonObject p = productById(db, r.p("good_id"));
			Map<String, String> f = favs(db, u);
			if (f.containsKey(Db.s(p, "good_id"))) {
				throw ApiError.fail("已收藏");
			}
			String id = db.nextId();
			f.put(Db.s(p, "good_id"), id);
			return id;
		});
		s.route("shop/collect/del", r -> {
			Db.User u = r.user();
			String ids = r.need("collection_id", "参数错误");
			Map<String, String> f = favs(db, u);
			int removed = 0;
			for (JsonElement e : new JsonParser().parse(ids).getAsJsonArray()) {
				if (f.values().remove(e.getAsString())) {
					removed++;
				}
			}
			if (removed == 0) {
				throw ApiError.fail("收藏不存在");
			}
			return "";
		});
		s.route("shop/shopping/add", r -> {
			Db.User u = r.user();
			JsonObject p = productById(db, r.p("good_id"));
			int amount = r.intP("amount", 0);
			if (amount < 1) {
				throw ApiError.fail("数量不正确");
			}
			db.carts.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).merge(Db.s(p, "good_id"), amount, Integer::sum);
			return "";
		});
		s.route("shop/product/info", r -> {
			Db.User u = r.user();
			JsonObject p = productById(db, r.p("good_id"));
			JsonObject sh = shopById(db, Db.s(p, "shop_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("coins", String.valueOf(u.coin));
			m.put("name", Db.s(sh, "name"));
			m.put("pic", Db.s(p, "pic"));
			m.put("merchant", Db.s(sh, "shop_id"));
			m.put("tel", Db.s(sh, "tel"));
			m.put("good_id", Db.s(p, "good_id"));
			m.put("good_name", Db.s(p, "name"));
			m.put("gold_price", Db.s(p, "gold_price"));
			m.put("pro_price", Db.s(p, "promotion_price"));
			m.put("price", Db.s(p, "sale_price"));
			Db.Address a = null;
			for (Db.Address x : db.addresses) {
				if (x.userId.equals(u.id) && x.area == null && x.isDefault) {
					a = x;
				}
			}
			// With no default delivery address the store's own address (pick-up) is sent as text.
			m.put("address", a == null ? Db.s(sh, "address") : addressEntity(a));
			return m;
		});
		s.route("shop/address/add-list", r -> {
			Db.User u = r.user();
			List<Object> all = new ArrayList<>();
			for (Db.Address a : db.addresses) {
				if (a.userId.equals(u.id) && a.area == null) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("address_id", a.id);
					m.put("is_default", a.isDefault ? "1" : "0");
					m.put("receiver", a.name);
					m.put("phone", a.phone);
					m.put("province", a.province);
					m.put("city", a.cityName);
					m.put("district", a.district);
					m.put("street", a.street);
					m.put("address", a.address);
					m.put("lat", "0");
					m.put("lng", "0");
					all.add(m);
				}
			}
			return MapApi.page(all, r, 20);
		});
		s.route("shop/address/add", r -> {
			Db.User u = r.user();
			Db.Address a = new Db.Address();
			a.id = db.nextId();
			a.userId = u.id;
			a.name = r.need("receiver", "请输入联系人");
			a.phone = AccountApi.phone(r);
			a.address = r.need("address", "请输入地址");
			a.province = r.p("province") == null ? "" : r.p("province");
			a.cityName = r.p("city") == null ? "" : r.p("city");
			a.district = r.p("district") == null ? "" : r.p("district");
			a.street = r.p("street") == null ? "" : r.p("street");
			a.tag = r.p("tag") == null ? "" : r.p("tag");
			boolean first = true;
			for (Db.Address x : db.addresses) {
				first &= !(x.userId.equals(u.id) && x.area == null);
			}
			a.isDefault = first;
			db.addresses.add(a);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("address_id", a.id);
			return m;
		});
		s.route("shop/shop/shop-list", r -> {
			r.user();
			List<Object> all = new ArrayList<>();
			for (JsonElement e : shop(db).getAsJsonArray("shops")) {
				JsonObject o = e.getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<>();
				for (String k : new String[]{"shop_id", "name", "tips", "no_send_need", "send_bill"}) {
					m.put(k, Db.s(o, k));
				}
				all.add(m);
			}
			return MapApi.page(all, r, 20);
		});
		s.route("shop/order/order", r -> {
			Db.User u = r.user();
			JsonObject sh = shopById(db, r.need("shop_id", "请选择商家"));
			String addressId = r.p("address_id");
			if (addressId != null && !addressId.isEmpty() && !"0".equals(addressId)) {
				boolean ok = false;
				for (Db.Address a : db.addresses) {
					ok |= a.id.equals(addressId) && a.userId.equals(u.id);
				}
				if (!ok) {
					throw ApiError.fail("地址不存在");
				}
			}
			String payMode = r.p("pay_mode");
			if (!"1".equals(payMode) && !"2".equals(payMode) && !"3".equals(payMode)) {
				throw ApiError.fail("请选择支付方式");
			}
			String fromVal = r.need("from_val", "请选择商品");
			int gold = 0;
			double price = 0;
			Map<String, Integer> amounts = new HashMap<>();
			for (JsonElement e : new JsonParser().parse(fromVal).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				JsonObject p = productById(db, Db.s(o, "good_id"));
				if (!Db.s(sh, "shop_id").equals(Db.s(p, "shop_id"))) {
					throw ApiError.fail("商品不属于该商家");
				}
				int amount = Integer.parseInt(Db.s(o, "amount"));
				if (amount < 1) {
					throw ApiError.fail("购买数量不正确");
				}
				String limit = Db.s(p, "limit");
				if ("1".equals(Db.s(p, "is_rush")) && !limit.isEmpty() && !"0".equals(limit)
						&& bought(db, u, Db.s(p, "good_id")) + amount > Integer.parseInt(limit)) {
					throw ApiError.fail("超出限购数量");
				}
				gold += Integer.parseInt(Db.s(p, "gold_price")) * amount;
				price += Double.parseDouble(Db.s(p, "promotion_price")) * amount;
				amounts.merge(Db.s(p, "good_id"), amount, Integer::sum);
			}
			Db.ShopOrder o = new Db.ShopOrder();
			o.code = "SO" + System.currentTimeMillis() + db.nextId();
			o.userId = u.id;
			o.shopId = Db.s(sh, "shop_id");
			o.addressId = addressId;
			o.fromVal = fromVal;
			o.goldTotal = gold;
			o.price = String.valueOf(price);
			o.payMode = payMode;
			o.sendBill = r.p("send_bill");
			db.shopOrders.add(o);
			return StubServer.said(o.code, "下单成功");
		});
		s.route("shop/pay/account-pay-order", r -> {
			Db.User u = r.user();
			String code = r.need("order_code", "订单不存在");
			Db.ShopOrder o = null;
			for (Db.ShopOrder x : db.shopOrders) {
				if (x.code.equals(code) && x.userId.equals(u.id)) {
					o = x;
				}
			}
			if (o == null) {
				throw ApiError.fail("订单不存在");
			}
			if (o.paid) {
				throw ApiError.fail("订单已支付");
			}
			db.spendCoins(u, o.goldTotal, "商城购物");
			o.paid = true;
			for (JsonElement e : new JsonParser().parse(o.fromVal).getAsJsonArray()) {
				JsonObject x = e.getAsJsonObject();
				db.shopSold.merge(Db.s(x, "good_id"), Integer.parseInt(Db.s(x, "amount")), Integer::sum);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("address_id", o.addressId);
			return StubServer.said(m, "支付成功");
		});
	}

	static JsonObject shop(Db db) {
		return db.obj("shop");
	}

	static List<JsonObject> products(Db db) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : shop(db).getAsJsonArray("products")) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	static JsonObject productById(Db db, String id) throws ApiError {
		JsonObject p = Db.find(shop(db).getAsJsonArray("products"), "good_id", id);
		if (p == null) {
			throw ApiError.fail("商品不存在");
		}
		return p;
	}

	static JsonObject shopById(Db db, String id) throws ApiError {
		JsonObject p = Db.find(shop(db).getAsJsonArray("shops"), "shop_id", id);
		if (p == null) {
			throw ApiError.fail("商家不存在");
		}
		return p;
	}

	static int sales(Db db, JsonObject p) {
		Integer sold = db.shopSold.get(Db.s(p, "good_id"));
		return (p.has("sales") ? p.get("sales").getAsInt() : 0) + (sold == null ? 0 : sold);
	}

	static int bought(Db db, Db.User u, String goodId) {
		int n = 0;
		for (Db.ShopOrder o : db.shopOrders) {
			if (o.paid && o.userId.equals(u.id)) {
				for (JsonElement e : new JsonParser().parse(o.fromVal).getAsJsonArray()) {
					JsonObject x = e.getAsJsonObject();
					if (goodId.equals(Db.s(x, "good_id"))) {
						n += Integer.parseInt(Db.s(x, "amount"));
					}
				}
			}
		}
		return n;
	}

	static Map<String, String> favs(Db db, Db.User u) {
		return db.favourites.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
	}

	/** A product row (the fields Home_*Info, GoodListInfo and GoodsDetailsInfo share). */
	static Map<String, Object> product(Db db, JsonObject p) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[]{"good_id", "pic", "name", "volum", "number", "sale_price", "original_price",
				"promotion_price", "gold_price", "unit", "limit", "is_rush", "is_vip", "end_at"}) {
			m.put(k, p.has(k) ? Db.s(p, k) : null); // a field the record lacks goes out as null
		}
		m.put("number", String.valueOf(sales(db, p)));
		m.put("duration", "1".equals(Db.s(p, "is_rush")) ? secondsUntil(Db.s(p, "end_at")) : 0);
		return m;
	}

	/** Seconds from now until today's HH:mm:ss (0 if passed). */
	static long secondsUntil(String hms) {
		try {
			Calendar now = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			end.setTime(new SimpleDateFormat("HH:mm:ss").parse(hms));
			end.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			return Math.max(0, (end.getTimeInMillis() - now.getTimeInMillis()) / 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	static Map<String, Object> addressEntity(Db.Address a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", a.id);
		m.put("get_person", a.name);
		m.put("get_phone", a.phone);
		m.put("province", a.province);
		m.put("city", a.cityName);
		m.put("district", a.district);
		m.put("region", a.street);
		m.put("address", a.province + a.cityName + a.district + a.street + a.address);
		m.put("is_default", a.isDefault ? "1" : "0");
		m.put("uid", a.userId);
		m.put("tag", a.tag);
		m.put("lat", "0");
		m.put("lng", "0");
		m.put("status", "1");
		m.put("created_time", "");
		m.put("updated_time", "");
		return m;
	}
}
