/*
 * Exercises the nearby video feed under Robolectric against the stub server: playback, comments,
 * likes, shares, the comment ticker, and recording and publishing a short video. setUp logs in one
 * user with 50 coins, makes every media the shadow player opens report a 3000 ms length, and
 * grants camera and audio permissions. topic() seeds a video topic with one comment straight into
 * Db, and the feed is then opened at a fixed location near it. DeviceRecorder, registered through
 * @Config, makes starting a recording write a file that the publish step can upload.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.videoplay.JZVideoPlayer;
import com.belrimex.videoplay.JZVideoPlayerStandard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

import stubserver.Db;
import stubserver.StubServer;

/** The map's nearby video feed (comments, likes, shares) and recording a short video into it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFeedTest.DeviceRecorder.class)
public class VideoFeedTest {
	private StubServer server;
	/**
	 * The logged-in user, used to seed topics and comments and to check coins and likes.
	 */
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		server = AppRun.server();
		AppRun.storeLogin("13800000301");
		me = server.db().byPhone("13800000301");
		// Starts at 50 coins so the publish test can check the 2-coin charge.
		me.coin = 50;
		// MediaInfo(3000, 0) gives every source a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void tearDown() {
		// The flag is static, so it is reset after every test.
		JZVideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED = false;
	}

	@Test
	public void feedPlaysVideoShowsCommentsAndTakesCommentLikeAndShare() {
		JZVideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED = true;
		Db.Topic t = topic(22.5432, 114.0580, "好看");
		VirtualVideoActivity feed = openFeed();
		assertTrue(AppRun.waitFor(() -> feed.findViewById(R.id.videoplayer) != null, 5000));
		JZVideoPlayerStandard player = (JZVideoPlayerStandard) feed.findViewById(R.id.videoplayer);
		// The player's source is the stub server's download URL for the topic's file id.
		assertEquals("https://app.example/mkm/api/common/download?id=" + t.source, player.dataSourceObjects[0]);
		assertTrue(AppRun.waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING, 5000));
		RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rv);
		assertTrue(AppRun.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1, 5000));

		((EditText) feed.findViewById(R.id.et_input)).setText("真不错");
		feed.findViewById(R.id.tv_send).performClick();
		// The row count rises to 2 right after the tap, before the server reply, which is awaited
		// through the toast.
		assertEquals(2, rv.getAdapter().getItemCount());
		assertTrue(AppRun.waitFor(() -> "评论已发送!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		synchronized (server.db()) {
			assertEquals("真不错", t.comments.get(1).content);
		}
		feed.findViewById(R.id.iv_dianzan).performClick();
		assertTrue(AppRun.waitFor(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(t.praises.contains(me.id));

		feed.findViewById(R.id.iv_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Idles a second after the popup opens before tapping the share target.
		AppRun.idleFor(1000);
		pop.getContentView().findViewById(R.id.iv_share_weibo).performClick();
		assertTrue(AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(pop.isShowing());

		player.startWindowFullscreen();
		// In fullscreen the first back press must keep the activity, and only the second one
		// finishes it.
		feed.onBackPressed();
		assertFalse(feed.isFinishing());
		feed.onBackPressed();
		assertTrue(feed.isFinishing());
	}

	@Test
	public void commentSentBeforeListLoadsIsShownAndFifthCommentAddedOnce() {
		Db.Topic t = topic(22.5431, 114.0579, "一");
		VirtualVideoActivity feed = openFeed();
		// Runs the main looper one task at a time until the input exists, so the comment is sent
		// before the list has loaded. When the looper is idle, it advances 1 ms of real and looper
		// time so replies can arrive.
		while (feed.findViewById(R.id.et_input) == null) {
			if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
				SystemClock.sleep(1);
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
			} else {
				shadowOf(android.os.Looper.getMainLooper()).runOneTask();
			}
		}
		((EditText) feed.findViewById(R.id.et_input)).setText("抢先");
		feed.findViewById(R.id.tv_send).performClick();
		RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rv);
		assertTrue(rv.getAdapter().getItemCount() >= 1);
		// The server must then hold the seeded comment plus the new one.
		assertTrue(AppRun.waitFor(() -> t.comments.size() == 2, 5000));
		// Two more comments are added directly to Db, so the reopened feed loads four.
		for (String c : new String[]{"三", "四"}) {
			Db.Comment x = new Db.Comment();
			x.userId = me.id;
			x.content = c;
			t.comments.add(x);
		}
		VirtualVideoActivity again = openFeed();
		assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.rv) != null
				&& ((RecyclerView) again.findViewById(R.id.rv)).getAdapter().getItemCount() == 4, 5000));
		((EditText) again.findViewById(R.id.et_input)).setText("五");
		int toasts = ShadowToast.shownToastCount();
		again.findViewById(R.id.tv_send).performClick();
		// Exactly 5 rows means the sent comment was added once and not again from the reply.
		assertEquals(5, ((RecyclerView) again.findViewById(R.id.rv)).getAdapter().getItemCount());
		// the reply's toast lands in this test, not in the next one's start
		assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
	}

	@Test
	public void commentTickerBringsTheFirstCommentsRoundAgain() {
		Db.Topic t = topic(22.5432, 114.0580, "评1");
		synchronized (server.db()) {
			// Seeds comments 2 to 7 next to the first, seven in all.
			for (int i = 2; i <= 7; i++) {
				Db.Comment c = new Db.Comment();
				c.userId = me.id;
				c.content = "评" + i;
				t.comments.add(c);
			}
		}
		VirtualVideoActivity feed = openFeed();
		assertTrue(AppRun.waitFor(() -> feed.findViewById(R.id.rv) != null, 5000));
		RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rv);
		// First the ticker must show the last comment with the first one already gone.
		assertTrue(AppRun.waitFor(() -> rows(rv).contains("评7") && !rows(rv).contains("评1"), 5000));
		// the ticker drains the list and refills it from the loaded page, first comment included
		assertTrue(AppRun.waitFor(() -> rows(rv).contains("评1"), 8000));
	}

	/** The comments the ticker's rows hold, as its adapter binds them. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static java.util.List<String> rows(RecyclerView rv) {
		// Builds and binds a holder for each position away from the screen, then keeps the text
		// after the first ": ". For example, "x: 评7" gives "评7".
		java.util.List<String> out = new java.util.ArrayList<>();
		RecyclerView.Adapter a = rv.getAdapter();
		for (int i = 0; a != null && i < a.getItemCount(); i++) {
			RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
			a.bindViewHolder(h, i);
			String text = ((android.widget.TextView) h.itemView.findViewById(R.id.tv_pl)).getText().toString();
			out.add(text.substring(text.indexOf(": ") + 2));
		}
		return out;
	}

	@Test
	public void recordedShortVideoIsPublishedAndShowsInTheFeed() throws Exception {
		VirtualVideoActivity feed = openFeed();
		// The title-bar button must start the recorder screen.
		feed.findViewById(R.id.titlebar_shipin).performClick();
		Intent rec = AppRun.nextStarted(feed);
		assertEquals(SmallVideoActivity.class.getName(), rec.getComponent().getClassName());
		SmallVideoActivity small = AppRun.open(rec);
		// The preview surface is announced before the record button is pressed.
		surfaceCreated(small);
		View rdb = small.findViewById(R.id.rdb);
		touch(rdb, MotionEvent.ACTION_DOWN);
		// The button is held for 1.5 seconds of looper time before it is released.
		AppRun.idleFor(1500);
		touch(rdb, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, small.findViewById(R.id.ll_finish).getVisibility());
		small.findViewById(R.id.btn_use).performClick();
		assertTrue(AppRun.waitFor(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// 50 - 48 = 2 coins are charged for publishing.
		assertEquals(48, me.coin);
		assertEquals(View.VISIBLE, rdb.getVisibility());

		Db.Topic t;
		synchronized (server.db()) {
			// The published topic is the last one added to Db.
			t = server.db().topics.get(server.db().topics.size() - 1);
		}
		// Its latitude comes from the lat extra that the feed passed on.
		assertEquals(22.5431, t.lat, 1e-6);
		VirtualVideoActivity again = openFeed();
		assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.videoplayer) != null, 5000));
		JZVideoPlayerStandard first = (JZVideoPlayerStandard) again.findViewById(R.id.videoplayer);
		// The new topic must be the first video in the reopened feed.
		assertTrue(first.dataSourceObjects[0].toString().endsWith("=" + t.source));
	}

	@Test
	public void recordingStopsByItselfAfterFifteenSeconds() throws Exception {
		SmallVideoActivity small = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SmallVideoActivity.class)
				.putExtra("lat", "22.5431").putExtra("lng", "114.0579"));
		surfaceCreated(small);
		View rdb = small.findViewById(R.id.rdb);
		touch(rdb, MotionEvent.ACTION_DOWN);
		AppRun.idleFor(600);
		// Holds past 15 seconds of looper time, so the recorder must stop by itself, leaving pross
		// between 14000 and 15000.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(15000));
		AppRun.idleFor(800);
		assertEquals(View.VISIBLE, small.findViewById(R.id.ll_finish).getVisibility());
		assertTrue(small.pross >= 14000 && small.pross <= 15000);
		// Releasing after the automatic stop must leave the finish panel showing.
		touch(rdb, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, small.findViewById(R.id.ll_finish).getVisibility());
	}

	/**
	 * Every feed opens at the same fixed location, close to the seeded topics.
	 */
	private VirtualVideoActivity openFeed() {
		return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), VirtualVideoActivity.class)
				.putExtra("lat", "22.5431").putExtra("lng", "114.0579"));
	}

	private Db.Topic topic(double lat, double lng, String comment) {
		Db db = server.db();
		synchronized (db) {
			Db.FileRec f = new Db.FileRec();
			// The file and topic ids come from nextId, and the file is stored with a 64-byte body.
			f.id = "fv" + db.nextId();
			f.name = f.id + ".mp4";
			f.mime = "video/mp4";
			f.bytes = new byte[64];
			db.files.put(f.id, f);
			Db.Topic t = new Db.Topic();
			t.id = db.nextId();
			t.userId = me.id;
			// Type "3" with the file as source is the kind of topic the feed plays as a video.
			t.type = "3";
			t.source = f.id;
			t.lat = lat;
			t.lng = lng;
			Db.Comment c = new Db.Comment();
			c.userId = me.id;
			c.content = comment;
			t.comments.add(c);
			db.topics.add(t);
			return t;
		}
	}

	/** The device: the preview surface appears. */
	private static void surfaceCreated(SmallVideoActivity a) {
		// Calls surfaceCreated on each callback registered on the fake holder, as a device does
		// when the preview is ready.
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
	}

	/** The device's recorder: like Robolectric's, and it writes a clip to the output file when started. */
	@Implements(android.media.MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			// The super call keeps the Robolectric recorder state, and then the fixed twelve bytes
			// are written to the app's output path. An I/O failure is rethrown unchecked so the
			// test fails at start.
			super.start();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void touch(View v, int action) {
		// Sends a single event of the given action at (10,10).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}
}
