/*
 * Tests screens that mainly show a web page or the extras they are given, plus the older register
 * form. `setUp` resets the process and sets the server's `appVersion` before each test. Pages are
 * checked through the Robolectric shadow of their WebView's last loaded URL, and started screens
 * through `AppRun.nextStarted`. The static helpers `type` and `started` come from `RegisterTest`.
 */
package com.belrimex.koudaikamen.activity;

import static com.belrimex.koudaikamen.activity.RegisterTest.started;
import static com.belrimex.koudaikamen.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** The web pages (agreement, splash ad) and the older screens the code still holds. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	private Db db;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		db.appVersion = "133";
	}

	@Test
	public void agreementLinkShowsThePageUnderItsName() {
		// The agreement link on the register screen opens a web page screen whose title bar
		// repeats the link's own text.
		RegisterActivity reg = AppRun.open(intent(RegisterActivity.class));
		reg.findViewById(R.id.tv_register_xieyi).performClick();
		WebViewActivity page = AppRun.open(AppRun.nextStarted(reg));
		assertEquals(text(reg, R.id.tv_register_xieyi), text(page, R.id.titlebar_name));
		assertEquals("https://server.example/mkm/singlePage/regist", loaded(page));
	}

	@Test
	public void splashAdOpensItsPageAndBackGoesOnToLogin() {
		// Starts from the launcher intent, as the app is opened from the home screen.
		CardStartActivity splash = AppRun.open(AppRun.launcherIntent());
		assertTrue(AppRun.waitFor(() -> splash.findViewById(R.id.fl_bg1).getVisibility() == View.VISIBLE, 5000));
		// Drains every screen start already queued, so the `nextStarted` after the ad tap returns
		// the ad page and not a start from the splash timer.
		while (AppRun.nextStarted(splash) != null) { // the splash's own 2 s timer, had the reply come late
			continue;
		}
		// Tapping the ad image finishes the splash and opens the ad page. Back from that page goes
		// on to the password login screen.
		splash.findViewById(R.id.iv).performClick();
		assertTrue(splash.isFinishing());
		StartWebViewActivity ad = AppRun.open(AppRun.nextStarted(splash));
		assertEquals("https://app.example/mkm/singlePage/ad?id=1", loaded(ad));
		ad.findViewById(R.id.titlebar_back).performClick();
		assertEquals(PwdLoginActivity.class.getName(), AppRun.nextStarted(ad).getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void olderRegisterFormCreatesTheAccountAndOpensTheMap() {
		RegMainActivity reg = AppRun.open(intent(RegMainActivity.class));
		type(reg, R.id.edt_phone, "17600005001");
		reg.findViewById(R.id.btn_get_pin).performClick();
		assertTrue(AppRun.waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		synchronized (db) {
			// Reads the newest code the server issued, under the lock, and types it in as the user
			// would after receiving it.
			type(reg, R.id.edt_pin, db.codes.get(db.codes.size() - 1).code);
		}
		// On success, the older form opens the map and finishes itself, and the server now has the
		// account.
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals(TreasureHuntMapActivity.class.getName(), started(reg).getComponent().getClassName());
		assertTrue(reg.isFinishing());
		assertNotNull(db.byPhone("17600005001"));
	}

	@Test
	public void scanResultAndSystemMessageShowTheirExtras() {
		Activity result = AppRun.open(intent(ResultActivity.class).putExtra("result", "<b>a&b</b>"));
		// The result is shown as plain text after a fixed prefix: the tags and the ampersand are
		// kept as typed, not rendered.
		assertEquals("您扫描的结果如下：\n\n<b>a&b</b>", text(result, R.id.tv_result));
		Activity msg = AppRun.open(intent(ShowSystemInfoActivity.class).putExtra("Content", "欢迎").putExtra("time", "2026-12-17"));
		assertEquals("欢迎", text(msg, R.id.tv_msg_content));
		assertEquals("2026-12-17", text(msg, R.id.tv_msg_time));
		// Without the Content and time extras, both fields show "无".
		Activity empty = AppRun.open(intent(ShowSystemInfoActivity.class));
		assertEquals("无", text(empty, R.id.tv_msg_content));
		assertEquals("无", text(empty, R.id.tv_msg_time));
		Activity x5 = AppRun.open(intent(X5WebViewActivity.class)); // holds a web view, loads nothing
		assertNull(loaded(x5));
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static String loaded(Activity a) {
		// Gives the URL the page's WebView loaded last, or null when it has loaded none.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
