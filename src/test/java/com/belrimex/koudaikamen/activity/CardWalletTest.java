/*
 * Tests the card wallet and personal hub, a friend's card and storehouse fragments, the profile
 * editor and card recommendation under Robolectric. Each test resets the process, registers Me and
 * Bob on the server and logs in as Me; cards and friendships are set by changing the server's user
 * objects and Db directly. A fragment meant for a friend's page is shown in the bare Host
 * activity, built with its newInstance. The checks rely on card c1 showing as 绿茵咖啡会员卡 and c2 as
 * 蓝海书店会员卡, which is the only card under 文化.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.CangkuFragment;
import com.belrimex.koudaikamen.fragment.CardFragment;
import com.belrimex.koudaikamen.fragment.CardFragment1;
import com.belrimex.ui.twowaygallery.TwoWayGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubserver.Db;

/** The card wallet and personal hub, a friend's cards and storehouse, recommending a card. */
@RunWith(RobolectricTestRunner.class)
public class CardWalletTest {
	private Db db;
	private Db.User me, bob;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		// user() registers each with a random phone; the login is then stored for Me's phone.
		me = user("Me");
		bob = user("Bob");
		AppRun.storeLogin(me.phone);
	}

	@Test
	public void walletShowsCardsByCategoryAndHubEditsTheProfile() {
		// Cards are ids in the user's list; the wallet loads them from the server.
		me.cards.add("c1");
		me.cards.add("c2");
		MyCardActivity a = AppRun.open(intent(MyCardActivity.class));
		TwoWayGallery g = a.findViewById(R.id.gallery_vertical);
		assertTrue(AppRun.waitFor(() -> "Me".equals(text(a, R.id.tv_card_myname)) && count(g) == 2, 5000));
		// Waits until the menu lists three entries, then picks 文化, which leaves the single card
		// c2.
		shadowOf(menu(a)).clickFirstItemContainingText("文化");
		assertTrue(AppRun.waitFor(() -> count(g) == 1, 5000));
		cell(g, "蓝海书店会员卡").findViewById(R.id.riv_card_logo).performClick();
		Intent shop = AppRun.nextStarted(a);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		// Tapping the logo opens the card's shop, whose storeid is s2.
		assertEquals("s2", shop.getStringExtra("storeid"));

		a.findViewById(R.id.iv_card_menu).performClick();
		// The friends entry lives in the popup that the card menu button opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_myfriends).performClick();
		assertEquals(MyFriendActivity.class.getName(), AppRun.nextStarted(a).getComponent().getClassName());

		a.findViewById(R.id.ll_mydata).performClick();
		Intent edit = AppRun.nextStarted(a);
		MyDataActivity data = AppRun.open(edit);
		EditText nick = data.findViewById(R.id.et_nickname), city = data.findViewById(R.id.et_city);
		assertTrue(AppRun.waitFor(() -> "Me".equals(nick.getText().toString()), 5000));
		nick.setText("小明");
		city.setText("深圳市");
		data.findViewById(R.id.btn_save).performClick();
		assertTrue(AppRun.waitFor(data::isFinishing, 5000));
		// The saved profile changed the server's user object itself.
		assertEquals("小明", me.nickName);
		assertEquals("深圳市", me.city);
		// Even a cancelled result makes the hub show the new name.
		shadowOf(a).receiveResult(edit, Activity.RESULT_CANCELED, null);
		assertEquals("小明", text(a, R.id.tv_card_myname));
	}

	@Test
	public void friendsCardsAndStorehouseShowAndCardsCopy() {
		// Friendship is made with the two users' tokens.
		db.makeFriends(me.token, bob.token);
		bob.cards.add("c1");
		bob.cards.add("c2");
		me.cards.add("c2");
		// Three of one goods make a single storehouse entry, shown as x3.
		db.give(bob, "g_coincard", 3, "test");
		Activity h = host(CardFragment1.newInstance(bob.id));
		TwoWayGallery g = h.findViewById(R.id.gallery_vertical);
		assertTrue(AppRun.waitFor(() -> count(g) == 2, 5000));
		AdapterView<?> tabs = h.findViewById(R.id.hlv);
		// The category strip has three entries; position 1 narrows the gallery to the cafe card.
		assertTrue(AppRun.waitFor(() -> tabs.getChildCount() == 3, 5000));
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		assertTrue(AppRun.waitFor(() -> count(g) == 1, 5000));
		// Copies Bob's card to Me; Me already has c2, so c1 is the one that must appear.
		cell(g, "绿茵咖啡会员卡").findViewById(R.id.tv_card_use).performClick();
		assertTrue(AppRun.waitFor(() -> "卡已复制到仓库中".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(me.cards.contains("c1"));

		Activity h2 = host(CardFragment.newInstance(bob.id));
		TwoWayGallery g2 = h2.findViewById(R.id.gallery_vertical);
		assertTrue(AppRun.waitFor(() -> count(g2) == 2, 5000));
		shadowOf(menu(h2)).clickFirstItemContainingText("文化");
		assertTrue(AppRun.waitFor(() -> count(g2) == 1 && cell(g2, "蓝海书店会员卡") != null, 5000));

		Activity h3 = host(CangkuFragment.newInstance(bob.id));
		assertTrue(AppRun.waitFor(() -> h3.findViewById(R.id.gv_precious) != null, 5000));
		AdapterView<?> grid = h3.findViewById(R.id.gv_precious);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5000));
		assertEquals("x3", text(grid.getAdapter().getView(0, null, grid), R.id.tv_count));
	}

	@Test
	public void galleryComesToRestAfterACardIsTappedWhileItSettles() {
		me.cards.add("c1");
		me.cards.add("c2");
		MyCardActivity a = AppRun.open(intent(MyCardActivity.class));
		TwoWayGallery g = a.findViewById(R.id.gallery_vertical);
		assertTrue(AppRun.waitFor(() -> count(g) == 2 && g.getChildCount() > 0, 5000));
		// Drags up 60 px so the gallery starts settling, then taps the centred logo while it
		// moves; after 1 s of idle time the nearest cell's centre must lie within 1 px of the
		// gallery's centre.
		float x = g.getWidth() / 2f, y = g.getHeight() / 2f;
		touch(g, MotionEvent.ACTION_DOWN, x, y);
		touch(g, MotionEvent.ACTION_MOVE, x, y - 30);
		touch(g, MotionEvent.ACTION_MOVE, x, y - 60);
		touch(g, MotionEvent.ACTION_UP, x, y - 60);
		View logo = centred(g).findViewById(R.id.riv_card_logo);
		int[] at = new int[2], from = new int[2];
		logo.getLocationInWindow(at);
		g.getLocationInWindow(from);
		// Logo centre in gallery coordinates: the window positions of the logo minus those of the
		// gallery, plus half its size.
		float lx = at[0] - from[0] + logo.getWidth() / 2f, ly = at[1] - from[1] + logo.getHeight() / 2f;
		touch(g, MotionEvent.ACTION_DOWN, lx, ly);
		touch(g, MotionEvent.ACTION_UP, lx, ly);
		AppRun.idleFor(1000);
		View c = centred(g);
		assertEquals(g.getHeight() / 2f, (c.getTop() + c.getBottom()) / 2f, 1f);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Events from obtain come from a pool, so the event is recycled once it has been
		// dispatched.
		e.recycle();
	}

	/** The gallery cell nearest its centre. */
	private static View centred(ViewGroup g) {
		View best = null;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			// Compares doubled centres: top + bottom − height equals twice the distance from the
			// middle; a cell spanning 100 to 300 in a gallery 400 high scores 0.
			if (best == null || Math.abs(c.getTop() + c.getBottom() - g.getHeight())
					< Math.abs(best.getTop() + best.getBottom() - g.getHeight())) {
				best = c;
			}
		}
		return best;
	}

	@Test
	public void recommendedCardIsTakenOrRefused() {
		Db.User carol = user("Carol");
		db.makeFriends(me.token, bob.token);
		db.makeFriends(me.token, carol.token);
		me.cards.add("c1");
		TuiJianActivity t = AppRun.open(intent(TuiJianActivity.class).putExtra("user_card_id", "c1")
				.putExtra("name", "绿茵咖啡").putExtra("logo", ""));
		AdapterView<?> friends = t.findViewById(R.id.lv);
		// Me has two friends, Bob and Carol.
		assertTrue(AppRun.waitFor(() -> friends.getAdapter() != null && friends.getCount() == 2, 5000));
		t.findViewById(R.id.tv_action).performClick();
		// Acting with no friend chosen is refused; tv_all then selects every friend.
		assertEquals("请选择推荐好友", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.tv_all).performClick();
		t.findViewById(R.id.tv_action).performClick();
		assertTrue(AppRun.waitFor(() -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// Bob accepts and the screen closes with the card taken; Carol refuses, the screen stays,
		// and she gets no card.
		assertEquals("已领取会员卡", receive(bob, R.id.iv_accept, true));
		assertTrue(bob.cards.contains("c1"));
		assertEquals("已拒绝该推荐", receive(carol, R.id.iv_refuse, false));
		assertTrue(!carol.cards.contains("c1"));
	}

	/** The user opens the recommendation sent to them, taps accept or refuse; answers the toast. */
	private String receive(Db.User u, int button, boolean closes) {
		// Switches the login to the recipient, so the screen acts as that user.
		AppRun.storeLogin(u.phone);
		String msgId;
		synchronized (db) {
			// The message the recommendation created for this user and card c1; get() throws if
			// there is none.
			msgId = db.messages.stream().filter(m -> u.id.equals(m.userId) && "c1".equals(m.cardId))
					.findFirst().get().id;
		}
		// The screen shows the card and the recommender from this JSON extra, so the text Me is
		// checked against it.
		String json = "{\"logo\":\"\",\"name\":\"绿茵咖啡\",\"address\":\"福田区深南大道1001号\",\"tel\":\"0755-1\","
				+ "\"nickname\":\"Me\"}";
		RecommdReceiveActivity r = AppRun.open(intent(RecommdReceiveActivity.class).putExtra("receive", json)
				.putExtra("msg_id", msgId));
		assertEquals("Me", text(r, R.id.tv_recommend));
		// Cleared so that the wait below sees only the toast from this click.
		ShadowToast.reset();
		r.findViewById(button).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertEquals(closes, r.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hosts a fragment in a plain screen, made with its newInstance as its code means it to be. */
	private static Activity host(Fragment f) {
		// setup runs the activity through to resumed; commitNow adds the fragment at once into the
		// container with id 1.
		Host h = Robolectric.buildActivity(Host.class).setup().get();
		h.getSupportFragmentManager().beginTransaction().add(1, f).commitNow();
		return h;
	}

	public static class Host extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout f = new FrameLayout(this);
			// The same id 1 that host() adds the fragment into.
			f.setId(1);
			setContentView(f);
		}
	}

	/** The category menu, once it lists 全部 and the two categories. */
	private static AdapterView<?> menu(Activity a) {
		assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.lv_card_menu) != null
				&& ((AdapterView<?>) a.findViewById(R.id.lv_card_menu)).getCount() == 3, 5000));
		return a.findViewById(R.id.lv_card_menu);
	}

	private static int count(TwoWayGallery g) {
		// 0 until the gallery has an adapter.
		return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
	}

	/** The gallery cell showing that card. */
	private static View cell(ViewGroup g, String name) {
		// Searches only cells that are laid out; returns null when none shows that name.
		for (int i = 0; i < g.getChildCount(); i++) {
			if (name.equals(text(g.getChildAt(i), R.id.tv_card_shopname))) {
				return g.getChildAt(i);
			}
		}
		return null;
	}

	private Db.User user(String nick) {
		synchronized (db) {
			// Phone is 133 followed by a random number from 10000000 to 99999998; it registers
			// with password 123456 and returns the user found by the token register gives back,
			// all under the db lock.
			return db.byToken(db.register("133" + (10000000 + new Random().nextInt(89999999)), "123456", nick));
		}
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
