/*
 * Tests UnipayManager's pay flow. Each test gets a fresh manager, device record and config, and
 * pays through setup and pay2 for pay point "1;2;3;4" and fee 600. It then reads the result map
 * sent to the game's handler. Utils' payFlag and paySubflag pick the outcome.
 */
package com.android.inf.unipay;

import static com.gmogame.core.TestSupport.idle;
import static com.gmogame.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;

import com.gmogame.core.GlobalConfig;
import com.gmogame.core.TestSupport;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnipayManagerTest {
	static final String ORDER = "customcode=\"90001\"&orderid=\"U100\"&";

	final List<Map<String, String>> results = new ArrayList<Map<String, String>>();
	StubServer server;
	Activity activity;
	Handler handler;
	UnipayManager manager;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = TestSupport.activity();
		handler = TestSupport.handler(results);
		TestSupport.dropInstance(UnipayManager.class, "instance");
		manager = UnipayManager.getInstance(activity);
	}

	String pay(String payParams) {
		manager.setup(handler, activity, payParams, "app1", "1;2;3;4", "600", "extra").pay2();
		idle();
		// The newest result, since results keeps every pay in the test.
		return results.get(results.size() - 1).get("result");
	}

	@Test
	public void startInitsTheSdk() {
		UnipayManager.initGmoSdk(activity.getApplication());
		UnipayManager.initSdk(activity.getApplication());
		assertTrue(Utils.initialized);
	}

	@Test
	public void unpaidOrderIsRecordedAndReported() throws Exception {
		// Utils starts at payFlag 2, which gives fail. The failure is counted on the device row
		// and reported with type 0, its result ending in the code text and the order id U100.
		assertEquals("fail", pay(ORDER));
		assertEquals("600", results.get(0).get("real_fee_value"));
		assertEquals(1, TestSupport.deviceRecord(activity).failed);
		waitFor(() -> server.reports.size() == 1);
		assertEquals("0", server.reports.get(0).get("type"));
		assertEquals("1;2;3;4", server.reports.get(0).get("paypoint"));
		assertTrue(server.reports.get(0).get("result").endsWith("code 001|||U100"));
	}

	@Test
	public void resultCodesMapToSuccessCancelAndFailure() {
		// payFlag 1 is success unless paySubflag is 22, which makes it cancel; payFlag 3 is cancel
		// and 9 is fail.
		Utils.payFlag = 1;
		assertEquals("success", pay(ORDER));
		assertEquals(1, TestSupport.deviceRecord(activity).paid);
		Utils.paySubflag = 22;
		assertEquals("cancel", pay(ORDER));
		Utils.payFlag = 3;
		Utils.paySubflag = 0;
		assertEquals("cancel", pay(ORDER));
		Utils.payFlag = 9;
		assertEquals("fail", pay(ORDER));
	}

	@Test
	public void queryFlagWaitsForTheReportServer() throws Exception {
		Utils.payFlag = 1;
		manager.setup(handler, activity, ORDER + "queryFlag=\"1\"&", "app1", "1;2;3;4", "600", "extra").pay2();
		waitFor(() -> results.size() == 1);
		assertEquals("success", results.get(0).get("result"));
		GlobalConfig.reportServer = "http://localhost:1";
		// pay2 alone repeats the last setup; the confirm cannot reach port 1, so the result is
		// fail although Utils still reports paid.
		manager.pay2();
		waitFor(() -> results.size() == 2);
		assertEquals("fail", results.get(1).get("result"));
	}

	@Test
	public void missingOrderOrPayCodeFails() throws Exception {
		assertEquals("fail", pay(null));
		assertEquals("fail", pay("orderid=\"U100\"&"));
		waitFor(() -> server.reports.size() == 2);
		// Both reports share one thread, so they keep their order: null params give PARAM_ERROR
		// with order null, and a missing customcode gives EXEC_EXCEPTION with U100.
		assertEquals("PARAM_ERROR|||null", server.reports.get(0).get("result"));
		assertEquals("EXEC_EXCEPTION|||U100", server.reports.get(1).get("result"));
	}

	@Test
	public void orderIdAndParam() {
		String id = UnipayManager.buildOrderId(activity, "1", "1;2;3;4", "600");
		assertEquals("00000001" + "00000001" + "0002" + "03" + "04" + "06", id.substring(6));
		// A first value that is not a number gives null here.
		assertNull(UnipayManager.buildOrderId(activity, "x", "1;2;3;4", "600"));
		assertNull(manager.buildOrderParam(activity, "1", "1;2;9;4", "700"));
		// An order param is built only with payMode "0", and then only for values off the config
		// lists: pay point 9 with fee 700 gives one, while listed pay point 3 gives null.
		manager.payMode = "0";
		assertNull(manager.buildOrderParam(activity, "1", "1;2;3;4", "700"));
		assertTrue(manager.buildOrderParam(activity, "1", "1;2;9;4", "700").startsWith("&orderid=\""));
	}
}
