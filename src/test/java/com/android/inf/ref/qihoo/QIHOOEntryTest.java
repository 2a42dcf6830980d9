/*
 * Tests QIHOOEntry under Robolectric against Matrix, whose replies the tests set, and against
 * StubServer. Each test starts with a fresh entry, config and device record, keeps the game's
 * login callbacks in events and its pay results in results, then checks Matrix, the records and
 * the report server. User fetches and reports run on other threads, hence waitFor.
 */
package com.android.inf.ref.qihoo;

import static com.gmogame.core.TestSupport.idle;
import static com.gmogame.core.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

import com.gmogame.core.GlobalConfig;
import com.gmogame.core.ModuleRegistry;
import com.gmogame.core.TestSupport;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QIHOOEntryTest {
	static final String CONTENT = "productname=\"Gold\"&productid=\"p1\"&";
	/**
	 * A pay reply with error_code 0, which the entry takes as paid.
	 */
	static final String PAID = "{\"error_code\":0,\"error_msg\":\"ok\"}";

	final List<Map<String, String>> results = new ArrayList<Map<String, String>>();
	final List<String> events = new ArrayList<String>();
	final QiHuUserInfo game = new QiHuUserInfo() {
		public void loadUserInfoSuf(QihooUserInfo info) {
			events.add("suf " + info.id + " " + info.name);
		}

		public void loadUserInfofail() {
			events.add("fail");
		}

		public void loadUserInfoCancel() {
			events.add("cancel");
		}

		public void onFinished(String data) {
			events.add("finished");
		}
	};
	StubServer server;
	Activity activity;
	Handler handler;
	QIHOOEntry entry;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = TestSupport.activity();
		handler = TestSupport.handler(results);
		// Must follow TestSupport.activity(), since the new entry reads the config that call sets.
		TestSupport.dropInstance(QIHOOEntry.class, "mEntry");
		entry = QIHOOEntry.getInstance(activity);
	}

	void login() throws Exception {
		Matrix.signedInToken = TestSupport.TOKEN;
		entry.doSdkLogin(activity, false, game);
		// The fetch runs on QihooUserInfoTask's own thread, so a single idle could return before
		// the user is set.
		waitFor(() -> entry.mQihooUserInfo != null);
	}

	void pay(String content) {
		// Pay point "1;2;3;4" and fee "600". idle runs Matrix's posted reply, so results already
		// hold the outcome, unless queryFlag routes it through the report thread.
		QIHOOEntry.sPayEntry(handler, activity, content, "1", "1;2;3;4", "600", "uuid-1", "s1");
		idle();
	}

	@Test
	public void appInitRegistersAndSdkInitStartsTheSdk() {
		QIHOOEntry.appInit(activity.getApplication());
		assertTrue(ModuleRegistry.getModules().contains("QIHOO130468_"));
		entry.sdkInit(activity);
		assertTrue(Matrix.initialized);
		QIHOOEntry.destroy(activity);
		assertFalse(Matrix.initialized);
	}

	@Test
	public void loginGivesTheAppServersUser() throws Exception {
		login();
		assertEquals(Arrays.asList("finished", "suf 1001 alice"), events);
		// StubServer knows TOKEN as user 1001, alice; 257 is the login function code Matrix
		// answers.
		assertEquals(257, Matrix.lastIntent.getIntExtra("function_code", 0));
	}

	@Test
	public void cancelledLoginMissingTokenAndUnknownUser() throws Exception {
		// With no signed-in token Matrix replies errno -1, which is expected to give onFinished
		// only, neither fail nor cancel.
		entry.doSdkLogin(activity, false, game);
		idle();
		assertEquals(Arrays.asList("finished"), events);
		// A success without an access token gives fail at once, before any idle, so no user fetch
		// takes part.
		entry.mLoginCallback.onFinished("{\"errno\":0,\"data\":{}}");
		assertEquals(Arrays.asList("finished", "finished", "fail"), events);
		// A token StubServer does not know: the fetch fails, the fifth event is fail and no user
		// is kept.
		Matrix.signedInToken = "someone-else";
		entry.doSdkLogin(activity, false, game);
		waitFor(() -> events.size() == 5);
		assertEquals("fail", events.get(4));
		assertNull(entry.mQihooUserInfo);
	}

	@Test
	public void cancellingTheProgressDialogDropsTheRequest() throws Exception {
		Matrix.signedInToken = TestSupport.TOKEN;
		// A socket that no one serves keeps the fetch open, so the progress dialog can be
		// cancelled mid-request.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			QihooUserInfoTask.appServer = "http://localhost:" + silent.getLocalPort();
			entry.doSdkLogin(activity, false, game);
			idle();
			ShadowDialog.getLatestDialog().cancel();
			idle();
		}
		// Closing the socket ends the request, and the wait lets its null result be posted. The
		// events show that the cancelled task dropped it instead of reporting fail.
		Thread.sleep(300);
		idle();
		assertEquals(Arrays.asList("finished", "cancel"), events);
	}

	@Test
	public void offlineLoginLetsPaymentsPass() {
		Matrix.offline = true;
		entry.doSdkLogin(activity, true, game);
		idle();
		pay(CONTENT);
		// Offline play still sends the pay intent, code 1025; Matrix's default unpaid reply yields
		// rsltCode "1", its error_code.
		assertEquals(1025, Matrix.lastIntent.getIntExtra("function_code", 0));
		assertEquals("fail", results.get(0).get("result"));
		assertEquals("1", results.get(0).get("rsltCode"));
	}

	@Test
	public void switchAccountFetchesTheUser() throws Exception {
		Matrix.signedInToken = TestSupport.TOKEN;
		entry.doSdkSwitchAccount(activity, false);
		waitFor(() -> entry.mQihooUserInfo != null);
		assertEquals("alice", entry.mQihooUserInfo.name);
		assertEquals(258, Matrix.lastIntent.getIntExtra("function_code", 0));
	}

	@Test
	public void logoutNeedsAUser() throws Exception {
		entry.doSdkLogout(null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(Matrix.lastIntent);
		login();
		entry.doSdkLogout(entry.mQihooUserInfo);
		assertEquals(265, Matrix.lastIntent.getIntExtra("function_code", 0));
	}

	@Test
	public void paidOrderIsRecordedReportedAndSent() throws Exception {
		login();
		Matrix.payReply = PAID;
		pay(CONTENT);
		assertEquals("success", results.get(0).get("result"));
		assertEquals("600", results.get(0).get("real_fee_value"));
		assertEquals("1001", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
		assertEquals("Inf Game", Matrix.lastIntent.getStringExtra("app_name"));
		assertEquals(1, TestSupport.deviceRecord(activity).paid);
		// Reports leave on CommonUtil.REPORTS, hence the wait; type 1 marks this paid report, and
		// its result starts with error_code and error_msg joined by "|||".
		waitFor(() -> server.reports.size() == 1);
		assertEquals("1", server.reports.get(0).get("type"));
		assertEquals("QIHOO130468", server.reports.get(0).get("module"));
		assertTrue(server.reports.get(0).get("result").startsWith("0|||ok|||"));
	}

	@Test
	public void queryFlagWaitsForTheReportServer() throws Exception {
		login();
		Matrix.payReply = PAID;
		// With queryFlag="1" the result waits for PayResultReporter's confirm, which StubServer
		// answers as paid. Pointing the report server at port 1 makes the confirm fail, so the
		// second pay gives fail.
		pay(CONTENT + "queryFlag=\"1\"&");
		waitFor(() -> results.size() == 1);
		assertEquals("success", results.get(0).get("result"));
		GlobalConfig.reportServer = "http://localhost:1";
		pay(CONTENT + "queryFlag=\"1\"&");
		waitFor(() -> results.size() == 2);
		assertEquals("fail", results.get(1).get("result"));
	}

	@Test
	public void payingWithoutLoginWarnsThenPaysForTheNewUser() throws Exception {
		// Paying before login fails with "login is error", counts a failure and sends no intent,
		// leaving an alert whose positive button starts a login.
		pay(CONTENT);
		assertEquals("fail", results.get(0).get("result"));
		assertEquals("login is error", results.get(0).get("rsltCode"));
		assertEquals(1, TestSupport.deviceRecord(activity).failed);
		assertNull(Matrix.lastIntent);
		Matrix.signedInToken = TestSupport.TOKEN;
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> entry.mQihooUserInfo != null);
		// MSG_PAY makes the entry pay again with the parameters it already holds, now for user
		// 1001.
		entry.mHander.sendEmptyMessage(entry.MSG_PAY);
		idle();
		assertEquals("1001", Matrix.lastIntent.getStringExtra("qihoo_user_id"));
	}

	@Test
	public void unparsedContentAndRepliesThatAreNotJson() throws Exception {
		pay(null);
		assertEquals("PARAM_ERROR", results.get(0).get("rsltCode"));
		login();
		Matrix.payReply = "<html>";
		pay(CONTENT);
		assertEquals("fail", results.get(1).get("result"));
		assertEquals("10000", results.get(1).get("rsltCode"));
	}

	@Test
	public void refusedTokenBlocksPaymentsUntilNewUserInfo() throws Exception {
		login();
		// After this refused token the next pay fails with "AccessToken is null" and sends no
		// intent, until a new login.
		Matrix.payReply = "{\"error_code\":4010201,\"error_msg\":\"expired\"}";
		pay(CONTENT);
		assertEquals("4010201", results.get(0).get("rsltCode"));
		Matrix.lastIntent = null;
		pay(CONTENT);
		assertEquals("AccessToken is null", results.get(1).get("rsltDesc"));
		assertNull(Matrix.lastIntent);
		// Cleared so that login's wait on mQihooUserInfo sees the new user rather than the old
		// one.
		entry.mQihooUserInfo = null;
		login();
		pay(CONTENT);
		assertEquals(1025, Matrix.lastIntent.getIntExtra("function_code", 0));
	}

	@Test
	public void quitExitsUnlessTheFirstButton() {
		final int[] exits = { 0 };
		// Matrix replies with the button pressed: 0 leaves exitGame uncalled, while 1 calls it
		// once.
		GameBackCall game = () -> exits[0]++;
		Matrix.quitWhich = 0;
		QIHOOEntry.doSdkQuit(activity, game);
		idle();
		assertEquals(0, exits[0]);
		Matrix.quitWhich = 1;
		QIHOOEntry.doSdkQuit(activity, game);
		idle();
		assertEquals(1, exits[0]);
	}

	@Test
	public void payCodesComeFromTheConfigOfItsVersion() throws Exception {
		// Pay point 2, the third field of "0;0;2", is listed with A in qihoofrom. Pay point 9 is
		// listed nowhere, and the expected code C is the one qihooprc gives fee 600.
		entry.setParam(handler, activity, null, "1", "0;0;2", "600", "uuid-1");
		assertEquals("A", entry.getPaycode_sg(null, null));
		assertEquals("C", entry.getPaycode_sg("9", null));
		assertEquals("6", entry.getPaycode_ol(null, null));
		GlobalConfig.cfgContent = "fver=[1]qihoofrom=[2-A]";
		TestSupport.dropInstance(QIHOOEntry.class, "mEntry");
		entry = QIHOOEntry.getInstance(activity).setParam(handler, activity, null, "1", "0;0;2", "600", "uuid-1");
		assertNull(entry.getPaycode_sg(null, null));
		waitFor(() -> server.errors.size() == 1);
		assertEquals("CFGRESVER_ERR", server.errors.get(0).get("key"));
	}

	@Test
	public void orderIdsAndLocalContent() {
		String id = entry.getOrderId(activity, "1", "1;2;3;4", "600");
		// Past the first six characters, which the test leaves unchecked, each value has a fixed
		// width. "1" takes 8 digits, then pay points 1, 2, 3 and 4 take 8, 4, 2 and 2, then 06
		// stands for fee 600.
		assertEquals("00000001" + "00000001" + "0002" + "03" + "04" + "06", id.substring(6));
		assertEquals("0000000000000000", entry.getOrderId(activity, "x", "1;2", "600"));
		// Local content comes only when both the pay point, here the third field 9, and the fee
		// 700 are off the config lists.
		assertNull(entry.getLocContent(activity, "1", "1;2;3;4", "700"));
		assertNull(entry.getLocContent(activity, "1", "1;2;9;4", "600"));
		assertTrue(entry.getLocContent(activity, "1", "1;2;9;4", "700").startsWith("&orderid=\""));
	}
}
