/*
 * Callback set for loading user info: success with data, failure, cancel, and a finish message.
 */
package com.android.inf.ref.qihoo;

public interface QiHuUserInfo {
	public void loadUserInfoSuf(QihooUserInfo info);
	public void loadUserInfofail();
	public void loadUserInfoCancel();
	public void onFinished(String string );
}
