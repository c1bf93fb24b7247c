/*
 * Drives the gold-mall address screens under Robolectric against the server's Db, whose objects
 * the tests create and read directly. Each test resets the process, logs in a new user, seeds
 * addresses straight into db.addresses, opens a screen, taps through it and then checks both the
 * list rows and the stored records. The area is chosen by walking the picker dialog's view tree
 * and clicking rows in its wheels. Checks that follow a server round trip poll with
 * AppRun.waitFor, because the screens load and save asynchronously.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Db;

/** The gold mall's address book: list, default, delete, add and edit with the area picker, choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * Static, so it keeps counting across tests in the same JVM: the phones run 13900000200,
	 * 13900000201 and so on, and each test registers a different user.
	 */
	private static int users = 0;
	private Db db;
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		String phone = "1390000020" + (users++);
		AppRun.storeLogin(phone);
		// Looks up the user that storeLogin registered for this phone; its id links the seeded
		// addresses and is the filter in mine().
		me = db.byPhone(phone);
	}

	@Test
	public void bookListsSetsDefaultAndDeletes() {
		// Two addresses and only the first is default; the book lists them in seeded order, so row
		// 0 is 张三 and row 1 is 李四.
		address("张三", true);
		Db.Address second = address("李四", false);
		Activity book = AppRun.open(intent(MallMyDataActivity.class));
		ListView lv = (ListView) book.findViewById(R.id.lv_address);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 8000));
		// tv_address shows the area and the street joined: 广东省深圳市福田区 followed by 深南大道1号.
		assertEquals("广东省深圳市福田区深南大道1号", text(lv, 1, R.id.tv_address));
		// Makes row 1 (李四) the default; the check two lines down reads the shared Db object, so it
		// proves the server stored the change.
		row(lv, 1).findViewById(R.id.iv_normal).performClick();
		assertTrue(AppRun.waitFor(() -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(second.isDefault);
		// the book reloads after the change
		assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 2, 8000));
		// Deleting row 0 removes 张三, which leaves a single row and a single stored address, both
		// 李四.
		row(lv, 0).findViewById(R.id.iv_del).performClick();
		assertTrue(AppRun.waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 1, 8000));
		assertEquals("李四", text(lv, 0, R.id.tv_name));
		assertEquals(1, mine().size());
	}

	@Test
	public void addWithAreaPickerStoresAddressAndBookReloads() {
		// Nothing is seeded, so the book starts empty and the count of 1 below can only come from
		// the new address.
		Activity book = AppRun.open(intent(MallMyDataActivity.class));
		book.findViewById(R.id.tv_add_address).performClick();
		// The same intent is handed back to receiveResult later, so the book can match the result
		// to the request it made.
		Intent addIntent = AppRun.nextStarted(book);
		Activity add = AppRun.open(addIntent);
		type(add, R.id.et_address_name, "王五");
		type(add, R.id.et_address_phone, "13912345678");
		type(add, R.id.et_address, "科技园1栋");
		// Picks one entry on each of the three wheels; tv_diqu then shows the three names joined,
		// which proves that the picker returned all of them.
		pickArea(add, "广东省", "深圳市", "南山区");
		assertEquals("广东省深圳市南山区", ((TextView) add.findViewById(R.id.tv_diqu)).getText().toString());
		add.findViewById(R.id.btn_save).performClick();
		assertTrue(AppRun.waitFor(() -> "添加地址成功!".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(add.isFinishing());
		Db.Address stored = mine().get(0);
		assertEquals("广东省深圳市南山区", stored.area);
		assertEquals("科技园1栋", stored.address);
		// A cancelled result with no data is enough: the book still reloads, and the count goes
		// from 0 to 1.
		shadowOf(book).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		ListView lv = (ListView) book.findViewById(R.id.lv_address);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 8000));
		assertEquals("王五", text(lv, 0, R.id.tv_name));
	}

	@Test
	public void editPrefillsAndChangesTheSameAddress() {
		// Keeps the seeded object, because the edit must change it in place: a.name shows the
		// saved name and the count stays at 1.
		Db.Address a = address("张三", true);
		Activity book = AppRun.open(intent(MallMyDataActivity.class));
		ListView lv = (ListView) book.findViewById(R.id.lv_address);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 8000));
		row(lv, 0).findViewById(R.id.iv_edit).performClick();
		Activity edit = AppRun.open(AppRun.nextStarted(book));
		// The edit screen arrives prefilled with the stored area.
		assertEquals("广东省深圳市福田区", ((TextView) edit.findViewById(R.id.tv_diqu)).getText().toString());
		type(edit, R.id.et_address_name, "张三丰");
		edit.findViewById(R.id.btn_save).performClick();
		assertTrue(AppRun.waitFor(() -> "修改地址成功!".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals("张三丰", a.name);
		assertEquals(1, mine().size());
	}

	@Test
	public void chosenAddressReturnsToPayScreen() {
		address("张三", true);
		address("李四", false);
		// The buy button is waited on until it is enabled and the name is filled, which means the
		// goods m1 have loaded.
		Activity detail = AppRun.open(intent(MallGoodsDetailActivity.class).putExtra("id", "m1"));
		assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.btn_buy).isEnabled()
				&& ((TextView) detail.findViewById(R.id.tv_name)).length() > 0, 8000));
		detail.findViewById(R.id.btn_buy).performClick();
		Activity pay = AppRun.open(AppRun.nextStarted(detail));
		TextView shipTo = (TextView) pay.findViewById(R.id.tv_shou_name);
		// The pay screen starts with the default address, 张三.
		assertTrue(AppRun.waitFor(() -> "张三".equals(shipTo.getText().toString()), 8000));
		pay.findViewById(R.id.tv_address_other).performClick();
		Intent choose = AppRun.nextStarted(pay);
		Activity book = AppRun.open(choose);
		ListView lv = (ListView) book.findViewById(R.id.lv_address);
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 8000));
		// In choose mode a tap on the row itself, not on its icons, finishes the book with result
		// code 20.
		row(lv, 1).performClick();
		assertTrue(book.isFinishing());
		assertEquals(20, shadowOf(book).getResultCode());
		// The pay screen sees the choice only when that code and the book's result intent are
		// delivered under the original request intent.
		shadowOf(pay).receiveResult(choose, 20, shadowOf(book).getResultIntent());
		assertEquals("李四", shipTo.getText().toString());
	}

	@Test
	public void emptyOrMalformedFieldsAreRefusedWithTheirToasts() {
		// isAdd "1" opens the form empty, as for a new address.
		Activity add = AppRun.open(intent(AddAddressActivity.class).putExtra("isAdd", "1"));
		View save = add.findViewById(R.id.btn_save);
		// Each save fills one more field, and the toast names the first missing one in the order
		// name, phone, detail, area.
		save.performClick();
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_address_name, "王五");
		save.performClick();
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		// The value 12345 passes the empty check and is refused only once every field is set; that
		// refusal arrives asynchronously, hence the waitFor.
		type(add, R.id.et_address_phone, "12345");
		save.performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_address, "科技园1栋");
		save.performClick();
		assertEquals("请选择省、市、区", ShadowToast.getTextOfLatestToast());
		pickArea(add, "北京市", "北京市", "海淀区");
		save.performClick();
		assertTrue(AppRun.waitFor(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()), 8000));
		// The form stays open and nothing is stored.
		assertFalse(add.isFinishing());
		assertTrue(mine().isEmpty());
	}

	/** Opens the area picker, taps the three entries and confirms. */
	private static void pickArea(Activity add, String... names) {
		add.findViewById(R.id.rl_diqu).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		List<View> views = new ArrayList<>();
		// Collects the dialog tree in pre-order; the loop below gives names[0] to the first
		// ListView it meets, names[1] to the second and so on.
		collect(picker.getWindow().getDecorView(), views);
		int wheel = 0;
		for (View v : views) {
			if (v instanceof ListView) {
				ListView lv = (ListView) v;
				// Each row view is built with getView to read its text; a match is clicked by
				// position, and the loop goes on, so a repeated name would be clicked twice.
				for (int i = 0; i < lv.getAdapter().getCount(); i++) {
					if (names[wheel].equals(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString())) {
						lv.performItemClick(null, i, i);
					}
				}
				wheel++;
			}
		}
		// The confirm button is found anywhere in the dialog by its label 确定.
		for (View v : views) {
			if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
	}

	private static void collect(View v, List<View> into) {
		into.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/**
	 * Fixed phone and area, so the expected texts are 广东省深圳市福田区 and 深南大道1号; the add is made under
	 * the db monitor, the same lock mine() holds while reading.
	 */
	private Db.Address address(String name, boolean isDefault) {
		Db.Address a = new Db.Address();
		a.id = db.nextId();
		a.userId = me.id;
		a.name = name;
		a.phone = "13800138000";
		a.area = "广东省深圳市福田区";
		a.address = "深南大道1号";
		a.isDefault = isDefault;
		synchronized (db) {
			db.addresses.add(a);
		}
		return a;
	}

	/**
	 * Only this test's user counts, so addresses left by users from earlier tests are ignored.
	 */
	private List<Db.Address> mine() {
		List<Db.Address> l = new ArrayList<>();
		synchronized (db) {
			for (Db.Address a : db.addresses) {
				if (a.userId.equals(me.id)) {
					l.add(a);
				}
			}
		}
		return l;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Builds a fresh row from the adapter instead of reading an on-screen child, so it works
	 * before the list is laid out; clicks on it reach the listeners the adapter set.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}
}
