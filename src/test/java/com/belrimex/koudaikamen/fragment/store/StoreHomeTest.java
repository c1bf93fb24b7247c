/*
 * Robolectric tests of the store home screen and the screens its links and buttons open, against
 * the stub server. openHome() opens the home and waits until its content block is shown and the
 * member item is filled. Tests that change shop data (rush flags, extra categories, rush end
 * times) do so under the database lock and undo it in finally. click() taps a view and returns the
 * intent the home started, or null when it started none.
 */
package com.belrimex.koudaikamen.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.store.bean.Home_RushInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Db;

/** The store home (HomeFragment, an Activity opened by its intent) and the screens its links open. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {
	private Db db;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@Test
	public void homeShowsBlocksAndOpensItsScreens() {
		AppRun.storeLogin("13800000301");
		HomeFragment home = openHome();
		// The ad pager is the first child of the slideshow view, not a view with its own id.
		ViewPager ads = (ViewPager) ((ViewGroup) home.findViewById(R.id.ssv_home_pic)).getChildAt(0);
		assertTrue(AppRun.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2, 3000));
		assertEquals("坚果礼盒(盒)", text(home, R.id.tv_home_xianshi_name));
		assertEquals("每人限购2盒", text(home, R.id.tv_home_xianshi_limit));
		assertEquals("冷萃咖啡(瓶)", text(home, R.id.tv_home_vip_name));
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp);
		// The three categories fit on one page of the category pager.
		assertEquals(1, vp.getAdapter().getCount());
		assertTrue(AppRun.waitFor(() -> ((GridView) vp.findViewById(R.id.gv)).getCount() == 3, 3000));
		// Hot list by sales: badges on the top three only, the rush limit in red on its row.
		ListView hot = (ListView) home.findViewById(R.id.mlv_home_hot);
		assertTrue(AppRun.waitFor(() -> hot.getChildCount() == 4, 3000));
		assertEquals("气泡水(瓶)", ((TextView) hot.getChildAt(0).findViewById(R.id.tv_homehot_name)).getText().toString());
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, hot.getChildAt(i).findViewById(R.id.iv_homehot_num).getVisibility());
		}
		// The rush limit is appended to the price text of this hot row.
		assertEquals("300个金币(限购2个)", ((TextView) hot.getChildAt(2).findViewById(R.id.tv_homehot_marketprice)).getText().toString());

		assertEquals(FlashSaleActivity.class.getName(), click(home, R.id.tv_home_xianshi_more).getComponent().getClassName());
		assertEquals(HotGoodsActivity.class.getName(), click(home, R.id.tv_home_hot_more).getComponent().getClassName());
		assertEquals("sp2", click(home, R.id.ll_home_vip_item).getStringExtra("goodsId"));
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		assertEquals("sp3", AppRun.nextStarted(home).getStringExtra("goodsId"));
		Intent buy = click(home, R.id.iv_home_xianshi_nowbuy);
		assertEquals(PayAcitivity.class.getName(), buy.getComponent().getClassName());
		// Rush buy-now skips the detail: the settlement screen gets the rush record itself and a
		// quantity of one.
		assertEquals("sp1", ((Home_RushInfo) buy.getSerializableExtra("rushInfo")).getGood_id());
		assertEquals("1", buy.getStringExtra("goodsNum"));
	}

	/** Two rush goods: the server answers in list form, read again from OkHttpClientManager.json. */
	@Test
	public void listShapedHomeFillsEveryBlockAndPagesCategoriesBySix() {
		AppRun.storeLogin("13800000302");
		JsonObject shop = db.obj("shop");
		JsonObject sp3 = shop.getAsJsonArray("products").get(2).getAsJsonObject();
		JsonArray types = shop.getAsJsonArray("types");
		synchronized (db) {
			sp3.addProperty("is_rush", "1");
			// Four new categories make seven, which at six per page need two pages.
			for (int i = 4; i <= 7; i++) {
				JsonObject t = new JsonObject();
				t.addProperty("id", "t" + i);
				t.addProperty("name", "类" + i);
				t.addProperty("logo", "");
				types.add(t);
			}
		}
		try {
			HomeFragment home = openHome();
			assertEquals(2, ((ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());
			assertEquals("坚果礼盒(盒)", text(home, R.id.tv_home_xianshi_name));
			assertEquals("冷萃咖啡(瓶)", text(home, R.id.tv_home_vip_name));
			assertTrue(AppRun.waitFor(() -> ((ListView) home.findViewById(R.id.mlv_home_hot)).getChildCount() == 4, 3000));
			assertEquals("sp2", click(home, R.id.ll_home_vip_item).getStringExtra("goodsId"));
			assertEquals("sp1", click(home, R.id.ll_houme_qianggou_item).getStringExtra("goodsId"));
		} finally {
			synchronized (db) {
				sp3.addProperty("is_rush", "0");
				for (int i = 0; i < 4; i++) {
					// Removes the four categories added above, which are the last entries.
					types.remove(types.size() - 1);
				}
			}
		}
	}

	/** A rush whose end time of day has passed today counts down from zeros, not negative values. */
	@Test
	public void rushPastItsEndShowsZeroCountdown() {
		JsonObject sp1 = db.obj("shop").getAsJsonArray("products").get(0).getAsJsonObject();
		synchronized (db) {
			// An end time of midnight has always passed by the time the test runs.
			sp1.addProperty("end_at", "00:00:00");
		}
		try {
			HomeFragment home = openHome();
			// Lets the countdown tick at least once before its fields are read.
			AppRun.idleFor(1500);
			assertEquals("00:00:00", text(home, R.id.tv_home_flash_hour) + ":" + text(home, R.id.tv_home_flash_minute)
					+ ":" + text(home, R.id.tv_home_flash_second));
		} finally {
			synchronized (db) {
				sp1.addProperty("end_at", "23:59:59");
			}
		}
	}

	@Test
	public void rushBuyNowNeedsLogin() {
		HomeFragment home = openHome();
		home.findViewById(R.id.iv_home_xianshi_nowbuy).performClick();
		// No user is logged in, so the tap starts no screen.
		assertNull(AppRun.nextStarted(home));
	}

	private static HomeFragment openHome() {
		HomeFragment home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeFragment.class));
		// Waits for both the content block and the member item, so callers can read the home's
		// text straight away.
		assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.ll).getVisibility() == View.VISIBLE
				&& !text(home, R.id.tv_home_vip_name).isEmpty(), 8000));
		return home;
	}

	private static Intent click(HomeFragment home, int id) {
		home.findViewById(id).performClick();
		return AppRun.nextStarted(home);
	}

	private static String text(HomeFragment home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
