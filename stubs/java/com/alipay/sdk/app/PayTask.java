// Stand-in for the Alipay SDK (PayTask): a billing stand-in that never pays by itself; the
// answer comes from payHook (default: the user cancelled, resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Gives the result string pay() returns, e.g. "resultStatus={9000};memo={};result={...}". */
	public interface PayHook {
		String pay(String orderInfo);
	}

	public static final PayHook NEVER_PAYS = new PayHook() {
		public String pay(String orderInfo) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
	};

	/** Tests may install their own hook; the stand-in itself only ever cancels. */
	public static volatile PayHook payHook = NEVER_PAYS;

	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK does; call it off the main thread. */
	public String pay(String orderInfo) {
		return payHook.pay(orderInfo);
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return pay(orderInfo);
	}
}
