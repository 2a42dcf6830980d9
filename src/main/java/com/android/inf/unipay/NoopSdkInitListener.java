/*
 * Listener handed to initSDK by UnipayManager.initSdk; its PayResult ignores every callback.
 */
package com.android.inf.unipay;

import com.unicom.dcLoader.Utils;

class NoopSdkInitListener implements Utils.UnipayPayResultListener {

	@Override
	public void PayResult(String paraid, int flag, int subflag, String msg) {
	}
}
