// Stand-in for the Alipay payment service (Alipay SDK com.alipay.sdk.app.PayTask): takes an order
// string and answers with the payment result. This stand-in never takes money, so it always
// answers unpaid (resultStatus 6001, the payment was not completed). Only tests may set
// answerPaidForTests to make it answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Set only by tests: when true, pay answers that the order was paid. */
	public static volatile boolean answerPaidForTests = false;

	/** Result status of a paid order. */
	private static final String STATUS_PAID = "9000";
	/** Result status of a payment that was not completed (cancelled by the user). */
	private static final String STATUS_NOT_PAID = "6001";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Pays the order described by orderInfo and blocks until the result is known, so it must not
	 * run on the main thread. The answer has the form
	 * resultStatus={status};memo={text};result={orderInfo and success flag}.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return "resultStatus={4001};memo={订单参数错误};result={}";
		}
		if (answerPaidForTests) {
			return "resultStatus={" + STATUS_PAID + "};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={" + STATUS_NOT_PAID + "};memo={用户中途取消};result={}";
	}
}
