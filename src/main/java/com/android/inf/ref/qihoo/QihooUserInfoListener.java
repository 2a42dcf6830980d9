/*
 * Callback through which QihooUserInfoTask delivers the user on the main thread.
 */
package com.android.inf.ref.qihoo;

public interface QihooUserInfoListener {
	/** userInfo 为null 说明应用服务器拉取用户信息失败 */
	public void onGotUserInfo(QihooUserInfo userInfo);
}
