/*
 * Robolectric tests of the store's goods screens: category lists with sorting and paging, the
 * flash sale countdown, hot goods and the goods detail with favourite, quantity, cart, buy-now and
 * share. Tests change the stub server's product records under the database lock before opening a
 * screen, and some put them back in finally. Screens are opened by intent and driven by taps, and
 * results are polled with AppRun.waitFor. Server state such as favourites and carts is read
 * through held(), which copies it under the lock.
 */
package com.belrimex.koudaikamen.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.Db;

/** Category goods with sorting, flash sale, hot goods and the goods detail with its actions. */
@RunWith(RobolectricTestRunner.class)
public class StoreGoodsTest {
	private Db db;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@Test
	public void categoryCellListsItsGoodsSortedByPriceAndSales() {
		HomeFragment home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeFragment.class));
		assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.gv) != null, 8000));
		GridView gv = (GridView) home.findViewById(R.id.gv);
		// Position 1 of the category grid is the drinks category, whose title is checked below.
		gv.performItemClick(null, 1, 1);
		Activity list = AppRun.open(AppRun.nextStarted(home));
		assertEquals("饮品", list.getTitle().toString());
		ListView lv = (ListView) list.findViewById(R.id.lv_goods);
		assertTrue(AppRun.waitFor(() -> lv.getChildCount() == 2, 8000));
		// each sort puts another row first than the one before, so that each waits for its own reply
		sortBy(list, R.id.rb_price, 0, lv, "冷萃咖啡(瓶)");
		sortBy(list, R.id.rb_price, 1, lv, "气泡水(瓶)");
		// After the price sort the cheaper row is first, priced at 30 coins.
		assertEquals("30个金币", rowText(lv, 0, R.id.tv_goods_price));
		sortBy(list, R.id.rb_salesnum, 1, lv, "冷萃咖啡(瓶)");
		sortBy(list, R.id.rb_salesnum, 0, lv, "气泡水(瓶)");
		lv.getChildAt(1).performClick();
		assertEquals("sp2", AppRun.nextStarted(list).getStringExtra("goodsId"));
	}

	/** 24 goods in a category: 20 first, the rest on reaching the end, then no more requests. */
	@Test
	public void categoryLoadsTheNextPageAtTheEndUntilAllAreShown() {
		JsonArray products = db.obj("shop").getAsJsonArray("products");
		synchronized (db) {
			// The category already held 2 goods; 22 copies of the third product with new ids make
			// 24.
			for (int i = 0; i < 22; i++) {
				JsonObject p = products.get(2).getAsJsonObject().deepCopy();
				p.addProperty("good_id", "x" + i);
				products.add(p);
			}
		}
		HomeFragment home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeFragment.class));
		assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.gv) != null, 8000));
		((GridView) home.findViewById(R.id.gv)).performItemClick(null, 1, 1);
		Activity list = AppRun.open(AppRun.nextStarted(home));
		ListView lv = (ListView) list.findViewById(R.id.lv_goods);
		assertTrue(AppRun.waitFor(() -> lv.getCount() == 20, 8000));
		// Robolectric doesn't scroll by itself, so the last row is selected and the idle scroll
		// callback is fired by hand to reach the end of the list.
		lv.setSelection(19);
		AppRun.idleFor(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppRun.waitFor(() -> lv.getCount() == 24, 8000));
		// Once every item is loaded the scroll listener is removed, so reaching the end again
		// sends no request.
		assertNull(shadowOf(lv).getOnScrollListener());
	}

	@Test
	public void flashSaleCountsDownOncePerSecondAndHotGoodsOpenDetails() {
		AppRun.storeLogin("13800000311");
		Activity flash = open(FlashSaleActivity.class, null);
		ListView lv = (ListView) flash.findViewById(R.id.lv_activity);
		assertTrue(AppRun.waitFor(() -> lv.getChildCount() == 1 && seconds(lv.getChildAt(0)) > 0, 8000));
		assertEquals("坚果礼盒(盒)", rowText(lv, 0, R.id.tv_flash_name));
		long before = seconds(lv.getChildAt(0));
		// Advances the main looper's clock by 3.5 s; depending on where the tick falls, the
		// countdown drops by 3 or 4 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		long gone = before - seconds(lv.getChildAt(0));
		assertTrue("counted " + gone, gone >= 3 && gone <= 4);
		lv.getChildAt(0).performClick();
		assertEquals("sp1", AppRun.nextStarted(flash).getStringExtra("goodsId"));
		SwipeRefreshLayout srl = (SwipeRefreshLayout) flash.findViewById(R.id.srl_activity);
		AppRun.pull(srl);
		assertTrue(AppRun.waitFor(() -> !srl.isRefreshing() && lv.getChildCount() == 1, 8000));

		Activity hot = open(HotGoodsActivity.class, null);
		ListView hl = (ListView) hot.findViewById(R.id.lv_activity);
		// Four hot goods in total, with at least the first three laid out as rows.
		assertTrue(AppRun.waitFor(() -> hl.getCount() == 4 && hl.getChildCount() >= 3, 8000));
		assertEquals(View.VISIBLE, hl.getChildAt(2).findViewById(R.id.iv_homehot_num).getVisibility());
		hl.getChildAt(1).performClick();
		assertEquals("sp2", AppRun.nextStarted(hot).getStringExtra("goodsId"));
		// After logout, tapping a hot row starts nothing.
		LocalData.getInstance().setUserLoginInfo(null);
		hl.getChildAt(1).performClick();
		assertNull(AppRun.nextStarted(hot));
	}

	/** A pull-to-refresh that finds no flash sale any more empties the list and stops the spinner. */
	@Test
	public void flashSaleRefreshedToNothingShowsTheEmptyList() {
		Activity flash = open(FlashSaleActivity.class, null);
		ListView lv = (ListView) flash.findViewById(R.id.lv_activity);
		assertTrue(AppRun.waitFor(() -> lv.getChildCount() == 1, 8000));
		JsonObject sp1 = db.obj("shop").getAsJsonArray("products").get(0).getAsJsonObject();
		synchronized (db) {
			// With the flag off, sp1 is no longer a flash-sale item, so the refresh returns an
			// empty list; finally turns it back on.
			sp1.addProperty("is_rush", "0");
		}
		try {
			SwipeRefreshLayout srl = (SwipeRefreshLayout) flash.findViewById(R.id.srl_activity);
			AppRun.pull(srl);
			assertTrue(AppRun.waitFor(() -> flash.findViewById(R.id.tv_list_empty).getVisibility() == View.VISIBLE, 8000));
			assertFalse(srl.isRefreshing());
			assertEquals(0, lv.getCount());
		} finally {
			synchronized (db) {
				sp1.addProperty("is_rush", "1");
			}
		}
	}

	@Test
	public void goodsDetailFavouriteQuantityCartAndBuyNow() {
		AppRun.storeLogin("13800000312");
		Db.User u = db.byPhone("13800000312");
		Activity d = open(GoodsDetailsActivity.class, "sp2");
		assertTrue(AppRun.waitFor(() -> "冷萃咖啡".equals(text(d, R.id.tv_goods_name)), 8000));
		assertEquals("80个金币", text(d, R.id.tv_goods_price));
		assertEquals("很好吃", rowText((ListView) d.findViewById(R.id.mylv_goods_pingjia), 0, R.id.tv_comment_content));
		// The description web view is pointed at the product page for this goods id.
		assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.webView_goods_goods)).getLastLoadedUrl().endsWith("product?id=sp2"));

		d.findViewById(R.id.iv_goods_shoucang).performClick();
		// on, once the detail has been read again (its loading dialog closed)
		assertTrue(AppRun.waitFor(() -> held(db.favourites, u).containsKey("sp2")
				&& !ShadowDialog.getLatestDialog().isShowing(), 5000));
		d.findViewById(R.id.iv_goods_shoucang).performClick();
		assertTrue(AppRun.waitFor(() -> !held(db.favourites, u).containsKey("sp2"), 5000));

		d.findViewById(R.id.iv_goods_jia).performClick();
		d.findViewById(R.id.iv_goods_jia).performClick();
		d.findViewById(R.id.iv_goods_jian).performClick();
		// The quantity starts at 1: plus, plus, minus leaves 2.
		assertEquals("2", text(d, R.id.tv_goods_buynum));
		d.findViewById(R.id.btn_goods_laterbuy).performClick();
		assertTrue(AppRun.waitFor(() -> Integer.valueOf(2).equals(held(db.carts, u).get("sp2")), 5000));

		d.findViewById(R.id.btn_goods_nowbuy).performClick();
		assertTrue(AppRun.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null, 5000));
		Intent pay = AppRun.nextStarted(d);
		assertEquals(PayActivity1.class.getName(), pay.getComponent().getClassName());
		// The quantity chosen on the detail is passed to the checkout as a string extra.
		assertEquals("2", pay.getStringExtra("goodsNum"));
	}

	@Test
	public void shareIconSharesTheGoods() {
		Activity d = open(GoodsDetailsActivity.class, "sp2");
		assertTrue(AppRun.waitFor(() -> "冷萃咖啡".equals(text(d, R.id.tv_goods_name)), 8000));
		d.findViewById(R.id.iv_goods_share).performClick();
		assertTrue(AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** A rush item: quantity stops at its limit, the cart refuses it, its countdown shows. */
	@Test
	public void rushGoodsAreLimitedAndKeptOutOfTheCart() {
		AppRun.storeLogin("13800000313");
		Activity d = open(GoodsDetailsActivity.class, "sp1");
		assertTrue(AppRun.waitFor(() -> "坚果礼盒".equals(text(d, R.id.tv_goods_name)), 8000));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_goods_daojishi).getVisibility());
		// Three taps from 1 stop at 2, the rush limit for this item.
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.iv_goods_jia).performClick();
		}
		assertEquals("2", text(d, R.id.tv_goods_buynum));
		d.findViewById(R.id.btn_goods_laterbuy).performClick();
		assertEquals("抢购产品，无法加入购物车！", ShadowToast.getTextOfLatestToast());
	}

	/** Buy-now while the network is down: no crash, no checkout opened. */
	@Test
	public void buyNowWithoutNetworkStaysOnTheDetail() {
		AppRun.storeLogin("13800000314");
		Activity d = open(GoodsDetailsActivity.class, "sp3");
		assertTrue(AppRun.waitFor(() -> "气泡水".equals(text(d, R.id.tv_goods_name)), 8000));
		// Points the app at a port that refuses connections, so the buy-now request fails.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			d.findViewById(R.id.btn_goods_nowbuy).performClick();
			assertTrue(AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		} finally {
			// Runs even if the wait fails.
			AppRun.server();
		}
		assertNull(AppRun.nextStarted(d));
		assertFalse(d.isFinishing());
	}

	/** Taps wait for the detail (here the server fails it with HTTP 500); a detail without a unit still totals. */
	@Test
	public void detailTapsWaitForTheDetailAndItsTotalNeedsNoUnit() {
		AppRun.storeLogin("13800000315");
		JsonArray products = db.obj("shop").getAsJsonArray("products");
		synchronized (db) {
			// The "-" value makes the server fail the detail request for sp3.
			Db.find(products, "good_id", "sp3").addProperty("comments", "-"); // a record the server trips over
			Db.find(products, "good_id", "sp4").remove("unit");
		}
		Activity failed = open(GoodsDetailsActivity.class, "sp3");
		assertTrue(AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		// Every tap comes before any detail has loaded, so none of them should change anything:
		// the quantity stays 1 and nothing is started.
		for (int id : new int[]{R.id.iv_goods_shoucang, R.id.iv_goods_jia, R.id.btn_goods_laterbuy, R.id.btn_goods_nowbuy}) {
			failed.findViewById(id).performClick();
		}
		assertEquals("1", text(failed, R.id.tv_goods_buynum));
		assertNull(AppRun.nextStarted(failed));

		Activity d = open(GoodsDetailsActivity.class, "sp4");
		assertTrue(AppRun.waitFor(() -> "保温杯".equals(text(d, R.id.tv_goods_name)), 8000));
		d.findViewById(R.id.iv_goods_jia).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With its unit removed, sp4 still totals two pieces as 178.00.
		assertEquals("178.00", text(d, R.id.tv_goods_totalprice));
	}

	/** A copy of what the server holds for the user (favourites or cart). */
	private <V> Map<String, V> held(Map<String, Map<String, V>> all, Db.User u) {
		synchronized (db) {
			// Copied under the lock so a polling lambda reads a snapshot while server threads may
			// change the map; a user with no entry gets an empty map.
			return all.containsKey(u.id) ? new HashMap<>(all.get(u.id)) : new HashMap<>();
		}
	}

	private static void sortBy(Activity list, int button, int pos, ListView lv, String first) {
		list.findViewById(button).performClick();
		// The sort choices open in a PopupWindow found through the application's shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) pop.getContentView().findViewById(R.id.lv_spinner);
		choices.performItemClick(null, pos, pos);
		assertTrue(AppRun.waitFor(() -> lv.getChildCount() == 2 && first.equals(rowText(lv, 0, R.id.tv_goods_name)), 8000));
	}

	private static Activity open(Class<?> cls, String goodsId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (goodsId != null) {
			i.putExtra("goodsId", goodsId);
			i.putExtra("picUrl", "");
		}
		return AppRun.open(i);
	}

	private static long seconds(View row) {
		// Converts the three countdown fields to seconds, e.g. 01:02:03 gives 3600 + 120 + 3 =
		// 3723.
		return Long.parseLong(((TextView) row.findViewById(R.id.tv_flash_hour)).getText().toString()) * 3600
				+ Long.parseLong(((TextView) row.findViewById(R.id.tv_flash_minute)).getText().toString()) * 60
				+ Long.parseLong(((TextView) row.findViewById(R.id.tv_flash_second)).getText().toString());
	}

	/**
	 * Only rows already laid out as children can be read this way.
	 */
	private static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
