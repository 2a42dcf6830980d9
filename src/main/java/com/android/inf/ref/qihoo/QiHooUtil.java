/*
 * Reads string meta-data from the app manifest and decides whether an activity is in landscape.
 */
package com.android.inf.ref.qihoo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Display;

public class QiHooUtil {

	/**
	 * Returns "" when the package lookup fails or there is no meta-data. A missing key returns
	 * whatever Bundle.getString gives, which is null.
	 */
	public static String getKeyValue(Activity activity, String key) {
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null)
				return appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isScreenLandacape(Activity activity) {
		return getScreenOrient(activity) == 0;
	}

	/**
	 * 0 and 1 are Android's landscape and portrait request constants. Any other request, such as
	 * unspecified or sensor, falls back to the display size, where width >= height counts as
	 * landscape, so a square display gives 0.
	 */
	public static int getScreenOrient(Activity activity) {
		int orientation = activity.getRequestedOrientation();
		if (orientation != 1 && orientation != 0) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			orientation = display.getWidth() >= display.getHeight() ? 0 : 1;
		}

		return orientation;
	}
}
