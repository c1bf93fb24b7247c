// Stand-in for the app's backend: uploads, video topics (comments, likes, shares), AR contents,
// AR secret sends and shared contents (barrages, collects).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MediaApi {
	private MediaApi() {
	}

	static void register(StubServer s) {
		Db db = s.db();
		s.route("api/common/upload", r -> {
			if (r.files.isEmpty()) {
				throw ApiError.fail("没有上传文件");
			}
			Db.User u = r.userOrNull();
			Db.FileRec f = db.store(r.files.get(0), u == null ? null : u.id);
			return fileInfo(r, f);
		});
		s.route("v5/upload/user-upload", r -> {
			Db.User u = r.user();
			if (r.files.isEmpty()) {
				throw ApiError.fail("没有上传文件");
			}
			Db.FileRec f = db.store(r.files.get(0), u.id);
			return fileInfo(r, f);
		});
		s.route("api/social/addTopic", r -> {
			Db.User u = r.user();
			String source = r.need("source", "请先上传文件");
			if (db.file(source) == null) {
				throw ApiError.fail("文件不存在");
			}
			double lat = r.dblP("lat", Double.NaN), lng = r.dblP("lng", Double.NaN);
			if (Double.isNaN(lat) || Double.isNaN(lng)) {
				throw ApiError.fail("位置获取失败");
			}
			db.spendCoins(u, db.cfg("topicCost", 2), "发布视频");
			Db.Topic t = new Db.Topic();
			t.id = db.nextId();
			t.userId = u.id;
			t.type = r.p("type") == null ? "3" : r.p("type");
			t.source = source;
			t.content = r.p("content") == null ? "" : r.p("content");
			t.lat = lat;
			t.lng = lng;
			db.topics.add(t);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", t.id);
			return m;
		});
		s.route("api/social/nearTopic", r -> {
			r.user();
			double lat = r.dblP("lat", Double.NaN), lng = r.dblP("lng", Double.NaN);
			String type = r.p("type");
			double radius = db.cfg("nearbyMetres", 5000);
			List<Db.Topic> l = new ArrayList<>();
			for (Db.Topic t : db.topics) {
				if ((type == null || type.equals(t.type)) && (Double.isNaN(lat) || Double.isNaN(lng)
						|| Db.distance(lat, lng, t.lat, t.lng) <= radius)) {
					l.add(t);
				}
			}
			l.sort(Comparator.comparingLong((Db.Topic t) -> t.at).reversed());
			List<Object> all = new ArrayList<>();
			for (Db.Topic t : l) {
				Db.User o = db.byId(t.userId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", t.id);
				m.put("source", t.source);
				m.put("content", t.content);
				m.put("type", t.type);
				m.put("nickName", o == null ? "" : o.nickName);
				m.put("headImg", o == null ? "" : o.headImg);
				m.put("praiseNum", String.valueOf(t.praises.size()));
				m.put("commentNum", String.valueOf(t.comments.size()));
				m.put("createTime", Db.time(t.at));
				all.add(m);
			}
			return MapApi.page(all, r, 20);
		});
		s.route("api/social/topicComment", r -> {
			r.user();
			Db.Topic t = topic(db, r.p("topicId"));
			List<Object> all = new ArrayList<>();
			for (Db.Comment c : t.comments) {
				Db.User o = db.byId(c.userId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("nickName", o == null ? "" : o.nickName);
				m.put("content", c.content);
				m.put("createTime", Db.time(c.at));
				all.add(m);
			}
			return MapApi.page(all, r, 20);
		});
		s.route("api/social/addTopicComment", r -> {
			Db.User u = r.user();
			Db.Topic t = topic(db, r.p("topicId"));
			Db.Comment c = new Db.Comment();
			c.userId = u.id;
			c.content = r.need("content", "请输入评论内容");
			t.comments.add(c);
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/social/addTopicPraise", r -> {
			Db.User u = r.user();
			Db.Topic t = topic(db, r.p("topicId"));
			if (!t.praises.add(u.id)) {
				throw ApiError.fail("你已经点过赞了");
			}
			return new LinkedHashMap<String, Object>();
		});
		s.route("api/share/video", r -> {
			Db.User u = r.user();
			String id = r.need("fileId", "参数错误");
			if (db.file(id) == null) {
				throw ApiError.fail("文件不存在");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("url", r.base + "/mkm/share/page?type=video&fileId=" + id + "&uid=" + u.id);
			return m;
		});
		s.route("api/sys/ar", r -> {
			Db.User u = r.user();
			MapApi.place(r, u);
			double lat = r.dblP("lat", u.lat), lng = r.dblP("lng", u.lng);
			double radius = db.cfg("nearbyMetres", 5000);
			String storeId = r.p("id");
			List<Object> l = new ArrayList<>();
			for (JsonElement e : db.arr("ars")) {
				JsonObject o = e.getAsJsonObject();
				if (storeId != null && !storeId.isEmpty() && !storeId.equals(Db.s(o, "storeId"))
						|| !MapApi.near(o, lat, lng, radius)) {
					continue;
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", Db.s(o, "id"));
				m.put("picUrl", Db.s(o, "picUrl"));
				m.put("arUrl", Db.s(o, "arUrl"));
				// no content of its own (arUrl "") is conType "-1"
				m.put("conType", Db.s(o, "conType").isEmpty() ? "-1" : Db.s(o, "conType"));
				m.put("containerImg", Db.s(o, "containerImg"));
				m.put("containerImgMime", Db.s(o, "containerImgMime"));
				l.add(m);
			}
			if (storeId == null || storeId.isEmpty()) {
				long now = System.currentTimeMillis();
				for (Db.Send x : db.sends) {
					if (!"uar".equals(x.kind) || x.expiresAt <= now || !visible(x, u)
							|| !Double.isNaN(lat) && Db.distance(lat, lng, x.lat, x.lng) > radius) {
						continue;
					}
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", x.id);
					m.put("picUrl", idOf(x.picUrl));
					m.put("arUrl", idOf(x.arUrl));
					m.put("conType", x.conType);
					m.put("containerImg", "");
					m.put("containerImgMime", "");
					l.add(m);
				}
			}
			return l;
		});
		s.route("api/activity/getArGoods", r -> {
			Db.User u = r.user();
			MapApi.place(r, u);
			String id = r.need("id", "参数错误");
			JsonObject o = Db.find(db.arr("ars"), "id", id);
			List<Object> goods = new ArrayList<>();
			if (o == null) {
				boolean known = false;
				for (Db.Send x : db.sends) {
					known |= x.id.equals(id) && "uar".equals(x.kind) && visible(x, u);
				}
				if (!known) {
					throw ApiError.fail("AR内容不存在");
				}
			} else if (u.claimed.add("ar:" + id)) {
				goods = MapApi.reward(db, u, o.getAsJsonArray("rewards"), "AR宝箱");
			}
			return MapApi.goodsResult(goods);
		});
		s.route("v5/user/uar", r -> send(db, r, "uar"));
		s.route("v5/user/usend", r -> send(db, r, "usend"));
		s.route("v5/user/get-usend", r -> cinfo(db, r.user(), findSend(db, r.p("usend_id"))));
		s.route("v5/user/get-uar", r -> cinfo(db, r.user(), findSend(db, r.p("uar_id"))));
		s.route("v5/user/usend-barrage-list", r -> {
			Db.User u = r.user();
			Db.Send x = findSend(db, r.p("usend_id"));
			if (!visible(x, u)) {
				throw ApiError.fail("无权查看");
			}
			return barrages(x);
		});
		s.route("v5/user/usend-post-barrage", r -> {
			Db.User u = r.user();
			Db.Send x = findSend(db, r.p("usend_id"));
			if (!visible(x, u)) {
				throw ApiError.fail("无权查看");
			}
			x.barrages.add(r.need("msg", "请输入弹幕内容"));
			return barrages(x);
		});
		s.route("v5/user/set-collect-total", r -> {
			Db.User u = r.user();
			Db.Send x = findSend(db, r.p("usend_id"));
			if (!x.collectors.add(u.id)) {
				throw ApiError.fail("已经收藏过了");
			}
			return cinfo(db, u, x);
		});
		s.route("v5/user/usend-cancel-collect", r -> {
			Db.User u = r.user();
			Db.Send x = findSend(db, r.p("usend_id"));
			if (!x.collectors.remove(u.id)) {
				throw ApiError.fail("尚未收藏");
			}
			return cinfo(db, u, x);
		});
		s.route("v5/basic/user-share", r -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("con_id", r.p("con_id"));
			return m;
		});
	}

	static Map<String, Object> fileInfo(Req r, Db.FileRec f) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", f.id);
		m.put("path", "/mkm/api/common/download?id=" + f.id);
		m.put("file_url", r.base + "/mkm/api/common/download?id=" + f.id);
		return m;
	}

	static Db.Topic topic(Db db, String id) throws ApiError {
		for (Db.Topic t : db.topics) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		throw ApiError.fail("话题不存在");
	}

	static boolean visible(Db.Send x, Db.User u) {
		return x.toAll || x.ownerId.equals(u.id) || x.friends.contains(u.id);
	}

	static Db.Send findSend(Db db, String id) throws ApiError {
		for (Db.Send x : db.sends) {
			if (x.id.equals(id)) {
				return x;
			}
		}
		throw ApiError.fail("内容不存在");
	}

	/** The download id inside a download link, or the value itself. */
	static String idOf(String url) {
		if (url == null) {
			return "";
		}
		int i = url.indexOf("id=");
		return i >= 0 ? url.substring(i + 3) : url;
	}

	/** user/uar (pic_url, ar_url) and user/usend (con_url): costs coins; answers Rs {cost}. */
	static Object send(Db db, Req r, String kind) throws ApiError {
		Db.User u = r.user();
		Db.Send x = new Db.Send();
		x.kind = kind;
		if ("uar".equals(kind)) {
			x.picUrl = r.need("pic_url", "请选择封面");
			x.arUrl = r.need("ar_url", "请选择密传形式");
		} else {
			x.conUrl = r.need("con_url", "请选择分享内容");
		}
		double lat = r.dblP("lat", Double.NaN), lng = r.dblP("lnt", r.dblP("lng", Double.NaN));
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw ApiError.fail("位置获取失败");
		}
		x.toAll = "0".equals(r.p("is_to_all"));
		x.friends.addAll(StorehouseApi.friendList(db, u, r.p("friend_json"), x.toAll));
		int cost = db.cfg("uar".equals(kind) ? "uarCost" : "usendCost", 5);
		db.spendCoins(u, cost, "uar".equals(kind) ? "AR密传" : "分享内容");
		x.id = db.nextId();
		x.ownerId = u.id;
		x.conType = r.p("con_type") == null ? "" : r.p("con_type");
		x.showType = r.p("show_type") == null ? "" : r.p("show_type");
		x.lat = lat;
		x.lng = lng;
		x.expiresAt = System.currentTimeMillis() + Math.max(1, r.intP("valid_day", 1)) * 86400000L;
		db.sends.add(x);
		for (String f : x.friends) {
			db.message(db.byId(f), "uar".equals(kind) ? "AR密传" : "好友分享", u.nickName + " 给你发送了内容");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("cost", String.valueOf(cost));
		m.put("id", x.id);
		return m;
	}

	static Map<String, Object> cinfo(Db db, Db.User u, Db.Send x) throws ApiError {
		if (!visible(x, u)) {
			throw ApiError.fail("无权查看");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("is_collect", x.collectors.contains(u.id) ? "1" : "0");
		m.put("show_collect", "1");
		m.put("collect_total", String.valueOf(x.collectors.size()));
		m.put("collectTotal", String.valueOf(x.collectors.size()));
		m.put("gold_nums", "0");
		return m;
	}

	static List<Object> barrages(Db.Send x) {
		List<Object> l = new ArrayList<>();
		for (String b : x.barrages) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("msg", b);
			l.add(m);
		}
		return l;
	}
}
