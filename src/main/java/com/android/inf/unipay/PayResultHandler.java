/*
 * Converts the pay SDK's result into UnipayManager.notifyResult ids, where 1 is success, 2 is
 * cancel and 0 is failure.
 */
package com.android.inf.unipay;

import android.widget.Toast;

import com.unicom.dcLoader.Utils;

class PayResultHandler implements Utils.UnipayPayResultListener {
	final UnipayManager manager;

	PayResultHandler(UnipayManager manager) {
		this.manager = manager;
	}

	@Override
	public void PayResult(String orderId, int resultCode, int flag, String msg) {
		// The event id joins resultCode, flag and msg with nothing between them, e.g. 1, 7 and
		// "ok" give "17ok". Code 3 counts as cancel, and any code other than 1 or 3 counts as
		// failure.
		switch (resultCode) {
		default:
			manager.notifyResult(
					0,
					"",
					String.valueOf(resultCode) + "" + flag + ""
							+ msg);
			break;
		case 3:
			manager.notifyResult(
					2,
					"",
					String.valueOf(resultCode) + "" + flag + ""
							+ msg);
			break;
		case 1:
			// 成功
			if (flag == 22 || flag == 24) {
				manager.notifyResult(
						2,
						"",
						String.valueOf(resultCode) + "" + flag + ""
								+ msg);
				Toast.makeText(manager.activity,
						"",
						Toast.LENGTH_SHORT).show();
			} else {
				manager.notifyResult(
						1,
						"",
						String.valueOf(resultCode) + "" + flag + ""
								+ msg);
			}
			break;
		}
	}
}
