// Stand-in for the app's backend: the start path's common calls, accounts (SMS codes, register,
// logins, third-party accounts, password reset), profile and settings.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
	private AccountApi() {
	}

	static void register(StubServer s) {
		Db db = s.db();
		s.route("api/common/loadingImg", r -> {
			JsonObject l = db.obj("loading");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("img", Db.s(l, "img"));
			m.put("url", Db.s(l, "url"));
			return m;
		});
		s.route("api/common/appVerion", r -> {
			JsonObject v = db.obj("appVersion");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("version", db.appVersion);
			m.put("url", Db.s(v, "url"));
			m.put("info", Db.s(v, "info"));
			m.put("isFlag", Db.s(v, "isFlag"));
			return m;
		});
		s.route("api/account/getMobileMsg", r -> {
			String phone = phone(r);
			String type = r.need("type", "参数错误");
			Db.User u = db.byPhone(phone);
			if ("1".equals(type) && u != null) {
				throw ApiError.fail("该手机号已注册");
			}
			if ("2".equals(type) && u == null) {
				throw ApiError.fail("该手机号未注册");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", db.issueCode(phone, type));
			return m;
		});
		s.route("api/account/regist", r -> {
			String phone = phone(r);
			String pwd = r.need("password", "请输入密码");
			if (db.byPhone(phone) != null) {
				throw ApiError.fail("该手机号已注册");
			}
			db.checkCode(phone, "1", r.p("code"));
			Db.User u = db.createUser(phone, pwd);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("isComplete", u.isComplete() ? "1" : "0");
			m.put("token", u.token);
			m.put("userid", u.id);
			m.put("deviceType", r.p("deviceType"));
			m.put("deviceid", r.p("deviceid"));
			return m;
		});
		s.route("api/account/loginByPwd", r -> {
			String phone = phone(r);
			String pwd = r.need("password", "请输入密码");
			Db.User u = db.byPhone(phone);
			if (u == null) {
				throw ApiError.fail("该手机号未注册");
			}
			if (!pwd.equals(u.password)) {
				throw ApiError.fail("密码错误");
			}
			return login(u);
		});
		s.route("api/account/loginByCode", r -> {
			String phone = phone(r);
			db.checkCode(phone, "3", r.p("code"));
			Db.User u = db.byPhone(phone);
			if (u == null) {
				u = db.createUser(phone, null);
			}
			return login(u);
		});
		s.route("api/account/oauthLogin", r -> {
			String type = oauthType(r);
			String openid = r.need("openid", "授权失败");
			for (Db.User u : db.users) {
				if (openid.equals(u.oauth.get(type))) {
					return login(u);
				}
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("isComplete", "0");
			m.put("token", "");
			m.put("userid", "");
			m.put("successLogin", "0");
			return m;
		});
		s.route("api/account/oauthLoginBind", r -> {
			String phone = phone(r);
			String type = oauthType(r);
			String openid = r.need("openid", "授权失败");
			db.checkCode(phone, "3", r.p("code"));
			for (Db.User o : db.users) {
				if (openid.equals(o.oauth.get(type)) && !phone.equals(o.phone)) {
					throw ApiError.fail("该第三方账号已绑定其他手机号");
				}
			}
			Db.User u = db.byPhone(phone);
			if (u == null) {
				u = db.createUser(phone, null);
			}
			if (u.oauth.containsKey(type) && !openid.equals(u.oauth.get(type))) {
				throw ApiError.fail("该手机号已绑定其他第三方账号");
			}
			u.oauth.put(type, openid);
			return login(u);
		});
		s.route("api/account/oauthBind", r -> {
			Db.User u = r.user();
			String type = oauthType(r);
			String openid = r.need("openid", "授权失败");
			for (Db.User o : db.users) {
				if (o != u && openid.equals(o.oauth.get(type))) {
					throw ApiError.fail("该第三方账号已绑定其他用户");
				}
			}
			if (u.oauth.containsKey(type)) {
				throw ApiError.fail("已绑定，请先解绑");
			}
			u.oauth.put(type, openid);
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/account/oauthLoginUnBind", r -> {
			Db.User u = r.user();
			String type = oauthType(r);
			if (!u.oauth.containsKey(type)) {
				throw ApiError.fail("尚未绑定该账号");
			}
			u.oauth.remove(type);
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/account/forgetPwd", r -> {
			String phone = phone(r);
			String pwd = r.need("password", "请输入密码");
			Db.User u = db.byPhone(phone);
			if (u == null) {
				throw ApiError.fail("该手机号未注册");
			}
			db.checkCode(phone, "2", r.p("code"));
			u.password = pwd;
			return login(u);
		});
		s.route("api/account/editUser", r -> {
			Db.User u = r.user();
			edit(db, u, r);
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/home/editUser", r -> {
			Db.User u = r.user();
			edit(db, u, r);
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/home/interest", r -> labels(db, null));
		s.route("api/home/userInfo", r -> profile(db, r.user(), true));

		// old (v5) account calls
		s.route("v5/user/all-settings", r -> r.user().settings);
		s.route("v5/user/change-settings", r -> {
			Db.User u = r.user();
			String option = r.need("option", "参数错误");
			if (!u.settings.containsKey(option)) {
				throw ApiError.fail("参数错误");
			}
			String value = r.need("value", "参数错误");
			if (!"0".equals(value) && !"1".equals(value)) {
				throw ApiError.fail("参数错误");
			}
			u.settings.put(option, value);
			return u.settings;
		});
		s.route("v5/basic/register", r -> {
			String phone = phone(r);
			if (db.byPhone(phone) != null) {
				throw ApiError.fail("该手机号已注册");
			}
			db.checkCode(phone, "1", r.p("code"));
			Db.User u = db.createUser(phone, null);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("token", u.token);
			m.put("user_id", u.id);
			m.put("nickname", u.nickName);
			m.put("headimgurl", "");
			m.put("need_novice_boot", u.noviceRewarded ? "0" : "1");
			return StubServer.said(m, "注册成功");
		});
		s.route("v5/basic/smser", r -> {
			String phone = phone(r);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", db.issueCode(phone, r.p("tag") == null ? "1" : r.p("tag")));
			return m;
		});
	}

	/** The phone field: 11 digits starting with 1. */
	static String phone(Req r) throws ApiError {
		String p = r.p("phone");
		p = p == null ? "" : p.trim();
		if (!p.matches("1\\d{10}")) {
			throw ApiError.fail(p.isEmpty() ? "请输入手机号码" : "手机号码格式不正确");
		}
		return p;
	}

	static String oauthType(Req r) throws ApiError {
		String t = r.p("type");
		if (!"1".equals(t) && !"2".equals(t) && !"3".equals(t)) {
			throw ApiError.fail("不支持的登录方式");
		}
		return t;
	}

	/** The RegAndLogInfo of a successful login. */
	static Map<String, Object> login(Db.User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("isComplete", u.isComplete() ? "1" : "0");
		m.put("token", u.token);
		m.put("userid", u.id);
		m.put("successLogin", "1");
		return m;
	}

	/** editUser: the fields sent are changed (nickName/nickname, headImg, sex, birthday, email, city, interests). */
	static void edit(Db db, Db.User u, Req r) throws ApiError {
		String nick = r.p("nickName") != null ? r.p("nickName") : r.p("nickname");
		if (nick != null) {
			if (nick.trim().isEmpty()) {
				throw ApiError.fail("昵称不能为空");
			}
			u.nickName = nick.trim();
		}
		if (r.p("headImg") != null) {
			u.headImg = r.p("headImg");
		}
		if (r.p("sex") != null) {
			u.sex = r.p("sex");
		}
		if (r.p("birthday") != null) {
			u.birthday = r.p("birthday");
		}
		if (r.p("email") != null) {
			u.email = r.p("email");
		}
		if (r.p("city") != null) {
			u.city = r.p("city");
		}
		String in = r.p("interests") != null ? r.p("interests") : r.p("interest");
		if (in != null) {
			u.interests.clear();
			u.interests.addAll(labelIds(db, in));
		}
	}

	/** Label ids from a JSON array (of ids, names or label objects) or a comma list of ids or names. */
	static List<String> labelIds(Db db, String in) throws ApiError {
		List<String> names = new ArrayList<>();
		String t = in.trim();
		if (t.startsWith("[")) {
			JsonArray a = new JsonParser().parse(t).getAsJsonArray();
			for (JsonElement e : a) {
				if (e.isJsonObject()) {
					JsonObject o = e.getAsJsonObject();
					names.add(o.has("id") ? o.get("id").getAsString() : Db.s(o, "name"));
				} else {
					names.add(e.getAsString());
				}
			}
		} else if (!t.isEmpty()) {
			for (String x : t.split(",")) {
				names.add(x.trim());
			}
		}
		List<String> ids = new ArrayList<>();
		for (String n : names) {
			JsonObject l = Db.find(db.arr("labels"), "id", n);
			if (l == null) {
				l = Db.find(db.arr("labels"), "name", n);
			}
			if (l == null) {
				throw ApiError.fail("标签不存在：" + n);
			}
			ids.add(Db.s(l, "id"));
		}
		if (ids.size() > 8) {
			throw ApiError.fail("最多选择8个标签");
		}
		return ids;
	}

	/** Labels (all, or those with the given ids) as LabelInfo {id, name, color}. */
	static List<Object> labels(Db db, List<String> ids) {
		List<Object> l = new ArrayList<>();
		if (ids == null) {
			for (JsonElement e : db.arr("labels")) {
				l.add(e);
			}
		} else {
			for (String id : ids) {
				JsonObject o = Db.find(db.arr("labels"), "id", id);
				if (o != null) {
					l.add(o);
				}
			}
		}
		return l;
	}

	/** A user's profile (MyUserInfo); own = the caller's own, with phone, token and bind flags. */
	static Map<String, Object> profile(Db db, Db.User u, boolean own) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", u.id);
		m.put("nickName", u.nickName);
		m.put("account", u.phone);
		m.put("headImg", u.headImg);
		m.put("sex", u.sex);
		m.put("birthday", u.birthday);
		m.put("email", u.email);
		m.put("city", u.city);
		m.put("coin", String.valueOf(u.coin));
		m.put("goodsNum", String.valueOf(db.goodsCount(u)));
		m.put("vipNum", String.valueOf(u.cards.size()));
		m.put("interests", labels(db, u.interests));
		if (own) {
			m.put("bindQQ", u.oauth.containsKey("1") ? "1" : "0");
			m.put("bindWeibo", u.oauth.containsKey("2") ? "1" : "0");
			m.put("bindWeixin", u.oauth.containsKey("3") ? "1" : "0");
			m.put("token", u.token);
			m.put("need_novice_boot", u.noviceRewarded ? "0" : "1");
		}
		return m;
	}
}
