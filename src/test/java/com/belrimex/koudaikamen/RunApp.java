package com.belrimex.koudaikamen;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in server, opens the launcher under Robolectric
 * as a user opens the app, lets the splash run, and prints the screen reached.
 * -Dapp.seconds=N how long to follow the app (default 4); -Dapp.user=PHONE stores a login for that
 * phone (registered in the stand-in server) before the start, as a returning user has.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		AppRun.server();
		String user = System.getProperty("app.user");
		if (user != null && !user.isEmpty()) {
			AppRun.storeLogin(user);
		}
		long seconds = Long.parseLong(System.getProperty("app.seconds", "4"));
		Activity launcher = AppRun.open(AppRun.launcherIntent());
		Activity reached = AppRun.follow(launcher, seconds * 1000);
		System.out.print(AppRun.describe(reached));
	}

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(RunApp.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
