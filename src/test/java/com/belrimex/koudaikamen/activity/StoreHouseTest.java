/*
 * Robolectric tests for StoreHouseMainActivity, the user's own storehouse and a friend's: tab
 * contents, lock switches, using goods by their codes, delete, combine, share and details, seizing
 * a friend's goods, and the refusals for each. setUp registers a new user with a generated phone,
 * logs in as that user and empties the static picked-goods list. Goods are written straight into
 * the stub Db with give, and the screen is opened with house, whose userid and extras choose whose
 * storehouse it shows. cell draws a tab's adapter view once the tab has data, openItem clicks it
 * and returns the dialog it opens, and use clicks that dialog's use button. As the tests show,
 * coin cards sit in tab 0, tickets and coupons in tab 1, member cards in tab 2, and red packets
 * and pieces in tab 3.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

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

/** Storehouse jobs: own tabs, lock, use by code, delete, combine/share/details, a friend's storehouse; their refusals. */
@RunWith(RobolectricTestRunner.class)
public class StoreHouseTest {
	/**
	 * Added to the clock value so that two users made in the same microsecond still get different
	 * phones.
	 */
	private static int seq;
	private Db db;
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		me = user();
		AppRun.storeLogin(me.phone);
		// The list is static, so goods picked in an earlier test would otherwise still be counted
		// as picked.
		SelectPutInGoodActivity.checkedGoodsList.clear();
	}

	@Test
	public void ownStorehouseShowsEachTabsGoodsWithTabsInStep() {
		give(me, "g_coincard", 2);
		give(me, "g_ticket", 1).expiresAt = 1;
		Db.UserGoods card = give(me, "g_card1", 1);
		card.locked = true;
		StoreHouseMainActivity a = house(me.id);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_title).getVisibility());
		assertEquals("x2", text(cell(a, 0, 0), R.id.tv_count));
		assertEquals(View.GONE, cell(a, 0, 0).findViewById(R.id.iv_shixiao).getVisibility());
		assertEquals(R.drawable.unlock, icon(cell(a, 0, 0), R.id.iv_lock));
		assertEquals(View.VISIBLE, cell(a, 1, 0).findViewById(R.id.iv_shixiao).getVisibility());
		assertEquals(R.drawable.lock, icon(cell(a, 2, 0), R.id.iv_lock));
		View d = openItem(a, 2, 0).getWindow().getDecorView();
		assertEquals("绿茵咖啡会员卡", text(d, R.id.tv_cname));
		// The date shown is the day the card was obtained, formatted by Db.day.
		assertEquals("有效期：" + Db.day(card.obtainedAt), text(d, R.id.tv_date));
		assertTrue(((CheckBox) d.findViewById(R.id.cb_lock)).isChecked());
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		((RadioButton) a.findViewById(R.id.rb_tab3)).performClick();
		assertEquals(3, vp.getCurrentItem());
		vp.setCurrentItem(1);
		assertTrue(((RadioButton) a.findViewById(R.id.rb_tab2)).isChecked());
		give(me, "g_coincard", 1);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) a.fragments.get(0)).onRefresh();
		assertTrue(AppRun.waitFor(() -> "x3".equals(text(cell(a, 0, 0), R.id.tv_count)), 5000));
	}

	@Test
	public void mapsGoodsCounterOpensTheUsersOwnStorehouse() {
		give(me, "g_coincard", 2);
		TreasureHuntMapActivity map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		TextView goods = (TextView) map.findViewById(R.id.tv_title_goods);
		// The goods counter has text only once the map's data has loaded, and only then is it
		// clicked.
		assertTrue(AppRun.waitFor(() -> goods.getText().length() > 0, 8000));
		goods.performClick();
		StoreHouseMainActivity a = AppRun.open(AppRun.nextStarted(map));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_title).getVisibility());
		assertEquals("x2", text(cell(a, 0, 0), R.id.tv_count));
	}

	@Test
	public void firstUseGuideLeadsFromTheMapThroughCameraAndStorehouseToTheReward() {
		// A controller is kept so the map can be paused, stopped and restarted as if the user left
		// for the camera and came back.
		ActivityController<TreasureHuntMapActivity> c = Robolectric.buildActivity(TreasureHuntMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class)).setup();
		TreasureHuntMapActivity map = c.get();
		View step1 = map.findViewById(R.id.iv_yd1);
		assertTrue(AppRun.waitFor(() -> step1.isShown(), 8000));
		step1.performClick();
		c.pause().stop();
		CustomCameraActivity camera = AppRun.open(AppRun.nextStarted(map));
		camera.findViewById(R.id.iv_yd1).performClick();
		AppRun.idleFor(200);
		assertNotNull(camera.getSupportFragmentManager().findFragmentByTag("yd"));
		camera.finish();
		// Coming back from the camera moves the guide on to step two, which leads into the
		// storehouse.
		c.restart().resume();
		assertTrue(AppRun.waitFor(() -> map.findViewById(R.id.iv_yd2).isShown(), 5000));
		map.findViewById(R.id.iv_yd2).performClick();
		StoreHouseMainActivity a = AppRun.open(AppRun.nextStarted(map));
		cell(a, 0, 0).findViewById(R.id.iv_content).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_use).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null, 5000));
		// Using the first item during the guide ends it with a reward dialog, found by waiting for
		// its cancel button.
		assertEquals("完成了基本引导操作，\n并获得了200平台金币奖励！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_intro));
		TextView coins = (TextView) map.findViewById(R.id.tv_title_coins);
		assertTrue(AppRun.waitFor(() -> "200".equals(coins.getText().toString()) && !map.findViewById(R.id.v_yd).isShown(), 5000));
		TreasureHuntMapActivity again = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		AppRun.idleFor(2000);
		// A map opened afterwards does not show the guide again.
		assertFalse(again.findViewById(R.id.v_yd).isShown());
	}

	@Test
	public void lockIconAndDialogBoxLockAndUnlockAndARefusedLockPutsTheBoxBack() {
		Db.UserGoods g = give(me, "g_redpack", 1);
		StoreHouseMainActivity a = house(me.id);
		// The tab 3 lock icon locks the red packet on the server, and the icon turns to the lock
		// drawable.
		cell(a, 3, 0).findViewById(R.id.iv_lock).performClick();
		assertTrue(AppRun.waitFor(() -> g.locked && icon(cell(a, 3, 0), R.id.iv_lock) == R.drawable.lock, 5000));
		Dialog d = openItem(a, 3, 0);
		CheckBox box = (CheckBox) d.findViewById(R.id.cb_lock);
		assertTrue(box.isChecked());
		box.performClick();
		assertTrue(AppRun.waitFor(() -> !g.locked && icon(cell(a, 3, 0), R.id.iv_lock) == R.drawable.unlock, 5000));
		synchronized (db) {
			// With the goods gone from the server, the next lock request is refused.
			db.userGoods.remove(g);
		}
		tap(box);
		// The box shows checked at once, then reverts and becomes clickable again once the refusal
		// arrives, and the server copy stays unlocked.
		assertTrue(box.isChecked());
		assertTrue(AppRun.waitFor(() -> !box.isChecked() && box.isClickable(), 5000));
		assertFalse(g.locked);
	}

	@Test
	public void usingGoodsGivesWhatEachCodePromises() {
		TreasureHuntMapActivity map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		TextView coins = (TextView) map.findViewById(R.id.tv_title_coins);
		assertTrue(AppRun.waitFor(() -> "100".equals(coins.getText().toString()), 8000));
		give(me, "g_coincard", 1);
		give(me, "g_card1", 1);
		give(me, "g_ticket", 1);
		give(me, "g_redpack", 1);
		give(me, "g_coupon", 1);
		StoreHouseMainActivity a = house(me.id);
		use(a, 0);
		assertTrue(AppRun.waitFor(() -> "200".equals(coins.getText().toString()), 8000));
		use(a, 2);
		assertTrue(AppRun.waitFor(() -> me.cards.contains("c1") && "使用成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Tickets (tab 1) and red packets (tab 3) open a QR screen whose number is 12 characters
		// long.
		for (int tab : new int[]{1, 3}) {
			use(a, tab);
			assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
			ErWeiMaActivity qr = AppRun.open(AppRun.nextStarted(a));
			assertEquals(12, qr.getIntent().getStringExtra("number").length());
			assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_erweima)).getDrawable()).getBitmap());
		}
		// Once the ticket is used, tab 1 holds only the coupon, which opens the code screen
		// instead.
		assertTrue(AppRun.waitFor(() -> grid(a, 1).getAdapter().getCount() == 1, 5000));
		use(a, 1);
		assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
		MaActivity ma = AppRun.open(AppRun.nextStarted(a));
		String code = text(ma.getWindow().getDecorView(), R.id.tv_no);
		assertEquals(12, code.length());
		ma.findViewById(R.id.tv_copy).performClick();
		ClipboardManager clip = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts exactly the shown 12-character code on the clipboard.
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
		tap(ma.findViewById(R.id.tv_use));
		WebViewActivity1 web = AppRun.open(AppRun.nextStarted(ma));
		assertEquals("https://shop.example/mkm/singlePage/coupon?store=s2",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		synchronized (db) {
			// Every given item has been used up, so the server lists no goods for this user.
			assertTrue(db.goodsOf(me.id).isEmpty());
		}
	}

	@Test
	public void deleteBoxRemovesTheItem() {
		Db.UserGoods g = give(me, "g_piece1", 1);
		StoreHouseMainActivity a = house(me.id);
		// The delete box in the item dialog removes the piece from both the tab and the server.
		openItem(a, 3, 0).findViewById(R.id.cb_del).performClick();
		assertTrue(AppRun.waitFor(() -> grid(a, 3).getAdapter().getCount() == 0, 5000));
		synchronized (db) {
			assertFalse(db.userGoods.contains(g));
		}
	}

	@Test
	public void dialogExchangesSharesAndShowsDetails() {
		give(me, "g_piece1", 1);
		StoreHouseMainActivity a = house(me.id);
		Dialog d = openItem(a, 3, 0);
		d.findViewById(R.id.tv_zuhe).performClick();
		Intent next = AppRun.nextStarted(a);
		assertEquals(ZuHeActivity.class.getName(), next.getComponent().getClassName());
		// Combining from the storehouse sends type "ck" along with the goods id.
		assertEquals("ck", next.getStringExtra("type"));
		assertEquals("g_piece1", next.getStringExtra("goods_id"));
		tap(d.findViewById(R.id.iv_share_weibo));
		assertTrue(AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		tap(d.findViewById(R.id.tv_detail));
		next = AppRun.nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// The details page URL carries the goods id and the user's current token.
		assertEquals("https://app.example/mkm/singlePage/goods?id=g_piece1&token=" + me.token, next.getStringExtra("url"));
		tap(d.findViewById(R.id.iv_share_qq));
		assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendsUnlockedGoodsCanBeSeizedForTheShownCost() {
		Db.User f = user();
		Db.UserGoods g = give(f, "g_redpack", 1);
		// A locked item in a friend's storehouse gets no seize icon, and its use button is made
		// invisible.
		give(f, "g_ticket", 1).locked = true;
		StoreHouseMainActivity a = house(f.id, "headerimg", "", "nickname", f.nickName, "isFriend", "1");
		assertEquals(f.nickName, text(a.getWindow().getDecorView(), R.id.tv_friend_name));
		assertEquals(View.GONE, cell(a, 1, 0).findViewById(R.id.iv_dq).getVisibility());
		assertEquals(View.INVISIBLE, openItem(a, 1, 0).findViewById(R.id.tv_use).getVisibility());
		cell(a, 3, 0).findViewById(R.id.iv_dq).performClick();
		assertTrue(AppRun.waitFor(() -> popup() != null && popup().isShowing(), 5000));
		View pop = popup().getContentView();
		// The seize popup shows the cost: 5 coins and 1 stamina.
		assertEquals("5 金币", text(pop, R.id.tv_coin));
		assertEquals("1 体力", text(pop, R.id.tv_tili));
		pop.findViewById(R.id.btn_yes).performClick();
		assertTrue(AppRun.waitFor(() -> grid(a, 3).getAdapter().getCount() == 0, 5000));
		synchronized (db) {
			assertFalse(db.userGoods.contains(g));
			assertEquals("g_redpack", db.goodsOf(me.id).get(0).kindId);
			// The red packet moves to this user, and coins drop from 100 to 95 after paying 5.
			assertEquals(95, me.coin);
		}
	}

	@Test
	public void friendHeaderOpensProfileAndRemovesThenAddsTheFriend() {
		Db.User f = user();
		// Friendship is made on the server by token before opening, so the header's button first
		// offers removal.
		db.makeFriends(me.token, f.token);
		StoreHouseMainActivity a = house(f.id, "headerimg", "", "nickname", f.nickName, "isFriend", "1");
		a.findViewById(R.id.riv_friend_head).performClick();
		Intent profile = AppRun.nextStarted(a);
		assertEquals(FriendAndStrangerDataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(f.id, profile.getStringExtra("userid"));
		a.findViewById(R.id.iv_toufang).performClick();
		popup().getContentView().findViewById(R.id.btn_yes).performClick();
		assertTrue(AppRun.waitFor(() -> "好友解除成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(me.friends.contains(f.id));
		// After removal the same button opens AddFriendActivity with isjieshou "2" and the
		// friend's id.
		a.findViewById(R.id.iv_toufang).performClick();
		Intent add = AppRun.nextStarted(a);
		assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("2", add.getStringExtra("isjieshou"));
		assertEquals(f.id, add.getStringExtra("user_id"));
	}

	@Test
	public void refusedAndInvalidActionsTellTheUser() {
		Db.UserGoods ex = give(me, "g_ticket", 1);
		// Expired, so using it only shows "物品已失效".
		ex.expiresAt = 1;
		give(me, "g_redpack", 1);
		StoreHouseMainActivity a = house(me.id);
		openItem(a, 1, 0).findViewById(R.id.tv_use).performClick();
		assertEquals("物品已失效", ShadowToast.getTextOfLatestToast());
		openItem(a, 3, 0).findViewById(R.id.tv_zuhe).performClick();
		assertEquals("当前物品不可兑换", ShadowToast.getTextOfLatestToast());
		// The refused combine starts no screen.
		assertNull(AppRun.nextStarted(a));

		Db.User f = user();
		Db.UserGoods g = give(f, "g_redpack", 1);
		StoreHouseMainActivity other = house(f.id, "headerimg", "", "nickname", f.nickName, "isFriend", "0");
		cell(other, 3, 0).findViewById(R.id.iv_dq).performClick();
		assertTrue(AppRun.waitFor(() -> popup() != null && popup().isShowing(), 5000));
		// Locking after the popup is open makes the server refuse the seize, and the goods stay
		// with the friend.
		g.locked = true;
		popup().getContentView().findViewById(R.id.btn_yes).performClick();
		assertTrue(AppRun.waitFor(() -> "该物品已锁定，无法夺取".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(db.userGoods.contains(g));
	}

	// --- helpers

	private Db.User user() {
		synchronized (db) {
			// "1370" plus seven zero-padded digits gives an 11-digit phone; for example a value of
			// 42 gives "13700000042". The modulo keeps the number to seven digits.
			String phone = "1370" + String.format("%07d", (System.nanoTime() / 1000 + seq++) % 10000000);
			// Every generated user has password "123456" and a nickname ending in the phone's last
			// four digits.
			db.register(phone, "123456", "仓主" + phone.substring(7));
			return db.byPhone(phone);
		}
	}

	private Db.UserGoods give(Db.User u, String kind, int n) {
		synchronized (db) {
			db.give(u, kind, n, "test");
			// Returns the user's first record of that kind, which may be an older one if the kind
			// was given before.
			for (Db.UserGoods g : db.goodsOf(u.id)) {
				if (g.kindId.equals(kind)) {
					return g;
				}
			}
		}
		// Reached only when the server holds no goods of that kind for the user after giving.
		throw new AssertionError(kind);
	}

	private StoreHouseMainActivity house(String userid, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreHouseMainActivity.class).putExtra("userid", userid);
		// Extras are read as key, value pairs; an odd count runs past the array on the last key.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return AppRun.open(i);
	}

	private static GridView grid(StoreHouseMainActivity a, int tab) {
		View v = a.fragments.get(tab).getView();
		// Null until the tab's fragment has created its view, which cell waits out.
		return v == null ? null : (GridView) v.findViewById(R.id.gv_precious);
	}

	/** The cell as the tab's adapter draws it, once the tab has loaded. */
	private static View cell(StoreHouseMainActivity a, int tab, int pos) {
		assertTrue(AppRun.waitFor(() -> grid(a, tab) != null && grid(a, tab).getAdapter() != null
				&& grid(a, tab).getAdapter().getCount() > pos, 5000));
		GridView gv = grid(a, tab);
		// With no view to recycle, the adapter builds a fresh cell from its current data, and
		// clicks on it run the adapter's listeners.
		return gv.getAdapter().getView(pos, null, gv);
	}

	private static Dialog openItem(StoreHouseMainActivity a, int tab, int pos) {
		cell(a, tab, pos).findViewById(R.id.fl_content).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if the click opened no dialog or the latest dialog has already closed.
		assertTrue(d.isShowing());
		return d;
	}

	private static void use(StoreHouseMainActivity a, int tab) {
		openItem(a, tab, 0).findViewById(R.id.tv_use).performClick();
	}

	/** A tap after the double-tap guard's second has passed. */
	private static void tap(View v) {
		// One second clears the guard that ignores taps close together.
		AppRun.idleFor(1000);
		v.performClick();
	}

	/**
	 * The latest popup made by the app, or null if none has been shown.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int icon(View root, int id) {
		// The resource id the drawable was made from, compared with R.drawable.lock and
		// R.drawable.unlock.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
