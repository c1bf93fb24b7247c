/*
 * Tests the put-in flows and their refusals. The flows are: from the map for a friend (way dialog,
 * step one, step two), from the storehouse, through ShareActivity's settings sheet, and through
 * the goods picker. `setUp` makes two new users who are friends, gives `me` a red pack and a
 * ticket, and logs `me` in. Two pieces of shared state survive between tests and are emptied: the
 * static `SelectPutInGoodActivity.checkedGoodsList` and the server's `pushes`. Pickers are opened
 * for a result. `pickGoods` and `pickFriend` peek the request intent before it is consumed, then
 * hand the picker's result back through `receiveResult`, as the system would on return.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Putting goods out: from the map for friends (way dialog → step one → step two → uput), from the storehouse, the settings sheet, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class PutInTest {
	/**
	 * Added to the time-based number in `user`, so two users made within the same microsecond
	 * still get different phones.
	 */
	private static int seq;
	private Db db;
	private Db.User me;
	private Db.User friend;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		// Empties pushes before the test as well, so puts left by another test class do not show
		// on this test's maps.
		tearDown();
		me = user();
		friend = user();
		db.makeFriends(me.token, friend.token);
		give(me, "g_redpack");
		give(me, "g_ticket");
		AppRun.storeLogin(me.phone);
		// The checked list is static and would otherwise carry the previous test's picks into this
		// one.
		SelectPutInGoodActivity.checkedGoodsList.clear();
	}

	/** Public puts show on every test user's map: none from other tests here, none left for later ones. */
	@After
	public void tearDown() {
		synchronized (db) {
			db.pushes.clear();
		}
	}

	@Test
	public void goodsPutForAFriendFromTheMapBecomeTheFriendsHiddenPush() {
		TreasureHuntMapActivity map = map();
		TextView coins = (TextView) map.findViewById(R.id.tv_title_coins);
		// Waits until the map shows the new user's 100 coins, so the later drop to 90 is this
		// put's cost.
		assertTrue(AppRun.waitFor(() -> "100".equals(coins.getText().toString()), 8000));
		map.findViewById(R.id.iv_put_in).performLongClick();
		// Gives the dialog fragment shown by the long press time to commit, before it is looked up
		// by its tag.
		AppRun.idleFor(200);
		DialogFragment way = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("selectPutInWay");
		way.getDialog().findViewById(R.id.llayout_put_in).performClick();
		PutInOneStepActivity one = AppRun.open(AppRun.nextStarted(map));
		// Ticks one goods on tabs 1 and 3, so two goods are chosen. These are both goods `me`
		// holds, so none is left afterwards.
		pickGoods(one, one.findViewById(R.id.llayout_select_good), 1, 3);
		GridView chosen = (GridView) one.findViewById(R.id.gv_show_goods);
		assertEquals(2, chosen.getAdapter().getCount());
		ImageView image = (ImageView) chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.iv_content);
		// Waits until the first chosen goods' image replaces the `moren` placeholder drawable.
		assertTrue(AppRun.waitFor(() -> image.getDrawable() != null
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.moren, 5000));
		pickFriend(one, one.findViewById(R.id.tv_friend));
		assertEquals(friend.nickName, ((TextView) one.findViewById(R.id.tv_friend)).getText().toString());
		((TextView) one.findViewById(R.id.ed_msg)).setText("给你的宝贝");
		one.findViewById(R.id.titlebar_right).performClick();
		PutInTwoStepActivity two = AppRun.open(AppRun.nextStarted(one));
		AMap aMap = ((MapView) two.findViewById(R.id.map)).getMap();
		// Step two puts a marker down once it has a location. Confirming before that would have no
		// place to put the goods.
		assertTrue(AppRun.waitFor(() -> !aMap.getMapScreenMarkers().isEmpty(), 5000));
		two.findViewById(R.id.titlebar_right).performClick();
		// A successful put finishes both steps. The 10-coin cost is taken from the server balance
		// and from the client's cached `ownCoins` alike.
		assertTrue(AppRun.waitFor(() -> two.isFinishing() && one.isFinishing(), 5000));
		assertEquals("投放成功，消耗10个金币", ShadowToast.getTextOfLatestToast());
		assertEquals("90", TreasureHuntMapActivity.ownCoins);
		synchronized (db) {
			assertEquals(90, me.coin);
			assertTrue(db.goodsOf(me.id).isEmpty());
		}
		// Switches the stored login to the friend. The friend's map should then show exactly one
		// marker titled "uputs", the hidden put left for them.
		AppRun.storeLogin(friend.phone);
		AMap friendsMap = ((MapView) map().findViewById(R.id.map)).getMap();
		assertTrue(AppRun.waitFor(() -> count(friendsMap, "uputs") == 1, 8000));
	}

	@Test
	public void storehousePutButtonPutsChosenGoodsOutWhereTheUserStands() {
		StoreHouseMainActivity house = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), StoreHouseMainActivity.class).putExtra("userid", me.id));
		house.findViewById(R.id.iv_toufang).performClick();
		// The storehouse button opens the goods picker, and its next button opens the confirm
		// screen. One goods from tab 3 is chosen, so one of `me`'s two goods remains.
		ConfirmPutActivity confirm = AppRun.open(AppRun.nextStarted(pick(AppRun.nextStarted(house), 3)));
		((TextView) confirm.findViewById(R.id.et_msg)).setText("送你的");
		((CheckBox) confirm.findViewById(R.id.cb_all)).setChecked(true);
		AppRun.idleFor(300);
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertTrue(AppRun.waitFor(confirm::isFinishing, 5000));
		assertEquals("投放成功，消耗5个金币", ShadowToast.getTextOfLatestToast());
		synchronized (db) {
			assertEquals(1, db.goodsOf(me.id).size());
			Db.Push p = db.pushes.get(db.pushes.size() - 1);
			assertTrue(me.id.equals(p.ownerId) && p.toAll && p.goods.containsKey("g_redpack"));
			assertEquals(95, me.coin);
		}
	}

	@Test
	public void settingsSheetChoosesFriendsForShareActivitysPutAndThePickerFeedsIt() {
		ShareActivity share = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
		share.findViewById(R.id.btn_settings).performClick();
		AppRun.idleFor(200);
		// The settings sheet is a dialog fragment, found by its tag after the idle lets it commit.
		FXActivity fx = (FXActivity) share.getSupportFragmentManager().findFragmentByTag("fxActivity");
		assertEquals("分享设置", text(fx.getDialog().findViewById(R.id.titlebar_name)));
		pickFriend(share, fx.getDialog().findViewById(R.id.tv_friend));
		assertEquals(friend.nickName, text(fx.getDialog().findViewById(R.id.tv_friend)));
		assertFalse(((CheckBox) fx.getDialog().findViewById(R.id.cb)).isChecked());
		// Gives the sheet time to apply the picked friend before it is closed. On close,
		// ShareActivity holds the friend's id as a JSON array.
		AppRun.idleFor(1000);
		fx.getDialog().findViewById(R.id.titlebar_back).performClick();
		AppRun.idleFor(300);
		assertEquals("[\"" + friend.id + "\"]", share.friend_json);
		assertEquals("1", share.is_to_all);
		pickGoods(share, share.findViewById(R.id.btn_cangku), 3);
		assertEquals("1", text(share.findViewById(R.id.tv_count)));
		// Chooses the fourth option of the radio group, then presses and releases the record
		// button. That shows a dialog whose publish button puts the chosen goods out.
		share.findViewById(R.id.rg).findViewById(R.id.rb4).performClick();
		View rec = share.findViewById(R.id.v_bottom).findViewById(R.id.btn_video);
		// `obtain` takes down time, event time, action, x, y and meta state. All are 0 except the
		// action.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish).performClick();
		// Polls under the lock until one goods is left and the newest push lists the friend.
		assertTrue(AppRun.waitFor(() -> {
			synchronized (db) {
				return db.goodsOf(me.id).size() == 1 && !db.pushes.isEmpty()
						&& db.pushes.get(db.pushes.size() - 1).friends.contains(friend.id);
			}
		}, 5000));
		StoreHouseMainActivity house = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), StoreHouseMainActivity.class).putExtra("userid", me.id));
		house.findViewById(R.id.iv_toufang).performClick();
		// With one goods left, the storehouse's confirm screen reports one item.
		ConfirmPutActivity confirm = AppRun.open(AppRun.nextStarted(pick(AppRun.nextStarted(house), 1)));
		assertEquals("投放1件物品", text(confirm.findViewById(R.id.tv_goods)));
	}

	@Test
	public void stepOneAsksForEachMissingFieldAndAnUnaffordablePutIsRefused() {
		PutInOneStepActivity one = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PutInOneStepActivity.class));
		View next = one.findViewById(R.id.titlebar_right);
		// Each tap of next toasts the first field still missing: first the message, then the
		// goods, then who can get it.
		next.performClick();
		assertEquals("请先留言", ShadowToast.getTextOfLatestToast());
		((TextView) one.findViewById(R.id.ed_msg)).setText("留言");
		next.performClick();
		assertEquals("请选择物品", ShadowToast.getTextOfLatestToast());
		pickGoods(one, one.findViewById(R.id.llayout_select_good), 3);
		next.performClick();
		assertEquals("请选择谁可获取", ShadowToast.getTextOfLatestToast());
		((CheckBox) one.findViewById(R.id.cb)).setChecked(true);
		me.coin = 3;
		next.performClick();
		PutInTwoStepActivity two = AppRun.open(AppRun.nextStarted(one));
		assertTrue(AppRun.waitFor(() -> !((MapView) two.findViewById(R.id.map)).getMap().getMapScreenMarkers().isEmpty(), 5000));
		two.findViewById(R.id.titlebar_right).performClick();
		assertTrue(AppRun.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(two.isFinishing());
		synchronized (db) {
			assertEquals(2, db.goodsOf(me.id).size());
		}
	}

	@Test
	public void stepTwoPlacesThePutWhereTheUserStandsAfterAPause() {
		ActivityController<PutInTwoStepActivity> c = Robolectric.buildActivity(PutInTwoStepActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PutInTwoStepActivity.class)).setup();
		AMap aMap = ((MapView) c.get().findViewById(R.id.map)).getMap();
		assertTrue(AppRun.waitFor(() -> !aMap.getMapScreenMarkers().isEmpty(), 5000));
		// `app.location` is read when step two resumes: a position set between pause and resume
		// must move the one marker there, within 0.001 degrees. The property is cleared in
		// `finally` so other tests see no override.
		c.pause();
		System.setProperty("app.location", "22.5521,114.0579");
		try {
			c.resume();
			assertTrue(AppRun.waitFor(() -> aMap.getMapScreenMarkers().size() == 1
					&& Math.abs(aMap.getMapScreenMarkers().get(0).getPosition().latitude - 22.5521) < 0.001, 5000));
		} finally {
			System.clearProperty("app.location");
		}
	}

	@Test
	public void stepTwoWithoutALocationFixSaysSo() {
		// "off" makes step two get no location fix, so it toasts a request to retry.
		System.setProperty("app.location", "off"); // location refused or switched off
		try {
			Robolectric.buildActivity(PutInTwoStepActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), PutInTwoStepActivity.class)).setup();
			assertTrue(AppRun.waitFor(() -> "定位失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			System.clearProperty("app.location");
		}
	}

	@Test
	public void goodsPickerTakesAtMostTwoAndNeedsOne() {
		// A third goods gives the picker something to tick on tab 0. Next with nothing ticked is
		// refused. Ticking on tabs 0, 1 and 3 refuses the third tick, so two goods stay checked.
		give(me, "g_coincard");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPutInGoodActivity.class);
		pick(intent);
		assertEquals("您还没选择物品哟!", ShadowToast.getTextOfLatestToast());
		pick(intent, 0, 1, 3);
		assertEquals("最多只能投两个哦", ShadowToast.getTextOfLatestToast());
		assertEquals(2, SelectPutInGoodActivity.checkedGoodsList.size());
	}

	@Test
	public void useTreasurePageShowsAndHidesThePayDetail() {
		UseTreasureActivity a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), UseTreasureActivity.class));
		CheckBox box = (CheckBox) a.findViewById(R.id.chk_consumption_detail);
		// Each tap of the checkbox toggles the pay detail between shown and gone.
		box.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llayout_pay_detail).getVisibility());
		box.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.llayout_pay_detail).getVisibility());
		a.findViewById(R.id.ibtn_back_btn).performClick();
		assertTrue(a.isFinishing());
	}

	// --- helpers

	private Db.User user() {
		synchronized (db) {
			// Builds an 11-digit phone from "1360" and 7 zero-padded digits: a time-and-seq value
			// of 42 gives "13600000042". The nickname ends with the phone's last four digits.
			String phone = "1360" + String.format("%07d", (System.nanoTime() / 1000 + seq++) % 10000000);
			db.register(phone, "123456", "好友" + phone.substring(7));
			return db.byPhone(phone);
		}
	}

	/**
	 * Gives `u` one goods of the given kind on the server.
	 */
	private void give(Db.User u, String kind) {
		synchronized (db) {
			db.give(u, kind, 1, "test");
		}
	}

	private static TreasureHuntMapActivity map() {
		TreasureHuntMapActivity map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// At least one "shop" marker means the map has loaded its server data.
		assertTrue(AppRun.waitFor(() -> count(aMap, "shop") > 0, 8000));
		return map;
	}

	/** Opens the goods picker from `from`, ticks the first goods of each tab, and hands the choice back. */
	private static void pickGoods(Activity from, View opener, int... tabs) {
		opener.performClick();
		// Peeks, rather than pops, the for-result request, so the same intent can be matched in
		// `receiveResult` after `nextStarted` consumes it.
		Intent req = shadowOf(from).peekNextStartedActivityForResult().intent;
		SelectPutInGoodActivity pick = pick(AppRun.nextStarted(from), tabs);
		assertTrue(pick.isFinishing());
		shadowOf(from).receiveResult(req, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** Opens the goods picker, ticks the first goods of each tab, and presses next. */
	private static SelectPutInGoodActivity pick(Intent intent, int... tabs) {
		// Each tab's grid is clicked at its first item. Next then either returns the choice and
		// finishes, or toasts a refusal.
		SelectPutInGoodActivity pick = AppRun.open(intent);
		for (int tab : tabs) {
			GridView gv = pickGrid(pick, tab);
			gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		}
		pick.findViewById(R.id.btn_next).performClick();
		return pick;
	}

	/** Opens the friend picker from `from`, ticks the one friend, and goes back with the choice. */
	private static void pickFriend(Activity from, View opener) {
		opener.performClick();
		Intent req = shadowOf(from).peekNextStartedActivityForResult().intent;
		SelectPutInContactsActivity pick = AppRun.open(AppRun.nextStarted(from));
		ListView lv = (ListView) pick.findViewById(R.id.lv_contacts);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 5000));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Finishing the picker is the back step: the result set when the friend was ticked is then
		// handed to `from`.
		pick.finish();
		shadowOf(from).receiveResult(req, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	private static GridView pickGrid(SelectPutInGoodActivity a, int tab) {
		// A tab's fragment view, grid or adapter may not exist yet, so this waits until the grid
		// has goods.
		assertTrue(AppRun.waitFor(() -> {
			View v = a.fragments.get(tab).getView();
			GridView gv = v == null ? null : (GridView) v.findViewById(R.id.gv_precious);
			return gv != null && gv.getAdapter() != null && gv.getAdapter().getCount() > 0;
		}, 5000));
		return (GridView) a.fragments.get(tab).getView().findViewById(R.id.gv_precious);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Counts the markers on the map whose title equals `title`.
	 */
	private static int count(AMap aMap, String title) {
		int n = 0;
		for (Marker m : aMap.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				n++;
			}
		}
		return n;
	}
}
