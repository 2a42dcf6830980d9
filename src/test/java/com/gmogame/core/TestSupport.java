/*
 * Puts each test in a known state. One StubServer serves the whole run, reached through both
 * server settings. The Matrix and Utils fields, the config and the record database are reset per
 * activity. Helpers run the main looper, where pay replies and fetched users arrive.
 */
package com.gmogame.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.android.inf.ref.qihoo.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The game's side in the tests: its activity and handler, the stand-ins and the server replacement */
public class TestSupport {
	public static final String TOKEN = "token-1001";
	public static final String CONFIG = "fver=[100000]qihoofrom=[1,2-A;3-B]qihooprc=[600-C]qihoo_sdktype=[1]";
	/**
	 * Read before any test changes Matrix.payReply, so activity() can put the unpaid reply back.
	 */
	private static final String UNPAID = Matrix.payReply;
	private static StubServer server;

	/** The server replacement, emptied once an earlier test's reports are sent, with both settings pointed at it */
	public static StubServer server() throws Exception {
		if (server == null) {
			// Started once and shared by all tests; it knows TOKEN as user 1001, alice.
			server = new StubServer(TOKEN, "1001", "alice").start(0);
		}
		// Waiting on an empty task lets reports queued by the previous test finish first, so none
		// lands after the clear.
		CommonUtil.REPORTS.submit(() -> { }).get();
		server.reports.clear();
		server.errors.clear();
		GlobalConfig.reportServer = server.url();
		QihooUserInfoTask.appServer = server.url();
		return server;
	}

	/** A game's activity on a device with an ANDROID_ID, the stand-ins as they start, the config set */
	public static Activity activity() throws Exception {
		// Dropping the singleton makes RecordDatabase open again for this test's application
		// instead of keeping the previous one.
		dropInstance(RecordDatabase.class, "instance");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		Matrix.signedInToken = null;
		Matrix.offline = false;
		Matrix.payReply = UNPAID;
		Matrix.quitWhich = 1;
		Matrix.lastIntent = null;
		Utils.payFlag = 2;
		Utils.paySubflag = 0;
		GlobalConfig.cfgContent = CONFIG;
		return activity;
	}

	/** The game's handler: keeps the map of each message 703 */
	public static Handler handler(final List<Map<String, String>> results) {
		return new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 703) {
					results.add((Map<String, String>) msg.obj);
				}
			}
		};
	}

	/** Drops a module's single instance, so that the next getInstance reads the config again */
	public static void dropInstance(Class<?> module, String field) throws Exception {
		Field f = module.getDeclaredField(field);
		// setAccessible reaches the private field; null works as the target because the field is
		// static.
		f.setAccessible(true);
		f.set(null, null);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for five seconds at most */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Sleeping between runs gives the fetch and report threads time to work; the final assert
		// fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static RecordDatabase.Record deviceRecord(Activity activity) {
		return RecordDatabase.getInstance(activity).getRecord(PhoneInfo.getInstance(activity).deviceId);
	}
}
