/*
 * Confirms one order: run posts its id to reportServer + "/confirm" on the REPORTS thread. It maps
 * "paid" to onSuccess, "held" to onServCtrl and anything else, a failed request's null included,
 * to onFail. The callback therefore runs on the report thread, not the main one.
 */
package com.gmogame.core;

import android.content.Context;

/** 确认计费: asks the report server whether it holds the order paid */
public class PayResultReporter implements Runnable {
	private final ReportCallback callback;
	private final String orderId;

	public PayResultReporter(Context context, ReportCallback callback, String content, String schedule,
			String paypoint, String paytype, String channel, String result, String uuid, String module,
			String orderId) {
		this.callback = callback;
		this.orderId = orderId;
	}

	/** Asks on the report thread, after the pay result sent before it */
	public void start() {
		CommonUtil.REPORTS.execute(this);
	}

	public void run() {
		String answer = CommonUtil.httpPost(GlobalConfig.reportServer + "/confirm", "orderid", orderId);
		if ("paid".equals(answer)) {
			callback.onSuccess();
		} else if ("held".equals(answer)) {
			callback.onServCtrl();
		} else {
			callback.onFail();
		}
	}
}
