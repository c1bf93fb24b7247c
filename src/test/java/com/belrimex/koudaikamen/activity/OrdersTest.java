/*
 * Tests the mall's ordering screens against the stub server's Db, run under Robolectric. Each test
 * resets the process and logs in a new user (`me`), then seeds that user's coins, default address
 * or orders straight into Db. It then drives the goods detail, pay, my-orders and coin-log screens
 * by clicking their views, and checks both the shown text and the Db records. Two statics are set
 * by tests: `PayTask.answerPaidForTests` and `TreasureHuntMapActivity.ownCoins`. `tearDown` resets
 * both so one test's payment answer or cached balance does not reach the next. The helpers hold
 * the `db` lock while they read or write its lists.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.After;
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

/** Ordering in the gold mall: pay in coins or by Alipay, my orders and confirming receipt, the coin log. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Numbers the phones so each test registers a different user: the first gives "13900000300",
	 * the next "13900000301". It is static because JUnit makes a new instance for each test, so an
	 * instance field would start at 0 every time.
	 */
	private static int users = 0;
	private Db db;
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		String phone = "1390000030" + (users++);
		AppRun.storeLogin(phone);
		// `me` is the server-side record, so tests can set and read `me.coin` and match orders by
		// `me.id` without going through the app.
		me = db.byPhone(phone);
	}

	@After
	public void tearDown() {
		PayTask.answerPaidForTests = false;
		TreasureHuntMapActivity.ownCoins = null;
	}

	@Test
	public void payInCoinsTakesTheBalanceAndRefusesMoreThanIt() {
		// The pay screen needs a default address. `payScreen` with a name waits for that address
		// to appear before the test pays.
		address();
		// Sets the balance both on the server and in the client's cached `ownCoins`, so the
		// balance label and the server's deduction start from the same 250.
		me.coin = 250;
		TreasureHuntMapActivity.ownCoins = "250";
		Activity pay = payScreen("m1", "张三");
		assertEquals("余额250金币", text(pay, R.id.tv_shengyu));
		// One tap on plus raises the quantity from 1 to 2. At 100 coins each, the total becomes
		// 200, which leaves 250 - 200 = 50 after paying.
		pay.findViewById(R.id.iv_jia).performClick();
		assertEquals("200 金币", text(pay, R.id.tv_totalmoneyjinbi));
		pay.findViewById(R.id.btn_zhifu).performClick();
		assertTrue(AppRun.waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(pay.isFinishing());
		assertEquals(50, me.coin);
		// A coin-paid order is recorded with state "2". The unpaid Alipay order in the next test
		// stays at "1".
		assertEquals("2", orders().get(0).state);

		// A new pay screen starts again at quantity 1, costing 100 coins. That is more than the 50
		// left, so payment is refused: the screen stays open and neither the balance nor the order
		// count changes.
		Activity again = payScreen("m1", "张三");
		again.findViewById(R.id.btn_zhifu).performClick();
		assertTrue(AppRun.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertFalse(again.isFinishing());
		assertEquals(50, me.coin);
		assertEquals(1, orders().size());
	}

	@Test
	public void alipayUnpaidFailsAndOrderStaysUnpaidUnlessThePaymentAnswersPaid() {
		address();
		Activity pay = payScreen("m2", "张三");
		pay.findViewById(R.id.btn_zhifu).performClick();
		// With `answerPaidForTests` false, the tap still creates an order. The 1.5 s idle gives
		// the screen time to finish if it were going to, so the following `isFinishing` check
		// means something.
		assertTrue(AppRun.waitFor(() -> orders().size() == 1, 8000));
		AppRun.idleFor(1500);
		assertFalse(pay.isFinishing());
		assertEquals("1", orders().get(0).state);
		assertEquals("19.90", orders().get(0).cash);

		// The same pay screen is reused. With the payment now answering paid, the success toast
		// shows and the screen finishes.
		PayTask.answerPaidForTests = true;
		pay.findViewById(R.id.btn_zhifu).performClick();
		assertTrue(AppRun.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(pay.isFinishing());
	}

	/** Goods priced "coins or cash": coins alone when paid in coins, the cash alone by Alipay. */
	@Test
	public void coinOrCashGoodsTakeOnlyWhatIsPaidWith() {
		address();
		// Goods m3 cost 500 coins or 99.00 cash, so 600 coins leaves 100, and the coin order
		// records no cash.
		me.coin = 600;
		TreasureHuntMapActivity.ownCoins = "600";
		Activity pay = payScreen("m3", "张三");
		pay.findViewById(R.id.btn_zhifu).performClick();
		assertTrue(AppRun.waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(100, me.coin);
		assertEquals("0.00", orders().get(0).cash);

		Activity alipay = payScreen("m3", "张三");
		// Selects Alipay as the payment type before paying. The second order then carries the cash
		// price alone, with 0 coins, and the balance stays at 100.
		alipay.findViewById(R.id.rl_zhifuabo_pay).performClick();
		alipay.findViewById(R.id.btn_zhifu).performClick();
		assertTrue(AppRun.waitFor(() -> orders().size() == 2, 8000));
		assertEquals("99.00 0", orders().get(1).cash + " " + orders().get(1).coin);
		assertEquals(100, me.coin);
	}

	@Test
	public void quantityStaysWithinStockAndAnAddressIsNeeded() {
		// Reads the stock of the third mall goods entry from the server's data, so the limits
		// below follow whatever the stub server holds.
		int stock = Integer.parseInt(db.obj("mall").getAsJsonArray("goods").get(2).getAsJsonObject().get("total").getAsString());
		// No address is seeded and `shipTo` is null, so `payScreen` does not wait for an address.
		Activity pay = payScreen("m3", null);
		// Minus at quantity 1 is refused with a toast, so the count never drops to 0.
		pay.findViewById(R.id.iv_jian).performClick();
		assertEquals("不可以为0哦!", ShadowToast.getTextOfLatestToast());
		// The count starts at 1, so stock - 1 taps reach the stock exactly. For a stock of 3, the
		// totals read "1500 金币" and "297.0 RMB"; the RMB figure is a Java double, hence the ".0".
		for (int i = 1; i < stock; i++) {
			pay.findViewById(R.id.iv_jia).performClick();
		}
		assertEquals(String.valueOf(stock), text(pay, R.id.tv_count));
		assertEquals(stock * 500 + " 金币", text(pay, R.id.tv_totalmoneyjinbi));
		assertEquals(stock * 99.0 + " RMB", text(pay, R.id.tv_totalmoneyrmb));
		// One more tap past the stock is refused with a toast naming the stock, and the count
		// stays put.
		pay.findViewById(R.id.iv_jia).performClick();
		assertEquals("库存只有" + stock + "个哦!", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(stock), text(pay, R.id.tv_count));
		// Paying without an address only toasts a request to choose one, so no order reaches Db.
		pay.findViewById(R.id.btn_zhifu).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(orders().isEmpty());
	}

	@Test
	public void myOrdersOpenDetailWhereShippedOrderIsConfirmed() {
		// Seeds a coin order in state "2" and marks it shipped in Db, then an unpaid cash order.
		// Their field values come from `order`.
		Db.Order shipped = order("2", 100);
		db.shipOrder(shipped.id);
		order("1", 0);
		Activity mine = AppRun.open(intent(MyMallActivity.class));
		ListView lv = (ListView) mine.findViewById(R.id.lv_order);
		// The adapter reports 3 items for these two orders. Row 0 is the unpaid order added
		// second, and row 1 is the shipped coin order.
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, 8000));
		assertEquals("待付款", text(lv, 0, R.id.tv_finish));
		assertEquals("待确认", text(lv, 1, R.id.tv_finish));
		assertEquals("100金币", text(lv, 1, R.id.tv_money));
		// `getView` with a null convertView builds a new row each time, so clicks go to the
		// listeners set up for that fresh row. The service button opens the dialog asking whether
		// to call the merchant.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_service).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call.isShowing());
		assertEquals("是否拨打商家电话？", ((TextView) call.findViewById(R.id.title)).getText().toString());

		lv.getAdapter().getView(1, null, lv).performClick();
		// Tapping the row opens the order detail screen. Its confirm button shows only once the
		// detail has loaded for the shipped order.
		Activity detail = AppRun.open(AppRun.nextStarted(mine));
		View sure = detail.findViewById(R.id.btn_sure);
		assertTrue(AppRun.waitFor(() -> sure.getVisibility() == View.VISIBLE, 8000));
		assertEquals("x1", text(detail, R.id.tv_finish));
		// Confirming receipt shows the done mark, hides the confirm button, and moves the same Db
		// record to state "4".
		sure.performClick();
		assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE, 8000));
		assertEquals(View.GONE, sure.getVisibility());
		assertEquals("4", shipped.state);
	}

	@Test
	public void coinLogShowsGainsAndSpendings() throws Exception {
		// Both entries are added under one lock, so the log screen cannot load between them.
		synchronized (db) {
			db.give(me, "g_coin", 5, "商家奖励");
			db.spendCoins(me, 100, "兑换咖啡兑换券");
		}
		Activity log = AppRun.open(intent(GoldTakeActivity.class));
		ListView lv = (ListView) log.findViewById(R.id.lv_take);
		// Four rows, newest first: the 100 spent, the 5 gained, then a +100 entry the new account
		// already had before this test.
		assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4, 8000));
		assertEquals("兑换咖啡兑换券", text(lv, 0, R.id.tv_typename));
		assertEquals("-100", text(lv, 0, R.id.tv_total));
		assertEquals("+5", text(lv, 1, R.id.tv_total));
		assertEquals("+100", text(lv, 2, R.id.tv_total));
	}

	/** Opens PayActivity the way the goods detail screen does; with shipTo, waits for that default address. */
	private Activity payScreen(String goodsId, String shipTo) {
		Activity detail = AppRun.open(intent(MallGoodsDetailActivity.class).putExtra("id", goodsId));
		assertTrue(AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0, 8000));
		detail.findViewById(R.id.btn_buy).performClick();
		Activity pay = AppRun.open(AppRun.nextStarted(detail));
		assertTrue(shipTo == null || AppRun.waitFor(() -> shipTo.equals(text(pay, R.id.tv_shou_name)), 8000));
		return pay;
	}

	/**
	 * Adds a default address for `me` named 张三. This is the name `payScreen` waits for on the pay
	 * screen.
	 */
	private void address() {
		Db.Address a = new Db.Address();
		a.id = db.nextId();
		a.userId = me.id;
		a.name = "张三";
		a.phone = "13800138000";
		a.area = "广东省深圳市福田区";
		a.address = "深南大道1号";
		a.isDefault = true;
		synchronized (db) {
			db.addresses.add(a);
		}
	}

	/**
	 * Builds an order the way the pay screens record them. A coin order is goods m1, pay type "0",
	 * cash "0.00". A cash order (coin 0) is goods m2, pay type "1", cash "19.90".
	 */
	private Db.Order order(String state, int coin) {
		Db.Order o = new Db.Order();
		o.id = db.nextId();
		o.userId = me.id;
		o.code = "MO-test" + o.id;
		o.goodsId = coin > 0 ? "m1" : "m2";
		o.payType = coin > 0 ? "0" : "1";
		o.num = 1;
		o.coin = coin;
		o.cash = coin > 0 ? "0.00" : "19.90";
		o.state = state;
		synchronized (db) {
			db.orders.add(o);
		}
		return o;
	}

	/**
	 * Returns a copy of `me`'s orders in the order they were added, taken under the lock, so
	 * `get(0)` is the first order placed and later server writes do not change the list being
	 * checked.
	 */
	private List<Db.Order> orders() {
		List<Db.Order> l = new ArrayList<>();
		synchronized (db) {
			for (Db.Order o : db.orders) {
				if (o.userId.equals(me.id)) {
					l.add(o);
				}
			}
		}
		return l;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(ListView lv, int i, int id) {
		// Builds a new row view for position i and reads one of its text views.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}
}
