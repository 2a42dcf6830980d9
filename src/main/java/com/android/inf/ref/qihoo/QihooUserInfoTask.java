/*
 * Fetches the user for an access token. A new thread posts the token and app key to appServer +
 * "/user", parses the reply and posts the result to the main looper. A flag set by doCancel can
 * still drop the result there.
 */
package com.android.inf.ref.qihoo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gmogame.core.CommonUtil;

/** 从应用服务器获取用户信息 */
public class QihooUserInfoTask {
	/** The game's app server: a setting, this machine by default */
	public static String appServer = System.getProperty("qihoo.appserver", "http://localhost:8080");

	private volatile boolean cancelled = false;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	/** Asks off the main thread; the listener gets the user, or null, on the main thread unless cancelled */
	public void doRequest(Context context, final String accessToken, final String appKey,
			final QihooUserInfoListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				// A failed request gives a null reply, which parseJson turns into a null user.
				final QihooUserInfo info = QihooUserInfo.parseJson(CommonUtil.httpPost(appServer + "/user",
						"access_token", accessToken, "app_key", appKey));
				main.post(new Runnable() {
					public void run() {
						// Cancelling only stops delivery; the request itself still runs until it
						// ends or times out.
						if (!cancelled) {
							listener.onGotUserInfo(info);
						}
					}
				});
			}
		}.start();
	}

	public void doCancel() {
		cancelled = true;
	}
}
