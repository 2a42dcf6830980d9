// Stand-in for the Unicom pay SDK (not shipped with this library): no billing. Each call answers its
// listener at once; a payment answers unpaid (2) unless a test sets another result.
package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;

public class Utils {
	public interface UnipayPayResultListener {
		void PayResult(String paraid, int flag, int subflag, String msg);
	}

	private static final Utils instance = new Utils();

	/** The pay result: 1 paid, 2 failed, 3 cancelled */
	public static int payFlag = 2;
	public static int paySubflag = 0;
	public static boolean initialized;

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		initialized = true;
		listener.PayResult(null, 1, 0, "init");
	}

	public void initPayContext(Activity activity, UnipayPayResultListener listener) {
		listener.PayResult(null, 1, 0, "pay context");
	}

	public void payOnline(Activity activity, String code, String type, String orderId,
			UnipayPayResultListener listener) {
		listener.PayResult(orderId, payFlag, paySubflag, "code " + code);
	}

	public void pay(Activity activity, String code, UnipayPayResultListener listener) {
		payOnline(activity, code, "0", null, listener);
	}
}
