/*
 * Holds the app server's user and parses it from JSON.
 */
package com.android.inf.ref.qihoo;

import android.text.TextUtils;

import org.json.JSONObject;

/** 用户信息, as the game's app server gives it */
public class QihooUserInfo {
	public String id;
	public String name;

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	/** The user in the app server's JSON reply, or null when there is none */
	static QihooUserInfo parseJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			QihooUserInfo info = new QihooUserInfo();
			// Missing keys read as "", so a reply without id gives a user that isValid rejects
			// rather than null; only text that is not a JSON object gives null.
			info.id = obj.optString("id");
			info.name = obj.optString("name");
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
