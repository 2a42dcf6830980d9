/*
 * Confirmation callback that posts the report map to the manager's handler as message 703 in all
 * three outcomes. onFail and onServCtrl overwrite result with "fail" or "cancel" first. onSuccess
 * keeps the "success" value that reportResult put in before starting the confirmation.
 */
package com.android.inf.unipay;

import android.os.Message;

import com.gmogame.core.ReportCallback;

import java.util.Map;

class OrderResultCallback implements ReportCallback {
	final UnipayManager manager;
	private final Map params;

	OrderResultCallback(UnipayManager manager, Map params) {
		this.manager = manager;
		this.params = params;
	}

	@Override
	public void onFail() {
		params.put("result", "fail");
		manager.handler.sendMessage(Message.obtain(manager.handler,
				703, params));
	}

	@Override
	public void onServCtrl() {
		// 按cancel处理
		params.put("result", "cancel");
		manager.handler.sendMessage(Message.obtain(manager.handler,
				703, params));
	}

	@Override
	public void onSuccess() {
		// 确认计费返回成功，继续
		manager.handler.sendMessage(Message.obtain(manager.handler,
				703, params));
	}
}
