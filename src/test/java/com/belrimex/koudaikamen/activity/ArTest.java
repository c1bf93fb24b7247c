/*
 * Exercises the AR secret-send and share screen, video and voice recording, the AR scan reached
 * from the treasure map, the QR scanner and the publish screens under Robolectric. Each test
 * resets the process, logs in one fixed phone with 20 coins both on the server user and in the
 * map's static counters, gives every media source a length, grants camera and audio, and registers
 * DeviceMediaStore as the "media" provider. Device actions are played by helpers: taking a photo
 * writes a JPEG to the cache path and delivers RESULT_OK; a surface appearing calls the holder
 * callbacks; holding a button dispatches down and up touches with idle time between. Coin checks
 * read both the server's user and TreasureHuntMapActivity.ownCoins.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.belrimex.application.ApiConfig;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.GetGoodsDialogFragment;
import com.belrimex.koudaikamen.fragment.PlayFragmentDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.Db;
import stubserver.StubServer;

/** AR secret send and share (ARActivity), and the AR scan (ARorER → ar.MainActivity) and its QR path. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoFeedTest.DeviceRecorder.class)
public class ArTest {
	private StubServer server;
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		server = AppRun.server();
		AppRun.storeLogin("13800000321");
		me = server.db().byPhone("13800000321");
		// Sets the server balance and the map's static string counters together, so a screen that
		// reads either one starts at 20.
		me.coin = 20;
		TreasureHuntMapActivity.ownCoins = "20";
		TreasureHuntMapActivity.ownGoods = "0";
		// Every media source reports a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		// Registered under the authority "media", so the scan request for the camera's output
		// reaches a provider.
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
	}

	@Test
	public void arSecretSendWithCoverAndRecordedVideoIsStoredForCoins() throws Exception {
		// The "ar" extra selects the secret-send mode, with the title 确认密传; without it the screen
		// shares, and ll_ar is hidden.
		ARActivity ar = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ARActivity.class).putExtra("ar", "ar"));
		assertEquals("确认密传", ((android.widget.TextView) ar.findViewById(R.id.titlebar_right)).getText().toString());
		// Confirming with nothing chosen, and again with only the cover photo in iv_1, is refused
		// both times: the cover alone does not count as a form.
		confirm(ar);
		assertEquals("请选择密传形式", ShadowToast.getTextOfLatestToast());
		takePhoto(ar, R.id.iv_1, "pic.jpg");
		confirm(ar);
		assertEquals("请选择密传形式", ShadowToast.getTextOfLatestToast());

		ar.findViewById(R.id.tv_video).performClick();
		Intent rec = AppRun.nextStarted(ar);
		VideoActivity video = AppRun.open(rec);
		// Passing true also fires surfaceChanged at 720×1280, so the recorder gets a size.
		surfaceUp((SurfaceView) video.findViewById(R.id.surfaceView), true);
		View btn = video.findViewById(R.id.btn_video);
		// Holds for 1.5 s of idle time and releases inside the button (y = 10), which keeps the
		// clip and finishes the video screen with 111.
		touch(btn, MotionEvent.ACTION_DOWN);
		AppRun.idleFor(1500);
		touch(btn, MotionEvent.ACTION_UP);
		assertEquals(111, shadowOf(video).getResultCode());
		shadowOf(ar).receiveResult(rec, 111, shadowOf(video).getResultIntent());
		assertEquals(View.VISIBLE, ar.findViewById(R.id.fl_video).getVisibility());

		confirm(ar);
		// Still refused until the recipient checkbox cb is ticked.
		assertEquals("请选择谁可获取", ShadowToast.getTextOfLatestToast());
		ar.findViewById(R.id.cb).performClick();
		// The index this send's record will take, read before confirming.
		int sends = server.db().sends.size();
		confirm(ar);
		toast("密传成功，消耗5个金币");
		assertTrue(ar.isFinishing());
		// 20 − 5 = 15, on the server user and in the map's counter alike.
		assertEquals(15, me.coin);
		assertEquals("15", TreasureHuntMapActivity.ownCoins);
		synchronized (server.db()) {
			Db.Send x = server.db().sends.get(sends);
			assertEquals("uar", x.kind);
			assertEquals("1", x.conType);
			// arUrl ends with the file id after "id="; indexOf + 3 skips those three characters,
			// and the file stored under that id must be an MP4.
			assertEquals("video/mp4", server.db().file(x.arUrl.substring(x.arUrl.indexOf("id=") + 3)).mime);
		}
	}

	@Test
	public void videoDiscardedByDraggingUpCanBeRecordedAgain() {
		ARActivity ar = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ARActivity.class).putExtra("ar", "ar"));
		ar.findViewById(R.id.tv_video).performClick();
		VideoActivity video = AppRun.open(AppRun.nextStarted(ar));
		surfaceUp((SurfaceView) video.findViewById(R.id.surfaceView), true);
		View btn = video.findViewById(R.id.btn_video);
		touch(btn, MotionEvent.ACTION_DOWN);
		AppRun.idleFor(1500);
		// y = −50 lies above the button's top; releasing there discards the clip, and the screen
		// stays open.
		touch(btn, MotionEvent.ACTION_MOVE, -50); // dragged above the button: discard
		touch(btn, MotionEvent.ACTION_UP, -50);
		assertTrue(!video.isFinishing());
		File clip = new File(ApiConfig.CACHE_VD_PATH + "ar.mp4");
		// Deleted, so exists() below proves the second recording wrote the file anew.
		clip.delete();
		touch(btn, MotionEvent.ACTION_DOWN);
		AppRun.idleFor(1500);
		touch(btn, MotionEvent.ACTION_UP);
		assertEquals(111, shadowOf(video).getResultCode());
		assertTrue(clip.exists());
	}

	@Test
	public void shareModeSendsRecordedVoiceAndRefusesWithoutCoins() {
		// Three coins are exactly the share cost: the first share leaves 0, so the second is
		// refused with 金币不足.
		me.coin = 3;
		ARActivity ar = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ARActivity.class));
		assertEquals(View.GONE, ar.findViewById(R.id.ll_ar).getVisibility());
		recordVoice(ar, 2500);
		// The duration label ends with the '' seconds mark.
		assertTrue(((android.widget.TextView) ar.findViewById(R.id.tv_voice0)).getText().toString().endsWith("''"));
		ar.findViewById(R.id.cb).performClick();
		confirm(ar);
		toast("分享成功，消耗3个金币");
		synchronized (server.db()) {
			Db.Send x = server.db().sends.get(server.db().sends.size() - 1);
			assertEquals("usend", x.kind);
			// The voice was uploaded, and its download link is what was stored.
			assertTrue(x.conUrl.contains("download?id="));
		}
		ARActivity again = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ARActivity.class));
		recordVoice(again, 1500);
		again.findViewById(R.id.cb).performClick();
		confirm(again);
		toast("金币不足");
		assertEquals(0, me.coin);
	}

	@Test
	public void removedPictureIsNotShared() throws Exception {
		ARActivity ar = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ARActivity.class));
		takePhoto(ar, R.id.tv_pic, "ar.jpg");
		assertEquals(View.VISIBLE, ar.findViewById(R.id.fl_pic).getVisibility());
		// iv_x removes the picture, so nothing is left to share: the toast asks for a form, no
		// send is added and the coins stay at 20.
		ar.findViewById(R.id.iv_x).performClick();
		ar.findViewById(R.id.cb).performClick();
		int sends = server.db().sends.size();
		confirm(ar);
		AppRun.idleFor(1000);
		assertEquals("请选择分享形式", ShadowToast.getTextOfLatestToast());
		assertEquals(sends, server.db().sends.size());
		assertEquals(20, me.coin);
	}

	@Test
	public void mapScanShowsNearArContentsAndTappedContainerGivesGoods() {
		// Starting from the launcher and following for 5 s, a logged-in user reaches the map.
		Activity map = AppRun.follow(AppRun.open(AppRun.launcherIntent()), 5000);
		assertTrue(map instanceof TreasureHuntMapActivity);
		AppRun.idleFor(1000);
		map.findViewById(R.id.img_scan).performClick();
		// The scan starts its screen asynchronously, so nextStarted is called only once the intent
		// is there.
		assertTrue(AppRun.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null, 8000));
		Intent next = AppRun.nextStarted(map);
		assertEquals(com.belrimex.ar.MainActivity.class.getName(), next.getComponent().getClassName());
		com.belrimex.ar.MainActivity main = AppRun.open(next);
		ViewGroup targets = (ViewGroup) main.findViewById(R.id.ll_targets);
		View target = null;
		for (int i = 0; i < targets.getChildCount(); i++) {
			// Targets are matched by their content description, img_ar1.
			if ("img_ar1".contentEquals(targets.getChildAt(i).getContentDescription())) {
				target = targets.getChildAt(i);
			}
		}
		assertNotNull(target);
		target.performClick();
		AppRun.idleFor(300);
		PlayFragmentDialog play = (PlayFragmentDialog) main.getSupportFragmentManager().findFragmentByTag("PlayFragmentDialog");
		View box = play.getDialog().findViewById(R.id.gif1);
		// gif1 gets its click listener only after the dialog's data has loaded.
		assertTrue(AppRun.waitFor(box::hasOnClickListeners, 8000));
		String coins = TreasureHuntMapActivity.ownCoins;
		box.performClick();
		// GetGoodsDialogFragment opens as a child of play, so the overload of last that reads the
		// child manager is used.
		assertTrue(AppRun.waitFor(() -> last(play) instanceof GetGoodsDialogFragment, 8000));
		// The container gives 3 coins: 20 becomes 23 on both counters.
		assertEquals(String.valueOf(Integer.parseInt(coins) + 3), TreasureHuntMapActivity.ownCoins);
		assertEquals(23, me.coin);
	}

	@Test
	public void qrScannerDecodesPreviewFrameAndShowsResult() throws Exception {
		CaptureActivity capture = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
		surfaceUp((SurfaceView) capture.findViewById(R.id.preview_view), false);
		// Builds the luminance plane of an NV21-sized buffer (width × height × 3/2) from a QR
		// matrix of the preview's size: dark modules 0, light 255, chroma left zero; a 640×480
		// preview, for example, gives 307200 luminance bytes and 460800 in total.
		Camera camera = cameraOf(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode("https://app.example/mkm/share/page?id=42", BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(AppRun.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null, 8000));
		ResultActivity result = AppRun.open(AppRun.nextStarted(capture));
		// The result screen shows the text that was encoded.
		assertTrue(AppRun.describe(result).contains("https://app.example/mkm/share/page?id=42"));
	}

	@Test
	public void publishScreensPickPictureVoiceAndFriends() throws Exception {
		PublishActivity pub = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class));
		assertEquals("发布", ((android.widget.TextView) pub.findViewById(R.id.titlebar_name)).getText().toString());
		assertEquals(View.GONE, pub.findViewById(R.id.ll_ar).getVisibility());
		takePhoto(pub, R.id.tv_pic, "ar.jpg");
		assertEquals(View.VISIBLE, pub.findViewById(R.id.fl_pic).getVisibility());
		pub.findViewById(R.id.iv_xx).performClick();
		recordVoice(pub, 1500);
		assertEquals(View.VISIBLE, pub.findViewById(R.id.ll_voice).getVisibility());
		pub.findViewById(R.id.tv_friend).performClick();
		// Tapping friends only checks that the contacts picker is launched.
		assertEquals(SelectPutInContactsActivity.class.getName(), AppRun.nextStarted(pub).getComponent().getClassName());
		PublishVoiceActivity voice = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PublishVoiceActivity.class));
		voice.findViewById(R.id.titlebar_back).performClick();
		assertTrue(voice.isFinishing());
	}

	/** Taps a photo choice, takes the picture with the device's camera app and returns to the screen. */
	private static void takePhoto(FragmentActivity ar, int id, String fileName) throws Exception {
		// The screen reads this path when the camera result arrives, so the name must be the one
		// that screen expects: pic.jpg for the cover, ar.jpg for the main picture.
		File f = new File(ApiConfig.CACHE_IMG_TEMP_PATH, fileName);
		ar.findViewById(id).performClick();
		AppRun.idleFor(100);
		// The choice sheet is the newest fragment on the screen.
		DialogFragment sheet = (DialogFragment) last(ar);
		sheet.getDialog().findViewById(R.id.tv_photo_camera).performClick();
		Intent camera = AppRun.nextStarted(ar);
		f.getParentFile().mkdirs();
		// A blank 64×48 JPEG is written before the result, so the screen finds a real image.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// No data intent: the picture exists only as the file.
		shadowOf(ar).receiveResult(camera, Activity.RESULT_OK, null);
		AppRun.idleFor(100);
	}

	/** Taps the voice choice and holds the record button of the VoiceFragment for ms. */
	private static void recordVoice(FragmentActivity a, long ms) {
		a.findViewById(R.id.tv_voice).performClick();
		AppRun.idleFor(100);
		View btn = ((DialogFragment) last(a)).getDialog().findViewById(R.id.btn_voice);
		touch(btn, MotionEvent.ACTION_DOWN);
		AppRun.idleFor(ms);
		touch(btn, MotionEvent.ACTION_UP);
		AppRun.idleFor(100);
	}

	private static Fragment last(FragmentActivity a) {
		java.util.List<Fragment> l = a.getSupportFragmentManager().getFragments();
		// Null when the manager holds no fragment.
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private static Fragment last(Fragment f) {
		java.util.List<Fragment> l = f.getChildFragmentManager().getFragments();
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The camera the scanner opened (the device's). */
	private static Camera cameraOf(CaptureActivity a) throws Exception {
		// Reads the private camera field by reflection, because the scanner does not expose it.
		java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(a);
	}

	/** The device: the preview surface appears (and gets its size). */
	private static void surfaceUp(SurfaceView sv, boolean changed) {
		// Calls every registered callback, as the system would when the surface appears.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
			if (changed) {
				cb.surfaceChanged(sv.getHolder(), 0, 720, 1280);
			}
		}
	}

	/** Taps "确认…" (taps within a second of the last one are ignored as double clicks). */
	private static void confirm(Activity a) {
		AppRun.idleFor(1000);
		a.findViewById(R.id.titlebar_right).performClick();
	}

	private static void toast(String expected) {
		// The waitFor result is ignored, so on timeout the assertEquals below reports the toast
		// that actually showed.
		AppRun.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 8000);
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	private static void touch(View v, int action) {
		touch(v, action, 10);
	}

	private static void touch(View v, int action, int y) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event at x = 10 and the given y, in the view's coordinates, with down
		// and event time both now.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** The device's media store: a camera's output file it is told of is scanned (no content uri given back). */
	public static class DeviceMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call gets an empty Bundle back, so the caller goes on without an error.
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}
}
