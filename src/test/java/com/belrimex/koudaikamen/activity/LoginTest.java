/*
 * Tests each way into the app from the password login screen under Robolectric. The stub server's
 * Db is the account store and LocalData holds the app's login state. A login that works is shown
 * by the map screen being started and by LocalData's token matching the server user's token. A
 * failed login is shown by a toast with no screen started. Third-party sign-in is steered through
 * the app.oauth.user system property, which tearDown clears so it cannot leak into later tests.
 * Typing, code fetching and reading the started Intent reuse static helpers from RegisterTest.
 */
package com.belrimex.koudaikamen.activity;

import static com.belrimex.koudaikamen.activity.RegisterTest.getCode;
import static com.belrimex.koudaikamen.activity.RegisterTest.started;
import static com.belrimex.koudaikamen.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Logging in: password, SMS code, QQ / Weibo / WeChat, forgotten password; double Back exits. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Db db;
	/**
	 * Opened fresh in every setUp; back() and the pwdLogin helpers always act on this instance.
	 */
	private PwdLoginActivity login;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		login = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PwdLoginActivity.class));
	}

	@After
	public void tearDown() {
		// Cleared after every test, whether or not it was set, so no later test signs in as a
		// leftover third-party user.
		System.clearProperty("app.oauth.user");
	}

	@Test
	public void passwordLoginOpensTheMapAndAWrongPasswordShowsTheServersMessage() {
		db.register("17600003001", "secret1", "Ann");
		// The wrong password is tried first, so the following check shows that a failed attempt
		// stores no login before the right one succeeds.
		assertEquals("密码错误", pwdLoginFails("17600003001", "secret2"));
		assertFalse(LocalData.getInstance().isLogin());
		pwdLoginWorks("17600003001", "secret1");
	}

	@Test
	public void smsCodeLoginFillsTheTextedCodeAndOpensTheMap() {
		db.register("17600003002", "secret1", "Bob");
		login.findViewById(R.id.tv_yzm_login).performClick();
		// The SMS code screen is reached only through the link on the password screen and is
		// opened from the Intent that link started.
		LoginActivity sms = AppRun.open(AppRun.nextStarted(login));
		type(sms, R.id.et_login_phone, "17600003002");
		// getCode is given the button that asks for a code and the field that the texted code
		// lands in.
		getCode(sms, R.id.btn_login_getyzm, R.id.edt_ipt_pin);
		sms.findViewById(R.id.btn_login).performClick();
		assertEquals(TreasureHuntMapActivity.class.getName(), started(sms).getComponent().getClassName());
		// The token saved by the app must be the one the server holds for this phone.
		assertEquals(db.byPhone("17600003002").token, LocalData.getInstance().getUserLoginInfo().getToken());
	}

	@Test
	public void newQqAccountBindsAPhoneInThePopupThenFinishesTheProfile() {
		// The third-party id the stubbed sign-in reports; no account is bound to it yet, so the
		// app asks for a phone in a popup.
		System.setProperty("app.oauth.user", "qq-fan-3003");
		// the phone field a user tapped keeps the focus (Robolectric's Activity answers getCurrentFocus from its shadow)
		View field = login.findViewById(R.id.et_pwdlogin_phone);
		field.requestFocus();
		shadowOf(login).setCurrentFocus(field);
		login.findViewById(R.id.iv_pwdlog_qq).performClick();
		// The popup is looked up through the application's shadow as the latest one shown, because
		// the activity holds no reference the test can reach.
		assertTrue(AppRun.waitFor(() -> popup() != null && popup().isShowing(), 5000));
		View bind = popup().getContentView();
		((EditText) bind.findViewById(R.id.et_phone_bd)).setText("17600003003");
		bind.findViewById(R.id.bt_code_get_bd).performClick();
		EditText code = (EditText) bind.findViewById(R.id.et_code_input_bd);
		// The code field fills itself with a 6-character code after the request; confirming
		// earlier would send an empty code.
		assertTrue(AppRun.waitFor(() -> code.length() == 6, 5000));
		bind.findViewById(R.id.btn_qr_bdphone).performClick();

		Intent next = started(login);
		assertEquals(FinishMyDataActivity.class.getName(), next.getComponent().getClassName());
		Db.User u = db.byPhone("17600003003");
		// The new account's token reaches the profile screen inside the RegAndLogInfo extra.
		assertEquals(u.token, ((RegAndLogInfo) next.getSerializableExtra("RegAndLogInfo")).getToken());
		synchronized (db) {
			// The bound third-party id is stored under key "1", the type the QQ icon uses in the
			// following test's numbering.
			assertEquals("qq-fan-3003", u.oauth.get("1"));
		}
	}

	@Test
	public void eachThirdPartyIconSignsInWithItsOwnKindOfAccount() {
		int[] icons = {R.id.iv_pwdlog_qq, R.id.iv_pwdlog_weibo, R.id.iv_pwdlog_weixin};
		// Types 1 to 3 follow the icons array order: QQ, Weibo, WeChat. Round 1, for example,
		// registers 17600003011, binds fan-3011 under key "1" and points the stubbed sign-in at
		// fan-3011. A login to that very account therefore shows that the icon used its own type.
		for (int type = 1; type <= 3; type++) {
			Db.User u = db.byToken(db.register("1760000301" + type, "secret1", "Fan" + type));
			synchronized (db) {
				u.oauth.put(String.valueOf(type), "fan-301" + type);
			}
			System.setProperty("app.oauth.user", "fan-301" + type);
			login.findViewById(icons[type - 1]).performClick();
			assertEquals(TreasureHuntMapActivity.class.getName(), started(login).getComponent().getClassName());
			assertEquals(u.token, LocalData.getInstance().getUserLoginInfo().getToken());
		}
	}

	@Test
	public void forgottenPasswordIsReplacedAndTheOldOneNoLongerWorks() {
		db.register("17600003020", "oldpass", "Cy");
		type(login, R.id.et_pwdlogin_phone, "17600003020");
		login.findViewById(R.id.tv_forget_pwd).performClick();
		ForgetPwdActivity forget = AppRun.open(AppRun.nextStarted(login));
		type(forget, R.id.et_forgetpwd_phone, "17600003020");
		getCode(forget, R.id.btn_register_getyzm, R.id.edt_forgetpwd_yzm);
		type(forget, R.id.et_forgetpwd_pwd, "newpass");
		type(forget, R.id.et_forgetpwd_surepwd, "newpass");
		forget.findViewById(R.id.btn_exitpwd).performClick();
		assertEquals(TreasureHuntMapActivity.class.getName(), started(forget).getComponent().getClassName());

		// After the reset the old password gets the same server message as any wrong password.
		assertEquals("密码错误", pwdLoginFails("17600003020", "oldpass"));
		pwdLoginWorks("17600003020", "newpass");
	}

	@Test
	public void backTwiceExitsTheApp() {
		login.findViewById(R.id.titlebar_register).performClick();
		RegisterActivity reg = AppRun.open(AppRun.nextStarted(login));
		// Back is sent to the login screen with the register screen open above it; the first press
		// only toasts and finishes nothing.
		back();
		assertEquals("再按一次就退出梦可梦", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		back();
		assertTrue(login.isFinishing());
		// The second press within the window finishes the login screen and the register screen
		// opened from it.
		assertTrue(reg.isFinishing());
	}

	private void back() {
		// Dispatches both the down and the up event, a full press, straight to the login activity.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void pwdLogin(String phone, String pwd) {
		// Clears earlier toasts so the wait in pwdLoginFails can only be satisfied by this
		// attempt's reply.
		ShadowToast.reset();
		type(login, R.id.et_pwdlogin_phone, phone);
		type(login, R.id.et_pwdlogin_pwd, pwd);
		login.findViewById(R.id.btn_pwdlogin).performClick();
	}

	private String pwdLoginFails(String phone, String pwd) {
		pwdLogin(phone, pwd);
		assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		// A failed login starts no screen and stays on the login form.
		assertNull(AppRun.nextStarted(login));
		return ShadowToast.getTextOfLatestToast();
	}

	private void pwdLoginWorks(String phone, String pwd) {
		pwdLogin(phone, pwd);
		assertEquals(TreasureHuntMapActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals(db.byPhone(phone).token, LocalData.getInstance().getUserLoginInfo().getToken());
	}
}
