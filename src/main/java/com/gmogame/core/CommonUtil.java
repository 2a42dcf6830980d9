/*
 * Helpers for the modules: cutting and parsing the config text, date stamps and form-encoded HTTP
 * posts. Pay results and errors go to GlobalConfig.reportServer through report, which queues each
 * post on the single REPORTS thread. They therefore leave in call order and never block the
 * caller. PayResultReporter queues its confirm on the same thread, so it runs after whatever was
 * queued before it.
 */
package com.gmogame.core;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonUtil {
	/** Sends the reports, one after another, off the main thread */
	static final ExecutorService REPORTS = Executors.newSingleThreadExecutor();

	/** The text between the first start and the next end; an empty start reads from the beginning. "" when not found. */
	public static String subStringBetween(String src, String start, String end) {
		if (src == null) {
			return "";
		}
		int from = src.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		// For ("a=[1]b=[2]", "b=[", "]") the start is found at 5, from becomes 8, and the "]" at 9
		// gives "2"; the end is searched only after the start.
		int to = src.indexOf(end, from);
		return to < 0 ? "" : src.substring(from, to);
	}

	public static String trimValue(String value) {
		return value.trim();
	}

	/** 0 when not a number */
	public static int toInt(String value) {
		try {
			// Trims first, so " 12 " gives 12; a null value throws inside the try and also gives
			// 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** yyyyMMdd */
	public static String getDateString() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** HHmmss */
	public static String getTimeString() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	/** 上报计费结果 */
	public static void sendPayResult(int type, String schedule, String paypoint, String paytype,
			String channel, String result, String uuid, String module) {
		report("/report", "type", String.valueOf(type), "schedule", schedule, "paypoint", paypoint,
				"paytype", paytype, "channel", channel, "result", result, "uuid", uuid, "module", module);
	}

	public static void reportError(String key, String value) {
		report("/error", "key", key, "value", value);
	}

	public static void reportErrorCode(int code) {
		reportError("code", String.valueOf(code));
	}

	private static void report(final String path, final String... params) {
		REPORTS.execute(new Runnable() {
			public void run() {
				httpPost(GlobalConfig.reportServer + path, params);
			}
		});
	}

	/**
	 * Posts the name and value pairs as a form.
	 *
	 * @return the reply's body, or null when the request fails or is refused
	 */
	public static String httpPost(String url, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			// An unpaired last name is dropped and a null value is sent empty: ("a", "x y", "b",
			// null) gives a=x+y&b=.
			for (int i = 0; i + 1 < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 counts as failure, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			// The \\A delimiter makes next() return the whole body; an empty body gives "", which
			// callers can tell apart from a failure's null.
			return in.hasNext() ? in.next() : "";
		} catch (Exception e) {
			LogUtil.printException(e);
			return null;
		}
	}
}
