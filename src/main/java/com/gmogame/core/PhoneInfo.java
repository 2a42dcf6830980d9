/*
 * Reads the device's ANDROID_ID once, in a singleton built from the first context given, and tells
 * whether the config text lists a pay point or a fee.
 */
package com.gmogame.core;

import android.content.Context;
import android.provider.Settings;

import java.util.Arrays;

public class PhoneInfo {
	private static PhoneInfo instance;

	/** The device's ANDROID_ID */
	public final String deviceId;

	private PhoneInfo(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static PhoneInfo getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneInfo(context);
		}
		return instance;
	}

	/** Whether a pay-code list in the config, as qihoofrom=[1,2-A;3-B], names the pay point */
	public boolean containsPayPoint(String code) {
		return listed("from=[", code);
	}

	/** Whether a price list in the config, as qihooprc=[600-C], names the fee */
	public boolean containsFee(String fee) {
		return listed("prc=[", fee);
	}

	private static boolean listed(String list, String key) {
		String cfg = GlobalConfig.cfgContent;
		// Every occurrence of the marker is tried, so any list whose name ends in from or prc
		// counts.
		for (int i = cfg.indexOf(list); i >= 0; i = cfg.indexOf(list, i + 1)) {
			for (String entry : CommonUtil.subStringBetween(cfg.substring(i), list, "]").split(";")) {
				String[] strs = entry.split("-");
				// For qihoofrom=[1,2-A;3-B], containsPayPoint("2") splits "1,2-A" into codes 1 and
				// 2 and returns true; an entry without exactly one "-" is skipped.
				if (strs.length == 2 && Arrays.asList(strs[0].split(",")).contains(key)) {
					return true;
				}
			}
		}
		return false;
	}
}
