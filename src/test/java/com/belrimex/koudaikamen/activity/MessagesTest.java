/*
 * Tests the message list and the card wallet's unread dot under Robolectric, writing messages
 * straight into the stub Db. Every setUp stores a login for a random 135 phone, so messages from
 * earlier tests belong to other users and counts start from zero. Swipes and drags are MotionEvent
 * sequences dispatched to the ListView. Read state is checked in Db through unread(). Row counts
 * always leave out the list's footer views.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import java.util.Random;

import stubserver.Db;

/** Messages: the list, reading one, swipe to delete, paging, and the unread dot of the card wallet. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private Db db;
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		// 10000000 + nextInt(89999999) gives 10000000 to 99999998, always eight digits, so the
		// phone is 11 digits.
		me = db.byId(AppRun.storeLogin("135" + (10000000 + new Random().nextInt(89999999))).getUserid());
	}

	@Test
	public void messagesOpenAndSwipeToDelete() {
		message("好友申请", "Bob 申请添加你为好友");
		message("系统消息", "欢迎使用");
		MessageListActivity a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class));
		// Waits for 2 message rows, footer not counted, before any row is looked for on screen.
		ListView lv = list(a, 2);
		View bob = row(lv, "Bob");
		assertEquals("好友申请", ((TextView) bob.findViewById(R.id.tv_msg_type)).getText().toString());
		swipeLeft(lv, bob);
		// The swipe menu is the row's first child; it becomes visible only after the swipe.
		ViewGroup menu = (ViewGroup) ((ViewGroup) bob).getChildAt(0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
		// Deleting asks for confirmation; the dialog's option is found by its text anywhere in the
		// window.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除此消息");
		assertTrue(AppRun.waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == 1, 5000));
		synchronized (db) {
			// The deletion must reach the server, not only the list.
			assertFalse(db.messages.stream().anyMatch(m -> m.userId.equals(me.id) && m.content.startsWith("Bob")));
		}

		// Position 0 is now the remaining message; opening it marks it read.
		shadowOf(lv).performItemClick(0);
		Activity info = AppRun.open(AppRun.nextStarted(a));
		assertEquals("欢迎使用", ((TextView) info.findViewById(R.id.tv_msg_content)).getText().toString());
		assertTrue(AppRun.waitFor(() -> unread() == 0, 5000));
	}

	@Test
	public void cardWalletDotShowsUntilTheMessageIsRead() {
		message("系统消息", "欢迎使用");
		// Built through a controller so the test can drive the wallet's lifecycle by hand.
		ActivityController<MyCardActivity> c = Robolectric.buildActivity(MyCardActivity.class).setup();
		View dot = c.get().findViewById(R.id.iv_card_reddot);
		assertTrue(AppRun.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));
		c.get().findViewById(R.id.tv_card_msg).performClick();
		// Paused and stopped as it would be when the list opens above it.
		c.pause().stop();
		MessageListActivity m = AppRun.open(AppRun.nextStarted(c.get()));
		shadowOf(list(m, 1)).performItemClick(0);
		assertTrue(AppRun.waitFor(() -> unread() == 0, 5000));
		// Running restart through resume makes the wallet check unread messages again, which must
		// now hide the dot.
		c.restart().start().resume();
		assertTrue(AppRun.waitFor(() -> dot.getVisibility() == View.GONE, 5000));
	}

	@Test
	public void listLoadsTwentyAPageAndMoreAtTheEnd() {
		for (int i = 0; i < 21; i++) {
			message("系统消息", "第" + i + "条");
		}
		MessageListActivity a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class));
		// The first page holds 20 of the 21 messages.
		ListView lv = list(a, 20);
		// Starts near the bottom of the list and drags 3000 px up, past the end, which triggers
		// loading more.
		drag(lv, 20, lv.getHeight() - 10, 0, -3000);
		assertTrue(AppRun.waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == 21, 5000));
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		// The footer, the last adapter position, tells that no more pages exist.
		assertEquals("没有更多数据", ((TextView) footer).getText().toString());
	}

	@Test
	public void refreshWithNoMessagesLeftEmptiesTheList() {
		message("系统消息", "欢迎使用");
		MessageListActivity a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class));
		ListView lv = list(a, 1);
		synchronized (db) {
			// Empties this user's messages on the server only; the list still shows one row until
			// refreshed.
			db.messages.removeIf(m -> m.userId.equals(me.id));
		}
		AppRun.pull(a.findViewById(R.id.srl_msg));
		// The refreshed reply is empty, and the list must drop the row instead of keeping the old
		// data.
		assertTrue(AppRun.waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == 0, 5000));
	}

	private ListView list(Activity a, int rows) {
		ListView lv = a.findViewById(R.id.smlv);
		// Counts only real rows, since footer views are part of getCount.
		assertTrue(AppRun.waitFor(() -> lv.getCount() - lv.getFooterViewsCount() == rows, 5000));
		return lv;
	}

	private void message(String title, String content) {
		synchronized (db) {
			db.message(me, title, content);
		}
	}

	private long unread() {
		synchronized (db) {
			// Unread messages of this user only, counted in Db rather than on screen.
			return db.messages.stream().filter(m -> m.userId.equals(me.id) && !m.read).count();
		}
	}

	/** The row on screen that shows the text. */
	private static View row(ListView lv, String text) {
		// Searches only laid-out children, so a row off screen is not found and null is returned.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (shows(lv.getChildAt(i), text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Matches any TextView in the subtree whose text contains the string, not only exact matches.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().contains(text);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** A finger put on the row's right side and moved 300 px to the left. */
	private static void swipeLeft(ListView lv, View row) {
		// Starts 10 px from the right edge at the row's vertical middle.
		drag(lv, lv.getWidth() - 10, row.getTop() + row.getHeight() / 2f, -300, 0);
	}

	/** A finger put at x, y on the list and moved by dx, dy in ten steps. */
	private static void drag(ListView lv, float x, float y, float dx, float dy) {
		// All events share the down time t; moves come every 20 ms, for example 30 px each step
		// for dx of -300, and the up at 220 ms.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Gives the list time to finish any scroll, menu or load it started.
		AppRun.idleFor(300);
	}

	private static void clickText(View v, String text) {
		// Clicks every TextView with exactly this text, not only the first one, and keeps walking
		// the tree after a click.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			clickText(((ViewGroup) v).getChildAt(i), text);
		}
	}
}
