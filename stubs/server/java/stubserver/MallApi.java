// Stand-in for the app's backend: the gold mall (banners, categories, goods, addresses, orders,
// payment orders), the coin log and a store's purchase history (bills).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MallApi {
	private MallApi() {
	}

	static void register(StubServer s) {
		Db db = s.db();
		s.route("api/common/focus", r -> {
			String loc = r.p("location");
			List<Object> l = new ArrayList<>();
			for (JsonElement e : db.obj("mall").getAsJsonArray("banners")) {
				if (loc == null || loc.equals(Db.s(e.getAsJsonObject(), "location"))) {
					l.add(e);
				}
			}
			return l;
		});
		s.route("api/mall/cate", r -> {
			List<Object> l = new ArrayList<>();
			for (JsonElement e : db.obj("mall").getAsJsonArray("categories")) {
				l.add(e);
			}
			return l;
		});
		s.route("api/mall/goods", r -> {
			String cate = r.p("cateCode");
			List<Object> all = new ArrayList<>();
			for (JsonElement e : db.obj("mall").getAsJsonArray("goods")) {
				JsonObject g = e.getAsJsonObject();
				if (cate == null || cate.isEmpty() || cate.equals(Db.s(g, "cateCode"))) {
					all.add(goods(g));
				}
			}
			return MapApi.page(all, r, 10);
		});
		s.route("api/mall/goodsDetail", r -> {
			JsonObject g = mallGoods(db, r.need("id", "参数错误"));
			Map<String, Object> m = goods(g);
			m.put("info", Db.s(g, "info"));
			m.put("cateCode", Db.s(g, "cateCode"));
			return m;
		});
		s.route("api/home/coinLog", r -> {
			Db.User u = r.user();
			List<Object> all = new ArrayList<>();
			for (int i = db.coinLog.size() - 1; i >= 0; i--) {
				Db.CoinLog c = db.coinLog.get(i);
				if (c.userId.equals(u.id)) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("info", c.info);
					m.put("type", c.num >= 0 ? "1" : "2");
					m.put("num", String.valueOf(Math.abs(c.num)));
					m.put("createTime", Db.time(c.at));
					all.add(m);
				}
			}
			return MapApi.page(all, r, 20);
		});
		s.route("api/mall/userAddressList", r -> {
			Db.User u = r.user();
			List<Object> l = new ArrayList<>();
			for (Db.Address a : db.addresses) {
				if (a.userId.equals(u.id) && a.area != null) {
					l.add(address(a));
				}
			}
			return l;
		});
		s.route("api/mall/addUserAddress", r -> {
			Db.User u = r.user();
			String name = r.need("name", "请输入收货人");
			String phone = AccountApi.phone(r);
			String area = r.need("area", "请选择所在地区");
			String addr = r.need("address", "请输入详细地址");
			Db.Address a;
			String id = r.p("id");
			if (id != null && !id.isEmpty()) {
				a = ownAddress(db, u, id);
			} else {
				a = new Db.Address();
				a.id = db.nextId();
				a.userId = u.id;
				a.isDefault = mallAddresses(db, u).isEmpty();
				db.addresses.add(a);
			}
			a.name = name;
			a.phone = phone;
			a.area = area;
			a.address = addr;
			if ("1".equals(r.p("isDefault"))) {
				setDefault(db, u, a);
			}
			return address(a);
		});
		s.route("api/mall/defaultUserAddress", r -> {
			Db.User u = r.user();
			Db.Address a = ownAddress(db, u, r.need("id", "参数错误"));
			setDefault(db, u, a);
			return address(a);
		});
		s.route("api/mall/delUserAddress", r -> {
			Db.User u = r.user();
			Db.Address a = ownAddress(db, u, r.need("id", "参数错误"));
			db.addresses.remove(a);
			List<Db.Address> left = mallAddresses(db, u);
			if (a.isDefault && !left.isEmpty()) {
				left.get(0).isDefault = true;
			}
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/mall/addOrder", r -> {
			Db.User u = r.user();
			JsonObject g = mallGoods(db, r.need("id", "参数错误"));
			int num = r.intP("num", 0);
			if (num < 1) {
				throw ApiError.fail("购买数量不正确");
			}
			int stock = Integer.parseInt(Db.s(g, "total"));
			if (num > stock) {
				throw ApiError.fail("库存不足");
			}
			String payType = r.need("payType", "请选择支付方式");
			Db.Address a = ownAddress(db, u, r.need("addressId", "请选择收货地址"));
			String gp = Db.s(g, "payType");
			// Goods of pay type "3" cost either the coins or the cash, as the buyer pays.
			int coin = "2".equals(gp) || "3".equals(gp) && !"0".equals(payType) ? 0 : Integer.parseInt(Db.s(g, "coin")) * num;
			double cash = "1".equals(gp) || "3".equals(gp) && "0".equals(payType) ? 0 : Double.parseDouble(Db.s(g, "price")) * num;
			if ("0".equals(payType) && cash > 0) {
				throw ApiError.fail("该商品需要现金支付");
			}
			if (!"0".equals(payType) && cash <= 0) {
				throw ApiError.fail("该商品仅支持金币支付");
			}
			if (!"0".equals(payType) && !"1".equals(payType) && !"2".equals(payType)) {
				throw ApiError.fail("不支持的支付方式");
			}
			if (u.coin < coin) {
				throw ApiError.fail("金币不足");
			}
			Db.Order o = new Db.Order();
			o.id = db.nextId();
			o.userId = u.id;
			o.code = "MO" + System.currentTimeMillis() + o.id;
			o.goodsId = Db.s(g, "id");
			o.payType = payType;
			o.num = num;
			o.coin = coin;
			o.cash = String.format("%.2f", cash);
			o.shipUser = a.name;
			o.shipPhone = a.phone;
			o.shipAddress = a.area + a.address;
			g.addProperty("total", String.valueOf(stock - num));
			if (cash > 0) {
				o.state = "1";
			} else {
				db.spendCoins(u, coin, "兑换" + Db.s(g, "name"));
				o.state = "2";
			}
			db.orders.add(o);
			return payInfo(r, o);
		});
		s.route("api/mall/toPay", r -> {
			Db.User u = r.user();
			Db.Order o = ownOrder(db, u, r.p("id"));
			if (!"1".equals(o.state)) {
				throw ApiError.fail("订单无需支付");
			}
			String platform = r.p("platform");
			if (!"1".equals(platform) && !"2".equals(platform)) {
				throw ApiError.fail("不支持的支付方式");
			}
			o.payType = platform;
			return payInfo(r, o);
		});
		s.route("api/mall/payNotify", r -> {
			// The payment platform's notice for a paid order (out_trade_no = the order code).
			String code = r.p("out_trade_no") != null ? r.p("out_trade_no") : r.p("id");
			Db.Order o = null;
			for (Db.Order x : db.orders) {
				if (x.code.equals(code)) {
					o = x;
				}
			}
			if (o == null) {
				throw ApiError.fail("订单不存在");
			}
			if (!"TRADE_SUCCESS".equals(r.p("trade_status")) && !"TRADE_FINISHED".equals(r.p("trade_status"))) {
				throw ApiError.fail("订单未支付");
			}
			if (!"1".equals(o.state)) {
				throw ApiError.fail("订单无需支付");
			}
			Db.User u = db.byId(o.userId);
			db.spendCoins(u, o.coin, "兑换" + Db.s(mallGoods(db, o.goodsId), "name"));
			o.state = "2";
			return order(db, o);
		});
		s.route("api/mall/orderList", r -> {
			Db.User u = r.user();
			List<Object> all = new ArrayList<>();
			for (int i = db.orders.size() - 1; i >= 0; i--) {
				Db.Order o = db.orders.get(i);
				if (o.userId.equals(u.id)) {
					all.add(order(db, o));
				}
			}
			return MapApi.page(all, r, 10);
		});
		s.route("api/mall/orderDetail", r -> order(db, ownOrder(db, r.user(), r.p("id"))));
		s.route("api/mall/orderEdit", r -> {
			Db.User u = r.user();
			Db.Order o = ownOrder(db, u, r.p("id"));
			String type = r.need("type", "参数错误");
			if ("3".equals(type)) {
				if (!"3".equals(o.state)) {
					throw ApiError.fail("订单尚未发货，无法确认收货");
				}
				o.state = "4";
			} else if ("-1".equals(type)) {
				if (!"1".equals(o.state)) {
					throw ApiError.fail("订单无法取消");
				}
				o.state = "-1";
				JsonObject g = mallGoods(db, o.goodsId);
				g.addProperty("total", String.valueOf(Integer.parseInt(Db.s(g, "total")) + o.num));
			} else {
				throw ApiError.fail("参数错误");
			}
			return order(db, o);
		});
		s.route("v5/store/purchase-history", r -> {
			// BillInfo rows of the caller's paid orders at one store, newest first: each goods
			// bought and, as code "jb", the coins paid.
			Db.User u = r.user();
			JsonObject sh = ShopApi.shopById(db, r.need("store_id", "参数错误"));
			List<Object> all = new ArrayList<>();
			for (int i = db.shopOrders.size() - 1; i >= 0; i--) {
				Db.ShopOrder o = db.shopOrders.get(i);
				if (!o.paid || !o.userId.equals(u.id) || !o.shopId.equals(Db.s(sh, "shop_id"))) {
					continue;
				}
				for (JsonElement e : new JsonParser().parse(o.fromVal).getAsJsonArray()) {
					JsonObject x = e.getAsJsonObject();
					JsonObject p = ShopApi.productById(db, Db.s(x, "good_id"));
					all.add(bill(Db.s(p, "good_id"), o.at, Db.s(p, "pic"), Db.s(p, "name"), Db.s(x, "amount")));
				}
				if (o.goldTotal > 0) {
					JsonObject k = db.kind(Db.s(db.config, "coinKind"));
					all.add(bill("jb", o.at, r.base + "/mkm/api/common/download?id=" + Db.s(k, "img"), Db.s(k, "name"),
							String.valueOf(o.goldTotal)));
				}
			}
			return MapApi.page(all, r, 20);
		});
	}

	static Map<String, Object> bill(String code, long at, String modFile, String fromName, String nums) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("created_at", Db.time(at));
		m.put("mod_file", modFile);
		m.put("from_name", fromName);
		m.put("nums", nums);
		return m;
	}

	static JsonObject mallGoods(Db db, String id) throws ApiError {
		JsonObject g = Db.find(db.obj("mall").getAsJsonArray("goods"), "id", id);
		if (g == null) {
			throw ApiError.fail("商品不存在");
		}
		return g;
	}

	/** GoodsListInfo. */
	static Map<String, Object> goods(JsonObject g) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[]{"id", "img", "name", "code", "total", "payType", "coin", "price"}) {
			m.put(k, Db.s(g, k));
		}
		return m;
	}

	static List<Db.Address> mallAddresses(Db db, Db.User u) {
		List<Db.Address> l = new ArrayList<>();
		for (Db.Address a : db.addresses) {
			if (a.userId.equals(u.id) && a.area != null) {
				l.add(a);
			}
		}
		return l;
	}

	static Db.Address ownAddress(Db db, Db.User u, String id) throws ApiError {
		for (Db.Address a : db.addresses) {
			if (a.id.equals(id) && a.userId.equals(u.id)) {
				return a;
			}
		}
		throw ApiError.fail("地址不存在");
	}

	static void setDefault(Db db, Db.User u, Db.Address a) {
		for (Db.Address x : mallAddresses(db, u)) {
			x.isDefault = x == a;
		}
	}

	static Map<String, Object> address(Db.Address a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", a.id);
		m.put("name", a.name);
		m.put("phone", a.phone);
		m.put("area", a.area);
		m.put("address", a.address);
		m.put("isDefault", a.isDefault ? "1" : "0");
		return m;
	}

	static Db.Order ownOrder(Db db, Db.User u, String id) throws ApiError {
		for (Db.Order o : db.orders) {
			if ((o.id.equals(id) || o.code.equals(id)) && o.userId.equals(u.id)) {
				return o;
			}
		}
		throw ApiError.fail("订单不存在");
	}

	static Map<String, Object> payInfo(Req r, Db.Order o) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", o.code);
		m.put("money", o.cash);
		m.put("backUrl", r.base + "/mkm/api/mall/payNotify");
		return m;
	}

	static Map<String, Object> order(Db db, Db.Order o) {
		JsonObject g = Db.find(db.obj("mall").getAsJsonArray("goods"), "id", o.goodsId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", o.id);
		m.put("goodsImg", Db.s(g, "img"));
		m.put("goodsName", Db.s(g, "name"));
		m.put("code", o.code);
		m.put("state", o.state);
		m.put("goodsPayType", Db.s(g, "payType"));
		m.put("coin", String.valueOf(o.coin));
		m.put("cash", o.cash);
		m.put("num", String.valueOf(o.num));
		m.put("shipUser", o.shipUser);
		m.put("shipAddress", o.shipAddress);
		m.put("shipPhone", o.shipPhone);
		return m;
	}
}
