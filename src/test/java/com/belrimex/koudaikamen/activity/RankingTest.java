/*
 * Tests the ranking screen against users seeded on the server with known goods and coin counts.
 * `user` registers a user holding n goods and n + 1000000 coins. The tests open
 * RankingListActivity as one of them and read the summary line and the friend or world lists held
 * in the screen's tab fragments. Other users left in the server can share the world ranking, so
 * world ranks are checked relative to each other. Tapping a row opens the storehouse for a friend,
 * or adding a friend for anyone else.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import stubserver.Db;

/** Rankings of goods and coins among friends and worldwide, as the stand-in computes them from its users. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private Db db;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@Test
	public void goodsAndCoinRanksAmongFriendsAndWorldwide() {
		// A random tag in the nicknames keeps these rows apart from users made by earlier runs of
		// this test.
		String tag = String.valueOf(new Random().nextInt(100000));
		Db.User me = user("Me" + tag, 900001), bob = user("Bob" + tag, 900002), carol = user("Carol" + tag, 900003);
		AppRun.storeLogin(me.phone);
		db.makeFriends(me.token, bob.token);
		RankingListActivity a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class));
		assertTrue(AppRun.waitFor(() -> "900001个宝贝".equals(text(a, R.id.tv_bady)), 5000));
		// Only bob is a friend, and he holds 900002 goods against `me`'s 900001, so `me` is second
		// among friends.
		assertEquals("2", text(a, R.id.tv_ranking_f));
		// The world rank depends on every user the server holds, so it is read from the screen
		// rather than fixed.
		String worldRank = text(a, R.id.tv_ranking_w);

		ListView friends = list(a, 0, R.id.lv_ranking_friend, 2);
		assertEquals("1", text(row(friends, bob.nickName), R.id.tv_ranking_no));
		assertEquals("900001个宝贝", text(row(friends, me.nickName), R.id.tv_ranking_count));
		// A friend's row opens the storehouse marked as a friend's.
		row(friends, bob.nickName).performClick();
		Intent store = AppRun.nextStarted(a);
		assertEquals(StoreHouseMainActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("1", store.getStringExtra("isFriend"));

		a.findViewById(R.id.iv_more).performClick();
		assertEquals("世界排行", text(a, R.id.tv_rank_type));
		ListView world = list(a, 0, R.id.lv_ranking_world, 3);
		assertEquals(worldRank, text(row(world, me.nickName), R.id.tv_ranking_no));
		// Carol (900003) and bob (900002) both hold more than `me` (900001), so carol ranks two
		// places above `me`.
		assertEquals(Integer.parseInt(worldRank) - 2, Integer.parseInt(text(row(world, carol.nickName), R.id.tv_ranking_no)));
		row(world, carol.nickName).performClick();
		Intent add = AppRun.nextStarted(a);
		assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(carol.id, add.getStringExtra("user_id"));

		a.findViewById(R.id.iv_word).performClick();
		// Switching to the coin tab shows `me`'s 1900001 coins. Bob's coins, 1900002, keep `me`
		// second among friends, and the coin list lives in fragment 1.
		a.findViewById(R.id.rb_ranking_bi).performClick();
		assertEquals("1900001金币", text(a, R.id.tv_bady));
		assertEquals("2", text(a, R.id.tv_ranking_f));
		ListView coins = list(a, 1, R.id.lv_ranking_friend, 2);
		assertEquals("1900002金币", text(row(coins, bob.nickName), R.id.tv_ranking_count));
	}

	@Test
	public void coinTabChosenBeforeTheRanksArriveShowsCoins() {
		Db.User me = user("Me" + new Random().nextInt(100000), 900004);
		AppRun.storeLogin(me.phone);
		RankingListActivity a;
		// Holding the lock makes the server wait, so the coin tab is chosen before any ranks
		// arrive.
		synchronized (db) { // the stand-in answers only after the coin tab is chosen
			a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class));
			a.findViewById(R.id.rb_ranking_bi).performClick();
		}
		assertTrue(AppRun.waitFor(() -> "1900004金币".equals(text(a, R.id.tv_bady)), 5000));
		// After a further idle the coin text must still stand, so a late goods reply does not
		// overwrite it.
		AppRun.idleFor(500);
		assertEquals("1900004金币", text(a, R.id.tv_bady));
		a.findViewById(R.id.rb_ranking_bao).performClick();
		assertEquals("900004个宝贝", text(a, R.id.tv_bady));
	}

	/** A user holding n goods and n + 1000000 coins. */
	private Db.User user(String nick, int n) {
		synchronized (db) {
			// "134" and an 8-digit number from 10000000 to 99999998 make an 11-digit phone.
			String phone = "134" + (10000000 + new Random().nextInt(89999999));
			Db.User u = db.byToken(db.register(phone, "123456", nick));
			db.give(u, "g_piece1", n, "test");
			u.coin = n + 1000000;
			return u;
		}
	}

	/** The list of the tab's fragment once it shows at least n rows. */
	private static ListView list(RankingListActivity a, int tab, int id, int n) {
		Fragment f = a.fragments.get(tab);
		// The fragment's view must already exist: `getView` is called before any waiting.
		ListView lv = f.getView().findViewById(id);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= n, 5000));
		return lv;
	}

	private static View row(ListView lv, String text) {
		// Builds the list's rows so they can be searched for text. The row holding `text` is
		// returned.
		shadowOf(lv).populateItems();
		return shadowOf(lv).findItemContainingText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(RankingListActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
