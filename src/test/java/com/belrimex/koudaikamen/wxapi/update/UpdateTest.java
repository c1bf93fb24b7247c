/*
 * Drives the update offer at launch with Robolectric. setUp raises the server's version to 134 and
 * grants storage, then each test opens a screen and waits for the fragment tagged "update" before
 * reading its view. The tests cover four cases: the download-page path on mobile data, the forced
 * update that exits, a version reply that arrives after the splash delay, and the in-app download.
 * In that last case DownLoadService reports progress by local broadcast and the dialog then offers
 * an install intent. tearDown restores version 133 and isFlag "0", so later tests see no forced
 * update.
 */
package com.belrimex.koudaikamen.wxapi.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrimex.bean.AppVersionInfo;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.CardStartActivity;
import com.belrimex.koudaikamen.activity.PwdLoginActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Db;

/** The app update offered by the splash: open the download page, download the apk in the app, or exit when forced. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Db db;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Reset comes before AppRun.server() so the db reference taken next belongs to the process
		// this test runs in.
		AppRun.resetProcess();
		db = AppRun.server().db();
		// A version other than the 133 that tearDown restores, which is what makes the splash show
		// the update dialog; the dialogs here read it back as "版本：134".
		db.appVersion = "134";
		// Granted before any screen opens, because the in-app download writes the apk under
		// external storage.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allowed storage
	}

	@After
	public void tearDown() {
		// Undoes setUp and the forced flag set in cancellingAForcedUpdateExits, so tests that run
		// later see an optional 133 again.
		db.appVersion = "133";
		db.obj("appVersion").addProperty("isFlag", "0");
	}

	@Test
	public void onMobileDataASecondTapOpensTheDownloadPageAndNotNowGoesOnToLogin() {
		// This test sets no Wi-Fi network, so the first tap on tv_update only shows the
		// mobile-data toast and the second tap is the one that acts.
		CardStartActivity splash = AppRun.open(AppRun.launcherIntent());
		View dialog = updateDialog(splash);
		assertEquals("版本：134", text(dialog, R.id.tv_update_ver));
		assertEquals("修复已知问题\n优化地图显示", text(dialog, R.id.tv_update_info));
		dialog.findViewById(R.id.tv_update).performClick();
		assertEquals("您不在wifi环境，再次点击将使用流量下载", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.tv_update).performClick();
		// The second tap starts an ACTION_VIEW intent for the server's download URL instead of
		// running the in-app download.
		Intent page = AppRun.nextStarted(splash);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://download.example/app/koudaikamen-1.3.3.apk", page.getDataString());

		assertEquals("暂不更新", text(dialog, R.id.tv_update_cancle));
		// In the non-forced case the cancel button reads "暂不更新" and the launch carries on to the
		// password login screen.
		dialog.findViewById(R.id.tv_update_cancle).performClick();
		assertEquals(PwdLoginActivity.class.getName(), AppRun.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void cancellingAForcedUpdateExits() {
		// Set before the splash opens so the version reply already carries the forced flag; the
		// cancel button then reads "退出" and finishes the splash instead of going on to login.
		db.obj("appVersion").addProperty("isFlag", "1");
		CardStartActivity splash = AppRun.open(AppRun.launcherIntent());
		View dialog = updateDialog(splash);
		assertEquals("退出", text(dialog, R.id.tv_update_cancle));
		assertFalse(splash.isFinishing());
		dialog.findViewById(R.id.tv_update_cancle).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void versionReplySlowerThanTheSplashStillHoldsItForTheUpdate() {
		CardStartActivity splash;
		synchronized (db) { // the server answers nothing until the splash's 2 s have passed
			splash = AppRun.open(AppRun.launcherIntent());
			// Idling 2500 ms while holding the lock keeps the reply back past the splash delay;
			// the checks below run only after the lock is released and the reply arrives.
			AppRun.idleFor(2500);
		}
		assertEquals("版本：134", text(updateDialog(splash), R.id.tv_update_ver));
		// Null means the splash started no next screen when its delay ran out, so the late reply
		// was still shown instead of being dropped.
		assertNull(AppRun.nextStarted(splash));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void inAppDownloadReportsProgressAndOffersTheInstall() throws Exception {
		// 200 KiB of the bytes 0..255 repeating; at this size the test expects progress values
		// strictly between 0 and 100, and the pattern makes a truncated or shifted saved file fail
		// the byte compare.
		byte[] apk = new byte[200 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		Db.FileRec f = new Db.FileRec();
		f.id = "apk134";
		f.name = "koudaikamen-1.3.4.apk";
		f.mime = "application/vnd.android.package-archive";
		f.bytes = apk;
		// Inserted under the same lock the other tests hold around db.
		synchronized (db) {
			db.files.put(f.id, f);
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network skips the mobile-data toast, so one tap on tv_update starts
		// the download and shows ll_down.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		List<Integer> progress = new ArrayList<>();
		// Collects each percentage carried by the Download parcelable in MESSAGE_PROGRESS
		// broadcasts, in arrival order.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(((Download) intent.getParcelableExtra("download")).getProgress());
			}
		}, new IntentFilter(UpdateDialogFragment.MESSAGE_PROGRESS));

		// The dialog is shown by hand on the login screen, with a URL that names the apk134 file
		// inserted above.
		PwdLoginActivity host = AppRun.open(new Intent(app, PwdLoginActivity.class));
		AppVersionInfo info = new Gson().fromJson("{\"version\":\"134\",\"info\":\"新版本\",\"isFlag\":\"0\","
				+ "\"url\":\"https://download.example/mkm/api/common/download?id=apk134\"}", AppVersionInfo.class);
		// A no-op dismiss callback is set before show; the tag "update" is the one updateDialog
		// looks up.
		UpdateDialogFragment.getInstance(info, 1).setDismissCallback(() -> {
		}).show(host.getSupportFragmentManager(), "update");
		View dialog = updateDialog(host);
		dialog.findViewById(R.id.tv_update).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_down).getVisibility());

		// Robolectric records the service start instead of running it, so the test takes that
		// intent and runs DownLoadService's handleIntent itself.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(DownLoadService.class, service).create().handleIntent();
		// Waits for the final 100, then checks that the first broadcast was 0 and that at least
		// one lay strictly between.
		assertTrue(AppRun.waitFor(() -> progress.contains(100), 5000));
		assertEquals(Integer.valueOf(0), progress.get(0));
		assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
		assertEquals(100, ((SeekBar) dialog.findViewById(R.id.sb)).getProgress());
		assertEquals("下载完成", text(dialog, R.id.tv_pro));
		// The saved file is expected at NewMKM/updata.apk under external storage and must match
		// the source bytes exactly.
		File saved = new File(Environment.getExternalStorageDirectory() + "/NewMKM", "updata.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

		// Install must use the apk MIME type and a content URI under the app's FileProvider
		// authority.
		dialog.findViewById(R.id.btn_install).performClick();
		Intent install = AppRun.nextStarted(host);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.belrimex.koudaikamen.fileprovider", install.getData().getAuthority());
	}

	private static View updateDialog(android.support.v4.app.FragmentActivity a) {
		// Gives the fragment up to 6000 ms to appear, then idles 100 ms more so its view exists
		// and is filled before the caller reads it.
		assertTrue(AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("update") != null, 6000));
		AppRun.idleFor(100);
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("update")).getView();
	}

	/**
	 * A wrong id gives a NullPointerException and a view that is not a TextView gives a
	 * ClassCastException, both of which fail the test.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
