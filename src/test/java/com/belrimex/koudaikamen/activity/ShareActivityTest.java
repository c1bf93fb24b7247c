/*
 * Robolectric tests for ShareActivity's voice page and map page, running against the stub server
 * with VideoFeedTest.DeviceRecorder standing in for the recorder. setUp logs in one user, makes
 * every media source report a 2000 ms length, grants camera and audio permission and resets the
 * static coin count on the map screen. Each test opens the screen on a page by clicking its radio
 * button, holds the capture button with raw touch events, and then checks the toasts, the user's
 * coins, the server's topic or push lists, and the result the screen returns on close.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

/** ShareActivity (put-in path B): capture a voice clip, "使用" uploads and publishes it as a topic. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFeedTest.DeviceRecorder.class)
public class ShareActivityTest {
	private StubServer server;
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		server = AppRun.server();
		AppRun.storeLogin("13800000311");
		me = server.db().byPhone("13800000311");
		// MediaInfo takes a duration and a preparation delay: 2000 ms long, ready at once,
		// whatever the source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		TreasureHuntMapActivity.ownCoins = "10";
	}

	@Test
	public void recordedVoiceIsSharedAsTopicForTwoCoinsAndReportedAsPublished() {
		// Ten coins less the two the share costs leaves the 8 asserted after publishing.
		me.coin = 10;
		ShareActivity share = openOnPage(2);
		record(share, 2500);
		assertEquals(View.VISIBLE, share.findViewById(R.id.v_success).getVisibility());
		// The new topic is expected at this index, one past the old size.
		int topics = server.db().topics.size();
		share.findViewById(R.id.btn_use).performClick();
		toast("分享成功，消耗2个金币");
		assertEquals(8, me.coin);
		assertEquals("8", TreasureHuntMapActivity.ownCoins);
		synchronized (server.db()) {
			assertEquals(topics + 1, server.db().topics.size());
			Db.Topic t = server.db().topics.get(topics);
			assertEquals("audio/mpeg", server.db().file(t.source).mime);
		}
		AppRun.idleFor(1000);
		share.findViewById(R.id.ib_close).performClick();
		assertEquals(60, shadowOf(share).getResultCode());
		assertEquals("1", shadowOf(share).getResultIntent().getStringExtra("isFaBu"));
	}

	@Test
	public void tooShortClipNotEnoughCoinsAndMissingFriendsAreRefused() {
		// One coin is below the share's cost of two, so "使用" is refused and the balance stays at
		// 1.
		me.coin = 1;
		ShareActivity share = openOnPage(2);
		// A hold of 0 ms sends down and up back to back, which the screen rejects as too short and
		// leaves the success view hidden.
		record(share, 0);
		assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, share.findViewById(R.id.v_success).getVisibility());
		record(share, 1500);
		share.findViewById(R.id.btn_use).performClick();
		toast("金币不足");
		assertEquals(1, me.coin);
		AppRun.idleFor(1000);
		share.findViewById(R.id.btn_settings).performClick();
		AppRun.idleFor(200);
		// The settings dialog is a support DialogFragment added under the tag "fxActivity";
		// unchecking its box and dismissing it leaves no friend chosen, so the next press is
		// refused with "请选择好友".
		android.support.v4.app.DialogFragment fx = (android.support.v4.app.DialogFragment) share.getSupportFragmentManager().findFragmentByTag("fxActivity");
		android.widget.CheckBox open = (android.widget.CheckBox) fx.getDialog().findViewById(R.id.cb);
		open.setChecked(false);
		fx.dismiss();
		AppRun.idleFor(200);
		touch(captureButton(share), MotionEvent.ACTION_DOWN);
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
		AppRun.idleFor(1000);
		share.findViewById(R.id.ib_close).performClick();
		assertEquals("0", shadowOf(share).getResultIntent().getStringExtra("isFaBu"));
	}

	@Test
	public void mapPagePutsPickedGoodsAtTheMapPoint() {
		me.coin = 20;
		server.db().give(me, "g_coincard", 1, "test");
		// The push count before opening, so the new push is found at this index.
		int pushes = server.db().pushes.size();
		ShareActivity share = openOnPage(3);
		share.findViewById(R.id.btn_cangku).performClick();
		Intent pick = AppRun.nextStarted(share);
		SelectPutInGoodActivity sel = AppRun.open(pick);
		GridView grid = (GridView) sel.findViewById(R.id.gv_precious);
		assertTrue(AppRun.waitFor(() -> grid.getChildCount() > 0, 8000));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		sel.findViewById(R.id.btn_next).performClick();
		// Robolectric does not pass the picker's result back by itself, so its result code and
		// Intent are handed to ShareActivity here.
		shadowOf(share).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("1", ((TextView) share.findViewById(R.id.tv_count)).getText().toString());
		// On the map page, releasing the capture button opens the publish dialog instead of
		// recording.
		touch(captureButton(share), MotionEvent.ACTION_UP);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish).performClick();
		toast("投放成功，消耗5个金币");
		// 20 coins less the put-in cost of 5.
		assertEquals(15, me.coin);
		synchronized (server.db()) {
			assertEquals(pushes + 1, server.db().pushes.size());
			assertEquals(Integer.valueOf(1), server.db().pushes.get(pushes).goods.get("g_coincard"));
		}
	}

	@Test
	public void mapPageWithoutALocationFixSaysSo() {
		System.setProperty("app.location", "off"); // location refused or switched off
		try {
			openOnPage(3);
			toast("定位失败，请重试");
		} finally {
			// Cleared in finally so a failed assertion cannot leave location switched off for
			// later tests.
			System.clearProperty("app.location");
		}
	}

	private ShareActivity openOnPage(int page) {
		ShareActivity share = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
		// Waits until the page views exist before clicking a tab.
		assertTrue(AppRun.waitFor(() -> share.findViewById(R.id.tv_voice) != null, 5000));
		// The page number indexes rb1 to rb4 from 0, so page 2 clicks rb3 and page 3 clicks rb4.
		RadioButton rb = (RadioButton) share.findViewById(new int[]{R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4}[page]);
		rb.performClick();
		// The wait's result is not asserted, so with location off the test still returns the
		// screen while lat stays null.
		AppRun.waitFor(() -> share.lat != null, 3000);
		return share;
	}

	/** Holds the capture button for ms of real time. */
	private static void record(ShareActivity share, long ms) {
		View btn = captureButton(share);
		touch(btn, MotionEvent.ACTION_DOWN);
		// Idling only for a positive hold lets 0 produce an instant release.
		if (ms > 0) {
			AppRun.idleFor(ms);
		}
		touch(btn, MotionEvent.ACTION_UP);
	}

	/** The screen's own capture button (the video page holds one with the same id). */
	private static View captureButton(ShareActivity share) {
		return share.findViewById(R.id.v_bottom).findViewById(R.id.btn_video);
	}

	private static void toast(String expected) {
		// The wait's outcome is ignored so that the assertion below fails with the expected and
		// actual toast text.
		AppRun.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 8000);
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, at (10, 10) inside the view, with no meta keys.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}
}
