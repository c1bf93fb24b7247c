/*
 * Drives the gold mall screens under Robolectric against the stub server's Db. Each test asserts
 * what a screen lists and which Intent a tap starts. Every test begins with a process reset and a
 * stored store login. The mall goods array is live Db state shared across tests, so setUp records
 * its seeded size and tearDown trims whatever a test appended. List contents arrive
 * asynchronously, so checks poll with AppRun.waitFor and a timeout. AppRun.nextStarted then reads
 * the Intent that the last click started.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.bean.GoodsListInfo;
import com.belrimex.bean.ShopInfo;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ListViewFooter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Db;

/** Gold mall browsing: home (banner, categories, paged goods), a category, goods detail, the placeholder screens, store bills. */
@RunWith(RobolectricTestRunner.class)
public class GoldMallTest {
	/**
	 * Every change the tests make to it is done inside synchronized (db), the lock these tests
	 * take around shared server data.
	 */
	private Db db;
	/**
	 * Live array inside the mall object, not a copy, so goods added here are what the server
	 * serves and what tearDown removes.
	 */
	private JsonArray goods;
	/**
	 * Size of goods right after setUp; tearDown trims back down to this count.
	 */
	private int seeded;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		// The bills test later looks up this same phone with db.byPhone to own its orders.
		AppRun.storeLogin("13900000101");
		goods = db.obj("mall").getAsJsonArray("goods");
		seeded = goods.size();
	}

	@After
	public void tearDown() {
		synchronized (db) {
			// Removes only from the tail, so seeded items keep their positions; after the home
			// test's nine extras this loop runs nine times.
			while (goods.size() > seeded) {
				goods.remove(goods.size() - 1);
			}
		}
	}

	@Test
	public void homeShowsBannerCategoriesAndLoadsMoreGoods() {
		synchronized (db) {
			// Nine copies of the first seeded goods with ids x0 to x8 give the home list more than
			// one page; x8, appended last, is the row clicked further down.
			for (int i = 0; i < 9; i++) {
				JsonObject g = goods.get(0).getAsJsonObject().deepCopy();
				g.addProperty("id", "x" + i);
				g.addProperty("name", "extra" + i);
				goods.add(g);
			}
		}
		Activity home = AppRun.open(intent(GoldMallActivity.class));
		ListViewFooter lv = (ListViewFooter) home.findViewById(R.id.lv_goods);
		// header + 10 goods + footer
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12, 8000));
		// the banner, in the list's header, fills its pages only while the header is on screen
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_goods_photo);
		assertTrue(AppRun.waitFor(() -> vp.getChildCount() > 0, 8000));
		scrollToEnd(lv);
		// 14 = header + 12 goods + footer, so the page loaded by the scroll brought the remaining
		// two goods.
		assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 14, 8000));

		ViewGroup dots = (ViewGroup) home.findViewById(R.id.ll_point_container);
		// The first dot enabled and the second disabled marks the first banner page as the current
		// one.
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		// Tapping the first banner page opens the web screen with a URL that carries that banner's
		// id.
		vp.getChildAt(0).performClick();
		Intent web = AppRun.nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://mall.example/mkm/singlePage/mallAct?id=1", web.getStringExtra("url"));

		GridView grid = (GridView) home.findViewById(R.id.gv_category);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 8000));
		// getView builds a fresh cell for position 1 outside the grid's layout; clicking it must
		// still start the category screen with that category's code.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent cate = AppRun.nextStarted(home);
		assertEquals(GoodsCategoryActivity.class.getName(), cate.getComponent().getClassName());
		assertEquals("digital", cate.getStringExtra("cateCode"));

		// Position 12, counting the header at 0, is the twelfth goods row, the last extra, which
		// is why the detail gets id x8.
		lv.getAdapter().getView(12, null, lv).performClick();
		Intent detail = AppRun.nextStarted(home);
		assertEquals(MallGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("x8", detail.getStringExtra("id"));
		// Each top-bar entry starts its own screen; nextStarted is read right after each click so
		// the two Intents are not mixed up.
		home.findViewById(R.id.iv_mydata).performClick();
		assertEquals(MyMallActivity.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.tv_jilu).performClick();
		assertEquals(GoldTakeActivity.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void homeWithoutBannersStillListsCategoriesAndGoods() {
		// Banners are emptied in place and a deep copy kept, so finally can restore them for later
		// tests even when an assertion fails.
		JsonArray banners = db.obj("mall").getAsJsonArray("banners");
		JsonArray kept = banners.deepCopy();
		synchronized (db) {
			while (banners.size() > 0) {
				banners.remove(0);
			}
		}
		try {
			Activity home = AppRun.open(intent(GoldMallActivity.class));
			ListViewFooter lv = (ListViewFooter) home.findViewById(R.id.lv_goods);
			GridView grid = (GridView) home.findViewById(R.id.gv_category);
			assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && grid.getAdapter() != null, 8000));
			// The wait above only proves that both adapters exist; the extra idle lets later
			// replies land before the counts are read.
			AppRun.idleFor(300);
			assertEquals(2, grid.getAdapter().getCount());
			// No banners means no indicator dots, while the grid still shows its 2 categories.
			assertEquals(0, ((ViewGroup) home.findViewById(R.id.ll_point_container)).getChildCount());
		} finally {
			synchronized (db) {
				banners.addAll(kept);
			}
		}
	}

	@Test
	public void categoryListsItsGoods() {
		Activity cate = AppRun.open(intent(GoodsCategoryActivity.class).putExtra("cateCode", "digital").putExtra("name", "数码"));
		// The title bar shows the name extra passed in, not a value fetched from the server.
		assertEquals("数码", ((TextView) cate.findViewById(R.id.titlebar_title)).getText().toString());
		ListView lv = (ListView) cate.findViewById(R.id.lv_goods);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, 8000));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("蓝牙耳机", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("500金币 或 99.0RMB", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void goodsDetailShowsGoodsAndLeadsToPay() {
		Activity detail = AppRun.open(intent(MallGoodsDetailActivity.class).putExtra("id", "m2"));
		TextView money = (TextView) detail.findViewById(R.id.tv_money);
		// Polls the price field, because the detail is filled from the server after the screen
		// opens; the name is read only once the price has arrived.
		assertTrue(AppRun.waitFor(() -> "19.9RMB".equals(money.getText().toString()), 8000));
		assertEquals("数据线", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		detail.findViewById(R.id.btn_buy).performClick();
		Intent pay = AppRun.nextStarted(detail);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The goods travel to the pay screen as a Serializable extra, carrying its id and the pay
		// type set by the detail screen.
		GoodsListInfo info = (GoodsListInfo) pay.getSerializableExtra("goodsinfo");
		assertEquals("m2", info.getId());
		assertEquals("2", info.getPayType());
	}

	@Test
	public void fenLeiRowOpensGoodsDetailPlaceholder() {
		Activity fenlei = AppRun.open(intent(MallFenLeiActivity.class));
		ListView lv = (ListView) fenlei.findViewById(R.id.lv);
		// Asserted with no wait, so this placeholder list has its fixed 50 rows as soon as the
		// screen opens.
		assertEquals(50, lv.getAdapter().getCount());
		View card = lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_card);
		((View) card.getParent()).performClick();
		// The started Intent is opened as a real activity so that its back button can be
		// exercised.
		Activity goods = AppRun.open(AppRun.nextStarted(fenlei));
		assertTrue(goods instanceof GoodsDetailActivity);
		goods.findViewById(R.id.titlebar_back).performClick();
		// Back in the title bar finishes the goods screen.
		assertTrue(goods.isFinishing());
	}

	@Test
	public void billsListStorePurchasesPageByPage() {
		Db.User me = db.byPhone("13900000101");
		synchronized (db) {
			// Eleven paid orders for this user in shop sh1, each for 2 of good sp2 costing 160
			// gold. They end up as 22 list rows: 20 on the first page, 2 on the second.
			for (int i = 0; i < 11; i++) {
				Db.ShopOrder o = new Db.ShopOrder();
				o.code = "SO-bill" + i;
				o.userId = me.id;
				o.shopId = "sh1";
				o.fromVal = "[{\"good_id\":\"sp2\",\"amount\":\"2\"}]";
				o.goldTotal = 160;
				o.paid = true;
				db.shopOrders.add(o);
			}
		}
		ShopInfo shop = new ShopInfo();
		shop.setStore_id("sh1");
		shop.setName("口袋便利店");
		// The shop arrives as a Serializable extra; its name is what the header shows.
		Activity bills = AppRun.open(intent(BillsActivity.class).putExtra("ShopInfo", shop));
		assertEquals("口袋便利店", ((TextView) bills.findViewById(R.id.tv_shopname)).getText().toString());
		ListView lv = (ListView) bills.findViewById(R.id.lv);
		// 20 bills + the footer, then the second page's 2
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 21, 8000));
		assertEquals("冷萃咖啡", text(lv, 0, R.id.tv_name));
		// Row 0 shows the goods line of an order with its amount, and row 1 its gold total.
		assertEquals("2个", text(lv, 0, R.id.tv_count));
		assertEquals("160个金币", text(lv, 1, R.id.tv_count));
		scrollToEnd(lv);
		// 23 = 22 bill rows + footer once the second page is in.
		assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 23, 8000));
	}

	/**
	 * Builds a fresh row view through getView, so it reads any position, including rows not laid
	 * out on screen.
	 */
	private static String text(ListView lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its last row and lets it come to rest, as a user's fling does. */
	private static void scrollToEnd(ListView lv) {
		// Selecting the last row brings it into view, but by itself does not make the list load
		// more.
		lv.setSelection(lv.getCount() - 1);
		AppRun.idleFor(100);
		// Robolectric runs no fling, so the app's registered scroll listener is called directly
		// with SCROLL_STATE_IDLE; in these tests this call is what makes the next page load.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Explicit Intent on the Robolectric application context, the form AppRun.open takes.
	 */
	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}
}
