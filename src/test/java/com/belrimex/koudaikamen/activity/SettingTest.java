/*
 * Robolectric tests that drive the settings screen and the screens it opens (push switches,
 * password change, third-party account binding, logout) against the stub server's Db, checking
 * both what the screen shows and what the server or local stores hold. Each test resets the
 * process, drops the cached LoginUtil instance and logs in its own phone number, so user records
 * never collide between tests. Screens are reached by opening SettingActivity and passing each
 * started Intent to AppRun.open. Taps on the settings list go through tap, which first idles past
 * the list's one-second guard. The JVM-wide "app.oauth.user" property, set by the binding tests,
 * is cleared after every test.
 */
package com.belrimex.koudaikamen.activity;

import static com.belrimex.koudaikamen.activity.RegisterTest.getCode;
import static com.belrimex.koudaikamen.activity.RegisterTest.started;
import static com.belrimex.koudaikamen.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.application.ApiConfig;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import stubserver.Db;

/** The settings screens (opened from the card screen with title "设置"): cache, switches, password, bound accounts, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * The stub server's data, read and changed directly to seed users and to check what requests
	 * did to them.
	 */
	private Db db;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		Field f = LoginUtil.class.getDeclaredField("loginUtil"); // its cached push settings outlive a test too
		f.setAccessible(true);
		// Nulling the static loginUtil field makes the next LoginUtil.getInstance() build its
		// settings again instead of reusing an earlier test's.
		f.set(null, null);
		db = AppRun.server().db();
	}

	@After
	public void tearDown() {
		// A system property lives for the whole JVM, so without this a bind id set in one test
		// would reach the next.
		System.clearProperty("app.oauth.user");
	}

	@Test
	public void settingsShowVersionClearTheCacheKeepSwitchesAndLogOut() throws Exception {
		AppRun.storeLogin("17600004001");
		File cache = new File(ApiConfig.basePath); // one folder for the whole run: start it empty
		if (cache.exists()) {
			try (Stream<Path> all = Files.walk(cache.toPath())) {
				// Reverse order visits children before their folders, because File.delete cannot
				// remove a folder that still holds files.
				all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		cache.mkdirs();
		// 2048 bytes at 1024 bytes per KB is what the screen must show as "2.00KB" two lines
		// below.
		Files.write(new File(cache, "a.jpg").toPath(), new byte[2048]);
		SettingActivity s = openSettings();
		assertEquals("v 1.3.3    Bulid：133", text(s, R.id.tv_myinfo_version));
		assertEquals("2.00KB", text(s, R.id.tv_cache));
		tap(s, R.id.rl_clear);
		// Clearing removes the cache folder itself, not just its files, as the next assertion
		// checks.
		assertEquals("0KB", text(s, R.id.tv_cache));
		assertFalse(cache.exists());

		// The first tap turns push off and the second clears the "voice_open" flag, as the three
		// assertions below confirm.
		tap(s, R.id.cb_push);
		tap(s, R.id.cb_push_lose);
		assertEquals("0", LoginUtil.getInstance().getJpushSettings().getEnable_push());
		assertEquals("1", db.byPhone("17600004001").settings.get("enable_push")); // kept locally only
		assertFalse(LoginUtil.getIsFirst("voice_open"));

		tap(s, R.id.rl_about);
		Intent about = AppRun.nextStarted(s);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("https://api.example/mkm/singlePage/about", about.getStringExtra("url"));
		assertEquals("关于我们", about.getStringExtra("name"));

		// Logging out from settings starts the password login screen and clears the stored login.
		tap(s, R.id.rl_exit_login);
		assertEquals(PwdLoginActivity.class.getName(), AppRun.nextStarted(s).getComponent().getClassName());
		assertFalse(LocalData.getInstance().isLogin());
	}

	@Test
	public void pushSwitchesAreSentToTheServerAndLogoutGoesThroughIt() {
		AppRun.storeLogin("17600004002");
		SettingActivity s = openSettings();
		tap(s, R.id.cb_push); // push off here first: the push settings show the switches once settings are kept
		tap(s, R.id.tv_jpush);
		// With push turned off just before, the push screen shows its switch list right away with
		// "all" unchecked.
		SettingsActivity push = AppRun.open(AppRun.nextStarted(s));
		assertEquals(View.VISIBLE, push.findViewById(R.id.ll).getVisibility());
		assertFalse(((CheckBox) push.findViewById(R.id.cb_push_all)).isChecked());
		push.findViewById(R.id.cb_push_get).performClick();
		Db.User u = db.byPhone("17600004002");
		// The switch is saved over the network, so the test polls the server copy first and then
		// LoginUtil's local copy.
		assertTrue(AppRun.waitFor(() -> "0".equals(u.settings.get("enable_push_uget")), 5000));
		assertTrue(AppRun.waitFor(() -> "0".equals(LoginUtil.getInstance().getJpushSettings().getEnable_push_uget()), 3000));

		// The push screen's own exit button also logs out; started comes from RegisterTest.
		push.findViewById(R.id.btn_exit).performClick();
		assertEquals(PwdLoginActivity.class.getName(), started(push).getComponent().getClassName());
		assertFalse(LocalData.getInstance().isLogin());
	}

	/** A first visit, from the card wallet's menu: the switches come from the server and are kept. */
	@Test
	public void firstVisitShowsTheServersSwitches() {
		AppRun.storeLogin("17600004006");
		synchronized (db) {
			db.byPhone("17600004006").settings.put("enable_push_invite", "0");
		}
		MyCardActivity card = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyCardActivity.class));
		card.findViewById(R.id.iv_card_menu).performClick();
		// The card menu opens a popup, and the settings entry is found inside the latest popup's
		// content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_setting).performClick();
		SettingActivity s = AppRun.open(AppRun.nextStarted(card));
		tap(s, R.id.tv_jpush);
		SettingsActivity push = AppRun.open(AppRun.nextStarted(s));
		// The switch list stays hidden until the server's settings arrive, hence the wait.
		assertTrue(AppRun.waitFor(() -> push.findViewById(R.id.ll).getVisibility() == View.VISIBLE, 5000));
		assertTrue(((CheckBox) push.findViewById(R.id.cb_push_all)).isChecked());
		assertFalse(((CheckBox) push.findViewById(R.id.cb_push_invite)).isChecked());
		assertEquals("0", LoginUtil.getInstance().getJpushSettings().getEnable_push_invite());
	}

	@Test
	public void changePasswordWithTheTextedCode() {
		AppRun.storeLogin("17600004003");
		SettingActivity s = openSettings();
		tap(s, R.id.rl_editpwd);
		ChangePwdActivity change = AppRun.open(AppRun.nextStarted(s));
		type(change, R.id.et_editpwd_phone, "17600004003");
		// RegisterTest.getCode requests the texted code with the first id and types it into the
		// second field.
		getCode(change, R.id.btn_register_getyzm, R.id.edt_editpwd_yzm);
		type(change, R.id.et_editpwd_pwd, "newpass");
		type(change, R.id.et_editpwd_surepwd, "newpass");
		change.findViewById(R.id.btn_exitpwd).performClick();
		assertTrue(AppRun.waitFor(change::isFinishing, 5000));
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		// The server stores the MD5 of the new password, so the test compares against Db.md5 of
		// the same text.
		assertEquals(Db.md5("newpass"), db.byPhone("17600004003").password);
	}

	@Test
	public void bindQqAndUnbindWeiboAfterConfirming() {
		AppRun.storeLogin("17600004004");
		Db.User u = db.byPhone("17600004004");
		synchronized (db) {
			u.oauth.put("2", "wb-4004");
		}
		// The local profile says QQ unbound ("0") and Weibo bound ("1"), matching the button
		// labels checked next.
		OtherLoginBindActivity bind = openBinding("0", "1");
		assertEquals("去绑定", text(bind, R.id.tv_qq));
		assertEquals("已绑定", text(bind, R.id.tv_weibo));

		System.setProperty("app.oauth.user", "qq-4004");
		bind.findViewById(R.id.tv_qq).performClick();
		assertTrue(AppRun.waitFor(() -> "已绑定".equals(text(bind, R.id.tv_qq)), 5000));
		assertEquals("1", LocalData.getInstance().getMyUserInfo().getBindQQ());

		bind.findViewById(R.id.tv_weibo).performClick();
		// Unbinding asks first, so the tap only opens a confirm popup; "yes" sends the unbind.
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("您确定要解绑新浪微博吗?", ((TextView) confirm.getContentView().findViewById(R.id.tv)).getText().toString());
		confirm.getContentView().findViewById(R.id.btn_yes).performClick();
		assertTrue(AppRun.waitFor(() -> "去绑定".equals(text(bind, R.id.tv_weibo)), 5000));
		assertFalse(confirm.isShowing());
		synchronized (db) {
			assertEquals("qq-4004", u.oauth.get("1"));
			assertFalse(u.oauth.containsKey("2"));
		}
	}

	@Test
	public void aTokenTheServerNoLongerKnowsLogsOut() {
		AppRun.storeLogin("17600004005");
		synchronized (db) {
			// The stored login still holds the old token, which the server no longer has for this
			// user.
			db.byPhone("17600004005").token = "ended-elsewhere";
		}
		OtherLoginBindActivity bind = openBinding("0", "0");
		System.setProperty("app.oauth.user", "wx-4005");
		bind.findViewById(R.id.tv_weixin).performClick();
		// The bind request made with that stale token ends at the password login screen with the
		// login cleared.
		assertEquals(PwdLoginActivity.class.getName(), started(bind).getComponent().getClassName());
		assertFalse(LocalData.getInstance().isLogin());
	}

	/** The profile as the map keeps it, then settings → third-party accounts. */
	private OtherLoginBindActivity openBinding(String qq, String weibo) {
		// Only the local profile is set here; WeChat is always marked unbound.
		MyUserInfo me = new MyUserInfo();
		me.setBindQQ(qq);
		me.setBindWeibo(weibo);
		me.setBindWeixin("0");
		LocalData.getInstance().setMyUserInfo(me);
		SettingActivity s = openSettings();
		tap(s, R.id.rl_other_binding);
		return AppRun.open(AppRun.nextStarted(s));
	}

	private static SettingActivity openSettings() {
		// The title extra is the one the card screen sends when it opens settings.
		return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("title", "设置"));
	}

	/** A tap on the settings list, which ignores taps less than a second apart. */
	private static void tap(Activity a, int id) {
		// 1050 ms clears the one-second guard with a 50 ms margin.
		AppRun.idleFor(1050);
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
