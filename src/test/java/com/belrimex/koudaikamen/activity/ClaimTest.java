/*
 * Drives the treasure-hunt map against the test server under Robolectric: each test resets process
 * state, opens the map with a stored login through openMap, taps a point with tap, then opens the
 * camera screen the map started through claim and checks the reveal fragment tagged "bill", the
 * toasts and the server's counters. openMap must run first because it sets map and aMap, which
 * tap, marker and the result checks read. The server's Db is shared with the threads that answer
 * requests, so the tests read and change its users and pushes only inside synchronized (db).
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.NoGoodsDialongFragment;
import com.belrimex.util.LocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Claiming a goods point or a hidden push from the map: cost popup, camera, reveal, details. */
@RunWith(RobolectricTestRunner.class)
public class ClaimTest {
	/**
	 * The server's data for this test, taken after resetProcess so it holds only the seed; users,
	 * pushes and counters are read from it to check what a claim changed.
	 */
	private Db db;
	private TreasureHuntMapActivity map;
	private AMap aMap;

	@Before
	public void setUp() throws Exception {
		// Must come before server(), because resetProcess stops the previous server and a fresh
		// one starts from the seed; otherwise claims and coins from an earlier test would carry
		// over.
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@After
	public void tearDown() {
		// pointsOutOfRange sets this property itself; clearing it here as well means a failed
		// assertion there cannot leave later tests with the far-away location.
		System.clearProperty("app.location");
	}

	@Test
	public void costPopupThenCameraClaimRevealsGoodsDetailsSharesAndRemovesPoint() {
		Db.User u = openMap("13800001001");
		// The cost popup appears before the camera is started; its coin and energy lines are read
		// before confirming.
		tap("goods", 22.5438, 114.0574); // p3: 5 coins and 1 energy
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("5 金币", text(pop.getContentView(), R.id.tv_coin));
		assertEquals("1 体力", text(pop.getContentView(), R.id.tv_tili));
		pop.getContentView().findViewById(R.id.btn_yes).performClick();
		ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
		assertEquals("p3", started.intent.getStringExtra("id"));
		CustomCameraActivity cam = claim(started.intent);
		Fragment reveal = cam.getSupportFragmentManager().findFragmentByTag("bill");
		assertNotNull(reveal);
		// The reveal fragment loads its details after an answer from the server, so the test waits
		// up to 15 seconds for its child dialog tagged "dt".
		assertTrue(AppRun.waitFor(() -> reveal.getChildFragmentManager().findFragmentByTag("dt") != null, 15000));
		Dialog details = ((DialogFragment) reveal.getChildFragmentManager().findFragmentByTag("dt")).getDialog();
		assertEquals("100金币卡", text(details.getWindow().getDecorView(), R.id.tv_cname));
		details.findViewById(R.id.iv_right).performClick(); // the member card: valid with no end
		assertEquals("有效期：" + Db.day(System.currentTimeMillis()), text(details.getWindow().getDecorView(), R.id.tv_date));
		assertEquals("3", text(cam.getWindow().getDecorView(), R.id.tv_title_goods));
		// The click is inside the condition, so it is repeated each round until the share link has
		// arrived and the success toast shows, for up to 5 seconds.
		assertTrue(AppRun.waitFor(() -> { // the share link comes from share/goods
			details.findViewById(R.id.iv_share_weibo).performClick();
			return "分享成功".equals(ShadowToast.getTextOfLatestToast());
		}, 5000));
		assertEquals(200, shadowOf(cam).getResultCode());
		synchronized (db) {
			// The 5 coins and 1 energy that p3 costs are charged once, and one g_card1 is added to
			// the user's goods.
			assertEquals(95, u.coin);
			assertEquals(5, db.strengthNow(u));
			assertEquals(1, db.countKind(u, "g_card1"));
		}
		// Hands the camera's result code 200 back to the map as the system would on finishing; the
		// map then drops the claimed point's marker.
		shadowOf(map).receiveResult(started.intent, 200, null);
		assertNull(marker("goods", 22.5438, 114.0574));
	}

	@Test
	public void hiddenPushNearbyIsClaimedThroughTheCamera() {
		// Hidden before the map opens, so the map's first load of nearby pushes can include it.
		Db.Push p = hide(22.5432, 114.0578, "g_ticket");
		Db.User u = openMap("13800001002");
		tap("uputs", p.lat, p.lng);
		Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals("tf", intent.getStringExtra("type"));
		CustomCameraActivity cam = claim(intent);
		assertNotNull(cam.getSupportFragmentManager().findFragmentByTag("bill"));
		synchronized (db) {
			assertEquals(u.id, p.claimedBy);
			assertEquals(1, db.countKind(u, "g_ticket"));
		}
	}

	@Test
	public void emptyPushOrPointClaimedBeforeShowsNothingHereAndCloseLeaves() {
		// No kinds are passed, so this push carries no goods at all.
		Db.Push empty = hide(22.5430, 114.0580);
		Db.User u = openMap("13800001003");
		tap("uputs", empty.lat, empty.lng);
		CustomCameraActivity cam = claim(shadowOf(map).getNextStartedActivityForResult().intent);
		assertTrue(cam.getSupportFragmentManager().findFragmentByTag("bill") instanceof NoGoodsDialongFragment);
		AppRun.idleFor(1000);
		tap("goods", 22.5433, 114.0581); // p1, free
		Intent p1 = shadowOf(map).getNextStartedActivityForResult().intent;
		synchronized (db) {
			// Marked claimed after the map started the camera but before the claim request, so the
			// server refuses at claim time.
			u.claimed.add("p1"); // claimed meanwhile (e.g. from another phone)
		}
		cam = claim(p1);
		DialogFragment none = (DialogFragment) cam.getSupportFragmentManager().findFragmentByTag("bill");
		assertTrue(none instanceof NoGoodsDialongFragment);
		none.getDialog().findViewById(R.id.iv_close_nogoods).performClick();
		// Closing the nothing-here dialog finishes the camera screen.
		assertTrue(cam.isFinishing());
	}

	@Test
	public void pointsOutOfRangeToastAndLoggedOutUserIsSentToLogin() {
		System.setProperty("app.location", "22.5521,114.0579"); // 1 km north
		openMap("13800001004");
		tap("goods", 22.5433, 114.0581);
		assertEquals("超出领取范围哦！往前走走试试！", ShadowToast.getTextOfLatestToast());
		// Out of range, the map starts no camera screen.
		assertNull(AppRun.nextStarted(map));
		System.clearProperty("app.location");
		// With the stored login removed, the next tap sends the user to the password login screen.
		LocalData.getInstance().setUserLoginInfo(null);
		AppRun.idleFor(900);
		tap("goods", 22.5433, 114.0581);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(PwdLoginActivity.class.getName(), AppRun.nextStarted(map).getComponent().getClassName());
	}

	@Test
	public void claimsAreRefusedWhenCoinsOrEnergyAreShort() {
		Db.User u = openMap("13800001005");
		synchronized (db) {
			// 3 coins are below p3's 5, and 0 energy is below p2's 1, so both claims must be
			// refused.
			u.coin = 3;
			u.strength = 0;
		}
		tap("goods", 22.5438, 114.0574); // p3: 5 coins
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_yes).performClick();
		claim(shadowOf(map).getNextStartedActivityForResult().intent);
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		AppRun.idleFor(900);
		tap("goods", 22.5429, 114.0576); // p2: 1 energy, no popup
		CustomCameraActivity cam = claim(shadowOf(map).getNextStartedActivityForResult().intent);
		assertEquals("体力不足", ShadowToast.getTextOfLatestToast());
		// A refused claim adds no reveal fragment.
		assertNull(cam.getSupportFragmentManager().findFragmentByTag("bill"));
		synchronized (db) {
			// Nothing was charged and nothing was claimed.
			assertEquals(3, u.coin);
			assertTrue(u.claimed.isEmpty());
		}
	}

	/** Opens the map for a stored login and waits for its points and counters. */
	private Db.User openMap(String phone) {
		AppRun.storeLogin(phone);
		map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		TextView coins = (TextView) map.findViewById(R.id.tv_title_coins);
		// Waits for both p1's marker and the coin counter, since points and counters come from
		// separate answers.
		assertTrue(AppRun.waitFor(() -> marker("goods", 22.5433, 114.0581) != null && coins.length() > 0, 15000));
		return db.byPhone(phone);
	}

	/** Opens the camera screen the map started and taps the point's image; waits for the answer. */
	private CustomCameraActivity claim(Intent intent) {
		CustomCameraActivity cam = AppRun.open(intent);
		// Cleared before the tap so the wait below only sees a toast raised by this claim; an
		// earlier toast would otherwise end it at once.
		ShadowToast.reset();
		cam.findViewById(R.id.gif).performClick();
		// A claim ends either in a reveal fragment or in a refusal toast, so either one stops the
		// wait.
		assertTrue(AppRun.waitFor(() -> cam.getSupportFragmentManager().findFragmentByTag("bill") != null
				|| ShadowToast.getTextOfLatestToast() != null, 5000));
		return cam;
	}

	/** Goods another user hid for everybody at lat/lng. */
	private Db.Push hide(double lat, double lng, String... kinds) {
		synchronized (db) {
			Db.Push p = new Db.Push();
			p.id = db.nextId();
			// The owner is a newly registered user; register returns a token, which byToken turns
			// into the user, e.g. a nanoTime ending in 56789012 gives phone 13956789012.
			p.ownerId = db.byToken(db.register("139" + System.nanoTime() % 100000000, "123456", "藏宝人")).id;
			p.lat = lat;
			p.lng = lng;
			p.toAll = true;
			// The push stays valid for one hour from now.
			p.expiresAt = System.currentTimeMillis() + 3600000L;
			for (String k : kinds) {
				// Each kind given is put in once; with no kinds the push stays empty.
				p.goods.put(k, 1);
			}
			db.pushes.add(p);
			return p;
		}
	}

	/** Taps the point drawn at lat/lng once its icon is on the map. */
	private void tap(String title, double lat, double lng) {
		// Markers are drawn only after the map's loads answer, so the tap waits up to 5 seconds
		// for its icon.
		assertTrue(AppRun.waitFor(() -> marker(title, lat, lng) != null, 5000));
		aMap.clickMarker(marker(title, lat, lng));
	}

	private Marker marker(String title, double lat, double lng) {
		for (Marker m : aMap.getMapScreenMarkers()) {
			// A point is matched by its title, "goods" for points and "uputs" for pushes, and by
			// position within 1e-7 degrees.
			if (title.equals(m.getTitle()) && Math.abs(m.getPosition().latitude - lat) < 1e-7
					&& Math.abs(m.getPosition().longitude - lng) < 1e-7) {
				return m;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
