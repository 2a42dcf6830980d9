// Stand-in for the 360 game-centre SDK (not shipped with this library): no 360 client, no sign-in and
// no billing. It answers each intent on the main thread, by its function_code, as the client would,
// with what a test or the example told it.
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	/** The access token of the account that has signed in; null: the player cancels the login */
	public static String signedInToken;
	/** The player chose offline play at the login */
	public static boolean offline;
	/** The pay reply: unpaid unless a test sets another */
	public static String payReply = "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
	/** The quit dialog's button: 0 stays in the game */
	public static int quitWhich = 1;
	public static boolean initialized;
	/** The last intent the stand-in answered */
	public static Intent lastIntent;

	public static void init(Context context) {
		initialized = true;
	}

	public static void destroy(Context context) {
		initialized = false;
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		lastIntent = intent;
		final String reply;
		switch (intent.getIntExtra("function_code", 0)) {
		case 257: // login
		case 258: // switch account
			reply = offline ? "{\"errno\":0,\"data\":{\"mode\":\"offline\"}}"
					: signedInToken != null ? "{\"errno\":0,\"data\":{\"access_token\":\"" + signedInToken + "\"}}"
					: "{\"errno\":-1}";
			break;
		case 1025: // pay
			reply = payReply;
			break;
		case 2050: // quit
			reply = "{\"which\":" + quitWhich + "}";
			break;
		default: // logout
			reply = "{}";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onFinished(reply);
			}
		});
	}
}
