/*
 * Tests registration and profile completion against the stub server. The path runs from the login
 * screen to the register form, then to the finish-profile screen with interest labels, then to the
 * map. Each test resets the process and seeds codes or users straight into Db. It then checks the
 * started screens, the toasts, the stored login and the server's user record. Codes have a phone
 * and a type, and the register form takes only a code issued for the same phone with type "1". The
 * package-level helpers `getCode`, `type` and `started` are shared with `PagesTest`.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Db;

/** Registering from the login screen, then finishing the new account's profile with interest labels. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Db db;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@Test
	public void registerWithTheTextedCodeLeadsToFinishProfile() {
		PwdLoginActivity login = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PwdLoginActivity.class));
		login.findViewById(R.id.titlebar_register).performClick();
		RegisterActivity reg = AppRun.open(AppRun.nextStarted(login));
		type(reg, R.id.et_register_phone, "17600002001");
		// Fetches a code through the real button, so the field is filled by the app itself.
		getCode(reg, R.id.btn_register_getyzm, R.id.edt_register_pin);
		type(reg, R.id.et_register_pwd, "abc123");
		type(reg, R.id.et_register_surepwd, "abc123");
		// Ticks the agreement box. Without it, registering is refused.
		reg.findViewById(R.id.cb_login).performClick();
		reg.findViewById(R.id.btn_register).performClick();

		Intent next = started(reg);
		assertEquals(FinishMyDataActivity.class.getName(), next.getComponent().getClassName());
		Db.User u = db.byPhone("17600002001");
		// The server keeps the MD5 of the password, and the finish-profile screen receives the new
		// user's token.
		assertEquals(Db.md5("abc123"), u.password);
		assertEquals(u.token, ((RegAndLogInfo) next.getSerializableExtra("RegAndLogInfo")).getToken());
		// Registering alone does not store a login: that waits until the profile is finished.
		assertFalse(LocalData.getInstance().isLogin());
	}

	@Test
	public void finishProfileWithChosenLabelsStoresTheLoginAndOpensTheMap() {
		Db.User u;
		synchronized (db) {
			// A user created straight in Db stands in for the just-registered account, so this
			// test starts at the profile screen.
			u = db.createUser("17600002002", Db.md5("abc123"));
		}
		RegAndLogInfo info = new RegAndLogInfo();
		info.setToken(u.token);
		info.setUserid(u.id);
		info.setIsComplete("0");
		FinishMyDataActivity fin = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FinishMyDataActivity.class)
				.putExtra("RegAndLogInfo", info));
		fin.findViewById(R.id.tv_label_edit).performClick();
		Intent pick = AppRun.nextStarted(fin);
		LabelSelectActivity labels = AppRun.open(pick);
		GridView top = (GridView) labels.findViewById(R.id.mgv_top);
		GridView bottom = (GridView) labels.findViewById(R.id.mgv_bottom);
		// The label picker shows 10 labels on top. Each tap of the first one moves it to the
		// bottom grid: after n taps, the top holds 10 - n and the bottom n.
		assertTrue(AppRun.waitFor(() -> top.getChildCount() == 10, 5000));
		for (int chosen = 1; chosen <= 2; chosen++) {
			top.performItemClick(top.getChildAt(0), 0, 0);
			int n = chosen;
			assertTrue(AppRun.waitFor(() -> top.getAdapter().getCount() == 10 - n && bottom.getChildCount() == n, 3000));
		}
		labels.findViewById(R.id.btn_save).performClick();
		// Saving returns result code 51. It is handed to the profile screen with the same request
		// intent, and there the two labels show.
		assertEquals(51, shadowOf(labels).getResultCode());
		shadowOf(fin).receiveResult(pick, 51, shadowOf(labels).getResultIntent());
		assertEquals(2, ((GridView) fin.findViewById(R.id.mgv_label)).getAdapter().getCount());

		fin.findViewById(R.id.btn_finish).performClick();
		// Finishing without a nickname is refused with a toast first.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(fin, R.id.et_nickname, "Newbie");
		AppRun.idleFor(1100); // the button ignores a second tap within a second
		fin.findViewById(R.id.btn_finish).performClick();
		// Finishing opens the map, stores the login, and saves the nickname and the chosen label
		// ids "1" and "2" on the server.
		assertEquals(TreasureHuntMapActivity.class.getName(), started(fin).getComponent().getClassName());
		assertTrue(LocalData.getInstance().isLogin());
		synchronized (db) {
			assertEquals("Newbie", u.nickName);
			assertEquals(Arrays.asList("1", "2"), u.interests);
		}
	}

	/** The older form, opened as its missing caller would: the server's welcome is toasted. */
	@Test
	public void olderRegisterFormToastsTheServersMessage() {
		String code;
		synchronized (db) {
			// Issues a type "1" code for the phone directly, so the form can register with it.
			code = db.issueCode("17600002007", "1");
		}
		RegMainActivity reg = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RegMainActivity.class));
		type(reg, R.id.edt_phone, "17600002007");
		type(reg, R.id.edt_pin, code);
		reg.findViewById(R.id.btn_reg).performClick();
		assertEquals(TreasureHuntMapActivity.class.getName(), started(reg).getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formChecksRefuseBeforeAnythingIsSent() {
		RegisterActivity reg = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		// Each row fills every field. The toast is the first check that fails, in this order:
		// phone empty, code empty, passwords differ, agreement not ticked (the box is never ticked
		// here).
		String[][] cases = {
				{"", "123456", "abc", "abc", "手机号不能为空"},
				{"17600002003", "", "abc", "abc", "验证码不能为空"},
				{"17600002003", "123456", "abc", "abd", "两次密码输入不一致"},
				{"17600002003", "123456", "abc", "abc", "请同意注册协议"},
		};
		for (String[] c : cases) {
			type(reg, R.id.et_register_phone, c[0]);
			type(reg, R.id.edt_register_pin, c[1]);
			type(reg, R.id.et_register_pwd, c[2]);
			type(reg, R.id.et_register_surepwd, c[3]);
			reg.findViewById(R.id.btn_register).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// A 7-digit phone is refused before any code is requested.
		type(reg, R.id.et_register_phone, "1760000");
		reg.findViewById(R.id.btn_register_getyzm).performClick();
		assertEquals("手机号码为空或格式不正确！", ShadowToast.getTextOfLatestToast());
		AppRun.idleFor(300);
		// After all the refusals, the server holds no account for the phone used in the rows.
		assertNull(db.byPhone("17600002003"));
	}

	@Test
	public void usedPhoneAndCodesOfAnotherPhoneOrTypeAreRefused() {
		db.register("17600002004", "abc123", "Old");
		RegisterActivity reg = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		type(reg, R.id.et_register_phone, "17600002004");
		reg.findViewById(R.id.btn_register_getyzm).performClick();
		// A phone already registered is refused at the code request, and the button goes back to
		// its label instead of counting down.
		assertTrue(AppRun.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
		TextView button = (TextView) reg.findViewById(R.id.btn_register_getyzm);
		assertTrue(AppRun.waitFor(() -> "获取验证码".equals(button.getText().toString()), 3000));

		String otherPhoneCode;
		String code;
		synchronized (db) {
			otherPhoneCode = db.issueCode("17600002005", "1");
			code = db.issueCode("17600002006", "3");
		}
		// Ticks the agreement so only the code can cause the refusals below.
		reg.findViewById(R.id.cb_login).performClick();
		// A type "1" code for another phone, then a type "3" code for the right phone: neither
		// opens the next screen or creates the account.
		register(reg, "17600002006", otherPhoneCode);
		register(reg, "17600002006", code);
		AppRun.idleFor(1000);
		assertNull(AppRun.nextStarted(reg));
		assertNull(db.byPhone("17600002006"));
		synchronized (db) {
			code = db.issueCode("17600002006", "1"); // a register code of its own is taken
		}
		register(reg, "17600002006", code);
		assertEquals(FinishMyDataActivity.class.getName(), started(reg).getComponent().getClassName());
	}

	private static void register(RegisterActivity reg, String phone, String code) {
		// Fills all four fields with the same password and taps register.
		type(reg, R.id.et_register_phone, phone);
		type(reg, R.id.edt_register_pin, code);
		type(reg, R.id.et_register_pwd, "abc123");
		type(reg, R.id.et_register_surepwd, "abc123");
		reg.findViewById(R.id.btn_register).performClick();
	}

	/** Taps the get-code button: the code the stand-in texted fills the field and the button counts down. */
	static void getCode(Activity a, int button, int field) {
		a.findViewById(button).performClick();
		EditText pin = (EditText) a.findViewById(field);
		// The code is 6 digits. While it counts down, the button shows digits followed by "s".
		assertTrue(AppRun.waitFor(() -> pin.length() == 6, 5000));
		assertTrue(((TextView) a.findViewById(button)).getText().toString().matches("\\d+s"));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Intent started(Activity a) {
		// Waits for a screen start, then pops its intent, so a later call sees the next one.
		assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
		return AppRun.nextStarted(a);
	}
}
