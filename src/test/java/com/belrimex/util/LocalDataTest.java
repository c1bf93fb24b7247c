/*
 * Checks the login state LocalData keeps across a process reset. A stored RegAndLogInfo with a
 * token survives AppRun.resetProcess. BaseApplication.reLogin then clears it and starts
 * PwdLoginActivity, and the cleared state also holds after a further reset.
 */
package com.belrimex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrimex.application.BaseApplication;
import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.activity.PwdLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login state every screen reads: kept across a restart, cleared by reLogin, which opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset, so a login stored by another test is not seen here.
		AppRun.resetProcess();
	}

	@Test
	public void loginIsKeptUntilReLoginClearsItAndOpensTheLoginScreen() throws Exception {
		assertFalse(LocalData.getInstance().isLogin());
		RegAndLogInfo login = new RegAndLogInfo();
		login.setToken("t-42");
		// Token and isComplete "1" are set together; the test expects isLogin to be true right
		// after.
		login.setIsComplete("1");
		LocalData.getInstance().setUserLoginInfo(login);
		assertTrue(LocalData.getInstance().isLogin());

		AppRun.resetProcess(); // the app restarted: read back from the preferences
		assertTrue(LocalData.getInstance().isLogin());
		assertEquals("t-42", LoginUtil.getToken());

		Application app = RuntimeEnvironment.getApplication();
		BaseApplication.getInstance().reLogin(app);
		assertFalse(LocalData.getInstance().isLogin());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PwdLoginActivity.class.getName(), next.getComponent().getClassName());
		// A second reset shows that reLogin cleared the stored copy as well, not only the one held
		// in memory.
		AppRun.resetProcess();
		assertFalse(LocalData.getInstance().isLogin());
	}
}
