/*
 * Robolectric tests of buying with coins, the address editor and the settlement screen, run
 * against the stub server. user() logs a phone number in and sets its coin balance under the
 * database lock, and buyNow() goes from the goods detail through "buy now" to the checkout that
 * detail starts. Each test then taps through the screens and checks the toasts, the finishing
 * state of the activity and the server's records (coins, addresses, orders), reading them under
 * the same lock.
 */
package com.belrimex.koudaikamen.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.TreasureHuntMapActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Buying in coins (PayActivity1, EditAdressActivity) and the settlement screen (PayAcitivity). */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckoutTest {
	/**
	 * The stub server's database, shared with the server threads; reads and writes in these tests
	 * lock on it.
	 */
	private Db db;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
	}

	@Test
	public void deliveryOrderPaidInCoinsUpdatesTheMapCounter() {
		Db.User u = user("13800000321", 500);
		Activity map = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), TreasureHuntMapActivity.class));
		TextView coins = (TextView) map.findViewById(R.id.tv_title_coins);
		assertTrue(AppRun.waitFor(() -> "500".equals(coins.getText().toString()), 8000));
		// The map stays open, so the test can later see its coin counter refresh after the
		// purchase.
		Activity pay = buyNow("sp2", 1);
		assertEquals("冷萃咖啡", text(pay, R.id.tv_homehot_name));
		assertEquals("500金币", text(pay, R.id.tv_mycoins));
		assertEquals("80金币", text(pay, R.id.tv_price));
		pay.findViewById(R.id.ll_intro1).performClick();
		pay.findViewById(R.id.btn_confirm).performClick();
		// Without an address the confirm is refused before any request, so the toast is checked at
		// once.
		assertEquals("请先添加地址信息", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.tv_adress_bianji).performClick();
		Intent editIntent = AppRun.nextStarted(pay);
		Activity edit = AppRun.open(editIntent);
		fill(edit, "张三", "13912345678", "深南大道1号");
		edit.findViewById(R.id.titlebar_right).performClick();
		assertTrue(edit.isFinishing());
		// Robolectric doesn't deliver results between activities by itself; the editor's result is
		// handed to the checkout by hand.
		shadowOf(pay).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("联系人：张三", text(pay, R.id.tv_contact));
		pay.findViewById(R.id.btn_confirm).performClick();
		assertTrue(AppRun.waitFor(pay::isFinishing, 8000));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		synchronized (db) {
			// 500 coins minus the 80-coin price leaves 420.
			assertEquals(420, u.coin);
			assertTrue(db.addresses.stream().anyMatch(a -> a.userId.equals(u.id) && "张三".equals(a.name)));
		}
		assertTrue(AppRun.waitFor(() -> "420".equals(coins.getText().toString()), 8000));
	}

	@Test
	public void notEnoughCoinsIsRefusedAndNothingIsTaken() {
		Db.User u = user("13800000322", 50);
		Activity pay = buyNow("sp2", 1);
		pay.findViewById(R.id.btn_confirm).performClick();
		assertTrue(AppRun.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()), 8000));
		// The refused order leaves the checkout open and the balance at 50.
		assertFalse(pay.isFinishing());
		synchronized (db) {
			assertEquals(50, u.coin);
		}
	}

	/** The rush limit (2 per person) holds across orders: a second order over it is refused. */
	@Test
	public void rushLimitRefusesAnOrderOverIt() {
		Db.User u = user("13800000323", 2000);
		Activity pay = buyNow("sp1", 2);
		pay.findViewById(R.id.btn_confirm).performClick();
		assertTrue(AppRun.waitFor(pay::isFinishing, 8000));
		Activity again = buyNow("sp1", 1);
		again.findViewById(R.id.btn_confirm).performClick();
		assertTrue(AppRun.waitFor(() -> "超出限购数量".equals(ShadowToast.getTextOfLatestToast()), 8000));
		synchronized (db) {
			// The first order of two cost 600 coins, 2000 − 600 = 1400, so the refused second
			// order took nothing.
			assertEquals(1400, u.coin);
		}
	}

	@Test
	public void editAddressChecksNameAndPhoneBeforeReturning() {
		Activity edit = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), EditAdressActivity.class));
		assertEquals("编辑地址", text(edit, R.id.titlebar_name));
		String[][] cases = {{"", "13912345678", "请输入姓名"}, {"张三", "", "请输入手机号码"},
				{"张三", "1391234", "请输入正确的手机号码"}, {"张三", "13912345678", "请填写详细地址"}};
		for (String[] c : cases) {
			// The detailed address is always left empty, so even the last case, with a valid name
			// and phone, is refused.
			fill(edit, c[0], c[1], "");
			edit.findViewById(R.id.titlebar_right).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(edit.isFinishing());
		}
		// The result code is 10 even though every save attempt above was refused.
		assertEquals(10, shadowOf(edit).getResultCode());
	}

	/** Rush buy-now from the store home: shipping joins the total, 去支付 orders with the chosen pay mode. */
	@Test
	public void settlementAddsShippingAndOrdersWithTheChosenPayMode() {
		Db.User u = user("13800000324", 500);
		Db.Address a = new Db.Address();
		a.id = "addr324";
		a.userId = u.id;
		a.name = "李四";
		a.phone = "13912340000";
		a.address = "福田路2号";
		a.isDefault = true;
		JsonObject sp1 = db.obj("shop").getAsJsonArray("products").get(0).getAsJsonObject();
		synchronized (db) {
			db.addresses.add(a);
			// 25 coins plus 5 shipping gives the 30.00 total asserted below.
			sp1.addProperty("sale_price", "25.0"); // under the shop's 50 for free delivery
		}
		HomeFragment home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeFragment.class));
		assertTrue(AppRun.waitFor(() -> !text(home, R.id.tv_home_xianshi_name).isEmpty(), 8000));
		home.findViewById(R.id.iv_home_xianshi_nowbuy).performClick();
		Activity settle = AppRun.open(AppRun.nextStarted(home));
		assertTrue(AppRun.waitFor(() -> "口袋便利店".equals(text(settle, R.id.tv_pay_shop)), 8000));
		assertEquals("李四", text(settle, R.id.tv_pay_name));
		assertEquals("25.00", text(settle, R.id.tv_pay_goodsprice1));
		assertEquals("5", text(settle, R.id.tv_pay_wuliuprice));
		assertEquals("30.00", text(settle, R.id.tv_pay_totalprice));
		settle.findViewById(R.id.tv_pay_pay).performClick();
		// Paying before a mode is chosen is refused with a toast.
		assertTrue(AppRun.waitFor(() -> "请选择支付方式".equals(ShadowToast.getTextOfLatestToast()), 8000));

		settle.findViewById(R.id.iv_pay_alipay).performClick();
		settle.findViewById(R.id.tv_pay_pay).performClick();
		assertTrue(AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下单成功支付宝支付SO"), 8000));
		synchronized (db) {
			Db.ShopOrder o = db.shopOrders.stream().filter(x -> x.userId.equals(u.id)).findFirst().get();
			// The order keeps the default address, the shop, the 5 shipping fee and pay mode 2,
			// which the Alipay button chose.
			assertEquals("addr324 sh1 5 2", o.addressId + " " + o.shopId + " " + o.sendBill + " " + o.payMode);
			assertFalse(o.paid);
			// An Alipay order is left unpaid and takes no coins.
			assertEquals(500, u.coin);
		}
	}

	private Db.User user(String phone, int coins) {
		// The login is stored before the lookup, which expects the phone to have a user record.
		AppRun.storeLogin(phone);
		synchronized (db) {
			Db.User u = db.byPhone(phone);
			u.coin = coins;
			return u;
		}
	}

	/** Goods detail → "buy now" → the checkout it opens. */
	private static Activity buyNow(String goodsId, int quantity) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class);
		i.putExtra("goodsId", goodsId);
		i.putExtra("picUrl", "");
		Activity d = AppRun.open(i);
		assertTrue(AppRun.waitFor(() -> !text(d, R.id.tv_goods_name).isEmpty(), 8000));
		// Starts at 1 because the detail opens with a quantity of one, so quantity 2 needs one tap
		// on the plus button.
		for (int n = 1; n < quantity; n++) {
			d.findViewById(R.id.iv_goods_jia).performClick();
		}
		d.findViewById(R.id.btn_goods_nowbuy).performClick();
		// The checkout is started only after the detail replies, so the test waits for it before
		// taking the intent.
		assertTrue(AppRun.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null, 8000));
		return AppRun.open(AppRun.nextStarted(d));
	}

	private static void fill(Activity edit, String name, String phone, String addr) {
		((EditText) edit.findViewById(R.id.et_editadr_name)).setText(name);
		((EditText) edit.findViewById(R.id.et_editadr_phone)).setText(phone);
		((EditText) edit.findViewById(R.id.et_editadr_detailadr)).setText(addr);
	}

	/**
	 * Assumes the id names a TextView in that activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
