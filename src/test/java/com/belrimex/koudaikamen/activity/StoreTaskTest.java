/*
 * Runs the store flows end to end under Robolectric against the stub server: store pages reached
 * by tapping map markers, store details, the paged task list and combination exchange. Each test
 * resets the process, logs in a fresh phone number and then checks both the screens and the stub
 * Db. Store pages are always opened from the intent that a marker tap on the treasure-hunt map
 * actually started, so the extras are the ones the map builds. The user field is set by
 * storeIntentFromMap or giveMaterials before any test reads it, and Db state is read and changed
 * inside synchronized (db).
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.ARorER;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Store pages, store details, store activities (tasks) and combination exchange. */
@RunWith(RobolectricTestRunner.class)
public class StoreTaskTest {
	/**
	 * Stub database of the current process, fetched again in setUp after each reset.
	 */
	private Db db;
	/**
	 * User of the current test, looked up by the phone just logged in; it stays null in tests that
	 * call neither storeIntentFromMap nor giveMaterials.
	 */
	private Db.User user;

	@Before
	public void setUp() throws Exception {
		// The reset comes first so that db points at the new process's database and not at one
		// left from an earlier test.
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@After
	public void tearDown() {
		// Only the cost test sets this location, but clearing it after every test keeps the next
		// one from starting out of range.
		System.clearProperty("app.location");
	}

	@Test
	public void storeMarkerOpensStorePageWhoseLogoClaimsTheRewardShownInTheStrip() {
		ShopIconInfoActivity shop = AppRun.open(storeIntentFromMap("13800003001", "绿茵咖啡"));
		tapLogoWhenLoaded(shop);
		RecyclerView strip = (RecyclerView) shop.findViewById(R.id.rv_tupian);
		// The claim reply fills the reward strip, so the wait polls until the adapter exists and
		// exactly two rows are laid out.
		assertTrue(AppRun.waitFor(() -> strip.getAdapter() != null && strip.getChildCount() == 2, 5000));
		synchronized (db) {
			// After the claim the server must show 105 coins and one g_piece1 for this user.
			assertEquals(105, user.coin);
			assertEquals(1, db.countKind(user, "g_piece1"));
		}
		// Child 1 is the second strip item, and its detail dialog must name that piece.
		strip.getChildAt(1).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("宝藏碎片A", text(detail.getWindow().getDecorView(), R.id.tv_name));
		detail.findViewById(R.id.iv_detail).performClick();
		assertEquals("https://app.example/mkm/singlePage/goods?id=g_piece1", AppRun.nextStarted(shop).getStringExtra("url"));
		// The second tap must produce only the no-reward toast.
		shop.findViewById(R.id.shop_icon).performClick(); // one reward a day
		assertTrue(AppRun.waitFor(() -> "暂无商家奖励!".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void storeWithCostAsksFirstRefusesShortCoinsAndOutOfRangeOnlyToasts() {
		ShopIconInfoActivity shop = AppRun.open(storeIntentFromMap("13800003002", "蓝海书店"));
		synchronized (db) {
			// One coin is below the 2-coin price that the confirmation popup shows, so confirming
			// must be refused.
			user.coin = 1;
		}
		tapLogoWhenLoaded(shop);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("2 金币", text(pop.getContentView(), R.id.tv_coin));
		pop.getContentView().findViewById(R.id.btn_yes).performClick();
		assertTrue(AppRun.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
		synchronized (db) {
			// With 10 coins the second attempt can pay, and 10 - 2 = 8 is the balance checked
			// below.
			user.coin = 10;
		}
		shop.findViewById(R.id.shop_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_yes).performClick();
		RecyclerView strip = (RecyclerView) shop.findViewById(R.id.rv_tupian);
		assertTrue(AppRun.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1, 5000));
		synchronized (db) {
			assertEquals(8, user.coin);
		}
		// Moves the reported position away from the store before the third store page opens.
		System.setProperty("app.location", "22.5521,114.0579");
		ShopIconInfoActivity far = AppRun.open(storeIntentFromMap("13800003003", "绿茵咖啡"));
		// There is no wait for the scene here, and the toast is asserted without waitFor, so the
		// out-of-range answer must appear during the tap itself.
		AppRun.idleFor(500);
		far.findViewById(R.id.shop_icon).performClick();
		assertEquals("不在商家奖励领取范围内", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storePageButtonsOpenVrActivityLiveDetailsAndArCamera() {
		ShopIconInfoActivity shop = AppRun.open(storeIntentFromMap("13800003004", "绿茵咖啡"));
		// More than two children in fl_glview is the sign that the store scene has loaded. The
		// buttons are only tapped after that.
		assertTrue(AppRun.waitFor(() -> ((ViewGroup) shop.findViewById(R.id.fl_glview)).getChildCount() > 2, 8000));
		// Each started intent must target the expected screen and carry a URL that names store s1.
		assertEquals("https://app.example/mkm/singlePage/vr?store=s1", started(shop, R.id.iv_shop_vr, ARWebViewActivity.class).getStringExtra("url"));
		Intent act = started(shop, R.id.iv_shop_huodong, ARWebViewActivity.class);
		assertEquals("https://app.example/mkm/singlePage/storeAct?id=s1", act.getStringExtra("url"));
		assertEquals("集碎片换大奖", act.getStringExtra("name"));
		assertEquals("https://app.example/mkm/singlePage/live?store=s1", started(shop, R.id.iv_shop_zhibo, ARWebViewActivity.class).getStringExtra("url"));
		assertEquals("s1", started(shop, R.id.tv_shop_shop, ShopDetailActivity.class).getStringExtra("storeid"));
		shop.findViewById(R.id.iv_shop_camera).performClick();
		// Pending transactions are committed so that the dialog fragment can be found under its
		// empty tag.
		shop.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shop.getSupportFragmentManager().findFragmentByTag("") instanceof ARorER);
		// the dialog starts the AR scan at once; its reply closes it, and must not land in the next test
		assertTrue(AppRun.waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag("") == null, 8000));
	}

	@Test
	public void storeDetailsShowTheStoreOpenItOnTheMapShowImagesAndDialAfterAsking() {
		// This test only logs in and never visits the map, so user stays unset.
		AppRun.storeLogin("13800003005");
		ShopDetailActivity detail = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("storeid", "s1"));
		// The rl block becomes visible once the store details have loaded.
		assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.rl).getVisibility() == View.VISIBLE, 5000));
		assertEquals("绿茵咖啡", text(detail.findViewById(R.id.rl), R.id.tv_shopname));
		// Checking the address on tv_tel fixes which view the address tap below goes to.
		assertEquals("福田区深南大道1001号", text(detail.findViewById(R.id.rl), R.id.tv_tel));
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// A map app is registered so the chooser can offer it. The chooser is then expected to
		// list three entries, with that app at index 1.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
		detail.findViewById(R.id.tv_tel).performClick(); // the address
		ListView apps = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mlv_pop_map);
		assertEquals(3, apps.getAdapter().getCount());
		apps.performItemClick(null, 1, 1); // 高德地图
		assertEquals("com.autonavi.minimap", AppRun.nextStarted(detail).getPackage());
		detail.findViewById(R.id.tv_tel).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mlv_pop_map))
				.performItemClick(null, 0, 0); // 自带地图
		// The started intent is opened directly so the in-app map can be checked.
		MapActivity onMap = AppRun.open(AppRun.nextStarted(detail));
		AMap aMap = ((MapView) onMap.findViewById(R.id.map)).getMap();
		assertTrue(AppRun.waitFor(() -> aMap.getMapScreenMarkers().size() == 1, 5000));
		Marker store = aMap.getMapScreenMarkers().get(0);
		assertEquals("绿茵咖啡", store.getTitle());
		assertEquals(22.5436, store.getPosition().latitude, 1e-6);
		// Both the marker and the camera target sit at the store's latitude, which means the map
		// is centred on the store.
		assertEquals(22.5436, aMap.getCameraPosition().target.latitude, 1e-6);
		detail.findViewById(R.id.tv_addr).performClick(); // the phone
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("07550000001", text(ask.getWindow().getDecorView(), R.id.message));
		// The call intent is only started after the dialog is confirmed.
		ask.findViewById(R.id.ok).performClick();
		Intent call = AppRun.nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:07550000001", call.getDataString());
		ViewGroup grid = (ViewGroup) detail.findViewById(R.id.gv_category);
		assertTrue(AppRun.waitFor(() -> grid.getChildCount() == 2, 3000));
		grid.getChildAt(0).performClick();
		Intent image = AppRun.nextStarted(detail);
		assertEquals(Ball360Activity.class.getName(), image.getComponent().getClassName());
		// An is360 value of "0" opens the flat viewer, and tapping it must finish the activity.
		assertEquals("0", image.getStringExtra("is360"));
		Ball360Activity flat = AppRun.open(image);
		AppRun.idleFor(1500);
		// Real down and up events are sent instead of performClick, so the view's own touch
		// handling runs.
		tap(flat.findViewById(R.id.iv_360));
		assertTrue(AppRun.waitFor(flat::isFinishing, 3000));
		// The same intent with is360 set to "1" opens the spherical viewer, whose mBall appears
		// asynchronously.
		Ball360Activity sphere = AppRun.open(new Intent(image).putExtra("is360", "1"));
		assertTrue(AppRun.waitFor(() -> sphere.mBall != null, 3000));
		drag(sphere, 100);
		// A 100-pixel horizontal drag must leave yAngle at 30.
		assertEquals(30f, sphere.mBall.yAngle, 0.01f);
	}

	@Test
	public void tasksListStoreActivitiesPageByPageAndOpenExchangeOrVr() {
		JsonObject extra = new JsonObject();
		synchronized (db) {
			// Adds 22 copies to the two seeded activities, 24 in all, so the first page of 20
			// fills and a second page exists.
			for (int i = 0; i < 22; i++) {
				// deepCopy lets each added entry get its own id and type while the first seeded
				// activity stays unchanged.
				JsonObject a = db.arr("storeActs").get(0).getAsJsonObject().deepCopy();
				a.addProperty("id", "t" + i);
				a.addProperty("type", i == 17 ? "5" : "9"); // position 19: neither exchange nor VR
				db.arr("storeActs").add(a);
			}
		}
		try {
			AppRun.storeLogin("13800003006");
			TaskActivity tasks = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class));
			ListView list = (ListView) tasks.findViewById(R.id.lv_task);
			// The first page is 20 activities plus one more adapter entry.
			assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + 1
					&& list.getChildCount() > 1, 5000));
			assertEquals("绿茵咖啡(组合兑换)", text(list.getChildAt(0), R.id.tv_name));
			assertEquals("蓝海书店(商家活动)", text(list.getChildAt(1), R.id.tv_name));
			list.getChildAt(0).performClick();
			Intent zuhe = AppRun.nextStarted(tasks);
			assertEquals(ZuHeActivity.class.getName(), zuhe.getComponent().getClassName());
			// The combination row passes type "sj" and its activity id.
			assertEquals("sj", zuhe.getStringExtra("type"));
			assertEquals("a1", zuhe.getStringExtra("id"));
			list.getChildAt(1).performClick();
			assertEquals("https://app.example/mkm/singlePage/vr?store=s2", AppRun.nextStarted(tasks).getStringExtra("url"));
			// Position 19 holds the type-5 copy. It was cloned from the first seeded activity, so
			// it shows that store's name, and the child index is offset by the first visible
			// position.
			list.setSelection(19);
			AppRun.idleFor(200);
			assertEquals("绿茵咖啡", text(list.getChildAt(19 - list.getFirstVisiblePosition()), R.id.tv_name));
			((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// After the second page there are all 24 activities plus the extra entry.
			assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 24 + 1, 5000));
		} finally {
			synchronized (db) {
				// Trims back to the two seeded activities even when an assertion failed.
				while (db.arr("storeActs").size() > 2) {
					db.arr("storeActs").remove(2);
				}
			}
		}
	}

	@Test
	public void exchangeTakesTheMaterialsGivesTheRewardAndReloads() {
		// One of each piece makes the exchange show 2/2.
		giveMaterials("13800003007");
		ZuHeActivity zuhe = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ZuHeActivity.class)
				.putExtra("type", "sj").putExtra("id", "a1"));
		View row = exchangeRow(zuhe);
		assertEquals("2/2", text(row, R.id.tv_progress));
		row.findViewById(R.id.tv_action).performClick();
		assertTrue(AppRun.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The row is fetched again on each poll because the reload may replace the view.
		assertTrue(AppRun.waitFor(() -> "0/2".equals(text(exchangeRow(zuhe), R.id.tv_progress)), 5000));
		assertEquals("不满足兑换条件", text(exchangeRow(zuhe), R.id.tv_action));
		synchronized (db) {
			assertEquals(1, db.countKind(user, "g_prize"));
			// Both pieces must have been consumed by the exchange.
			assertEquals(0, db.countKind(user, "g_piece1") + db.countKind(user, "g_piece2"));
		}
	}

	@Test
	public void exchangeFromAStorehouseItemIsRefusedWhenMaterialsRanShortAndShowsRulesAndMaterials() throws Exception {
		giveMaterials("13800003008");
		ZuHeActivity zuhe = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ZuHeActivity.class)
				.putExtra("type", "ck").putExtra("goods_id", "g_piece2"));
		View row = exchangeRow(zuhe);
		assertEquals("碎片A+碎片B兑换蓝牙音箱", text(row, R.id.tv_intro));
		synchronized (db) {
			// One g_piece2 is removed after the row has loaded, so the screen still offers the
			// exchange and the server must refuse it.
			db.takeKind(user, "g_piece2", 1, "");
		}
		row.findViewById(R.id.tv_action).performClick();
		assertTrue(AppRun.waitFor(() -> "材料不足，无法兑换".equals(ShadowToast.getTextOfLatestToast()), 5000));
		synchronized (db) {
			assertEquals(0, db.countKind(user, "g_prize"));
		}
		row.findViewById(R.id.iv_hdgz).performClick();
		Intent rules = AppRun.nextStarted(zuhe);
		assertEquals("活动规则", rules.getStringExtra("name"));
		assertEquals("https://app.example/mkm/singlePage/rules?id=z1", rules.getStringExtra("url"));
		ViewGroup materials = (ViewGroup) row.findViewById(R.id.gv);
		// Child 1 is the second material, whose dialog names piece B.
		materials.getChildAt(1).performClick();
		assertEquals("宝藏碎片B", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name));
	}

	/** Opens the map for a new stored login and taps the store's marker; answers the intent it sent. */
	private Intent storeIntentFromMap(String phone, String storeName) {
		AppRun.storeLogin(phone);
		user = db.byPhone(phone);
		TreasureHuntMapActivity map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Waits up to 15 seconds for exactly two shop markers and a filled coin title.
		assertTrue(AppRun.waitFor(() -> aMap.getMapScreenMarkers().stream().filter(m -> "shop".equals(m.getTitle())).count() == 2
				&& ((TextView) map.findViewById(R.id.tv_title_coins)).length() > 0, 15000));
		for (Marker m : aMap.getMapScreenMarkers()) {
			// Each shop marker is tried in turn. A tap on another store's marker still starts an
			// intent, and that intent is consumed before the next try.
			if ("shop".equals(m.getTitle()) && aMap.clickMarker(m)) {
				Intent next = AppRun.nextStarted(map);
				if (storeName.equals(next.getStringExtra("shopname"))) {
					return next;
				}
				// Pauses 900 ms before the next marker is clicked.
				AppRun.idleFor(900);
			}
		}
		// Reached only when no shop marker leads to the named store.
		throw new AssertionError("no store " + storeName);
	}

	private void tapLogoWhenLoaded(ShopIconInfoActivity shop) {
		assertTrue(AppRun.waitFor(() -> ((ViewGroup) shop.findViewById(R.id.fl_glview)).getChildCount() > 2, 8000));
		shop.findViewById(R.id.shop_icon).performClick();
	}

	/**
	 * Taps the view, then fails unless the next started activity is the given screen.
	 */
	private static Intent started(Activity from, int id, Class<?> screen) {
		from.findViewById(id).performClick();
		Intent next = AppRun.nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Logs in, sets user, and gives that user one of each piece needed for the exchange.
	 */
	private void giveMaterials(String phone) {
		AppRun.storeLogin(phone);
		user = db.byPhone(phone);
		synchronized (db) {
			db.give(user, "g_piece1", 1, "test");
			db.give(user, "g_piece2", 1, "test");
		}
	}

	/**
	 * Returns the first row of the exchange list, failing if none appears within 5 seconds.
	 */
	private static View exchangeRow(ZuHeActivity zuhe) {
		ListView lv = (ListView) zuhe.findViewById(R.id.lv);
		assertTrue(AppRun.waitFor(() -> lv.getChildCount() > 0, 5000));
		return lv.getChildAt(0);
	}

	private static void tap(View v) {
		// The down and up events share one down time and sit 50 ms apart at point (10,10), which
		// makes a short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static void drag(Activity a, float dx) {
		// Down at (100,300), a move of dx pixels along x, and an up at the end point, all sent to
		// the activity.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 300, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
