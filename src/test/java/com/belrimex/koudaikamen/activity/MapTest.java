/*
 * Tests the treasure hunt map screen under Robolectric, reading its state from the AMap behind the
 * MapView and from the markers on it, counted by title. openMap is the common entry. It stores a
 * login and sets the user's coins, strength and box time in the stub Db. Then it opens the screen
 * and waits for 3 goods, 2 shop and 1 vrActs markers and the coin label. Tests then tap buttons
 * and check the started Intents, toasts and dialogs. Some add pushes or sends near the camera to
 * Db under its lock. The pager tests install their own MarkersFragment into the activity's
 * markersFragment field.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrimex.bean.Uars;
import com.belrimex.bean.Usends;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.ARorER;
import com.belrimex.koudaikamen.fragment.MarkersFragment;
import com.belrimex.util.LocalData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import stubserver.Db;

/** The main map: counters, energy, treasure box, refresh, its buttons and the nearest-pushes pager. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private Db db;
	/**
	 * Set by openMap, or directly by the test that opens the map without a location fix.
	 */
	private TreasureHuntMapActivity map;
	private AMap aMap;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@Test
	public void mapShowsCountersEnergyBoxActivityAndRedrawsPointsEvery30s() {
		// Coins 1234 are shown as 1.2k, strength 3 is not full, and the box time one minute back
		// means the box is still counting down.
		Db.User u = openMap("13800002001", 1234, 3, System.currentTimeMillis() - 60000);
		LatLng target = aMap.getCameraPosition().target;
		assertEquals(22.5431, target.latitude, 1e-6);
		assertEquals(17, aMap.getCameraPosition().zoom, 0.01);
		// With strength 3 the energy label takes its recovery form; with strength 6, as in the
		// next test, it shows the full text instead.
		assertTrue(AppRun.waitFor(() -> text(R.id.tv_enargy).endsWith("恢复体力"), 5000));
		assertTrue(text(R.id.txt_box_timer).startsWith("剩余："));
		assertEquals(View.VISIBLE, map.findViewById(R.id.iv_activity).getVisibility());
		// Counts uputs markers, hides a push for this user near the camera, then advances the main
		// looper 31 s, past the 30 s redraw period. After that redraw the map must show exactly
		// one more uputs marker and still 3 goods.
		int pushes = count("uputs");
		hidePush(u);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(AppRun.waitFor(() -> count("uputs") == pushes + 1 && count("goods") == 3, 8000));
	}

	@Test
	public void myLocationButtonBuildingsSwitchAndDoubleBack() {
		openMap("13800002002", 100, 6, 0);
		assertEquals("体力已满", text(R.id.tv_enargy));
		// Moves the camera away to zoom 12, so the my-location button has to bring it back to the
		// fixed latitude 22.5431 from the first test.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(22.60, 114.10), 12, 0, 0)));
		map.findViewById(R.id.iv_map_myloc).performClick();
		assertEquals(22.5431, aMap.getCameraPosition().target.latitude, 1e-6);
		// The buildings checkbox toggles AMap's buildings layer off and then on again.
		map.findViewById(R.id.chk_show_bulid).performClick();
		assertFalse(aMap.isBuildingsShown());
		map.findViewById(R.id.chk_show_bulid).performClick();
		assertTrue(aMap.isBuildingsShown());
		back();
		// Only the start of the toast is checked; the first Back press leaves the map open.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次就退出"));
		assertFalse(map.isFinishing());
		back();
		assertTrue(map.isFinishing());
	}

	@Test
	public void treasureBoxGivesCoinsInTheGoldDialogThenCountsDownAgain() {
		// boxAt 0 makes the box claimable at once, which is what the timer label waits for.
		Db.User u = openMap("13800002003", 100, 6, 0);
		assertTrue(AppRun.waitFor(() -> "请领取！".equals(text(R.id.txt_box_timer)), 5000));
		map.findViewById(R.id.txt_box_timer).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_add_coin) != null
				&& "x 10".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_add_coin)).getText().toString()), 5000));
		// The gold dialog's x 10 must also reach the balance: 100 + 10 = 110 on screen and, below,
		// in Db, and the timer then restarts its countdown.
		assertTrue(AppRun.waitFor(() -> "110".equals(text(R.id.tv_title_coins)) && text(R.id.txt_box_timer).startsWith("剩余："), 5000));
		synchronized (db) {
			assertEquals(110, u.coin);
		}
		map.findViewById(R.id.txt_box_timer).performClick();
		// A tap while counting down only toasts and opens no dialog.
		assertEquals("还未到领取时间哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vrPointAndActivityIconOpenTheirWebPages() {
		openMap("13800002004", 100, 6, 0);
		// Clicks go through AMap's own marker dispatch, so the app's marker click listener handles
		// the vrActs point.
		for (Marker m : aMap.getMapScreenMarkers()) {
			if ("vrActs".equals(m.getTitle())) {
				aMap.clickMarker(m);
			}
		}
		Intent vr = AppRun.nextStarted(map);
		assertEquals(ARWebViewActivity.class.getName(), vr.getComponent().getClassName());
		assertEquals("https://app.example/mkm/singlePage/vr?id=v1", vr.getStringExtra("url"));
		map.findViewById(R.id.iv_activity).performClick();
		Intent act = AppRun.nextStarted(map);
		assertEquals(WebViewActivity.class.getName(), act.getComponent().getClassName());
		// The activity page URL carries the stored login token.
		assertEquals("https://app.example/mkm/singlePage/activity?token="
				+ LocalData.getInstance().getUserLoginInfo().getToken(), act.getStringExtra("url"));
	}

	@Test
	public void nearestPushesPagerOpensThePushOfTheTappedPage() {
		Db.User u = openMap("13800002005", 100, 6, 0);
		// visible is a usend shared with this user; hidden is a uar shared with nobody, so this
		// user may not open it.
		Db.Send visible = send("usend", u), hidden = send("uar", null);
		// Distances are the map keys: the uar at 30.0 is nearer than the usend at 120.5.
		TreeMap<String, Usends> usends = new TreeMap<>();
		usends.put("120.5", new Gson().fromJson("{\"id\":\"" + visible.id + "\"}", Usends.class));
		TreeMap<String, Uars> uars = new TreeMap<>();
		uars.put("30.0", new Gson().fromJson("{\"uar_id\":\"" + hidden.id + "\"}", Uars.class));
		Dialog pager = showPager(usends, uars);
		// One page per push, 2 in all.
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.vp)).getAdapter().getCount());
		map.markersFragment.fragments.get(0).getView().findViewById(R.id.riv).performClick(); // nearest: the uar
		// Tapping the uar's page toasts that there is no access and closes the pager.
		assertTrue(AppRun.waitFor(() -> "无权查看".equals(ShadowToast.getTextOfLatestToast()) && !pager.isShowing(), 5000));
		// Cleared so that the null check below sees only toasts from the second round.
		ShadowToast.reset();
		Dialog again = showPager(usends, uars);
		((ViewPager) again.findViewById(R.id.vp)).setCurrentItem(1);
		// Page 1 is the usend shared with this user; it closes the pager with no toast.
		map.markersFragment.fragments.get(1).getView().findViewById(R.id.riv).performClick();
		assertTrue(AppRun.waitFor(() -> !again.isShowing(), 5000));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void putInTappedBeforeAnyLocationFixOpensNothing() {
		// Only a login is stored; openMap is not used because it waits for markers, which cannot
		// appear without a position.
		AppRun.storeLogin("13800002007");
		System.setProperty("app.location", "none"); // the device has no position yet
		try {
			// app.location set to none is cleared in finally so the next test gets a location
			// again.
			map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
			AppRun.idleFor(1000);
			map.findViewById(R.id.iv_put_in).performClick();
			assertEquals(null, AppRun.nextStarted(map));
		} finally {
			System.clearProperty("app.location");
		}
	}

	/** Shows the pager of the nearest pushes from the map, as the map keeps it (markersFragment). */
	private Dialog showPager(TreeMap<String, Usends> usends, TreeMap<String, Uars> uars) {
		// The distance list is passed as 120.5, 30.0, while the test expects the pages ordered
		// nearest first.
		map.markersFragment = MarkersFragment.getInstance1(usends, uars, new ArrayList<>(Arrays.asList(120.5, 30.0)));
		map.markersFragment.show(map.getSupportFragmentManager(), "markers");
		// Lets the dialog and its page fragments be created before getDialog is read.
		AppRun.idleFor(300);
		return map.markersFragment.getDialog();
	}

	@Test
	public void otherButtonsOpenTheirScreensAndLoginOnesAskALoggedOutUserToLogIn() {
		openMap("13800002006", 100, 6, 0);
		// Each opened call clicks and then reads the Intent started by that single click.
		assertEquals(TaskActivity.class, opened(R.id.iv_task));
		assertEquals(NearbyPersonActivity.class, opened(R.id.iv_nearby));
		assertEquals(MessageListActivity.class, opened(R.id.iv_card_msg));
		assertEquals(RankingListActivity.class, opened(R.id.iv_main_ranking));
		assertEquals(MyCardActivity.class, opened(R.id.iv_main_card));
		assertEquals(VirtualVideoActivity.class, opened(R.id.iv_put_in));
		map.findViewById(R.id.img_scan).performClick();
		// Runs the fragment transaction now, so the scan fragment is findable right after the
		// click.
		map.getSupportFragmentManager().executePendingTransactions();
		assertTrue(map.getSupportFragmentManager().findFragmentByTag("") instanceof ARorER);
		assertTrue(AppRun.waitFor(() -> map.getSupportFragmentManager().findFragmentByTag("") == null, 8000)); // the scan's reply closes it
		// With the stored login cleared, each login-only button in the loop must start the
		// password login screen instead of its own.
		LocalData.getInstance().setUserLoginInfo(null);
		AppRun.idleFor(1000); // iv_put_in ignores a second tap within 1 s
		for (int id : new int[]{R.id.iv_main_ranking, R.id.iv_main_card, R.id.img_scan, R.id.txt_box_timer, R.id.iv_put_in}) {
			assertEquals(PwdLoginActivity.class, opened(id));
		}
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the map for a stored login with that balance and energy; waits for points and counters. */
	private Db.User openMap(String phone, int coins, int strength, long boxAt) {
		// The login is stored first; its user is then edited in Db before the screen opens and
		// asks for it.
		AppRun.storeLogin(phone);
		Db.User u = db.byPhone(phone);
		synchronized (db) {
			u.coin = coins;
			u.strength = strength;
			// Strength time is now, so any recovery is counted from this moment.
			u.strengthAt = System.currentTimeMillis();
			u.boxAt = boxAt;
		}
		map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Expected coin label: 1234 rounds to 12 hundreds and becomes 1.2k, while below 1000, such
		// as 100, the plain number shows.
		String shown = coins >= 1000 ? Math.round(coins / 100.0) / 10.0 + "k" : "" + coins;
		// 15 s covers the first load of points and counters after opening the map.
		assertTrue(AppRun.waitFor(() -> count("goods") == 3 && count("shop") == 2 && count("vrActs") == 1 && shown.equals(text(R.id.tv_title_coins)), 15000));
		return u;
	}

	private Class<?> opened(int id) {
		map.findViewById(id).performClick();
		Intent next = AppRun.nextStarted(map);
		try {
			// A click that started nothing yields null, so assertEquals shows which button failed
			// instead of throwing here.
			return next == null ? null : Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void back() {
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void hidePush(Db.User me) {
		synchronized (db) {
			Db.Push p = new Db.Push();
			p.id = db.nextId();
			// The owner is a newly registered user with a phone taken from nanoTime, so each call
			// gets its own owner.
			p.ownerId = db.byToken(db.register("139" + System.nanoTime() % 100000000, "123456", "藏宝人")).id;
			// Placed just beside the fixed camera position and shared with me, so the next redraw
			// shows it to this user.
			p.lat = 22.5434;
			p.lng = 114.0577;
			p.friends.add(me.id);
			p.goods.put("g_ticket", 1);
			// Expires in one hour, well after the 31 s the test advances.
			p.expiresAt = System.currentTimeMillis() + 3600000L;
			db.pushes.add(p);
		}
	}

	/** Content another user sent near here, for a friend (or for nobody but himself). */
	private Db.Send send(String kind, Db.User friend) {
		synchronized (db) {
			Db.Send x = new Db.Send();
			x.id = db.nextId();
			x.kind = kind;
			// Sender registered with a fresh 137 phone; with a null friend nobody but the sender
			// is in friends.
			x.ownerId = db.byToken(db.register("137" + System.nanoTime() % 100000000, "123456", "好友")).id;
			if (friend != null) {
				x.friends.add(friend.id);
			}
			// Placed next to the camera position like the hidden push; it expires in one hour.
			x.lat = 22.5432;
			x.lng = 114.0580;
			x.expiresAt = System.currentTimeMillis() + 3600000L;
			db.sends.add(x);
			return x;
		}
	}

	/**
	 * Counts only markers whose title equals the kind asked for, among those AMap reports on
	 * screen.
	 */
	private int count(String title) {
		int n = 0;
		for (Marker m : aMap.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				n++;
			}
		}
		return n;
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}
}
