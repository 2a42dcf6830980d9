/*
 * What PayResultReporter calls with the server's answer, on the report thread.
 */
package com.gmogame.core;

/** 确认计费结果的回调 */
public interface ReportCallback {
	void onSuccess();

	void onFail();

	/** The report server holds the order back */
	void onServCtrl();
}
