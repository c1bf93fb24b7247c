/*
 * Robolectric tests of the launch path from the launcher Intent: a new user ends at the password
 * login screen, a stored login ends at the treasure map with the server's coins and seeded
 * markers, and a newer server version makes the splash show its update dialog. The stub server's
 * app version is set before each test so the version check has a known answer.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start: the launcher's splash leads a new user to the login screen and a stored login to the map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		server = AppRun.server();
		// "133" matches the build number the settings screen shows, so no update dialog appears
		// unless a test raises it, as the third test does with "134".
		server.db().appVersion = "133";
	}

	@Test
	public void newUserReachesLoginScreenAfterSplash() {
		Activity splash = AppRun.open(AppRun.launcherIntent());
		assertTrue(splash instanceof CardStartActivity);
		// The splash moves on after a delay, so the test waits up to six seconds for it to start
		// the next screen.
		assertTrue(AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 6000));
		Intent next = AppRun.nextStarted(splash);
		assertEquals(PwdLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void storedLoginReachesMapWithCoinsAndSeededPoints() {
		AppRun.storeLogin("13800000002");
		server.db().byPhone("13800000002").coin = 250;
		// AppRun.follow walks from the splash through the screens it starts, up to five seconds,
		// and returns the one reached.
		Activity map = AppRun.follow(AppRun.open(AppRun.launcherIntent()), 5000);
		assertTrue(map instanceof TreasureHuntMapActivity);
		TextView coins = (TextView) map.findViewById(R.id.tv_title_coins);
		assertTrue(AppRun.waitFor(() -> "250".equals(coins.getText().toString()), 8000));
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Markers are counted by title: two shops and three goods once the points load, then one
		// VR activity.
		assertTrue(AppRun.waitFor(() -> count(aMap, "shop") == 2 && count(aMap, "goods") == 3, 8000));
		assertEquals(1, count(aMap, "vrActs"));
	}

	@Test
	public void newerServerVersionShowsUpdateDialog() {
		server.db().appVersion = "134";
		CardStartActivity splash = (CardStartActivity) AppRun.open(AppRun.launcherIntent());
		assertTrue(AppRun.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("update") != null, 6000));
		DialogFragment update = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("update");
		assertTrue(AppRun.waitFor(() -> update.getDialog() != null && update.getDialog().isShowing(), 3000));
		// The dialog's text must carry the server's version, 134.
		assertTrue(AppRun.describe(splash).contains("版本：134"));
	}

	private static int count(AMap aMap, String title) {
		// Counts only markers currently on screen whose title equals the given one.
		int n = 0;
		for (Marker m : aMap.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				n++;
			}
		}
		return n;
	}
}
