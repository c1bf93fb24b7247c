/*
 * Robolectric tests that drive the friends screens against the in-process stub server's Db. Each
 * test resets the app process, registers a logged-in "Me" at a latitude of its own, and seeds
 * users, friendships and requests directly into Db. It then opens an activity, waits for its load
 * to finish, and checks views, started intents, toasts and the Db state. The helpers user, apply
 * and pending lock Db while they touch it, and they rely on db, lat and lng set by setUp.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubserver.Db;

/** Nearby people, friend requests on both sides, my friends and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/** A spot of each test's own, so that users of other tests are not nearby. */
	private static int spots;
	/**
	 * spots grows by one for each test instance, so the tests sit at latitudes 30.1, 30.2 and so
	 * on; 0.1 degree of latitude is about 11 km.
	 */
	private final double lat = 30 + ++spots * 0.1, lng = 104.0660;
	private Db db;
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		// The position is passed as "lat,lng" through a system property, which must be set before
		// any activity is opened.
		System.setProperty("app.location", lat + "," + lng);
		// Me is placed at exactly (lat, lng), so every other user's offset north is their distance
		// from Me.
		me = user("Me", 0);
		AppRun.storeLogin(me.phone);
	}

	@After
	public void tearDown() {
		System.clearProperty("app.location");
	}

	@Test
	public void nearbyPeopleShowDistanceAndOpenStorehouseOrRequest() {
		// 0.0036 degree north is about 0.0036 × 111 km ≈ 400 m, and Carol's 0.0207 degree is about
		// 2.3 km; these match the texts expected below.
		Db.User bob = user("Bob", 0.0036);
		Db.User carol = user("Carol", 0.0207);
		db.makeFriends(me.token, carol.token);
		// Dave is never placed, so the list shows only Bob and Carol (2 rows), while his request
		// to Me remains pending for Me.
		apply(user("Dave", Double.NaN), me);
		NearbyPersonActivity a = AppRun.open(intent(NearbyPersonActivity.class));
		ListView lv = a.findViewById(R.id.lv_address);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 5000));
		View bobRow = row(lv, "Bob"), carolRow = row(lv, "Carol");
		assertEquals("400m", text(bobRow, R.id.tv_juli));
		assertEquals("2.3km", text(carolRow, R.id.tv_juli));
		// Carol is already a friend, so her row shows the tv_isadd label instead of the add icon.
		assertEquals(View.VISIBLE, carolRow.findViewById(R.id.tv_isadd).getVisibility());
		assertEquals(View.GONE, carolRow.findViewById(R.id.iv_add).getVisibility());
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.iv_reddot).getVisibility() == View.VISIBLE, 5000));

		bobRow.findViewById(R.id.iv_add).performClick();
		AddFriendActivity card = AppRun.open(AppRun.nextStarted(a));
		assertTrue(AppRun.waitFor(() -> "Bob".equals(text(card, R.id.tv_name)), 5000));
		card.findViewById(R.id.btn_add).performClick();
		assertTrue(AppRun.waitFor(card::isFinishing, 5000));
		assertEquals("好友邀请已发送!", ShadowToast.getTextOfLatestToast());
		assertTrue(pending(me, bob));

		carolRow.performClick();
		Intent store = AppRun.nextStarted(a);
		assertEquals(StoreHouseMainActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(carol.id, store.getStringExtra("userid"));
		assertEquals("1", store.getStringExtra("isFriend"));
	}

	@Test
	public void requestsAreAcceptedOrRefusedByTheOtherSide() {
		// Both users get no position, because the nearby list plays no part in this test.
		Db.User bob = user("Bob", Double.NaN), carol = user("Carol", Double.NaN);
		// Carol's request is written straight into Db, while Me's request below goes through the
		// card opened with isjieshou "2".
		apply(carol, bob);
		AddFriendActivity card = AppRun.open(intent(AddFriendActivity.class).putExtra("isjieshou", "2")
				.putExtra("user_id", bob.id));
		assertTrue(AppRun.waitFor(() -> "Bob".equals(text(card, R.id.tv_name)), 5000));
		card.findViewById(R.id.btn_add).performClick();
		assertTrue(AppRun.waitFor(card::isFinishing, 5000));

		// Switching the login to Bob makes the application list show the two requests addressed to
		// him, from Me and from Carol.
		AppRun.storeLogin(bob.phone);
		FriendApplicationActivity list = AppRun.open(intent(FriendApplicationActivity.class));
		ListView lv = list.findViewById(R.id.lv_friend);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 5000));
		answer(list, "Me", R.id.iv_yes, "添加成功!");
		answer(list, "Carol", R.id.iv_no, "已拒绝!");
		assertTrue(bob.friends.contains(me.id) && me.friends.contains(bob.id));
		assertTrue(!bob.friends.contains(carol.id) && !pending(carol, bob));
		assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 0, 5000));
	}

	@Test
	public void myFriendsListAllAndNearbyOnes() {
		// Carol is a friend without a position and Erin is nearby but not a friend, so the all tab
		// counts 2 and the nearby tab shows only Bob.
		Db.User bob = user("Bob", 0.0036), carol = user("Carol", Double.NaN);
		user("Erin", 0.001);
		db.makeFriends(me.token, bob.token);
		db.makeFriends(me.token, carol.token);
		MyFriendActivity a = AppRun.open(intent(MyFriendActivity.class));
		TextView tab = a.findViewById(R.id.rb_friend);
		assertTrue(AppRun.waitFor(() -> "2个好友".equals(tab.getText().toString()), 5000));
		// Fragment 0 is the all-friends tab; fragment 1 exists only after rb_nearly_friend is
		// clicked.
		ListView all = (ListView) a.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.lv_myfriend);
		shadowOf(all).clickFirstItemContainingText("Carol");
		Intent store = AppRun.nextStarted(a);
		assertEquals(carol.id, store.getStringExtra("userid"));
		assertEquals("1", store.getStringExtra("isFriend"));

		a.findViewById(R.id.rb_nearly_friend).performClick();
		ListView near = (ListView) a.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.lv_myfriend);
		assertTrue(AppRun.waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() == 1, 5000));
		assertEquals("400m", text(row(near, "Bob"), R.id.tv_distance));
		a.findViewById(R.id.iv_add_friend).performClick();
		assertEquals(FriendApplicationActivity.class.getName(), AppRun.nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void profileOfFriendShowsItAndRemovesTheFriend() {
		Db.User bob = user("Bob", Double.NaN);
		// Sex "2" is expected to be shown as 女, and the single interest makes the label grid count
		// 1.
		bob.sex = "2";
		bob.city = "成都市";
		bob.interests.add("3");
		db.makeFriends(me.token, bob.token);
		FriendAndStrangerDataActivity a = profile(bob, "1");
		assertEquals("好友资料", text(a, R.id.titlebar_title));
		assertEquals(bob.phone, text(a, R.id.tv_phone));
		assertEquals("女", text(a, R.id.tv_sex));
		assertEquals("成都市", text(a, R.id.tv_city));
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.mgv_label)).getCount());
		a.findViewById(R.id.btn_addordel).performClick();
		// The removal is confirmed in the popup that the button opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_yes).performClick();
		assertTrue(AppRun.waitFor(a::isFinishing, 5000));
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("isromove"));
		assertTrue(!me.friends.contains(bob.id) && !bob.friends.contains(me.id));
	}

	@Test
	public void requestToOneselfOrTwiceIsRefused() {
		Db.User bob = user("Bob", Double.NaN);
		// A request to oneself is refused, the first request to Bob is accepted, and the repeat is
		// refused, so exactly one request from Me is stored.
		assertEquals("不能添加自己为好友", ask(me));
		assertEquals("好友邀请已发送!", ask(bob));
		assertEquals("已发送过好友申请，请等待对方处理", ask(bob));
		synchronized (db) {
			assertEquals(1, db.requests.stream().filter(q -> q.fromId.equals(me.id)).count());
		}
	}

	/** Asks a stranger from the profile screen; answers the toast shown. */
	private String ask(Db.User u) {
		FriendAndStrangerDataActivity s = profile(u, "0");
		assertEquals("陌生人资料", text(s, R.id.titlebar_title));
		// The toast state is reset so that the wait below cannot be satisfied by a toast from an
		// earlier step.
		ShadowToast.reset();
		s.findViewById(R.id.btn_addordel).performClick();
		// The result of the wait is not checked; on timeout the method returns null, and the
		// caller's assertEquals then fails.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	private FriendAndStrangerDataActivity profile(Db.User u, String isFriend) {
		FriendAndStrangerDataActivity a = AppRun.open(intent(FriendAndStrangerDataActivity.class)
				.putExtra("userid", u.id).putExtra("isfried", isFriend));
		// Waiting until the nickname is shown ensures the profile has loaded before the caller
		// reads any fields.
		assertTrue(AppRun.waitFor(() -> u.nickName.equals(text(a, R.id.tv_name)), 5000));
		return a;
	}

	/** Opens an application from the list as its row does and answers it with the given icon. */
	private static void answer(FriendApplicationActivity list, String name, int icon, String toast) {
		row(list.findViewById(R.id.lv_friend), name).performClick();
		Intent open = AppRun.nextStarted(list);
		assertEquals("1", open.getStringExtra("isjieshou"));
		AddFriendActivity a = AppRun.open(open);
		assertTrue(AppRun.waitFor(() -> name.equals(text(a, R.id.tv_name)), 5000));
		a.findViewById(icon).performClick();
		assertTrue(AppRun.waitFor(a::isFinishing, 5000));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// The card's result is handed back to the list; after both answers the list's count is
		// expected to reach 0.
		shadowOf(list).receiveResult(open, Activity.RESULT_CANCELED, null);
	}

	private Db.User user(String nick, double north) {
		String phone;
		synchronized (db) {
			do {
				// nextInt gives 0 to 89999998, so the number is "137" followed by 8 digits from
				// 10000000 to 99999998; the loop retries when the number already exists.
				phone = "137" + (10000000 + new Random().nextInt(89999999));
			} while (db.byPhone(phone) != null);
			String token = db.register(phone, "123456", nick);
			// NaN means the user is registered without any stored position.
			if (!Double.isNaN(north)) {
				db.placeUser(token, lat + north, lng);
			}
		}
		return db.byPhone(phone);
	}

	private void apply(Db.User from, Db.User to) {
		synchronized (db) {
			// The request is built directly in Db, bypassing the screens, so it counts as pending
			// for the receiver.
			Db.FriendRequest q = new Db.FriendRequest();
			q.id = db.nextId();
			q.fromId = from.id;
			q.toId = to.id;
			db.requests.add(q);
		}
	}

	private boolean pending(Db.User from, Db.User to) {
		synchronized (db) {
			// Only requests whose state is "0" count, so a request that has been accepted or
			// refused no longer matches.
			return db.requests.stream().anyMatch(q -> q.fromId.equals(from.id) && q.toId.equals(to.id)
					&& "0".equals(q.state));
		}
	}

	private static Intent intent(Class<? extends Activity> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static View row(ListView lv, String text) {
		// The rows are laid out first, because findItemContainingText searches only rows that
		// already exist.
		shadowOf(lv).populateItems();
		return shadowOf(lv).findItemContainingText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
