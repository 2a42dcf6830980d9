/*
 * Settings shared by all modules as static fields, which the game and the tests assign directly.
 */
package com.gmogame.core;

public class GlobalConfig {
	/** The config text, set by the game before a module loads, as fver=[100000]qihoofrom=[1,2-A;3-B]qihooprc=[600-C]qihoo_sdktype=[1] */
	public static String cfgContent = "";

	/** The report server: a setting, this machine by default */
	public static String reportServer = System.getProperty("gmogame.reportserver", "http://localhost:8080");
}
