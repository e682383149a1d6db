/*
 * Stand-in for the payment service (the Alipay / WeChat Pay SDK that OrderSuccessActivity calls):
 * a plain stand-in, no billing here. It charges nothing and talks to no one: every call answers
 * "unpaid" with a message, unless a test's own call has set it paid through setPaidForTest.
 * Nothing in the app sets it.
 */
package com.jalvenex.pay;

import android.app.Activity;

public class PayService {

	/** The answer of one payment. */
	public interface Callback {
		void onResult(boolean paid, String message);
	}

	private static boolean paidForTest = false;

	/** For tests only: makes the following calls answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Answers at once, on the caller's thread. */
	public static void pay(Activity activity, String orderId, String money, Callback callback) {
		if (paidForTest) {
			callback.onResult(true, "支付成功");
		} else {
			callback.onResult(false, "支付服务暂不可用，订单未支付");
		}
	}
}
