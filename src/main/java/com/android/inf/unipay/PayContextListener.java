/*
 * Listener given to initPayContext by ensurePayContext. Its PayResult does nothing, so the
 * context-setup outcome is never checked.
 */
package com.android.inf.unipay;

import com.unicom.dcLoader.Utils;

class PayContextListener implements Utils.UnipayPayResultListener {

	final UnipayManager manager;

	PayContextListener(UnipayManager manager) {
		this.manager = manager;
	}

	@Override
	public void PayResult(String paraid, int flag, int subflag, String msg) {
		// 初始化支付环境，此处不关心结果
	}

}
